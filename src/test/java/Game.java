import javax.microedition.lcdui.Display;

/**
 * A game screen built as StackAttack2 builds it before a game, on an empty board, played a frame at a
 * time: each frame does what a frame of GameScreen.run does, but for the cranes and the frame timer.
 */
class Game {
    final GameScreen screen;
    final GameBoard board;
    final Actor hero;

    Game(int character) {
        HighScoreStore store = new HighScoreStore();
        // This is static, so it holds for every Game built afterwards until it is set again.
        HighScoreStore.chosenCharacter = character;
        // Phone.call types every argument as int, so it reaches only methods that take int
        // parameters.
        Phone.call(StackAttack2.class, StackAttack2.instance, "startLoadingBar", 99);
        ResourceBank bank = new ResourceBank();
        bank.loadResources("res-head.bin", "res.bin");
        screen = new GameScreen(store, bank, StackAttack2.instance, Display.getDisplay(StackAttack2.instance));
        board = screen.board;
        hero = screen.hero;
        // Key state is static and outlives a Game, so it is cleared here or a key held in one case
        // would move the next hero.
        BaseGameCanvas.keyState = 0;
        BaseGameCanvas.lastAction = 0;
    }

    /** Puts a resting crate of this kind at a cell. */
    Game crate(int column, int row, int kind) {
        board.showTile(column, row, (byte) kind);
        return this;
    }

    /** Puts the hero in a column, standing on the given row (-1: the floor). */
    Game heroAt(int column, int standingOn) {
        // Each column and row is 8 pixels. Column 2 on the floor gives x = 4 + 16 = 20 and y = 35
        // + 8 = 43; standing on row 0 gives y = 35.
        hero.spawn(4 + (column << 3), 35 - (standingOn << 3));
        return this;
    }

    /** Holds a key down for the next frames. */
    Game press(int key) {
        BaseGameCanvas.lastAction = key;
        // release clears only keyState, so lastAction keeps the last key pressed.
        BaseGameCanvas.keyState = 1;
        return this;
    }

    Game release() {
        BaseGameCanvas.keyState = 0;
        return this;
    }

    Game frames(int count) {
        for (int i = 0; i < count; i++) {
            screen.updateHeroState();
            hero.step();
            Phone.call(GameScreen.class, screen, "showPendingPopup");
            Phone.call(GameScreen.class, screen, "blinkCounter");
            screen.updateTiles();
            Phone.call(GameScreen.class, screen, "checkColumns");
            if (board.clearFirstRow()) {
                // The score is read before addCrane, so with one crane spawned a cleared row gives
                // 10 points.
                screen.addScore(10 * (Integer) field(screen, "cranesSpawned"));
                screen.addCrane();
            }
        }
        return this;
    }

    /** The kind of the crate at a cell, or -1 where there is none. */
    int at(int column, int row) {
        ItemSprite cell = board.cells[column][row];
        // State -1 marks an empty cell, whose kind is not read.
        return cell.state == -1 ? -1 : cell.kind;
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
