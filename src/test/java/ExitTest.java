/*
 * Checks that choosing Exit on the main menu ends the game, so the emulator's current MIDlet stops
 * being StackAttack2's instance.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheGame() {
        Phone.startToMenu();
        Phone.select(Phone.MENU, "Exit");
        assertTrue("the emulator's launcher took over", Phone.until(10, () -> MIDletBridge.getCurrentMIDlet() != StackAttack2.instance));
    }
}
