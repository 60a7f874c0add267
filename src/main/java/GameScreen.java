/*
 * Runs one round of a tile-stacking game on a board of 12 columns and 7 rows, drawn from two layer
 * managers plus the board's own layers. The constructor loads sounds, cranes, sprites, the board
 * and the hero image, advancing the shared loading bar after each step. run() then places the
 * starting tiles and launches the first cranes. Each unpaused frame it reads input, paces itself,
 * moves hero, cranes and tiles, resolves landed tiles into matches, clears full rows and refreshes
 * the status icons. Much state is static and shared with other classes, and the constructor resets
 * it, so only one instance should be live at a time.
 */
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

class GameScreen extends BaseGameCanvas implements CommandListener {
    /**
     * Set at the end of each visible pass of run(); paint draws nothing until then, so the canvas
     * is not painted before tiles and cranes are placed.
     */
    private boolean painted;
    private static MIDlet midlet;
    private static Display display;
    /**
     * Raised outside this class; showPendingPopup consumes it at most once per frame, adding 100
     * points and floating a counter at the hero.
     */
    public static boolean popupPending = false;
    /**
     * Length of the crane array, fixed by difficulty: 8 for level 2, 5 for level 1, 3 otherwise.
     * cranesSpawned starts at difficulty + 1 and grows toward it.
     */
    private static int craneCount;
    public static ResourceBank resources;
    /**
     * Volatile because hideNotify and showNotify run on the UI thread while run() reads it; while
     * false the loop skips all game work.
     */
    private static volatile boolean visible;
    private static boolean gameStarted;
    /**
     * Running total of matched tiles; findMatches raises levelUp once it passes (lastUnlocked + 1)
     * * 25.
     */
    private static int comboCount;
    private static long pauseOffset;
    /**
     * pausedAt marks when a pause starts, and each resume adds the paused span to pauseOffset, so
     * pauseOffset grows by the total time spent paused.
     */
    private static long pausedAt;
    public static int score;
    /**
     * Starts at -1; the gameEnded branch of run() counts it down to 0, after which a key press
     * stops the loop.
     */
    public static int endCountdown;
    /**
     * Decremented once per updateCranes pass and held at 0; it is set elsewhere.
     */
    public static int cooldown = 0;
    public static boolean levelUp;
    public static boolean bonusTriggered;
    public static boolean pendingDrop;
    public static boolean finished;
    public static boolean finishReported;
    public static boolean bombInPlay;
    public static boolean bonusActive;
    public static boolean bombActive;
    public static int jumpsLeft;
    /**
     * Once true, addScore ignores points, playTone and vibrate stay silent, cranes can no longer
     * drop tiles, and paint draws the score box.
     */
    public static boolean gameEnded;
    public static boolean running;
    private static boolean showingResults;
    /**
     * Volatile because commandAction, on the UI thread, clears it while run() polls it.
     */
    private static volatile boolean paused;
    /**
     * Tells blinkCounter whether the hundreds digit is part of the floating counter, which changes
     * how the three digit sprites are laid out.
     */
    private boolean threeDigit;
    private boolean blinking;
    /**
     * Pixel position of the floating counter; blinkCounter lowers countY by one each frame so the
     * number rises.
     */
    private int countX;
    private int countY;
    /**
     * Frames left in the counter's blink; showCounter sets 25.
     */
    private int blinkTicks;
    /**
     * mainLayers holds the background and is passed to GameBoard; overlayLayers holds wall,
     * digits, icons, hero and cranes and is painted last, above everything.
     */
    private LayerManager mainLayers;
    private LayerManager overlayLayers;
    public GameBoard board;
    public Actor hero;
    /**
     * All cranes are built up front; only the first cranesSpawned are launched and appended to
     * overlayLayers, and addCrane activates the rest one by one.
     */
    private EnemySprite[] cranes;
    private int cranesSpawned;
    /**
     * One flag per board column; spawnTileAt clears its column's flag whenever a crane drops
     * there.
     */
    public static boolean[] columnLocked;
    private static HighScoreStore settings;
    private Sprite background;
    private Sprite wall;
    /**
     * The star key records the hero's cell here and sets bombPending; the next updateTiles
     * explodes the eight cells around it, not the cell itself, then clears the flag.
     */
    public static int bombCol;
    public static int bombRow;
    public static boolean bombPending;
    private Sprite digitHundreds;
    private Sprite digitTens;
    private Sprite digitOnes;
    private Sprite jumpsIcon;
    private Sprite livesIcon;
    private Sprite bonusIcon;
    private Sprite bombIcon;
    private static Player crushSound;
    private static Player shieldSound;
    private static Player tickSound;
    private static Player tockSound;
    private static Player gameOverMusic;
    private static Player extraMusic;
    private static Player fullRowMusic;
    private List menu;
    /**
     * True when the file protocol lists application/x-smaf; when false, most effects fall back to
     * plain tones.
     */
    private static boolean smafSupported;
    /**
     * Once a sound is started, ids 0 to 5 are dropped until run() clears this after flushGraphics,
     * allowing at most one of them per frame; ids 6 to 9 always pass.
     */
    private static boolean soundBusy;
    private Command[] commands;
    /**
     * A single Back command for the options list; commandAction treats every command the same way.
     */
    private static Command[] defaultCommands = {
        new Command(ConfigLoader.back, Command.BACK, 0)
    };
    /**
     * Frame period in milliseconds used by updateFrameTimer; 111 ms gives about 1000 / 111 = 9
     * frames per second.
     */
    private final int frameMillis = 111;
    /**
     * frameIndex wraps after this many frames, so it cycles through 0 to 8.
     */
    private final int frameCycle = 9;
    private long lastFrameTime;
    private long nextFrameTime;
    /**
     * Derived from the gap between two frame starts, e.g. 125 ms apart gives 1000 / 125 = 8.
     */
    private int fps;
    private int frameIndex;
    Image craneImage;

    private void onCountdownTick() {
    }

