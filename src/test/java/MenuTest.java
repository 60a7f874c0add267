/*
 * Walks each main menu entry from a single emulator start, checking every screen's text and
 * commands and going back to the menu each time so the next test finds it again. The Options test
 * reloads a fresh HighScoreStore to show that the toggles were written to storage and not only
 * kept in the List.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start and every screen of the main menu, as the user reaches them. */
public class MenuTest {
    @BeforeClass
    public static void start() {
        Phone.startToMenu();
    }

    @Test
    public void startShowsTheMainMenu() {
        List menu = (List) Phone.waitFor(Phone.MENU);
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) items[i] = menu.getString(i);
        assertArrayEquals(new String[] {"Play", "My score", "Info", "About", "Options", "Exit"}, items);
        assertEquals("the wait screen has its text", "Please wait", StackAttack2.waitForm.getTitle());
    }

    @Test
    public void infoShowsTheRules() {
        Phone.select(Phone.MENU, "Info");
        assertTrue(Phone.text("Info").startsWith("Cranes drop crates."));
        Phone.command("Info", "OK");
        Phone.waitFor(Phone.MENU);
    }

    @Test
    public void aboutShowsTheVendorAndTheVersionOfTheJad() {
        Phone.select(Phone.MENU, "About");
        // Phone.text ends every form item with '|', so one item gives a single trailing bar.
        assertEquals("Developed by Example Games Ltd\nVersion: 1.0.0|", Phone.text("About"));
        Phone.command("About", "OK");
        Phone.waitFor(Phone.MENU);
    }

    @Test
    public void myScoreShowsTheNameAndNoPointsWithBackOnly() {
        Phone.select(Phone.MENU, "My score");
        // With no saved name, the name line is only its three-space indent, and the score is 0.
        assertEquals("   \n    0 points|", Phone.text("My score"));
        assertEquals("Back", ((Command) Phone.labels(Phone.current()).elementAt(0)).getLabel());
        // Only Back is offered while the score is zero; GameTest sees four commands once a score
        // is saved.
        assertEquals(1, Phone.labels(Phone.current()).size());
        Phone.command("My score", "Back");
        Phone.waitFor(Phone.MENU);
    }

    @Test
    public void optionsAreSavedOnBackAndReadBack() {
        Phone.select(Phone.MENU, "Options");
        List options = (List) Phone.waitFor("Options");
        assertArrayEquals(new String[] {"Sound", "Vibration"}, new String[] {options.getString(0), options.getString(1)});
        // Both options start selected, so sound and vibration are on.
        assertTrue(options.isSelected(0) && options.isSelected(1));
        options.setSelectedFlags(new boolean[] {false, true});
        Phone.command("Options", "Back");
        Phone.waitFor(Phone.MENU);

        // The statics are set opposite to what was just saved, so the asserts pass only if load
        // reads the stored values back.
        HighScoreStore.soundOff = 0;
        HighScoreStore.vibrationOff = 1;
        new HighScoreStore().load();
        assertEquals("sound off", 1, HighScoreStore.soundOff);
        assertEquals("vibration on", 0, HighScoreStore.vibrationOff);

        Phone.select(Phone.MENU, "Options");
        options = (List) Phone.waitFor("Options");
        assertTrue(!options.isSelected(0) && options.isSelected(1));
        // Both toggles are flipped so that the other value of each is also checked from storage.
        options.setSelectedFlags(new boolean[] {true, false});
        Phone.command("Options", "Back");
        Phone.waitFor(Phone.MENU);
        new HighScoreStore().load();
        assertEquals(0, HighScoreStore.soundOff);
        assertEquals(1, HighScoreStore.vibrationOff);
    }
}
