// Stand-in for the app's game server (and for the fixed https hosts it also calls: the commonlib's api.example and
// Google Analytics), for the tests and the start only. StubServer.start() serves the game API on a free port of
// 127.0.0.1, and the https hosts through a CONNECT relay that it sets as the JVM's https proxy (https.proxyHost/Port);
// the trust store holding its certificate (stub.p12 beside this file) is set in pom.xml's surefire argLine.
package app.fennetia.stubserver;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's game API on a loopback HttpServer and its fixed https hosts on an HttpsServer
 * reached through a CONNECT relay, recording every request in received for tests to read. A test
 * can force a status per path through httpStatus. start() must run before any https call, because
 * only then do the JVM's proxy properties point at the relay. stop() closes all three listeners.
 */
public final class StubServer {
    /** A request as the stand-in received it: path without the leading "/", form fields, raw body. */
    public record Received(String path, Map<String, String> form, String body) {}

    static final String PASSWORD = "stubpass";
    private static final Pattern SID = Pattern.compile("sid=([^;\\s]+)");

    public final Game game;
    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    /** An HTTP status that a game API path answers with in place of 200, such as 404 (set by a test). */
    public final Map<String, Integer> httpStatus = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket relay;

    private StubServer() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        game = new Game(url());
        http.createContext("/", this::handleGame);
        https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", this::handleHttps);
        relay = new ServerSocket(0, 50, local);
    }

    /** Starts the stand-in on free ports and points the JVM's https traffic at it. */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.http.start();
            server.https.start();
            Thread accept = new Thread(server::acceptRelay, "stub-relay");
            accept.setDaemon(true);
            accept.start();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.relay.getLocalPort()));
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** The game server's base URL, http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Writes the settings that point the app at this stand-in (SdkPrefs' file and keys). */
    public void writeSettings(Context context) {
        context.getSharedPreferences("FenneTia_SDKSettings", Context.MODE_PRIVATE).edit()
                .putString("ServerUrl", url())
                .putString("ServerListUrl", url() + "server_list.json")
                .putString("CountryCode", game.data.get("default_country").getAsString())
                .commit();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            relay.close();
        } catch (IOException ignored) {
        }
    }

    private static SSLContext tlsContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("stub.p12")) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS then fails to start.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // CONNECT relay: answers the proxy handshake, then pipes the tunnel to the https side whatever host was asked.
    private void acceptRelay() {
        while (!relay.isClosed()) {
            try {
                Socket client = relay.accept();
                Thread t = new Thread(() -> tunnel(client), "stub-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            int matched = 0;
            // Unlike a real CONNECT proxy, the relay never reads the requested host or port. It
            // only skips bytes until the blank line that ends the request header: matched counts
            // how much of "\r\n\r\n" has been seen in a row, and a stray '\r' restarts the count
            // at 1, so "\r\r\n\r\n" still ends the header.
            while (matched < 4) {
                int b = in.read();
                if (b < 0) return;
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(server, client), "stub-tunnel-back");
            back.setDaemon(true);
            back.start();
            pipe(client, server);
            back.join();
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
        try {
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void handleGame(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.startsWith("img/")) {
            reply(ex, 200, "image/png", png(path));
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body);
        received.add(new Received(path, form, body));
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = SID.matcher(cookie == null ? "" : cookie);
        Game.Reply r = game.handle(path, form, m.find() ? m.group(1) : null);
        if (r.sid() != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + r.sid() + "; Path=/");
        reply(ex, httpStatus.getOrDefault(path, 200), "application/json; charset=utf-8", r.json().toString().getBytes(StandardCharsets.UTF_8));
    }

    // https://api.example/prod/... (commonlib, Volley) and https://www.google-analytics.com/mp/collect (revenue log)
    private void handleHttps(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(path, parseForm(ex.getRequestURI().getRawQuery()), body));
        if (path.equals("prod/iaastatistics/actionlog")) {
            reply(ex, 200, "application/json; charset=utf-8", "\"send\"".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject sent = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonElement answer = game.handleCommon(path, sent);
        reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty() || body.startsWith("{")) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A small one-colour PNG, the colour taken from the image's name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static JsonObject readData() {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