    /**
     * Detects SMAF support, then creates, realizes and prefetches the seven players and closes any
     * splash music. An exception stops the rest of the sequence silently, leaving later players
     * null; playSound's catch absorbs calls on them and update closes only non-null ones.
     */
    private void loadMusic() {
        smafSupported = false;
        String[] supportedContentTypes = Manager.getSupportedContentTypes("file");
        for (int i = 0; i < supportedContentTypes.length; i++) {
            // compareTo returning 0 means an exact string match; the loop keeps scanning after a
            // hit, which does not change the result.
            if (supportedContentTypes[i].compareTo("application/x-smaf") == 0) {
                smafSupported = true;
            }
        }
        try {
            gameOverMusic = Manager.createPlayer("gameover.mid");
            gameOverMusic.realize();
            gameOverMusic.prefetch();
            extraMusic = Manager.createPlayer("extra.mid");
            extraMusic.realize();
            extraMusic.prefetch();
            fullRowMusic = Manager.createPlayer("fullrow.mid");
            fullRowMusic.realize();
            fullRowMusic.prefetch();
            crushSound = Manager.createPlayer("");
            crushSound.realize();
            crushSound.prefetch();
            shieldSound = Manager.createPlayer("");
            shieldSound.realize();
            shieldSound.prefetch();
            tickSound = Manager.createPlayer("");
            tickSound.realize();
            tickSound.prefetch();
            tockSound = Manager.createPlayer("");
            tockSound.realize();
            tockSound.prefetch();
            // This return runs only after every player is built and simply skips closing splash
            // music that is already gone.
            if (SplashScreen.music == null) {
                return;
            }
            SplashScreen.music.close();
            SplashScreen.music = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the background as a sprite with 97x71 frames showing frame 0, placed at (4, -8); paint
     * draws layers 8 pixels lower, so its top lands on screen row 0 just right of the 4-pixel
     * wall. On failure the background stays null and is not drawn.
     */
    private void createBackground() {
        try {
            byte[] bg = resources.getResource("back.png");
            background = new Sprite(Image.createImage(bg, 0, bg.length), 97, 71);
            background.setPosition(4, -8);
            background.setVisible(true);
            background.setFrame(0);
            mainLayers.append(background);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the wall, three hidden digit sprites that share the font image bytes, and the status
     * icons. In a LayerManager the first appended layer is drawn on top, so the digits cover the
     * wall, the wall covers the icons, and the hero and cranes appended later sit beneath all of
     * them.
     */
    private void createSprites() {
        try {
            byte[] wallImg = resources.getResource("wall.png");
            wall = new Sprite(Image.createImage(wallImg, 0, wallImg.length), 4, 71);
            wall.setPosition(0, -8);
            wall.setVisible(true);
            wall.setFrame(0);

            byte[] fontImg = resources.getResource("font.png");
            digitHundreds = new Sprite(Image.createImage(fontImg, 0, fontImg.length), 8, 9);
            digitHundreds.setPosition(20, 20);
            digitHundreds.setVisible(false);
            digitHundreds.setFrame(1);
            overlayLayers.append(digitHundreds);

            digitTens = new Sprite(Image.createImage(fontImg, 0, fontImg.length), 8, 9);
            digitTens.setPosition(28, 20);
            digitTens.setVisible(false);
            digitTens.setFrame(1);
            overlayLayers.append(digitTens);

            digitOnes = new Sprite(Image.createImage(fontImg, 0, fontImg.length), 8, 9);
            digitOnes.setPosition(36, 20);
            digitOnes.setVisible(false);
            digitOnes.setFrame(1);
            overlayLayers.append(digitOnes);
            overlayLayers.append(wall);
            byte[] livesImg = resources.getResource("lives.png");
            livesIcon = new Sprite(Image.createImage(livesImg, 0, livesImg.length), 16, 8);
            // Icons sit at y 64, on the bottom strip; lives starts on frame 2 until run() sets it
            // from the hero's lives.
            livesIcon.setPosition(10, 64);
            livesIcon.setVisible(true);
            livesIcon.setFrame(2);
            overlayLayers.append(livesIcon);
            byte[] jumpsImg = resources.getResource("jumps.png");
            jumpsIcon = new Sprite(Image.createImage(jumpsImg, 0, jumpsImg.length), 16, 8);
            jumpsIcon.setPosition(36, 64);
            jumpsIcon.setVisible(false);
            jumpsIcon.setFrame(1);
            overlayLayers.append(jumpsIcon);
            byte[] bonusImg = resources.getResource("shield.png");
            bonusIcon = new Sprite(Image.createImage(bonusImg, 0, bonusImg.length), 8, 8);
            bonusIcon.setPosition(64, 64);
            bonusIcon.setVisible(false);
            bonusIcon.setFrame(0);
            overlayLayers.append(bonusIcon);
            byte[] bombImg = resources.getResource("bomb.png");
            bombIcon = new Sprite(Image.createImage(bombImg, 0, bombImg.length), 8, 8);
            bombIcon.setPosition(84, 64);
            bombIcon.setVisible(false);
            bombIcon.setFrame(0);
            overlayLayers.append(bombIcon);
        } catch (Exception ex) {
        }
    }

    /**
     * Vibrates only while the vibration setting is 0 and the game has not ended; the single &
     * evaluates both sides but gives the same result as &&.
     */
    public static void vibrate(int duration) {
        if ((HighScoreStore.vibrationOff == 0) & !gameEnded) {
            Vibrator.triggerVibrator(duration);
        }
    }

    /**
     * Maps an effect id to a player or, without SMAF, to a tone. soundBusy is set before the
     * soundOff check, so even when muted the first effect of a frame blocks later ids 0 to 5. Id 1
     * does nothing and id 0 is heard only as a tone.
     */
    public static void playSound(int id) {
        if (!soundBusy || id == 9 || id == 8 || id == 7 || id == 6) {
            soundBusy = true;
            try {
                if (HighScoreStore.soundOff == 0) {
                    switch (id) {
                    case 0:
                        if (!smafSupported) {
                            playTone(240, 50);
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        if (!smafSupported) {
                            playTone(180, 80);
                            break;
                        }
                        crushSound.start();
                        break;
                    case 3:
                        if (!smafSupported) {
                            playTone(300, 30);
                            break;
                        }
                        shieldSound.start();
                        break;
                    case 4:
                        if (!smafSupported) {
                            // Pitch falls as ItemSprite.lastTimer rises: lastTimer 10 gives 200 +
                            // 40 = 240 Hz, and 50 gives 200 Hz.
                            playTone(200 + (50 - ItemSprite.lastTimer), 5);
                            break;
                        }
                        tickSound.start();
                        break;
                    case 5:
                        if (!smafSupported) {
                            playTone(200 + (50 - ItemSprite.lastTimer), 5);
                            break;
                        }
                        tockSound.start();
                        break;
                    case 6:
                        // Id 6 has no tone fallback; it always uses the game-over player.
                        gameOverMusic.start();
                        break;
                    case 7:
                        if (!smafSupported) {
                            playTone(240, 20);
                            break;
                        }
                        extraMusic.start();
                        break;
                    case 8:
                        if (!smafSupported) {
                            playTone(280, 20);
                            break;
                        }
                        fullRowMusic.stop();
                        fullRowMusic.start();
                        break;
                    case 9:
                        if (!smafSupported) {
                            playTone(280, 20);
                            break;
                        }
                        fullRowMusic.stop();
                        fullRowMusic.start();
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Same gating as vibrate, but on the sound setting.
     */
    public static void playTone(int freq, int duration) {
        if ((HighScoreStore.soundOff == 0) & !gameEnded) {
            Sound.playTone(freq, duration);
        }
    }

    /**
     * Canvas callbacks that only toggle the visible flag read by run().
     */
    public void hideNotify() {
        visible = false;
    }

    public void showNotify() {
        visible = true;
    }

    /**
     * Builds the options list with the current sound and vibration settings, resets all shared
     * game state, then loads resources while stepping the loading bar six times. Any exception
     * inside the try skips the remaining loading and can leave board or hero null, but the wait
     * form is shown either way.
     */
    public GameScreen(HighScoreStore settingsStore, ResourceBank bank, MIDlet app, Display gameDisplay) {
        super(true);
        boolean[] selected;
        String heroImagePath;
        int heroImageLength;
        painted = false;
        threeDigit = false;
        blinking = false;
        menu = new List(ConfigLoader.options, List.MULTIPLE, MenuCanvas.optionItems, null);
        settings = settingsStore;
        selected = new boolean[2];
        // Index 0 is the sound checkbox and index 1 the vibration checkbox; a checked box means
        // the matching setting is 0, i.e. enabled. commandAction reads them back in the same
        // order.
        selected[0] = HighScoreStore.soundOff == 0;
        selected[1] = HighScoreStore.vibrationOff == 0;
        menu.setSelectedFlags(selected);
        commands = defaultCommands;
        for (int i = 0; i < commands.length; i++) {
            menu.addCommand(commands[i]);
        }
        menu.setCommandListener(this);
        BaseGameCanvas.lastAction = 0;
        visible = true;
        display = gameDisplay;
        midlet = app;
        resources = bank;
        comboCount = 0;
        score = 0;
        gameEnded = false;
        paused = false;
        gameStarted = false;
        showingResults = false;
        endCountdown = -1;
        // Difficulty 0 starts 1 of 3 cranes, difficulty 1 starts 2 of 5, difficulty 2 starts 3 of
        // 8.
        cranesSpawned = HighScoreStore.difficulty + 1;
        columnLocked = new boolean[12];
        bonusActive = false;
        bombActive = false;
        levelUp = false;
        finished = false;
        finishReported = false;
        bonusTriggered = false;
        pendingDrop = false;
        jumpsLeft = 0;
        bombInPlay = false;
        loadMusic();
        if (HighScoreStore.difficulty == 2) {
            craneCount = 8;
        } else if (HighScoreStore.difficulty == 1) {
            craneCount = 5;
        } else {
            craneCount = 3;
        }
        System.gc();
        try {
            mainLayers = new LayerManager();
            overlayLayers = new LayerManager();
            System.gc();
            StackAttack2.loadingBar.value++;
            this.createCranes();
            System.gc();
            StackAttack2.loadingBar.value++;
            this.createBackground();
            StackAttack2.loadingBar.value++;
            this.createSprites();
            System.gc();
            StackAttack2.loadingBar.value++;
            board = new GameBoard(mainLayers);
            StackAttack2.loadingBar.value++;
            System.gc();
            // Any chosenCharacter other than 1 to 5 keeps the default image; each image has its
            // own byte count, which sizes the read buffer.
            heroImagePath = "man.png";
            heroImageLength = 1391;
            if (HighScoreStore.chosenCharacter == 1) {
                heroImagePath = "woman2.png";
                heroImageLength = 1372;
            }
            if (HighScoreStore.chosenCharacter == 2) {
                heroImagePath = "man2.png";
                heroImageLength = 1435;
            }
            if (HighScoreStore.chosenCharacter == 3) {
                heroImagePath = "man3.png";
                heroImageLength = 1406;
            }
            if (HighScoreStore.chosenCharacter == 4) {
                heroImagePath = "woman.png";
                heroImageLength = 1411;
            }
            if (HighScoreStore.chosenCharacter == 5) {
                heroImagePath = "man4.png";
                heroImageLength = 1384;
            }

            final byte[] heroData = new byte[heroImageLength];
            InputStream heroStream = Connector.openInputStream("resource:StackAttack2\\" + heroImagePath);
            // Reads until the buffer holds heroImageLength bytes or read returns 0 or -1, since a
            // single read may return fewer bytes than asked.
            for (int done = 0, n; done < heroImageLength && (n = heroStream.read(heroData, done, heroImageLength - done)) > 0; done += n)
                ;
            heroStream.close();
            System.gc();
            StackAttack2.loadingBar.value++;
            hero = new Actor(heroData);
            System.gc();
            overlayLayers.append(hero);
            System.gc();
            System.gc();
            // The bank is reset only after every image has been built from its bytes.
            bank.reset();
            System.gc();
            System.gc();
        } catch (Exception ex) {
        }
        // Switches to the shared wait form and stops the loading bar, whether or not loading
        // succeeded.
        display.setCurrent(StackAttack2.waitForm);
        StackAttack2.stopLoadingBar();
        // Starts the pause offset one second after construction.
        GameScreen.pauseOffset = System.currentTimeMillis() + 1000L;
    }

    /**
     * Releases the round: drops sprite and layer references, has the board release its content and
     * the hero finish its animation, and closes every player that exists. Call it only after run()
     * has returned, because run() uses these fields every frame; after it, paint draws nothing
     * since mainLayers is null.
     */
    public void update() {
        background = null;
        wall = null;
        digitHundreds = null;
        digitTens = null;
        digitOnes = null;
        jumpsIcon = null;
        livesIcon = null;
        bonusIcon = null;
        bombIcon = null;
        board.release();
        board = null;
        hero.onAnimationEnd();
        hero = null;
        cranes = null;
        mainLayers = null;
        overlayLayers = null;
        try {
            if (crushSound != null) crushSound.close();
            crushSound = null;
            if (shieldSound != null) shieldSound.close();
            shieldSound = null;
            if (tickSound != null) tickSound.close();
            tickSound = null;
            if (tockSound != null) tockSound.close();
            tockSound = null;
            if (gameOverMusic != null) gameOverMusic.close();
            gameOverMusic = null;
            if (extraMusic != null) extraMusic.close();
            extraMusic = null;
            if (fullRowMusic != null) fullRowMusic.close();
            fullRowMusic = null;
        } catch (Exception ex) {
        }
        System.gc();
    }

    public void paint(Graphics g) {
        // Clears the 101x80 screen to black and paints the background, board and overlay layers 8
        // pixels down, in that order, so later sets cover earlier ones.
        if (mainLayers != null && painted) {
            g.setColor(0);
            g.fillRect(0, 0, 101, 80);
            mainLayers.paint(g, 0, 8);
            board.layers.paint(g, 0, 8);
            overlayLayers.paint(g, 0, 8);
            // The end-of-game score box takes precedence over the paused results view.
            if (gameEnded) {
                this.drawScore(g);
            } else if (showingResults) {
                this.drawResults(g);
            }
        }
    }

    /**
     * Always returns 0.
     */
    public int getResult() {
        return 0;
    }

    /**
     * Paces the loop to frameMillis. If the next deadline is still ahead it sleeps until then and
     * moves the deadline one period on; if the deadline has passed it restarts from now, so a slow
     * frame causes no catch-up burst. Example: now 1000 and deadline 1050 sleeps 50 ms and sets
     * the deadline to 1161.
     */
    private void updateFrameTimer() {
        final long lastFrameTime = this.lastFrameTime;
        this.lastFrameTime = System.currentTimeMillis();
        // fps is computed only when the two timestamps differ, which avoids dividing by zero.
        if (lastFrameTime != this.lastFrameTime) {
            fps = 1000 / (int) (this.lastFrameTime - lastFrameTime);
        }
        try {
            if (nextFrameTime > this.lastFrameTime) {
                synchronized (this) {
                    Thread.sleep(nextFrameTime - this.lastFrameTime);
                    nextFrameTime += frameMillis;
                }
            } else {
                nextFrameTime = this.lastFrameTime + frameMillis;
            }
        } catch (InterruptedException ex) {
        }
        if (++frameIndex == frameCycle) {
            frameIndex = 0;
        }
    }

    /**
     * Sets up the board, then loops until running is cleared, and finally waits briefly and stores
     * a new best score. The loop does game work only while visible; frames are paced by
     * updateFrameTimer in the unpaused branch alone.
     */
    public void run() {
        int i = 40;
        running = true;

        // Starting tiles must exist before checkHeroStart searches them for a column to place the
        // hero on.
        this.placeTiles();
        this.checkHeroStart();
        for (int j = 0; j < cranesSpawned; ++j) {
            cranes[j].launch();
            overlayLayers.append(cranes[j]);
        }
        while (running) {
            if (visible) {
                // updateHeroState always returns 0, so this branch is taken only while paused;
                // when unpaused it still runs first and handles input, even a key that pauses,
                // before the rest of the frame.
                if (paused || this.updateHeroState() != 0) {
                    // In the score view the counter digits are hidden, and pressing 0 again
                    // resumes, adding the paused span to pauseOffset.
                    if (showingResults) {
                        digitHundreds.setVisible(false);
                        digitTens.setVisible(false);
                        digitOnes.setVisible(false);
                        if (BaseGameCanvas.lastAction == Canvas.KEY_NUM0 && BaseGameCanvas.keyState == 1) {
                            GameScreen.pauseOffset += System.currentTimeMillis() - GameScreen.pausedAt;
                            paused = false;
                            showingResults = false;
                            BaseGameCanvas.lastAction = 0;
                        }
                    }
                } else {
                    this.updateFrameTimer();
                    // finished is set elsewhere; finishReported ensures the settings are saved
                    // once per round.
                    if (finished && !finishReported) {
                        finishReported = true;
                        GameScreen.settings.save();
                    }
                    // Order matters: the hero moves, cranes may drop new tiles into row 6, the
                    // counter blinks, tiles animate and fall, and only then are tiles in state 7
                    // settled by checkColumns.
                    hero.step();
                    this.updateCranes();
                    this.showPendingPopup();
                    this.blinkCounter();
                    this.updateTiles();
                    this.checkColumns();
                    // A cleared row scores 10 points per active crane and adds one more crane:
                    // with 2 cranes it gives 20 points and leaves 3 active.
                    if (board.clearFirstRow()) {
                        this.addScore(10 * cranesSpawned);
                        this.addCrane();
                        playSound(9);
                        vibrate(500);
                    }
                    if (jumpsLeft > 0) {
                        jumpsIcon.setVisible(true);
                        // One jump left shows frame 0, two show frame 1, and so on.
                        jumpsIcon.setFrame(jumpsLeft - 1);
                    } else {
                        jumpsIcon.setVisible(false);
                    }
                    bonusIcon.setVisible(bonusActive);
                    bombIcon.setVisible(bombActive);
                    // Frame is lives + 1, capped at 8: 0 lives shows frame 1, and 7 or more show
                    // frame 8.
                    livesIcon.setFrame((hero.lives > 7) ? 8 : (hero.lives + 1));
                    this.flushGraphics();
                    // Cleared after the frame is drawn so the next frame may start one more
                    // effect.
                    soundBusy = false;
                    try {
                        // Pressing or holding key code -12 ends the game at once; with running
                        // cleared, the loop exits after this pass.
                        if (!gameEnded && BaseGameCanvas.lastAction == -12) {
                            if (BaseGameCanvas.keyState == 1 || BaseGameCanvas.keyState == 2) {
                                GameScreen.running = false;
                                endCountdown = 0;
                                gameEnded = true;
                            }
                        } else if (gameEnded) {
                            if (endCountdown == 19 && HighScoreStore.soundOff == 0) {
                                this.onCountdownTick();
                            }
                            if (endCountdown != 0) {
                                --endCountdown;
                            } else if (BaseGameCanvas.keyState == 1 || BaseGameCanvas.keyState == 2) {
                                GameScreen.running = false;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                painted = true;
            }
        }
        // Wait up to two seconds, or until a key is pressed, before storing the high score
        while (i-- > 0) {
            // The loop allows up to 40 sleeps of 50 ms, about 2 seconds, and a key breaks it only
            // once i is below 30, after at least 10 sleeps, i.e. 0.5 s.
            if (BaseGameCanvas.lastAction > 0 && i < 30) {
                break;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception ex) {
            }
        }
        // The stored best changes only when the new score is strictly higher.
        if (GameScreen.score > GameScreen.settings.getScore()) {
            GameScreen.settings.setScore(GameScreen.score);
            GameScreen.settings.newBest = true;
        }

    }

    /**
     * Calls update on every crane in the array, launched or not. A returned column other than -1
     * becomes a tile only while the game runs and spawnTileAt accepts it; each accepted drop
     * scores 2 points and explodes the crane.
     */
    private void updateCranes() {
        for (int i = 0; i < craneCount; ++i) {
            final int dropColumn;
            if ((dropColumn = this.cranes[i].update()) != -1 && !GameScreen.gameEnded && this.spawnTileAt(dropColumn, this.cranes[i].getKind())) {
                this.addScore(2);
                this.cranes[i].explode();
            }
        }
        if (GameScreen.cooldown > 0) {
            --GameScreen.cooldown;
        }
    }

    /**
     * Scans rows from 0 up to 6 and every column for tiles in state 7. A tile on row 0, or with a
     * cell below whose state is not -1, settles to state 0, gives feedback and is checked for
     * matches. Otherwise dropTile moves it one row down, and if isBelowLimit holds for the cell it
     * moved into, dropTile is tried there once more.
     */
    private void checkColumns() {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 12; ++j) {
                if (this.board.cells[j][i].state == 7) {
                    if (i == 0) {
                        this.board.setState(j, 0, (byte)0);
                        vibrate(5);
                        playSound(0);
                        this.findMatches(j, i);
                    } else if (this.board.getState(j, i - 1) != -1) {
                        this.board.setState(j, i, (byte)0);
                        vibrate(5);
                        playSound(0);
                        this.findMatches(j, i);
                    } else {
                        this.dropTile(j, i);
                        this.board.cells[j][i].active = true;
                        if (this.board.isBelowLimit(j, i - 1)) {
                            this.dropTile(j, i - 1);
                            this.board.cells[j][i - 1].active = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts same-kind tiles in state 0 through (col, row) horizontally and vertically, the start
     * tile counting in both directions. Runs of 3 or more explode, and the score comes from
     * pointTable by combined length. Example: 3 in a row alone gives index 0 and 5 points; a 3 by
     * 3 cross gives 3 + 3 - 3 = 3 and 20 points.
     */
    private void findMatches(final int col, final int row) {
        int rowCount = 1;
        int columnCount = 1;
        // 17 entries cover combined lengths up to 19, the most a full 12-tile row plus a full
        // 7-tile column can reach.
        final int[] pointTable = {5, 10, 15, 20, 30, 40, 50, 60, 80, 100, 120, 150, 200, 250, 300, 400, 500};
        final byte kind = this.board.cells[col][row].kind;
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = -1;
        if (col < 12) {
            right = col + 1;
            // right ends one past the last match, the exclusive end of the horizontal run.
            while (right < 12) {
                if (this.board.cells[right][row].state != 0 || this.board.cells[right][row].kind != kind) {
                    break;
                }
                ++rowCount;
                ++right;
            }
        }
        if (col > 0) {
            left = col - 1;
            while (left >= 0) {
                if (this.board.cells[left][row].state != 0 || this.board.cells[left][row].kind != kind) {
                    break;
                }
                ++rowCount;
                --left;
            }
            // The scan stops one before the first match, so this step makes left the inclusive
            // start of the run.
            ++left;
        }
        if (row < 7) {
            top = row + 1;
            // top ends one past the last match; bottom ends one below it, so the vertical run is
            // bottom + 1 up to top, exclusive.
            while (top < 7) {
                if (this.board.cells[col][top].state != 0 || this.board.cells[col][top].kind != kind) {
                    break;
                }
                ++columnCount;
                ++top;
            }
        }
        if (row > 0) {
            bottom = row - 1;
            while (bottom >= 0) {
                if (this.board.cells[col][bottom].state != 0 || this.board.cells[col][bottom].kind != kind) {
                    break;
                }
                ++columnCount;
                --bottom;
            }
        }
        if (rowCount > 2) {
            while (left != right) {
                this.board.explodeCell(left, row);
                ++left;
            }
        }
        if (columnCount > 2) {
            for (int y = bottom + 1; y != top; ++y) {
                this.board.explodeCell(col, y);
            }
        }
        if (rowCount > 2 || columnCount > 2) {
            // A direction with fewer than 3 tiles adds nothing, so a 2-tile arm never counts
            // toward the score or comboCount.
            if (rowCount < 3) {
                rowCount = 0;
            }
            if (columnCount < 3) {
                columnCount = 0;
            }
            GameScreen.comboCount += rowCount + columnCount;
            // No level-up once a bonus tile has been spawned; with lastUnlocked 0 the combo total
            // must exceed 25.
            if (!GameScreen.bonusTriggered && GameScreen.comboCount > (HighScoreStore.lastUnlocked + 1) * 25) {
                GameScreen.levelUp = true;
            }
            playSound(8);
            final int comboIndex = rowCount + columnCount - 3;
            this.showCounter(pointTable[comboIndex], col, row, true);
        }
    }

    /**
     * Vibrates for points * 3 ms, adds the points and shows them as a blinking counter. Board
     * coordinates become pixels as x = col * 8 + 4, capped at 76 so three digits fit, and y = 51 -
     * row * 8. Example: column 10, row 2 gives x 76 instead of 84, and y 35.
     */
    private void showCounter(int points, final int posX, final int posY, final boolean gridCoords) {
        vibrate(points * 3);
        this.addScore(points);
        if (gridCoords) {
            this.countX = (posX << 3) + 4;
            if (this.countX > 76) {
                this.countX = 76;
            }
            this.countY = 51 - (posY << 3);
        } else {
            this.countX = posX;
            this.countY = posY;
        }
        this.blinking = true;
        this.blinkTicks = 25;
        this.digitOnes.setVisible(true);
        this.digitTens.setVisible(true);
        // The tens digit is always shown, so 5 points appear as 05; the hundreds digit appears
        // only from 100 up, e.g. 150 shows 1, 5, 0.
        this.digitOnes.setFrame(points % 10);
        points /= 10;
        this.digitTens.setFrame(points % 10);
        if ((points /= 10) != 0) {
            this.digitHundreds.setVisible(true);
            this.digitHundreds.setFrame(points % 10);
            this.digitHundreds.setPosition(this.countX, this.countY);
            // Digits start 7 pixels apart here; blinkCounter repositions them 8 apart on the next
            // frame.
            this.digitTens.setPosition(this.countX + 7, this.countY);
            this.digitOnes.setPosition(this.countX + 15, this.countY);
            this.threeDigit = true;
        } else {
            this.digitHundreds.setVisible(false);
            this.digitTens.setPosition(this.countX, this.countY);
            this.digitOnes.setPosition(this.countX + 7, this.countY);
            this.threeDigit = false;
        }
    }

    /**
     * Centres the score text on the 101-pixel width, e.g. a 41-pixel text starts at (101 - 41) >>
     * 1 = 30, and frames it with a white box and black border.
     */
    private void drawScore(final Graphics graphics) {
        String text = score + " " + ConfigLoader.points;
        int textWidth = graphics.getFont().stringWidth(text);
        int x = (101 - textWidth) >> 1;

        graphics.setColor(16777215);
        graphics.fillRect(x - 3, 31, textWidth + 7, 13);

        graphics.setColor(0);
        graphics.drawRect(x - 4, 30, textWidth + 8, 14);

        graphics.drawString(text, x, 32, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Hides the counter digits and draws the title over the score, both centred; the box is sized
     * from the score text width only.
     */
    private void drawResults(final Graphics graphics) {

        this.digitHundreds.setVisible(false);
        this.digitTens.setVisible(false);
        this.digitOnes.setVisible(false);

        String text = score + " " + ConfigLoader.points;
        String title = ConfigLoader.yourScore;
        final Font font = graphics.getFont();
        int titleX = (101 - font.stringWidth(title)) >> 1;
        int textWidth = font.stringWidth(text);
        int scoreX = (101 - textWidth) >> 1;

        graphics.setColor(16777215);
        graphics.fillRect(scoreX - 3, 21, textWidth + 7, 26);

        graphics.setColor(0);
        graphics.drawRect(scoreX - 4, 20, textWidth + 8, 27);

        graphics.drawString(title, titleX, 22, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, scoreX, 34, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Places the hero over the leftmost column where isBelowLimit holds for row 1, at x = 4 + 8 *
     * column and y 27; if no column qualifies the hero is not placed. Always returns true.
     */
    public boolean checkHeroStart() {
        for (int i = 0; i < 12; ++i) {
            if (this.board.isBelowLimit(i, 1)) {
                this.hero.spawn(4 + (i << 3), 27);
                break;
            }
        }
        return true;
    }

    private void createCranes() {
        // The crane image is built outside the try, so a failure here reaches the constructor's
        // catch and stops the remaining loading.
        this.craneImage = Image.createImage(resources.getResource("crane.png"), 0, resources.getResource("crane.png").length);
        try {
            this.cranes = new EnemySprite[craneCount];
            byte offset = 0;
            for (int i = 0; i < craneCount; ++i) {
                this.cranes[i] = new EnemySprite(this.craneImage, offset);
                // Each crane gets an offset 17 larger than the last: 0, 17, 34 and so on.
                offset += 17;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Puts eight tiles on row 0 with kinds 0, 0, 1, 1, 2, 2, 3, 3, from i >> 1, then four tiles of
     * kinds 0 to 3 on row 1. Each start column is the previous one advanced by a random 0 to 11
     * with wraparound, then stepped right past columns that do not fit.
     */
    public void placeTiles() {
        int col = 0;

        for (int i = 0; i < 8; ++i) {
            // The random step is 0 to 11 and col is below 12, so one subtraction keeps it in
            // range: col 9 plus 7 gives 16, then 4.
            if ((col += Math.abs(StackAttack2.random.nextInt() % 12)) >= 12) {
                col -= 12;
            }
            while (this.board.isBelowLimit(col, 0)) {
                if (++col >= 12) {
                    col -= 12;
                }
            }
            this.board.showTile(col, 0, (byte) (i >> 1));
        }
        for (byte kind = 0; kind < 4; ++kind) {
            if ((col += Math.abs(StackAttack2.random.nextInt() % 12)) >= 12) {
                col -= 12;
            }
            // A row-1 tile needs a column where isBelowLimit holds for row 0 but not for row 1,
            // i.e. it goes on top of a row-0 tile.
            while (true) {
                if (!this.board.isBelowLimit(col, 0)) {
                    col = ((++col >= 12) ? (col - 12) : col);
                } else {
                    if (!this.board.isBelowLimit(col, 1)) {
                        break;
                    }
                    col = ((++col >= 12) ? (col - 12) : col);
                }
            }
            this.board.showTile(col, 1, kind);
        }

    }

    /**
     * Turns the current key and the hero's surroundings into an action code for hero.startAction,
     * then calls lockHeroTile. States 15 and 16 ignore input and only start a fall when
     * unsupported. Poses 11 and 13 override the key to continue a move right or left. Any frame
     * left with action 0 while unsupported becomes a fall, 9. Always returns 0.
     */
    public int updateHeroState() {
        int action = 0;
        final int pose = this.hero.getPreviousPose();

        if (this.hero.state == 15 || this.hero.state == 16) {

            // Starting the fall only when yVelocity is 0 keeps a fall already in progress from
            // being restarted.
            if (this.hero.yVelocity == 0 && !this.isHeroSupported()) {
                this.hero.animTick = 0;
                this.hero.yVelocity = 8;

            }
        } else if (!GameScreen.gameEnded && (BaseGameCanvas.keyState == 1 || BaseGameCanvas.keyState == 2)) {
            switch (BaseGameCanvas.lastAction) {
                // Fire pauses and opens the options list; commandAction resumes and returns to
                // this canvas.
                case Canvas.FIRE: {
                    GameScreen.pausedAt = System.currentTimeMillis();
                    GameScreen.paused = true;
                    BaseGameCanvas.lastAction = 0;
                    GameScreen.display.setCurrent(menu);
                    break;
                }
                case Canvas.KEY_NUM0: {
                    GameScreen.pausedAt = System.currentTimeMillis();
                    GameScreen.paused = true;
                    GameScreen.showingResults = true;
                    BaseGameCanvas.lastAction = 0;
                    break;
                }
                case Canvas.KEY_NUM5: {
                    // A jump in place, action 7, needs a jump left in stock, footing, and clear
                    // cells above.
                    if (GameScreen.jumpsLeft > 0 && this.isHeroSupported() && this.isLandingClear()) {
                        action = 7;
                    }
                    break;
                }
                case Canvas.UP:
                case Canvas.KEY_NUM2: {
                    if (this.isHeroSupported() && this.isLandingClear()) {
                        action = 5;
                        break;
                    }
                    break;
                }
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6: {
                    if (this.isHeroSupported() && this.canJumpRight()) {
                        action = 1;
                        break;
                    }
                    // From poses 5, 9, 14 and 12 the hero may step right, or long-jump (12) when
                    // the side move is blocked; a possible slide down to the right (3) overrides
                    // any earlier choice.
                    if (pose == 5 || pose == 9 || pose == 14 || pose == 12) {
                        if (this.canMoveRight()) {
                            if (this.canJumpRight()) {
                                action = 1;
                            }
                        } else if (this.canLongJumpRight()) {
                            action = 12;
                        }
                    }
                    if (this.canSlideRightDown()) {
                        action = 3;
                    }
                    break;
                }
                case Canvas.LEFT:
                case Canvas.KEY_NUM4: {
                    if (this.isHeroSupported() && this.canJumpLeft()) {
                        action = 2;
                        break;
                    }
                    if (pose == 5 || pose == 9 || pose == 14 || pose == 12) {
                        if (this.canMoveLeft()) {
                            if (this.canJumpLeft()) {
                                action = 2;
                            }
                        } else if (this.canLongJumpLeft()) {
                            action = 14;
                        }
                    }
                    if (this.canDropLeft()) {
                        action = 4;
                    }
                    break;
                }
                case Canvas.KEY_STAR: {
                    // The bomb is used only when the hero's state is 0 and a bomb is held; the
                    // blast itself happens in updateTiles.
                    if (this.hero.state == 0 && bombActive) {
                        bombActive = false;
                        bombCol = this.hero.getColumn();
                        bombRow = this.hero.getRow(0);
                        bombPending = true;
                    }
                    break;
                }
                case Canvas.KEY_NUM1: {
                    // Diagonal keys try their own action, 13 here and 11 for key 3, first; the
                    // later checks run only when that fails, and a jump-in-place 5 can still be
                    // overwritten by the side move that follows.
                    if (this.canJumpLeft() && this.isHeroSupported()) {
                        action = 13;
                        break;
                    }
                    if (this.isHeroSupported() && this.isLandingClear()) {
                        action = 5;
                    }
                    if (this.isHeroSupported() && this.canJumpLeft()) {
                        action = 2;
                        break;
                    }
                    if (pose == 5 && this.canMoveLeft() && this.canJumpLeft()) {
                        action = 2;
                        break;
                    }
                    if (pose == 5 && this.canDropLeft()) {
                        action = 4;
                    }
                    break;
                }
                case Canvas.KEY_NUM3: {
                    if (this.canJumpRight() && this.isHeroSupported()) {
                        action = 11;
                        break;
                    }
                    if (this.isHeroSupported() && this.isLandingClear()) {
                        action = 5;
                    }
                    if (this.isHeroSupported() && this.canJumpRight()) {
                        action = 1;
                        break;
                    }
                    if (pose == 5 && this.canMoveRight() && this.canJumpRight()) {
                        action = 1;
                        break;
                    }
                    if (pose == 5 && this.canSlideRightDown()) {
                        action = 3;
                    }
                    break;
                }
            }
        } else {
            if (!this.isHeroSupported()) {
                action = 9;
            }
        }
        if (pose == 11) {
            if (this.canJumpRight() && this.canMoveRight()) {
                action = 1;
            } else if (this.canJumpRight() && !this.canMoveRight()) {
                action = 12;
            } else {
                action = 9;
            }
        } else if (pose == 13) {
            if (this.canJumpLeft() && this.canMoveLeft()) {
                action = 2;
            } else if (this.canJumpLeft() && !this.canMoveLeft()) {
                action = 14;
            } else {
                action = 9;
            }
        }
        if (action == 0 && !this.isHeroSupported()) {
            action = 9;
        }
        this.hero.startAction(action);
        this.lockHeroTile();

        return 0;
    }


    /**
     * Clear when the cells at the hero's head row (offset -16) and the row below it do not satisfy
     * isBelowLimit; a row of 7 or more lies above the board and always counts as clear.
     */
    private boolean isLandingClear() {
        final int column = this.hero.getColumn();
        final int row;
        if ((row = this.hero.getRow(-16)) >= 7) {
            return true;
        }
        if (this.board.isBelowLimit(column, row)) {
            return false;
        }
        if (this.board.isBelowLimit(column, row - 1)) {
            return false;
        }
        return true;
    }

    /**
     * Looks at the row 8 pixels below the hero; -1 means below the bottom row, which counts as the
     * floor.
     */
    private boolean isHeroSupported() {
        final int column = this.hero.getColumn();
        final int row;
        return (row = this.hero.getRow(8)) == -1 || this.board.isBelowLimit(column, row);
    }

    private boolean canMoveRight() {
        final int column = this.hero.getColumn();
        final int row = this.hero.getRow(8);
        // Column 11 is the right edge; moving also needs footing in the next column at the foot
        // row, or the floor.
        return column != 11 && (row == -1 || this.board.isBelowLimit(column + 1, row));
    }

    private boolean canMoveLeft() {
        final int column = this.hero.getColumn();
        final int row = this.hero.getRow(8);
        return column != 0 && (row == -1 || this.board.isBelowLimit(column - 1, row));
    }

    private boolean canJumpRight() {
        final int column = this.hero.getColumn();
        final int row = this.hero.getRow(-15);
        // A side jump needs three free cells in the next column, from one below to one above the
        // row at offset -15; the long-jump checks add the cell two above.
        return column != 11 && (!this.board.isBelowLimit(column + 1, row + 1) && !this.board.isBelowLimit(column + 1, row)) && !this.board.isBelowLimit(column + 1, row - 1);
    }

    private boolean canJumpLeft() {
        final int column = this.hero.getColumn();
        final int row = this.hero.getRow(-15);
        return column != 0 && (!this.board.isBelowLimit(column - 1, row + 1) && !this.board.isBelowLimit(column - 1, row)) && !this.board.isBelowLimit(column - 1, row - 1);
    }

    private boolean canLongJumpRight() {
        final int column = this.hero.getColumn();
        final int row = this.hero.getRow(-15);
        return column != 11 && (!this.board.isBelowLimit(column + 1, row + 1) && !this.board.isBelowLimit(column + 1, row)) && !this.board.isBelowLimit(column + 1, row - 1) && !this.board.isBelowLimit(column + 1, row - 2);
    }

    private boolean canLongJumpLeft() {
        final int column = this.hero.getColumn();
        final int row = this.hero.getRow(-15);
        return column != 0 && (!this.board.isBelowLimit(column - 1, row + 1) && !this.board.isBelowLimit(column - 1, row)) && !this.board.isBelowLimit(column - 1, row - 1) && !this.board.isBelowLimit(column - 1, row - 2);
    }

    /**
     * Only for a hero in state 0 with footing or in pose 5, and column > 1 so two columns exist to
     * the left. board.moveLeft is evaluated last, only after every other check has passed, and its
     * result decides.
     */
    private boolean canDropLeft() {
        if (this.hero.state != 0) {
            return false;
        }
        if (!this.isHeroSupported() && this.hero.getPose() != 5) {
            return false;
        }
        final int column = this.hero.getColumn();
        final int row = this.hero.getRow(-15);
        return column > 1 && (!this.board.isBelowTen(column - 2, row - 1) && !this.board.isBelowLimit(column - 1, row)) && this.board.moveLeft(column - 1, row - 1);
    }

    /**
     * Mirror of canDropLeft to the right: column < 10 keeps two columns on that side, and
     * board.moveRight is evaluated last.
     */
    private boolean canSlideRightDown() {
        if (this.hero.state != 0) {
            return false;
        }
        if (!this.isHeroSupported() && this.hero.getPose() != 5) {
            return false;
        }
        final int column = this.hero.getColumn();
        final int row = this.hero.getRow(-15);
        return column < 10 && (!this.board.isBelowTen(column + 2, row - 1) && !this.board.isBelowLimit(column + 1, row)) && this.board.moveRight(column + 1, row - 1);
    }

    /**
     * In pose 5, a tile occupying the hero's head cell is exploded with the crush sound.
     */
    private void lockHeroTile() {
        if (this.hero.getPose() == 5) {
            final int column = this.hero.getColumn();
            final int row = this.hero.getRow(-15);
            if (this.board.isBelowLimit(column, row)) {
                this.board.explodeCell(column, row);
                playSound(2);
            }
        }
    }

    /**
     * Moves the tile at (col, row) one row down and, when the cell above holds something, repeats
     * for it, so everything above falls together. A tile whose kind is below GameBoard.limit that
     * would land on a supported hero, not in pose 9, turns into state 4 kind 10 instead, using up
     * the shield or costing a life. row must be at least 1 because row - 1 is accessed.
     */
    public void dropTile(final int col, final int row) {
        // Cells in state -1 or already falling (state 3) are left alone, which also stops the
        // upward recursion.
        if (this.board.cells[col][row].state == -1 || this.board.cells[col][row].state == 3) {
            return;
        }
        this.board.cells[col][row].setVisible(true);
        if (this.board.cells[col][row].kind < GameBoard.limit && this.hero.getColumn() == col && (this.hero.getRow(-16) == row || this.hero.getRow(-8) == row) && this.hero.getPose() != 9 && this.isHeroSupported()) {
            this.board.cells[col][row].state = 4;
            this.board.cells[col][row].kind = 10;
            this.board.cells[col][row].active = true;
            if (bonusActive) {
                bonusActive = false;
                playSound(3);
                vibrate(100);
            } else {
                playSound(2);
                this.hero.loseLife();
            }
            return;
        }
        // After the swap the moving tile sits at row - 1 in state 3 with velocityY -8, and
        // whatever was below takes its old slot.
        final ItemSprite itemSprite = this.board.cells[col][row];
        this.board.cells[col][row] = this.board.cells[col][row - 1];
        this.board.cells[col][row - 1] = itemSprite;
        this.board.cells[col][row - 1].state = 3;
        this.board.cells[col][row - 1].velocityY = -8;
        this.board.cells[col][row].active = true;
        this.board.cells[col][row - 1].active = true;
        if (row != 6 && this.board.cells[col][row + 1].state != -1) {
            this.dropTile(col, row + 1);
        }
    }

    /**
     * Refuses a drop when isBelowLimit holds for the column at row 5, so a full column takes no
     * more tiles. Otherwise the tile enters row 6 in state 7, which checkColumns treats as
     * falling; kind 9 sets bonusTriggered, which blocks levelUp.
     */
    public boolean spawnTileAt(final int col, final int kind) {
        columnLocked[col] = false;
        if (this.board.isBelowLimit(col, 5)) {
            return false;
        }
        this.board.showTile(col, 6, (byte)kind);
        this.board.cells[col][6].state = 7;
        this.board.cells[col][6].active = true;
        playSound(1);
        if (kind == 9) {
            bonusTriggered = true;
        }
        return true;
    }

    public void addCrane() {
        // Does nothing once every crane in the array is active.
        if (cranesSpawned != craneCount) {
            this.cranes[cranesSpawned].restart(0);
            this.overlayLayers.append(this.cranes[cranesSpawned]);
            ++cranesSpawned;
        }
    }

    public void addScore(final int points) {
        if (!GameScreen.gameEnded) {
            GameScreen.score += points;
        }
    }

    /**
     * Updates active tiles row by row from 6 down to 0 and column by column from 0 to 11, giving
     * each its pixel slot: x = 4 + 8 * column and y = 3 + 8 * (6 - row), so row 6 sits at y 3 and
     * row 0 at y 51. When a tile's update returns true, that cell and everything above it drops
     * one row.
     */
    public void updateTiles() {
        int tileY = 3;

        for (int i = 6; i >= 0; --i) {
            if (this.board.cells[0][i].active && this.board.cells[0][i].update(4, tileY, this.hero, 0, i)) {
                this.dropFrom(0, i);
            }
            if (this.board.cells[1][i].active && this.board.cells[1][i].update(4 + 8, tileY, this.hero, 1, i)) {
                this.dropFrom(1, i);
            }
            if (this.board.cells[2][i].active && this.board.cells[2][i].update(4 + 16, tileY, this.hero, 2, i)) {
                this.dropFrom(2, i);
            }
            if (this.board.cells[3][i].active && this.board.cells[3][i].update(4 + 24, tileY, this.hero, 3, i)) {
                this.dropFrom(3, i);
            }
            if (this.board.cells[4][i].active && this.board.cells[4][i].update(4 + 32, tileY, this.hero, 4, i)) {
                this.dropFrom(4, i);
            }
            if (this.board.cells[5][i].active && this.board.cells[5][i].update(4 + 40, tileY, this.hero, 5, i)) {
                this.dropFrom(5, i);
            }
            if (this.board.cells[6][i].active && this.board.cells[6][i].update(4 + 48, tileY, this.hero, 6, i)) {
                this.dropFrom(6, i);
            }
            if (this.board.cells[7][i].active && this.board.cells[7][i].update(4 + 56, tileY, this.hero, 7, i)) {
                this.dropFrom(7, i);
            }
            if (this.board.cells[8][i].active && this.board.cells[8][i].update(4 + 64, tileY, this.hero, 8, i)) {
                this.dropFrom(8, i);
            }
            if (this.board.cells[9][i].active && this.board.cells[9][i].update(4 + 72, tileY, this.hero, 9, i)) {
                this.dropFrom(9, i);
            }
            if (this.board.cells[10][i].active && this.board.cells[10][i].update(4 + 80, tileY, this.hero, 10, i)) {
                this.dropFrom(10, i);
            }
            if (this.board.cells[11][i].active && this.board.cells[11][i].update(4 + 88, tileY, this.hero, 11, i)) {
                this.dropFrom(11, i);
            }
            tileY += 8;
        }
        if (bombPending) {
            try {
                // Bounds checks keep the blast inside columns 0 to 11 and rows 0 to 6; the catch
                // absorbs any other failure, and bombPending is cleared either way.
                if (bombCol - 1 >= 0) {
                    board.cells[bombCol - 1][bombRow].explode();
                    if (bombRow > 0) {
                        board.cells[bombCol - 1][bombRow - 1].explode();
                    }
                    if (bombRow < 6) {
                        board.cells[bombCol - 1][bombRow + 1].explode();
                    }
                }
                if (bombCol + 1 <= 11) {
                    board.cells[bombCol + 1][bombRow].explode();
                    if (bombRow > 0) {
                        board.cells[bombCol + 1][bombRow - 1].explode();
                    }
                    if (bombRow < 6) {
                        board.cells[bombCol + 1][bombRow + 1].explode();
                    }
                }
                if (bombRow > 0) {
                    board.cells[bombCol][bombRow - 1].explode();
                }
                if (bombRow < 6) {
                    board.cells[bombCol][bombRow + 1].explode();
                }
            } catch (Exception ex) {
            }
            bombPending = false;
        }
    }

    /**
     * Calls dropTile for each row from the given one up to 6.
     */
    private void dropFrom(final int col, int row) {
        while (row < 7) {
            this.dropTile(col, row);
            ++row;
        }
    }

    /**
     * Toggles the digits every frame for 25 frames, ending hidden, and lifts them one pixel per
     * frame, so a counter starting at y 35 finishes at y 10. Two-digit counters park the hundreds
     * sprite at x -10, off screen.
     */
    private void blinkCounter() {
        if (this.blinkTicks > 0) {
            this.blinking = !this.blinking;
            --this.blinkTicks;
            if (this.blinkTicks == 0) {
                this.blinking = false;
            }
            this.digitHundreds.setVisible(this.blinking);
            this.digitTens.setVisible(this.blinking);
            this.digitOnes.setVisible(this.blinking);
            --this.countY;
            if (this.threeDigit) {
                this.digitHundreds.setPosition(this.countX, this.countY);
                this.digitTens.setPosition(this.countX + 8, this.countY);
                this.digitOnes.setPosition(this.countX + 16, this.countY);
            } else {
                this.digitHundreds.setPosition(-10, this.countY);
                this.digitTens.setPosition(this.countX, this.countY);
                this.digitOnes.setPosition(this.countX + 8, this.countY);
            }
        }
    }

    private void showPendingPopup() {
        if (GameScreen.popupPending) {
            GameScreen.popupPending = false;
            // Uses the hero's pixel position directly rather than board coordinates.
            this.showCounter(100, this.hero.posX, this.hero.posY, false);
        }
    }

    /**
     * Every command reads both checkboxes back, index 0 for sound and 1 for vibration, saves the
     * settings, adds the paused time to pauseOffset, clears the pause and returns the display to
     * this canvas.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        final boolean[] selected = new boolean[2];
        menu.getSelectedFlags(selected);
        if (selected[1]) {
            HighScoreStore.vibrationOff = 0;
        } else {
            HighScoreStore.vibrationOff = 1;
        }
        if (selected[0]) {
            HighScoreStore.soundOff = 0;
        } else {
            HighScoreStore.soundOff = 1;
        }
        GameScreen.settings.save();
        System.out.println("saving changes");
        GameScreen.pauseOffset += System.currentTimeMillis() - GameScreen.pausedAt;
        GameScreen.paused = false;
        BaseGameCanvas.lastAction = 0;
        GameScreen.display.setCurrent(this);
    }

}
