/*
 * Checks game rules frame by frame: each test builds a Game on an empty board, places crates and
 * the hero, holds keys for counted frames, then reads positions, cells and GameScreen's static
 * score and flags. Cells are 8 pixels, so the hero's x is 4 + 8 × column and its y is 35 − 8 × the
 * row it stands on: 43 on the floor, 35 on a row 0 crate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of a game, played frame by frame on a board set up for each case. */
public class RulesTest {
    /**
     * Codes of the keys '6', '4', '2', '3', '5' and '*'.
     */
    static final int RIGHT = 54, LEFT = 52, JUMP = 50, UP_RIGHT = 51, SUPER_JUMP = 53, SET_OFF = 42;

    @BeforeClass
    public static void start() {
        Phone.startToMenu();
    }

    @Test
    public void everyCharacterMovesAColumnAndSuperJumpsTwoRows() {
        for (int character = 0; character < 6; character++) {
            Game game = new Game(character).heroAt(2, -1);
            // One frame of RIGHT starts a step and eight more finish it, so x goes from 20 in
            // column 2 to 28 in column 3.
            game.press(RIGHT).frames(1).release().frames(8);
            assertEquals("character " + character, 28, game.hero.posX);
            assertEquals(0, game.hero.state);

            // With one super jump, the lowest y within twelve frames must be 27, two rows above
            // the floor, before the hero lands at 43 with the jump spent.
            GameScreen.jumpsLeft = 1;
            game.press(SUPER_JUMP).frames(1).release();
            int top = game.hero.posY;
            for (int i = 0; i < 12; i++) top = Math.min(top, game.frames(1).hero.posY);
            assertEquals("character " + character, 43 - 16, top);
            assertEquals(43, game.frames(10).hero.posY);
            assertEquals(0, GameScreen.jumpsLeft);
        }
    }

    @Test
    public void walkingStopsAtACrateThatTheHeroClimbsWithThreeHeld() {
        Game game = new Game(0).heroAt(2, -1).crate(3, 0, 1).crate(4, 0, 1).crate(4, 1, 2);
        // Column 4 row 0 is taken, so the crate in column 3 can't be pushed, and the hero stays in
        // column 2 until UP_RIGHT climbs onto it.
        game.press(RIGHT).frames(1).release().frames(8);
        assertEquals(2, game.hero.getColumn());

        game.press(UP_RIGHT).frames(8).release().frames(8);
        assertEquals(3, game.hero.getColumn());
        assertEquals("stands on the crate", 35, game.hero.posY);

        GameScreen.jumpsLeft = 0;
        game.press(SUPER_JUMP).frames(1).release().frames(8);
        assertEquals("no super jump left", 35, game.hero.posY);
    }

    @Test
    public void aJumpLandsBackAndAWalkOffALedgeFalls() {
        // A plain jump from the crate lands back on it at y 35, and walking left off it falls to
        // the floor.
        Game game = new Game(0).heroAt(2, 0).crate(2, 0, 1);
        game.press(JUMP).frames(1).release().frames(12);
        assertEquals(35, game.hero.posY);
        game.press(LEFT).frames(1).release().frames(12);
        assertEquals(1, game.hero.getColumn());
        assertEquals("on the floor", 43, game.hero.posY);
    }

    @Test
    public void theHeroPushesACrateOnlyIntoAFreeCell() {
        Game game = new Game(0).heroAt(2, -1).crate(3, 0, 1);
        game.press(RIGHT).frames(1).release().frames(8);
        assertEquals(3, game.hero.getColumn());
        assertEquals(-1, game.at(3, 0));
        assertEquals(1, game.at(4, 0));

        // Column 5 now holds a crate, so the one in column 4 can't be pushed and nothing moves.
        game.crate(5, 0, 2).press(RIGHT).frames(1).release().frames(8);
        assertEquals(3, game.hero.getColumn());
        assertEquals(1, game.at(4, 0));
    }

    @Test
    public void threeAlikeBlowUpAndScoreTwoAlikeDoNot() {
        // spawnTileAt takes a column and a kind. A kind 2 in column 8 makes no three, but one in
        // column 5 joins columns 3 and 4, which clear for 5 points while column 7's kind 1 stays.
        Game game = new Game(0).heroAt(0, -1).crate(3, 0, 2).crate(4, 0, 2).crate(7, 0, 1);
        game.screen.spawnTileAt(8, 2);
        game.frames(40);
        assertEquals(2, game.at(8, 0));
        assertEquals(0, GameScreen.score);

        game.screen.spawnTileAt(5, 2);
        game.frames(40);
        assertEquals(-1, game.at(3, 0));
        assertEquals(-1, game.at(5, 0));
        assertEquals(1, game.at(7, 0));
        assertEquals(5, GameScreen.score);
    }

    @Test
    public void aRowOfTwelveAndAColumnOfSevenScoreTheLastPoints() {
        Game game = new Game(0).heroAt(0, -1);
        for (int column = 0; column < 12; column++) game.crate(column, 6, 3);
        for (int row = 0; row < 6; row++) game.crate(0, row, 3);
        // Cell (0, 6) is where the row of twelve and the column of seven meet; matching from it
        // scores 500.
        Phone.call(GameScreen.class, game.screen, "findMatches", 0, 6);
        assertEquals(500, GameScreen.score);
    }

