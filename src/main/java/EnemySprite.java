/*
 * A 16x18 sprite that crosses the row at y = -8 horizontally, 2 pixels per tick, showing a
 * randomly chosen kind as its frame. When it passes over its chosen lane, it reports that column
 * so the caller can drop something there. It coordinates with other sprites and the game screen
 * through GameScreen statics (columnLocked, bombInPlay, pendingDrop, cooldown): pickLaneAndKind
 * claims a free column and a kind, and update moves the sprite and respawns it from a random side
 * once it leaves the screen. The sprite stays hidden and inert (state -1) until launch is called.
 */
import com.siemens.mp.color_game.Sprite;

import javax.microedition.lcdui.Image;

class EnemySprite extends Sprite {
    /**
     * posX is a signed byte and stays within -18 to 122 here. delay counts the ticks to wait
     * before moving, and state -1 marks the sprite as inactive.
     */
    byte posX, lanePos, speed, state, delay;
    private byte kind;

    public EnemySprite(Image image, byte delay) throws Exception {
        super(image, 16, 18);
        this.setVisible(false);
        this.state = -1;
        this.delay = delay;
    }

    public void launch() {
        this.state = 0;
        this.speed = 2;
        this.posX = -16;
        pickLaneAndKind();
        this.setVisible(true);
        this.setPosition(posX, -8);
        this.setFrame(0);
    }

    /**
     * Same as launch, but delay is cleared so the sprite moves on the very next update.
     */
    public void restart(int param) {
        launch();
        this.delay = 0;
    }

    public int update() {
        // Returns -1 on every tick with no drop, including inactive and delayed ticks.
        if (state == -1) return -1;
        if (this.delay != 0) {
            --delay;
            return -1;
        }
        int dropColumn = -1;
        // lanePos is laneIndex*8 + 2, so ((lanePos - 2) + 4) >> 3 gives back laneIndex. For
        // example, index 5 gives lanePos 42, and (40 + 4) >> 3 = 5. The match must be exact;
        // starts at -16 or 120 with steps of ±2 keep posX even, like lanePos.
        if (posX == lanePos) dropColumn = ((lanePos - 2) + 4) >> 3;
        posX += this.speed;
        // Past either edge the sprite stops (speed 0) and stays parked off screen until
        // GameScreen.cooldown is 0. It then picks a new lane, kind and side, and sets cooldown to
        // 10 so that the next respawn has to wait.
        if (posX > 120 || posX < -16) {
            if (this.kind == 4) GameScreen.bombInPlay = false;
            this.speed = 0;
            if (GameScreen.cooldown == 0) {
                if (GameScreen.pendingDrop && this.kind == 9) GameScreen.pendingDrop = false;
                pickLaneAndKind();
                pickStartSide();
                GameScreen.cooldown = 10;
            }
        }
        this.setPosition(posX, -8);
        this.setFrame(this.kind);
        return dropColumn;
    }

    public int getKind() {
        return kind;
    }

    public void explode() {
        kind = 10;
    }

    public void pickStartSide() {
        if (GameScreen.gameEnded) {
            state = -1;
            return;
        }
        // After the game has ended, the sprite goes inert instead of respawning. Otherwise a coin
        // flip starts it at the left edge moving right, or at the right edge moving left.
        if (Math.abs(StackAttack2.random.nextInt()) % 2 == 0) {
            posX = -16;
            speed = 2;
        } else {
            posX = 120;
            speed = -2;
        }
    }

    public boolean pickLaneAndKind() {
        // Starts at a random column 0..11 and scans forward, wrapping from 11 to 0, to the first
        // column not in columnLocked, then locks it.
        int laneIndex = Math.abs(StackAttack2.random.nextInt() % 12);
        while (true) {
            if (GameScreen.columnLocked[laneIndex]) {
                if (++laneIndex == 12) laneIndex = 0;
                continue;
            }
            break;
        }
        GameScreen.columnLocked[laneIndex] = true;
        lanePos = (byte) ((laneIndex << 3) + 4 - 2);
        // One draw in eight makes a special kind. Kind 9 wins if the level-up conditions hold.
        // Otherwise rand in 0..31 decides: 0-5 gives a bomb (4), or 2 if a bomb is already in
        // play; 6-11 gives 6; 12-17 gives 5, or 0 while the bonus is active; 18-27 gives 7, or 1
        // when jumps are full; 28-31 gives 8.
        if ((StackAttack2.random.nextInt() & 7) == 0) {
            int rand = Math.abs(StackAttack2.random.nextInt() & 31);
            if (GameScreen.levelUp && !GameScreen.pendingDrop && !GameScreen.bonusTriggered && HighScoreStore.lastUnlocked < 5) {
                kind = 9;
                GameScreen.vibrate(45);
                GameScreen.pendingDrop = true;
            } else if (rand < 6) {
                if (!GameScreen.bombInPlay) {
                    kind = 4;
                    GameScreen.bombInPlay = true;
                } else {
                    kind = 2;
                }
            } else if (rand < 12) {
                kind = 6;
            } else if (rand < 18) {
                if (!GameScreen.bonusActive) {
                    kind = 5;
                } else {
                    kind = 0;
                }
            } else if (rand < 28) {
                if (GameScreen.jumpsLeft != Actor.maxJumps) {
                    kind = 7;
                } else {
                    kind = 1;
                }
            } else {
                kind = 8;
            }
        } else {
            // The common case: nextInt() & 3 is already in the range 0..3, so ordinary kinds are 0
            // to 3.
            kind = (byte) Math.abs(StackAttack2.random.nextInt() & 3);
        }
        return true;
    }
}
