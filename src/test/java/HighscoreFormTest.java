/*
 * Exercises HighscoreForm's nick registration and score lookup against a local HTTP server,
 * reached as the JVM's HTTP proxy, whose reply each test sets in answer. The return codes seen
 * here are 0 for accepted, -1 for a reply not understood, -2 for a taken nick with an alternative,
 * and -3 for no usable reply. requestHighscore gives "Broken" in that last case.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The paths of HighscoreForm's protocol, against a server that gives the answer each case needs. */
public class HighscoreFormTest {
    /** What the server answers next; null: it closes the request unanswered. */
    static String answer;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A null answer closes the exchange before any headers, so the client gets no response
            // at all.
            if (answer == null) {
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, answer.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.getBytes("ISO-8859-1"));
            }
        });
        server.start();
        // Pointing the HTTP proxy here sends the game's requests to this server, whose single
        // context "/" takes any path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("com.siemens.IMEI", "350000000000002");
        Phone.startToMenu();
    }

    /**
     * The new char array is all '\0', and each of those is replaced by c, giving count copies.
     */
    static String repeat(char c, int count) {
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void aRegisteredNickIsKeptAndNotAskedForAgain() {
        HighScoreStore store = new HighScoreStore();
        answer = "registration successful";
        assertEquals(0, HighscoreForm.submitNick("Ann", store));
        assertTrue(store.hasName("Ann"));
        // The second call still returns 0 although the server would now answer something refused,
        // so a stored nick is not sent again.
        answer = "not asked";
        assertEquals(0, HighscoreForm.submitNick("Ann", store));
    }

    @Test
    public void aTakenNickBringsTheServersAlternative() {
        HighScoreStore store = new HighScoreStore();
        answer = "alternative nick:0042006f00620031";
        assertEquals(-2, HighscoreForm.submitNick("Bob", store));
        assertEquals("Bob1", HighscoreForm.altNick);
        // A taken nick is not stored; the offered alternative is left in the static altNick.
        assertTrue(!store.hasName("Bob"));
    }

    @Test
    public void anAnswerThatIsNotUnderstoodIsRefused() {
        answer = "registration pending";
        assertEquals(-1, HighscoreForm.submitNick("Cid", new HighScoreStore()));
        answer = "01" + repeat('0', 232);
        assertEquals(-1, HighscoreForm.showHighscore(HighscoreForm.requestHighscore(10, "Cid"), new Form("")));
    }

    @Test
    public void anUploadThatTheServerDoesNotUnderstandOffersARetry() {
        Phone.playUntilScored();
        Phone.command("New best score!", "OK");
        ((TextBox) Phone.waitFor("Your name")).setString("Fay");
        Phone.command("Your name", "OK");
        answer = "registration pending";
        Phone.command("Upload score", "Yes");
        // Refusing the retry on the Error screen goes back to the main menu.
        Phone.command("Error", "No");
        Phone.waitFor(Phone.MENU);
    }

    @Test
    public void anAnswerTooLongIsBroken() {
        // Replies of 256 and 261 characters count as no reply, the same as a server that is down.
        answer = repeat('a', 256);
        assertEquals(-3, HighscoreForm.submitNick("Dan", new HighScoreStore()));
        answer = repeat('0', 261);
        assertEquals("Broken", HighscoreForm.requestHighscore(10, "Dan"));
    }

    @Test
    public void theServerDownIsBroken() {
        answer = null;
        assertEquals(-3, HighscoreForm.submitNick("Eve", new HighScoreStore()));
        assertEquals("Broken", HighscoreForm.requestHighscore(10, "Eve"));
    }
}
