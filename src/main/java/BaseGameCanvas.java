import com.siemens.mp.color_game.GameCanvas;

import javax.microedition.lcdui.Canvas;

/**
 * This class is the abstract superclass for any game's screen.
 * It forwards the keystrokes to the game logic and has convenience methods to 
 * access keystrokes.
 */

abstract class BaseGameCanvas
        extends GameCanvas
        implements Runnable {

    /*  
     * Press State:
     * 0 not pressed 
     * 1 first keypressed  
     * 2 if  key is not released across a button
     */

    
    protected void handleKey ( int keyCode) {
    	BaseGameCanvas.lastKeyCode = keyCode;
    	lastAction = BaseGameCanvas.lastKeyCode;
    	// Key 5 returns here and keeps its raw key code in lastAction; keys with no game action
    	// also keep their raw code.
    	if (lastAction == Canvas.KEY_NUM5) {
    		return;
    	}
		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:
			lastAction = Canvas.LEFT;
			break;
		case Canvas.RIGHT:
			lastAction = Canvas.RIGHT;
			break;
		case Canvas.FIRE:
			lastAction = Canvas.FIRE;
			break;
		case Canvas.DOWN:
			lastAction = Canvas.DOWN;
			break;
		case Canvas.UP:
			lastAction = Canvas.UP;
			break;
		default:
	}
    }
    /**
     * The key is stored before keyState changes, so a loop that sees keyState 1 already finds the
     * new key in lastAction.
     */
    protected void keyPressed ( int keyCode) {
    	handleKey(keyCode);
        keyState = 1;
    }   
    protected void keyReleased ( int keyCode) {
        // released before the key is stored, so that a run loop never sees the release as a press
        keyState = 0;
    	handleKey(keyCode);
    }
    protected void keyRepeated ( int keyCode) {
    	handleKey(keyCode);
        keyState = 2;
    }
    
    /**
     * These are static, so every canvas shares one key state; keyState takes the values listed in
     * the Press State comment.
     */
    public static int lastKeyCode;
    public static volatile int lastAction;
    public static volatile int keyState = 0;
    
    public BaseGameCanvas(boolean isSuppressKeyEvent) {
        super(isSuppressKeyEvent);
    }
    public abstract void update();
    public abstract void run();
    public abstract int getResult();

}
