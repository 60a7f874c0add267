/*
 * An 8x8 sprite for an item that can be knocked sideways, rise and settle, blink while it waits to
 * be collected, and, for kind 4, count down as a bomb and explode. spawn places the sprite and
 * arms its timer. update is called once per tick with an anchor position, the actor and a grid
 * cell, and returns true on the tick the item disappears by itself. Its effects reach the game
 * through GameScreen and HighScoreStore statics and the Actor's lives. The field active tells the
 * caller whether the item moved, animated or could still be collected on the last call.
 */
import com.siemens.mp.color_game.Sprite;

import javax.microedition.lcdui.Image;

class ItemSprite extends Sprite {
    public byte velocityX;
    public byte velocityY;
    public byte kind;
    public byte state;
    public boolean blinkOn;
    public byte timer;
    public static byte lastTimer;
    public boolean active;

    /**
     * Initialize item sprite with state tracking
     */
    public ItemSprite(Image image) throws Exception {
        // Starts hidden with state -1, so update returns false at once until spawn is called.
        super(image, 8, 8);
        System.gc();
        this.setVisible(false);
        this.state = -1;
    }

    /**
     * Spawn item at position with appropriate collision box
     */
    public void spawn(byte state, int x, int y, byte kind) {
        this.state = state;
        this.kind = kind;
        this.velocityY = 0;
        // 50 ticks: collectible items blink until timer drops below zero, and the bomb fuse counts
        // down from the same value.
        this.timer = 50;
        // A bomb gets a 15x15 box offset by -7, so touching anywhere near it counts, unless
        // chosenCharacter is 5. Other items use the plain 8x8 image box.
        if (kind == 4 && HighScoreStore.chosenCharacter != 5) {
            this.setCollisionRectangle(-7, -7, 15, 15);
        } else {
            this.setCollisionRectangle(0, 0, 8, 8);
        }
        this.setVisible(true);
        this.setPosition(x, y);
        this.setFrame(this.kind);
    }