    @Test
    public void aFullBottomRowClearsScoresAndAddsACrane() {
        Game game = new Game(0).heroAt(0, 0);
        // Kinds 0 to 3 repeat so that no three alike touch. Game.frames scores 10 × cranesSpawned
        // before adding a crane, so 10 points means the count went from 1 to 2.
        for (int column = 0; column < 12; column++) game.crate(column, 0, column % 4);
        game.frames(12);
        for (int column = 0; column < 12; column++) assertEquals(-1, game.at(column, 0));
        assertEquals(10, GameScreen.score);
        assertEquals(2, Game.field(game.screen, "cranesSpawned"));
    }

    @Test
    public void aDroppedCrateFallsOntoItsColumnWhichCanFill() {
        Game game = new Game(0).heroAt(0, -1).crate(6, 0, 1);
        assertTrue(game.screen.spawnTileAt(6, 2));
        game.frames(40);
        assertEquals(2, game.at(6, 1));
        assertEquals(-1, game.at(6, 2));

        // Alternating kinds keep these from matching; with rows 0 to 5 filled, spawnTileAt refuses
        // the drop.
        for (int row = 2; row < 6; row++) game.crate(6, row, row % 2);
        assertFalse("the column is full", game.screen.spawnTileAt(6, 3));
    }

    @Test
    public void aCrateOnTheHeroCostsALifeOrTheShieldAndTheLastEndsTheGame() {
        // The first hit leaves one life. With the shield on, the next hit takes the shield
        // instead. A hit at zero lives gives -1 and ends the game.
        Game game = new Game(0).heroAt(5, -1);
        game.screen.spawnTileAt(5, 1);
        game.frames(40);
        assertEquals(1, game.hero.lives);

        GameScreen.bonusActive = true;
        game.frames(40).screen.spawnTileAt(5, 1);
        game.frames(40);
        assertEquals(1, game.hero.lives);
        assertFalse(GameScreen.bonusActive);

        game.hero.lives = 0;
        game.screen.spawnTileAt(5, 1);
        game.frames(40);
        assertEquals(-1, game.hero.lives);
        assertTrue(GameScreen.gameEnded);
    }

    @Test
    public void pickupsGiveTheShieldJumpsALifeAHundredPointsAndTheNextCharacter() {
        Game game = new Game(0).heroAt(0, -1);
        HighScoreStore.lastUnlocked = 0;
        GameScreen.jumpsLeft = 2;
        int[] kinds = {5, 7, 8, 6, 9};
        // kinds[i] drops in column i + 1, and once they land the hero steps right onto each in
        // turn.
        for (int i = 0; i < kinds.length; i++) game.screen.spawnTileAt(i + 1, kinds[i]);
        game.frames(35);
        for (int i = 0; i < kinds.length; i++) game.press(RIGHT).frames(1).release().frames(5);
        assertTrue(GameScreen.bonusActive);
        assertEquals("capped at the character's most", 3, GameScreen.jumpsLeft);
        assertEquals(3, game.hero.lives);
        assertEquals(100, GameScreen.score);
        assertEquals(1, HighScoreStore.lastUnlocked);
        assertTrue(GameScreen.finished);
    }

    @Test
    public void aBombTicksAndTakesItsNeighboursAndTheHeroOnIt() {
        // The hero stands on the kind 4 crate in column 5. After 45 frames it is still ticking; by
        // 55 it has taken the crate under it, column 4's crate and a life, but not column 8's
        // crate.
        Game game = new Game(0).crate(5, 0, 0).crate(5, 1, 4).crate(4, 0, 1).crate(8, 0, 2).heroAt(5, 1);
        game.frames(45);
        assertEquals("ticking", 4, game.at(5, 1));
        game.frames(10);
        assertEquals(-1, game.at(5, 1));
        assertEquals(-1, game.at(5, 0));
        assertEquals(-1, game.at(4, 0));
        assertEquals(2, game.at(8, 0));
        assertEquals(1, game.hero.lives);
    }

    @Test
    public void characterFiveTakesABombAndSetsItOffWithTheStar() {
        // Character 5 walks onto the dropped kind 4 in column 1 and holds it. One step later,
        // SET_OFF clears column 3 next to the hero but not column 4, and the hero keeps 2 lives.
        Game game = new Game(5).heroAt(0, -1).crate(3, 0, 0).crate(4, 0, 1);
        game.screen.spawnTileAt(1, 4);
        game.frames(35);
        game.press(RIGHT).frames(1).release().frames(6);
        assertTrue(GameScreen.bombActive);
        assertEquals(-1, game.at(1, 0));

        game.press(RIGHT).frames(1).release().frames(6);
        game.press(SET_OFF).frames(1).release().frames(8);
        assertFalse(GameScreen.bombActive);
        assertEquals(-1, game.at(3, 0));
        assertEquals(1, game.at(4, 0));
        assertEquals(2, game.hero.lives);
    }
}
