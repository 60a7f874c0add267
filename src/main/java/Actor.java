/*
 * A player sprite that moves one grid cell (8 pixels) per action over several ticks and animates
 * from a table of frame ranges per state. startAction works only while idle: it loads a remaining
 * distance into xVelocity/yVelocity and picks a state. Each step() call then advances the frame,
 * takes that tick's step size from the per-character tables, moves toward the target, and returns
 * to idle once both distances reach zero. loseLife and hitCooldown drive the hit states 15 and 16,
 * which block other state changes until reset. spawn must run first because it selects the static
 * step tables that every Actor shares.
 */
import com.siemens.mp.color_game.Sprite;

import javax.microedition.lcdui.Image;

class Actor extends Sprite {
    /**
     * Per-character rows of pixel steps, one entry per animation tick. Every row sums to 8, so a
     * move of distance 8 ends exactly as its row runs out. Ticks past the row end fall into
     * step()'s catch and give a step of 0.
     */
    private static final byte[][] xStepTable = {
        {2, 2, 2, 2}, {2, 3, 3}, {2, 2, 2, 2}, {4, 4}, {2, 3, 3}, {1, 1, 2, 2, 2}};
    /**
     * Same scheme for vertical moves. With doubleSpeed each entry is doubled, so row 0 (2,2,2,2)
     * covers the 16 pixels of action 7.
     */
    private static final byte[][] yStepTable = {
        {2, 2, 2, 2}, {2, 2, 2, 2}, {2, 3, 3}, {2, 2, 2, 2}, {2, 3, 3}, {2, 2, 2, 2}};
    private static final byte[] maxJumpsTable = {3, 4, 3, 5, 4, 3};
    private static byte[] currentXSteps;
    private static byte[] currentYSteps;
    public static byte maxJumps;
    public static byte lastStep;
    /**
     * Ticks left in hit recovery. loseLife sets it to 50, step() counts it down, and step()
     * returns the sprite to idle when it reaches 20.
     */
    public byte hitCooldown;
    /**
     * Starts at 2 and drops by one per hit, so the third hit brings it to -1 and ends the game.
     */
    public byte lives;
    public byte animTick;
    public static byte animSet;
    /**
     * Doubles the vertical step. Every successful setState and every reset clears it, so it must
     * be set after the state change.
     */
    private boolean doubleSpeed = false;
    private boolean facingRight;
    private byte landingDelay;
    private byte xStep;
    private byte yStep;
    // pairs of (first frame, last frame) per state
    private static final byte[] frameCodes = {
        0, 0, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 0, 0, 0, 0,
        18, 18, 19, 19, 14, 15, 18, 18, 16, 17, 19, 19, 20, 22, 23, 24};
    public byte posX;
    public byte posY;
    /**
     * Remaining horizontal distance in pixels; the sign gives the direction, and step() moves the
     * value toward zero.
     */
    byte xVelocity;
    byte yVelocity;
    private byte frame;
    public byte state;
    private byte previousState;
    byte lastFrame;
    byte firstFrame;

    /**
     * Decodes the image from raw bytes into 8x16 frames. The sprite starts hidden and uses the
     * whole frame as its collision box; a bad image throws to the caller.
     */
    public Actor(byte[] bytes) throws Exception {
        super(Image.createImage(bytes, 0, bytes.length), 8, 16);
        this.setVisible(false);
        this.setCollisionRectangle(0, 0, 8, 16);
    }

    /**
     * chosenCharacter must be 0..5, matching the rows of the step tables. state is set to -1
     * before setState(0) because setState refuses to change to the state already held.
     */
    public void spawn(int x, int y) {
        animSet = (byte)HighScoreStore.chosenCharacter;
        currentYSteps = yStepTable[animSet];
        currentXSteps = xStepTable[animSet];
        maxJumps = maxJumpsTable[animSet];
        this.facingRight = true;
        this.landingDelay = 0;
        this.posX = (byte)x;
        this.posY = (byte)y;
        this.state = -1;
        this.xVelocity = 0;
        this.yVelocity = 0;
        this.animTick = 0;
        this.hitCooldown = 0;
        this.lives = 2;
        this.setVisible(true);
        this.setState(0);
        this.setPosition(this.posX, this.posY);
        this.setFrame(this.frame);
    }

