import javax.microedition.lcdui.Canvas;

/**
 * Records the last key as a game action so subclasses can poll it from their run loop.
 */
abstract class BaseCanvas extends Canvas implements Runnable {
    public int lastAction;
    // 1 = pressed, 0 = released, 2 = repeated
    public int keyState = 0;

    public abstract void releaseResources();

    public abstract void run();

    public abstract int getExitCode();

    protected void handleKey(int keyCode) {
        this.lastAction = keyCode;
        // Key code 53 is stored as it is, without being turned into a game action.
        if (lastAction == 53)
            return;
        // Only the UP, LEFT, FIRE, RIGHT and DOWN actions replace the raw key code.
        switch (getGameAction(keyCode)) {
            case 1:
                lastAction = 1;
                break;
            case 2:
                lastAction = 2;
                break;
            case 6:
                lastAction = 6;
                break;
            case 5:
                lastAction = 5;
                break;
            case 8:
                lastAction = 8;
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
