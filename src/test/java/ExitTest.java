import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheGame() {
        Phone.startToMenu();
        Phone.select(Phone.MENU, "Exit");
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == StackAttack2.instance && System.currentTimeMillis() < end) Phone.sleep(20);
        assertTrue("the emulator's launcher took over", MIDletBridge.getCurrentMIDlet() != StackAttack2.instance);
    }
}
