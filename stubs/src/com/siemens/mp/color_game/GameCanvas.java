// Stand-in for the phone's game canvas (com.siemens.mp.color_game.GameCanvas). The game draws each frame
// in paint(Graphics), so flushGraphics() has it painted now. Every key reaches keyPressed, keyReleased
// and keyRepeated, whatever the constructor is given.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas {
    protected GameCanvas(boolean suppressKeyEvents) {
    }

    public void flushGraphics() {
        repaint();
        serviceRepaints();
    }
}
