/*
 * Uploads best scores through the game's screens to a ScoreServer, made anew on a free port for
 * each test and reached as the HTTP proxy. playToNewBestAs resets any stored best first, so every
 * game gives a new best and the Upload score question. The tests cover a taken nick answered with
 * an alternative, the server going down and coming back, submitting from My score, and sending and
 * receiving an SMS.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.siemens.mp.io.Connection;

import scoreserver.ScoreServer;

/** Best scores uploaded to the stand-in score server, and SMS, as the user does them. */
public class UploadTest {
    static ScoreServer server;

    @BeforeClass
    public static void start() throws IOException {
        // Only the proxy host is set here; the port is set for each test once its new server has
        // one.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("com.siemens.IMEI", "350000000000001");
        System.setProperty("com.siemens.MNC", "01");
        System.setProperty("com.siemens.MCC", "262");
        Phone.startToMenu();
    }

    @Before
    public void newServer() throws IOException {
        server = new ScoreServer(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Another phone registers a nick. */
    static void otherPhoneTakes(String nick) throws IOException {
        // Registers the nick directly under another imei, as a separate phone would; reading one
        // byte waits until the server has answered.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/hs/user.asp?imei=1&nick=" + ScoreServer.encode(nick)).openStream()) {
            in.read();
        }
    }

    /** Plays a game to a new best score and gives the name on the result screens. */
    static int playToNewBestAs(String name) {
        // A stored best could beat the coming game, so it is reset from My score first.
        if (Phone.store().getScore() != 0) {
            Phone.select(Phone.MENU, "My score");
            Phone.command("My score", "Reset");
            Phone.command("My score", "Back");
            assertEquals("reset", 0, Phone.store().getScore());
        }
        int score = Phone.playUntilScored();
        Phone.command("New best score!", "OK");
        ((TextBox) Phone.waitFor("Your name")).setString(name);
        Phone.command("Your name", "OK");
        return score;
    }

    @Test
    public void theResultScreensUploadANewBestScoreUnderAFreeNick() throws IOException {
        otherPhoneTakes("Taken");
        int score = playToNewBestAs("Taken");
        Phone.command("Upload score", "Yes");
        // The server offers Taken1 for the taken nick. After Accept, asking again uploads under
        // that name and shows place 1, with the other three lines empty at 0.
        assertEquals("This name is taken. Use Taken1 instead?|", Phone.text("Name taken"));
        Phone.command("Name taken", "Accept");
        Phone.command("Upload score", "Yes");
        assertEquals("Your place: 1\n\n|Best scores:|1: Taken1 " + score + "|2:  0|3:  0|4:  0|", Phone.text("High scores"));
        Phone.command("High scores", "OK");
        Phone.waitFor(Phone.MENU);
    }

    @Test
    public void theRetryScreenShowsWhileTheServerIsDownAndRetryWorksOnceItIsBack() throws IOException {
        // In each of two rounds the first upload fails while the server is down; Yes on Error
        // returns to the Upload score question, and the second try succeeds.
        for (int game = 0; game < 2; game++) {
            playToNewBestAs("Retry");
            server.setUp(false);
            Phone.command("Upload score", "Yes");
            assertEquals("The score server could not be reached. Try again?|", Phone.text("Error"));
            server.setUp(true);
            Phone.command("Error", "Yes");
            Phone.command("Upload score", "Yes");
            assertTrue("registered, then known", Phone.text("High scores").contains("1: Retry "));
            Phone.command("High scores", "OK");
            Phone.waitFor(Phone.MENU);
        }
    }

    @Test
    public void myScoreSubmitsTheBestScoreOffersAFreeNickAndRetries() throws IOException {
        // A nick taken by another phone after the game is found when submitting from My score, and
        // Menu1 is accepted instead.
        int score = playToNewBestAs("Menu");
        Phone.command("Upload score", "No");
        otherPhoneTakes("Menu");
        Phone.select(Phone.MENU, "My score");
        Phone.command("My score", "Submit");
        Phone.command("Upload score", "Yes");
        Phone.command("Name taken", "Accept");
        assertTrue(Phone.text("High scores").contains("1: Menu1 " + score + "|"));
        Phone.command("High scores", "OK");

        // With the server down, No on Error returns to My score. Yes after a failed submit from My
        // score goes straight to High scores, without the Upload score question asked after a
        // game.
        server.setUp(false);
        Phone.command("My score", "Submit");
        Phone.command("Upload score", "Yes");
        Phone.command("Error", "No");
        Phone.command("My score", "Submit");
        Phone.command("Upload score", "Yes");
        Phone.waitFor("Error");
        server.setUp(true);
        Phone.command("Error", "Yes");
        assertTrue(Phone.text("High scores").contains("1: Menu1 " + score + "|"));
        Phone.command("High scores", "OK");
        Phone.command("My score", "Back");
        Phone.waitFor(Phone.MENU);
    }

    @Test
    public void anSmsIsSentFromMyScoreAndShownBackAtTheMainMenu() throws InterruptedException {
        int score = playToNewBestAs("Sms");
        Phone.command("Upload score", "No");
        Phone.select(Phone.MENU, "My score");
        Phone.command("My score", "Send SMS");
        // OK with the number left unset returns to My score instead of asking for a message.
        Phone.command("Phone number", "OK");
        Phone.waitFor("My score");
        Phone.command("My score", "Send SMS");
        ((TextBox) Phone.waitFor("Phone number")).setString("0123456");
        Phone.command("Phone number", "OK");
        ((TextBox) Phone.waitFor("Message")).setString("Beat that");
        Phone.command("Message", "OK");
        Phone.command("My score", "Back");
        // Back from My score shows the Score form with the sent text: title line, score and
        // message.
        assertEquals("Crate Stacker\n" + score + " points\nBeat that|", Phone.text("Score"));

        // another phone's message comes in while this one is shown: a menu that starts now ends at once for it
        new Connection("SMS:0815:1").send("Hello".getBytes());
        // The menu's run loop is started on its own thread and joined for up to five seconds; it
        // must end with exit code 1.
        MenuCanvas menu = new MenuCanvas(StackAttack2.instance, Phone.store());
        Thread loop = new Thread(menu);
        loop.start();
        loop.join(5000);
        assertFalse("the menu loop ended", loop.isAlive());
        assertEquals(1, menu.getExitCode());
        Phone.command("Score", "OK");
        // The first OK brings up the incoming message in a Score form of its own.
        assertTrue(Phone.until(10, () -> "Hello|".equals(Phone.text("Score"))));
        Phone.command("Score", "OK");
        Phone.waitFor(Phone.MENU);
    }
}
