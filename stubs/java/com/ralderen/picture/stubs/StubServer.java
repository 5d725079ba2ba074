// Stand-in for the two servers the app talks to (the app backend of ApiConfig under /api/ and the
// picture conversion service of SdkApiConfig under /sdk/), one JDK HTTP server on one port.
// Settings: stubs/server.properties. Start: java com.ralderen.picture.stubs.StubServer [port] [settings file]
package com.ralderen.picture.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(StubServer::daemon);
    private final Backend backend;
    private final Conversion conversion;

    private StubServer(String host, int port, Properties settings) throws IOException {
        conversion = new Conversion(settings);
        backend = new Backend(settings, conversion);
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on port (0 = a free port) with the settings of stubs/server.properties. */
    public static StubServer start(int port) throws IOException {
        return start(port, loadSettings(null));
    }

    public static StubServer start(int port, Properties settings) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new StubServer(settings.getProperty("host", "localhost"), port, settings);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last code "sent" by SMS to mobile (what the console shows), or null. */
    public String lastCode(String mobile) {
        return backend.lastCode(mobile);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        conversion.stop();
    }

    public static void main(String[] args) throws IOException {
        Properties settings = loadSettings(args.length > 1 ? args[1] : null);
        int port = Integer.parseInt(args.length > 0 ? args[0] : settings.getProperty("port", "8080"));
        StubServer server = start(port, settings);
        System.out.println("stub server: http://" + settings.getProperty("host", "localhost") + ":" + server.port());
    }

    /** Reads the settings from path, else stubs/server.properties. */
    public static Properties loadSettings(String path) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(path != null ? path : "stubs/server.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.equals("/sdk/download")) {
                Map<String, String> q = params(ex, body);
                Conversion.Job job = conversion.done(q.get("file_key"), q.get("handle_type"));
                if (job == null) {
                    send(ex, 404, obj("code", 1, "msg", "文件不存在"));
                } else {
                    send(ex, 200, job.out);
                }
                return;
            }
            Object reply = null;
            if (path.startsWith("/api/")) {
                reply = backend.handle(path.substring(5), params(ex, body), base);
            } else if (path.startsWith("/sdk/")) {
                String name = path.substring(5);
                if (!name.equals("loginToken") && !conversion.tokenOk(ex.getRequestHeaders().getFirst("token"))) {
                    send(ex, 401, obj("code", 401, "msg", "token无效"));
                    return;
                }
                reply = conversion.handle(name, params(ex, body), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            if (reply == null) send(ex, 404, obj("status", 0, "msg", "接口不存在: " + path));
            else send(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, obj("status", 0, "msg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Query parameters and, for a JSON body, its top-level members, as text. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) q.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return q;
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }
}
