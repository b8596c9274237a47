package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the stats server (not to be had here), on loopback port 9500: /das/a/ue/ takes
 * events, /das/a/b/ begins a splash and answers {"p":N} (a new id per request, 0 without an ad
 * code "pak"), /das/a/e/ ends one. It keeps every request it was sent, as "path body".
 */
public class StatsServer {
    public static final int PORT = 9500;

    private static final Pattern PAK = Pattern.compile("\"pak\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final List<String> received = new ArrayList<>();
    private long lastId = 0;

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/das/a/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String answer = "{}";
        synchronized (this) {
            received.add(path + " " + body);
            if (path.equals("/das/a/b/")) {
                Matcher pak = PAK.matcher(body);
                answer = "{\"p\":" + (pak.find() ? ++lastId : 0) + "}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** What the server was sent so far, as "path body", oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StatsServer server = new StatsServer();
        server.start();
        System.out.println("stats server on 127.0.0.1:" + PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.received().forEach(System.out::println)));
    }
}
