import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.app.Headless;

/** Runs the MIDlet in this JVM under MicroEmulator without a window and acts as its user. */
class Phone {
    /**
     * The main menu's title, which waitFor and select match on.
     */
    static final String MENU = "Crate Stacker Pro";
    /**
     * KEY_NUM5 is the MIDP key code for '5'.
     */
    static final int RED = -12, KEY_NUM5 = 53;

    /** Starts the game from the built JAD and waits for its main menu. */
    static void startToMenu() {
        // --usesystemclassloader loads the game with this JVM's loader, so its static fields are
        // the ones these tests read and set.
        Thread emulator = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--device", "device/device.xml", "--propertiesjad", "target/game.jad", "StackAttack2"}));
        // As a daemon, the emulator thread does not keep the JVM running after the tests end.
        emulator.setDaemon(true);
        emulator.start();
        waitFor(MENU);
    }

    /** Chooses Play, Pete and Easy, and waits for the game. */
    static void startGame() {
        select(MENU, "Play");
        select("Character", "Pete");
        select("Difficulty", "Easy");
        if (!until(30, () -> current() instanceof GameScreen)) throw new AssertionError("no game");
    }

    /** Plays a game until the cranes' crates have scored, then ends it with the red key. */
    static int playUntilScored() {
        startGame();
        return endWhenScored();
    }

    static int endWhenScored() {
        // The result is not checked here, because the check after the red key fails on a zero
        // score.
        until(30, () -> GameScreen.score != 0);
        key(RED);
        if (!GameScreen.gameEnded || GameScreen.score == 0) throw new AssertionError("no crate dropped");
        // where the last life had gone first, the game waits for a key after its score
        for (long end = System.currentTimeMillis() + 10000; current() instanceof GameScreen && System.currentTimeMillis() < end; ) {
            sleep(500);
            // Keys are pressed only while the game is still shown, because a key on a later canvas
            // would act there.
            if (current() instanceof GameScreen) key(KEY_NUM5);
        }
        return GameScreen.score;
    }

    /** The game's own scores and settings. */
    static HighScoreStore store() {
        return ((StackAttack2) StackAttack2.instance).store;
    }

    /** Waits up to the given seconds for a condition; tells whether it came. */
    static boolean until(int seconds, BooleanSupplier condition) {
        // A long product, so the deadline in milliseconds is never formed in int arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) sleep(20);
        // The condition is checked once more after the deadline, so one met at the last moment
        // still counts.
        return condition.getAsBoolean();
    }

    static Displayable current() {
        // Null until the MIDlet has started.
        return StackAttack2.instance == null ? null : Display.getDisplay(StackAttack2.instance).getCurrent();
    }

    /** Waits until a screen with this title is shown. */
    static Displayable waitFor(String title) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) return d;
            sleep(20);
        }
        // Fails after 30 s and names the screen that was shown instead.
        throw new AssertionError("no screen titled " + title + "; shown: " + (current() == null ? null : current().getClass().getName() + " " + current().getTitle()));
    }

    /** Chooses the item with this text on the list with this title. */
    static void select(String title, String item) {
        List list = (List) waitFor(title);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                // Selects the item first, because an implicit list reports its choice through
                // SELECT_COMMAND.
                list.setSelectedIndex(i, true);
                fire(list, List.SELECT_COMMAND);
                return;
            }
        }
        throw new AssertionError("no item " + item + " on " + title);
    }

    /** Gives the command with this label on the screen with this title. */
    static void command(String title, String label) {
        Displayable screen = waitFor(title);
        for (Object c : labels(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                fire(screen, (Command) c);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + title);
    }

    /** The texts of the items of the form with this title. */
    static String text(String title) {
        Form form = (Form) waitFor(title);
        StringBuffer text = new StringBuffer();
        // Every item must be a StringItem. Each text ends in '|', so "a" and "b" give "a|b|".
        for (int i = 0; i < form.size(); i++) text.append(((StringItem) form.get(i)).getText()).append('|');
        return text.toString();
    }

    static Vector<?> labels(Displayable screen) {
        return (Vector<?>) call(Displayable.class, screen, "getCommands");
    }

    /** Acts as a person would, not at once: the game may still be finishing the screen. */
    static void fire(Displayable screen, Command command) {
        sleep(200);
        ((CommandListener) call(Displayable.class, screen, "getCommandListener")).commandAction(command, screen);
    }

    /** Presses and releases a key on the shown canvas. */
    static void key(int keyCode) {
        until(30, () -> current() instanceof Canvas);
        Canvas canvas = (Canvas) current();
        call(Canvas.class, canvas, "keyPressed", keyCode);
        // The key is held for 150 ms so a game that polls once per frame sees it down.
        sleep(150);
        call(Canvas.class, canvas, "keyReleased", keyCode);
    }

    static Object call(Class<?> type, Object target, String name, Object... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            // Every argument is typed as int; invoke unboxes each Integer.
            for (int i = 0; i < args.length; i++) types[i] = int.class;
            Method m = type.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
