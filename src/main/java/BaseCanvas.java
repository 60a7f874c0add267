/*
 * Base class for full-screen canvases that run their own thread: subclasses supply run,
 * releaseResources and getExitCode. Each key callback first passes the code through handleKey and
 * then sets keyState, so lastAction and keyState always describe the same key event.
 */
import javax.microedition.lcdui.Canvas;

abstract class BaseCanvas extends Canvas implements Runnable {
    public int lastAction;
    // 1 = pressed, 0 = released, 2 = repeated
    public int keyState = 0;

    public abstract void releaseResources();

    public abstract void run();

    public abstract int getExitCode();

    /**
     * Direction and fire keys are replaced by their game-action constant, and any other key keeps
     * its raw code. For example, a key mapped to UP stores Canvas.UP.
     */
    protected void handleKey(int keyCode) {
        this.lastAction = keyCode;
        // The 5 key is stored as it is, without being turned into a game action.
        if (lastAction == Canvas.KEY_NUM5)
            return;
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                lastAction = Canvas.UP;
                break;
            case Canvas.LEFT:
                lastAction = Canvas.LEFT;
                break;
            case Canvas.DOWN:
                lastAction = Canvas.DOWN;
                break;
            case Canvas.RIGHT:
                lastAction = Canvas.RIGHT;
                break;
            case Canvas.FIRE:
                lastAction = Canvas.FIRE;
                break;
        }

    }

    protected void keyPressed(int keyPressed) {
        handleKey(keyPressed);
        keyState = 1;
    }

    protected void keyReleased(int keyCode) {
        handleKey(keyCode);
        keyState = 0;
    }

    protected void keyRepeated(int keyCode) {
        handleKey(keyCode);
        keyState = 2;

    }
}
