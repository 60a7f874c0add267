import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Whole games, played from the main menu as the user plays them. */
public class GameTest {
    static final int FIRE = -5, ZERO = 48, RED = -12;

    @BeforeClass
    public static void start() {
        Phone.startToMenu();
    }

    static void startGame() {
        Phone.select(Phone.MENU, "Play");
        Phone.select("Character", "Pete");
        Phone.select("Difficulty", "Easy");
        long end = System.currentTimeMillis() + 30000;
        while (!(Phone.current() instanceof GameScreen) && System.currentTimeMillis() < end) Phone.sleep(20);
        assertTrue(Phone.current() instanceof GameScreen);
    }

    @Test
    public void aGameIsPlayedToANewBestScoreThatMyScoreShows() {
        Phone.select(Phone.MENU, "Play");
        Phone.select("Character", "Lizzie");
        assertTrue(Phone.text("Info").startsWith("This character is still locked."));
        Phone.command("Info", "OK");
        Phone.command("Character", "Back");
        startGame();

        Phone.key(FIRE);
        Phone.command("Options", "Back");
        Phone.key(ZERO);
        assertTrue((Boolean) Game.field(Phone.current(), "showingResults"));
        Phone.key(ZERO);
        assertTrue(!(Boolean) Game.field(Phone.current(), "paused"));

        long end = System.currentTimeMillis() + 30000;
        while (GameScreen.score == 0 && System.currentTimeMillis() < end) Phone.sleep(20);
        Phone.key(RED);
        int score = GameScreen.score;
        assertTrue("the cranes dropped crates", score > 0);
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
    public void theResultNamesTheCharacterThatTheUnlockItemUnlocked() {
        startGame();
        HighScoreStore.optionB = 1;
        GameScreen.finished = true;
        Phone.key(RED);
        assertEquals("You have unlocked Lizzie.|", Phone.text("Well done!"));
        Phone.command("Well done!", "OK");
        Phone.select(Phone.MENU, "Play");
        Phone.select("Character", "Lizzie");
        Phone.command("Difficulty", "Back");
        Phone.command("Character", "Back");
    }
}