    public boolean step() {
        this.updateFrame();
        try {
            // An animTick past the row end throws ArrayIndexOutOfBoundsException, caught below as
            // a step of 0.
            this.yStep = currentYSteps[this.animTick];
            if (this.doubleSpeed) {
                this.yStep = (byte)(this.yStep + this.yStep);
            }
        } catch (Exception e) {
            this.yStep = 0;
        }

        try {
            if (this.yVelocity != 0) {
                // While moving vertically, the horizontal step copies the vertical one, so
                // diagonal moves advance both axes equally and finish together.
                this.xStep = this.yStep;
            } else {
                this.xStep = currentXSteps[this.animTick];
            }

            lastStep = this.xStep;
        } catch (Exception e) {
            this.xStep = 0;
        }

        if (this.state != 0) {
            ++this.animTick;
        } else {
            this.animTick = 0;
        }

        if (this.hitCooldown > 0) {
            --this.hitCooldown;
            // Because loseLife starts the countdown at 50, this fires 30 ticks after a hit. reset
            // is used here because setState rejects leaving states 15 and 16. It is skipped once
            // the game has ended.
            if (this.hitCooldown == 20 && this.lives != -1) {
                this.reset();
            }
        }

        // Frame 22 ends state 15's range (20..22); state 16 (frames 23..24) is the only state
        // setState accepts from there.
        if (this.frame == 22) {
            this.setState(16);
        }

        if (this.xVelocity < 0) {
            this.xVelocity += this.xStep;
            this.posX -= this.xStep;
        } else if (this.xVelocity > 0) {
            this.xVelocity -= this.xStep;
            this.posX += this.xStep;
        }

        if (this.yVelocity < 0) {
            this.yVelocity += this.yStep;
            this.posY -= this.yStep;
        } else if (this.yVelocity > 0) {
            this.yVelocity -= this.yStep;
            this.posY += this.yStep;
        } else if (this.posY % 8 != 3) {
            // snap back onto the row grid
            this.posY -= 8;
            // Example: posY 20 becomes 12, then 12 + (3 - 4) = 11; posY 13 becomes 5, then 5 + (3
            // - 5) = 3.
            this.posY = (byte)(this.posY + (3 - this.posY % 8));
        }

        if (this.xVelocity == 0 && this.yVelocity == 0) {
            // In the hit states this call is rejected, so the hit pose stays after movement stops.
            this.setState(0);
        }

        this.setPosition(this.posX, this.posY);
        return true;
    }

    /**
     * Returns false unless idle. Once idle it returns true for any action code, even one with no
     * case.
     */
    public boolean startAction(int action) {
        if (this.state != 0) {
            return false;
        } else {
            // Provisional values; step() overwrites both from the tables on its next call.
            this.xStep = 2;
            this.yStep = 2;
            switch (action) {
                case 0:
                    if (this.setState(action)) {
                        this.landingDelay = 1;
                    }
                    break;
                case 1:
                case 3:
                    this.xVelocity = 8;
                    this.setState(action);
                    this.facingRight = true;
                    break;
                case 2:
                case 4:
                    this.xVelocity = -8;
                    this.setState(action);
                    this.facingRight = false;
                    break;
                case 5:
                    this.yVelocity = -8;
                    int pose;
                    if (this.facingRight) {
                        // Upward moves pick state 5 or 6 by facing; getPose folds both to 5.
                        pose = 5;
                    } else {
                        pose = 6;
                    }

                    GameScreen.playSound(4);
                    this.setState(pose);
                    break;
                case 7:
                    // Double-height jump: 16 pixels at doubled step size. doubleSpeed is set after
                    // setState because setState clears it.
                    this.yVelocity = -16;
                    this.yStep = 4;
                    --GameScreen.jumpsLeft;
                    int pose2;
                    if (this.facingRight) {
                        pose2 = 5;
                    } else {
                        pose2 = 6;
                    }

                    GameScreen.playSound(4);
                    this.setState(pose2);
                    this.doubleSpeed = true;
                    break;
                case 9:
                    this.yVelocity = 8;
                    int pose3;
                    if (this.facingRight) {
                        pose3 = 9;
                    } else {
                        pose3 = 10;
                    }

                    this.setState(pose3);
                    break;
                case 11:
                    // Diagonal actions use the action code as the state and set both distances to
                    // 8.
                    this.yVelocity = -8;
                    this.xVelocity = 8;
                    GameScreen.playSound(4);
                    this.setState(action);
                    this.facingRight = true;
                    break;
                case 12:
                    this.yVelocity = 8;
                    this.xVelocity = 8;
                    this.setState(action);
                    this.facingRight = true;
                    break;
                case 13:
                    this.yVelocity = -8;
                    this.xVelocity = -8;
                    this.setState(action);
                    GameScreen.playSound(4);
                    this.facingRight = false;
                    break;
                case 14:
                    this.yVelocity = 8;
                    this.xVelocity = -8;
                    this.setState(action);
                    this.facingRight = false;
            }

            return true;
        }
    }

