// Stand-in for the phone's layer (com.siemens.mp.color_game.Layer): hands its work on to the MIDP 2.0 layer
// it wraps, whose own constructor is not public.
package com.siemens.mp.color_game;

public abstract class Layer {
    final javax.microedition.lcdui.game.Layer layer;

    Layer(javax.microedition.lcdui.game.Layer layer) {
        this.layer = layer;
    }

    public void setPosition(int x, int y) {
        layer.setPosition(x, y);
    }

    public void setVisible(boolean visible) {
        layer.setVisible(visible);
    }

    public boolean isVisible() {
        return layer.isVisible();
    }
}
