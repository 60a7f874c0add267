// Stand-in for the phone's layer manager (com.siemens.mp.color_game.LayerManager): hands its work on to
// MIDP 2.0's, where an appended layer goes under those already there and paint draws from the bottom up.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Graphics;

public class LayerManager {
    private final javax.microedition.lcdui.game.LayerManager layers = new javax.microedition.lcdui.game.LayerManager();

    public void append(Layer layer) {
        layers.append(layer.layer);
    }

    public void paint(Graphics g, int x, int y) {
        layers.paint(g, x, y);
    }
}