    public void onAnimationEnd() {
    }

    /**
     * Steps the frame through firstFrame..lastFrame and wraps to the start. When idle, reaching
     * the end collapses the range back to frame 0.
     */
    private void updateFrame() {
        if (this.landingDelay == 1) {
            --this.landingDelay;
        } else {
            if (this.firstFrame != this.lastFrame) {
                if (this.frame >= this.lastFrame) {
                    if (this.state == 0) {
                        this.lastFrame = 0;
                        this.frame = 0;
                    } else {
                        this.frame = this.firstFrame;
                    }
                } else {
                    ++this.frame;
                }
            } else if (this.state == 0) {
                // idle: occasionally start a short animation
                if (this.lastFrame == 0) {
                    // About one idle tick in seven widens the range to frames 0..5, which then
                    // play once before the wrap branch resets lastFrame to 0.
                    if (Math.abs(StackAttack2.random.nextInt()) % 7 == 0) {
                        this.lastFrame = 5;
                    }
                } else {
                    this.lastFrame = 0;
                }
            }

            this.setFrame(this.frame);
        }
    }

    /**
     * From state 15 or higher only 16 may be entered. Otherwise it returns false when nothing
     * would change; on a real change it records previousState, restarts animTick and loads the
     * frame range.
     */
    private boolean setState(int newState) {
        if (this.state < 15 || newState == 16) {
            if (this.state == newState) {
                return false;
            } else {
                this.previousState = this.state;
                this.state = (byte)newState;
                this.animTick = 0;
                this.doubleSpeed = false;
                this.firstFrame = this.frame = this.getFirstFrame();
                this.lastFrame = this.getLastFrame();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Forces idle without setState's guard and leaves previousState unchanged, so it can exit the
     * hit states.
     */
    private void reset() {
        this.state = 0;
        this.animTick = 0;
        this.doubleSpeed = false;
        this.firstFrame = this.frame = this.getFirstFrame();
        this.lastFrame = this.getLastFrame();
    }

    public int getPreviousPose() {
        if (this.previousState != 5 && this.previousState != 6) {
            return this.previousState != 9 && this.previousState != 10 ? this.previousState : 9;
        } else {
            return 5;
        }
    }

    public int getPose() {
        if (this.state != 5 && this.state != 6) {
            return this.state != 9 && this.state != 10 ? this.state : 9;
        } else {
            return 5;
        }
    }

    private byte getFirstFrame() {
        // State n uses frameCodes[2n] and [2n+1], so state must lie in 0..16.
        return frameCodes[this.state + this.state];
    }

    private byte getLastFrame() {
        return frameCodes[this.state + this.state + 1];
    }

    public int getColumn() {
        // posX 20 gives (20 - 4) >> 3 = 2.
        return this.posX - 4 >> 3;
    }

    public int getRow(int rowsBelow) {
        // Rows count up from the bottom: posY 3 with offset 0 gives (59 - 19) >> 3 = 5, and a
        // positive offset gives a lower row.
        return 59 - (this.posY + rowsBelow + 16) >> 3;
    }

    /**
     * During cooldown it only restarts hitCooldown at 50. A fresh hit finishes the current move at
     * once, enters state 15 and costs a life. It returns true only on the last life, and in that
     * case hitCooldown stays 0.
     */
    public boolean loseLife() {
        if (this.hitCooldown == 0) {
            this.setState(15);
            this.posX += this.xVelocity;
            this.xVelocity = 0;
            this.posY += this.yVelocity;
            this.yVelocity = 0;
            this.animTick = 0;
            this.doubleSpeed = false;
            GameScreen.vibrate(500);
            --this.lives;
            if (this.lives == -1) {
                GameScreen.gameEnded = true;
                GameScreen.endCountdown = 20;
                GameScreen.playSound(6);
                return true;
            }
        }

        this.hitCooldown = 50;
        return false;
    }
}
