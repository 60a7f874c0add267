/*
 * Plays whole games through the emulator's screens with Phone acting as the user, on one emulator
 * started once for the class. The first test reaches a new best score and checks that My score and
 * a freshly loaded HighScoreStore both show it. The second forces the end of a game that has
 * scored, with an unlock recorded, and checks that the result screens name the character and that
 * it can then be chosen. It reads the stored best at its start rather than assuming zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Whole games, played from the main menu as the user plays them. */
public class GameTest {
    /**
     * ZERO is the code of the '0' key, character 48.
     */
    static final int FIRE = -5, ZERO = 48;

    @BeforeClass
    public static void start() {
        Phone.startToMenu();
    }

    @Test
    public void aGameIsPlayedToANewBestScoreThatMyScoreShows() {
        Phone.select(Phone.MENU, "Play");
        Phone.select("Character", "Lizzie");
        assertTrue(Phone.text("Info").startsWith("This character is still locked."));
        Phone.command("Info", "OK");
        Phone.command("Character", "Back");
        Phone.startGame();

        // Fire opens the Options screen, whose Back returns to the game.
        Phone.key(FIRE);
        Phone.command("Options", "Back");
        // The first 0 turns on the results view, and the second leaves the game unpaused.
        Phone.key(ZERO);
        assertTrue((Boolean) Game.field(Phone.current(), "showingResults"));
        Phone.key(ZERO);
        assertTrue(!(Boolean) Game.field(Phone.current(), "paused"));

        int score = Phone.endWhenScored();
        Phone.command("New best score!", "OK");
        ((TextBox) Phone.waitFor("Your name")).setString("Tester");
        Phone.command("Your name", "OK");
        Phone.command("Upload score", "No");

        Phone.select(Phone.MENU, "My score");
        assertEquals("   Tester\n    " + score + " points|", Phone.text("My score"));
        assertEquals(4, Phone.labels(Phone.current()).size());
        Phone.command("My score", "Back");
        HighScoreStore saved = new HighScoreStore();
        saved.load();
        assertEquals(score, saved.getScore());
        assertEquals("Tester", saved.getName());
    }

    @Test
    public void theResultNamesTheCharacterThatTheUnlockItemUnlockedThenTakesTheNewBestScore() {
        int best = Phone.store().getScore();
        Phone.startGame();
        assertTrue(Phone.until(60, () -> GameScreen.score > best));
        // Once this game beats the stored best, the test records an unlock and marks the game
        // finished before the red key, so the result screens open with Well done! naming Lizzie.
        HighScoreStore.lastUnlocked = 1;
        GameScreen.finished = true;
        Phone.key(Phone.RED);
        assertEquals("You have unlocked Lizzie.|", Phone.text("Well done!"));
        Phone.command("Well done!", "OK");
        Phone.command("New best score!", "OK");
        Phone.command("Your name", "OK");
        Phone.command("Upload score", "No");
        Phone.select(Phone.MENU, "Play");
        Phone.select("Character", "Lizzie");
        Phone.command("Difficulty", "Back");
        Phone.command("Character", "Back");
    }
}