    /**
     * Update item physics, animation and collision
     */
    public boolean update(int sourceX, int sourceY, Actor actor, int column, int row) {
        // active is reset on each call and set again by any branch that moves, animates or keeps
        // the item collectible.
        active = false;
        if (state == -1) return false;
        if (state != 6) {
            // Sideways velocity decays toward zero by Actor.lastStep per tick. When both
            // components are zero, the item enters state 6, which the else branch turns into 7 on
            // the next call.
            if (velocityX < 0) {
                active = true;
                velocityX += Actor.lastStep;
                if (velocityX == 0 && velocityY == 0) {
                    state = 6;
                }
            } else if (velocityX > 0) {
                active = true;
                velocityX -= Actor.lastStep;
                if (velocityX == 0 && velocityY == 0) {
                    state = 6;
                }
            }
            // Upward (negative) velocity loses 2 per tick unless the item is exploding (state 4).
            // For example, -6 reaches 0 after three calls. At zero, the item enters state 0, which
            // enables blinking, only when sourceY is 48; otherwise it enters state 6.
            if (velocityY < 0 && state != 4) {
                active = true;
                velocityY += 2;
                if (velocityY == 0) {
                    if (sourceY != 48) {
                        state = 6;
                    } else state = 0;
                }
            }
        } else {
            state = 7;
        }
        // Kinds 10-13 are explosion frames. Each call raises kind by one and shows that frame. On
        // the fourth call after kind is set to 10, it reaches 14, and the item hides and reports
        // true.
        if (kind >= 10) {
            active = true;
            kind++;
            if (kind == 14) {
                state = -1;
                this.setVisible(false);
                return true;
            }
            this.setFrame(kind);
        } else if (kind == 5) {
            // While resting in state 0 the item toggles visibility each tick. With timer starting
            // at 50 it blinks for 51 ticks, then vanishes and reports true.
            if (state == 0) {
                blinkOn = !blinkOn;
                this.setVisible(blinkOn);
                timer--;
                if (timer < 0) {
                    state = -1;
                    this.setVisible(false);
                    active = false;
                    this.setPosition(sourceX + velocityX, sourceY + velocityY);
                    return true;
                }
            }
            active = true;
            // Collection is checked on every tick, whether the item is moving or resting. The
            // false argument means a collision-rectangle test rather than a pixel test.
            if (this.collidesWith(actor, false)) {
                state = -1;
                this.setVisible(false);
                GameScreen.bonusActive = true;
                GameScreen.vibrate(20);
            }
        } else if (kind == 7) {
            if (state == 0) {
                blinkOn = !blinkOn;
                this.setVisible(blinkOn);
                timer--;
                if (timer < 0) {
                    state = -1;
                    this.setVisible(false);
                    active = false;
                    this.setPosition(sourceX + velocityX, sourceY + velocityY);
                    return true;
                }
            }
            active = true;
            if (this.collidesWith(actor, false)) {
                state = -1;
                this.setVisible(false);
                // Adds 3 jumps, capped at Actor.maxJumps.
                GameScreen.jumpsLeft += 3;
                if (GameScreen.jumpsLeft > Actor.maxJumps)
                    GameScreen.jumpsLeft = Actor.maxJumps;
                GameScreen.vibrate(20);
            }
        } else if (kind == 8) {
            if (state == 0) {
                blinkOn = !blinkOn;
                this.setVisible(blinkOn);
                timer--;
                if (timer < 0) {
                    state = -1;
                    this.setVisible(false);
                    active = false;
                    this.setPosition(sourceX + velocityX, sourceY + velocityY);
                    return true;
                }
            }
            active = true;
            if (this.collidesWith(actor, false)) {
                state = -1;
                this.setVisible(false);
                // Collecting kind 8 gives the actor an extra life and plays sound 7.
                actor.lives++;
                GameScreen.vibrate(20);
                GameScreen.playSound(7);
            }
        } else if (kind == 6) {
            if (state == 0) {
                blinkOn = !blinkOn;
                this.setVisible(blinkOn);
                timer--;
                if (timer < 0) {
                    state = -1;
                    this.setVisible(false);
                    active = false;
                    this.setPosition(sourceX + velocityX, sourceY + velocityY);
                    return true;
                }
            }
            active = true;
            if (this.collidesWith(actor, false)) {
                state = -1;
                this.setVisible(false);
                // Collecting kind 6 only sets GameScreen.popupPending; the game screen acts on it.
                GameScreen.popupPending = true;
                GameScreen.vibrate(20);
            }
        } else if (kind == 9) {
            if (state == 0) {
                blinkOn = !blinkOn;
                this.setVisible(blinkOn);
                if (timer < 0) {
                    state = -1;
                    this.setVisible(false);
                    active = false;
                    this.setPosition(sourceX + velocityX, sourceY + velocityY);
                    return true;
                }
            }
            active = true;
            if (this.collidesWith(actor, false)) {
                state = -1;
                this.setVisible(false);
                // Collecting kind 9 unlocks one more character and marks the level as finished.
                HighScoreStore.lastUnlocked++;
                GameScreen.vibrate(20);
                GameScreen.finished = true;
            }
        } else if (kind == 4) {
            active = true;
            if (state == 0 && !GameScreen.gameEnded) {
                // Fuse ticks: at these timer values the bomb hides for one tick, vibrates with 50
                // - timer (1 at 49, rising to 49 at 1) and plays sound 5. The gaps shrink (17, 13,
                // 9, 5, 4), so the warnings speed up.
                switch (timer) {
                    case 49:
                    case 32:
                    case 19:
                    case 10:
                    case 5:
                    case 1:
                        GameScreen.vibrate(50 - timer);
                        lastTimer = timer;
                        GameScreen.playSound(5);
                        this.setVisible(false);
                        break;
                    default:
                        this.setVisible(true);
                }
                timer--;
                // When the fuse runs out, the bomb frees the bomb slot, hands its grid cell to
                // GameScreen through bombCol, bombRow and bombPending, and starts the explosion
                // frames. The widened box then decides whether the actor is caught in the blast.
                if (timer < 0) {
                    GameScreen.bombInPlay = false;
                    GameScreen.bombCol = column;
                    GameScreen.bombRow = row;
                    GameScreen.bombPending = true;
                    kind = 10;
                    GameScreen.vibrate(100);
                    GameScreen.playSound(2);
                    this.setCollisionRectangle(-7, -7, 15, 15);
                    if (this.collidesWith(actor, false)) {
                        actor.loseLife();
                    }
                } else if (this.collidesWith(actor, false)) {
                    if (Actor.animSet == 5) {
                        GameScreen.bombInPlay = false;
                        GameScreen.bombActive = true;
                        GameScreen.vibrate(20);
                        state = -1;
                        this.setVisible(false);
                    }
                }
            }
        }
        // Final position is the anchor plus the current velocity offsets, applied on every path
        // that does not return early.
        this.setPosition(sourceX + velocityX, sourceY + velocityY);
        return false;
    }

    public void explode() {
        // Ignored if the item is already exploding (state 4) or inactive. Kind 9 and kinds already
        // at 10 or above are also left alone. Otherwise state 4 halts the upward motion and kind
        // 10 starts the frames that update plays.
        if (state != 4 && state != -1)
            if (kind != 9 && kind < 10) {
                state = 4;
                kind = 10;
                active = true;
            }
    }
}
