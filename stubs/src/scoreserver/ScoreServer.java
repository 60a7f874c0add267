// Stand-in for the game's score server: speaks what HighscoreForm sends and reads, /hs/user.asp and
// /hs/hs.asp, and keeps its data in memory while it runs. Start it on this machine and point the
// emulator's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Typing "stop" takes it down
// and "start" brings it back: while down it keeps its port but closes each request unanswered, as a
// server that has stopped would leave it (a closed port would make Java try the real address instead).
package scoreserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
    private final HttpServer server;
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, Integer> best = new HashMap<>();
    private volatile boolean up = true;

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hs/user.asp", exchange -> answer(exchange, up ? register(query(exchange)) : null));
        server.createContext("/hs/hs.asp", exchange -> answer(exchange, up ? score(query(exchange)) : null));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    /** Registers the nick for the caller's IMEI, or offers a free one where another IMEI holds it. */
    synchronized String register(Map<String, String> query) {
        String nick = decode(query.get("nick"));
        String imei = query.get("imei");
        if (owners.containsKey(nick) && !owners.get(nick).equals(imei)) {
            String free = nick;
            for (int n = 1; owners.containsKey(free); n++) {
                String suffix = String.valueOf(n);
                free = nick.substring(0, Math.min(nick.length(), 12 - suffix.length())) + suffix;
            }
            return "alternative nick:" + encode(free);
        }
        owners.put(nick, imei);
        return "registration successful";
    }

    /** Keeps the nick's best score; answers "00", the nick's place and the four best. */
    synchronized String score(Map<String, String> query) {
        String nick = decode(query.get("nick"));
        int score = (int) (Long.parseLong(query.get("hs"), 16) ^ 0xfec17a11L);
        best.merge(nick, score, Math::max);
        List<Map.Entry<String, Integer>> table = new ArrayList<>(best.entrySet());
        table.sort((a, b) -> b.getValue() - a.getValue());
        int place = 1;
        for (Map.Entry<String, Integer> entry : table) {
            if (entry.getValue() > best.get(nick)) place++;
        }
        StringBuilder answer = new StringBuilder("00").append(String.format("%08x", place));
        for (int i = 0; i < 4; i++) {
            String name = i < table.size() ? encode(table.get(i).getKey()) : "";
            while (name.length() < 48) name += "0000";
            answer.append(name).append(String.format("%08x", i < table.size() ? table.get(i).getValue() : 0));
        }
        return answer.toString();
    }

    /** Four hex digits a character, as the game writes a nick. */
    public static String encode(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) hex.append(String.format("%04x", (int) c));
        return hex.toString();
    }

    static String decode(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) text.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
        return text.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        System.out.println("Score server: " + exchange.getRequestURI() + " -> " + (body == null ? "(down)" : body));
        if (body == null) {
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("Score server stand-in on 127.0.0.1:" + server.port() + "; type stop or start");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.trim().equals("stop") || line.trim().equals("start")) {
                server.setUp(line.trim().equals("start"));
                System.out.println("Score server " + (server.up ? "up" : "down"));
            }
        }
    }
}
