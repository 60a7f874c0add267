// Stand-in for the phone's sprite (com.siemens.mp.color_game.Sprite): a MIDP 2.0 sprite underneath, with
// frames of w x h cut from the image row by row and collisions by the rectangles of visible sprites.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
    public Sprite(Image image) {
        super(new javax.microedition.lcdui.game.Sprite(image));
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(new javax.microedition.lcdui.game.Sprite(image, frameWidth, frameHeight));
    }

    private javax.microedition.lcdui.game.Sprite sprite() {
        return (javax.microedition.lcdui.game.Sprite) layer;
    }

    public void setFrame(int frame) {
        sprite().setFrame(frame);
    }

    public void setCollisionRectangle(int x, int y, int width, int height) {
        sprite().defineCollisionRectangle(x, y, width, height);
    }

    public boolean collidesWith(Sprite other, boolean pixelLevel) {
        return sprite().collidesWith(other.sprite(), pixelLevel);
    }
}
