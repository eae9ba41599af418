package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had here: an in-memory HTTP server on loopback.
 * It serves the remote config file (whose ApiUrl points back at this server) and the API paths
 * that ApiService names, answering from what was stored or sent. Each area's paths are added by a
 * Routes class of this package.
 */
public class StubBackend {

    /** One request as a route sees it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String token;
        public final byte[] raw;
        public final JsonObject body;

        Request(String method, String path, String query, String token, byte[] raw) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.token = token;
            this.raw = raw;
            JsonObject json = null;
            try {
                JsonElement element = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                json = element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException notJson) {
                // multipart and empty bodies have no JSON
            }
            this.body = json != null ? json : new JsonObject();
        }

        public String string(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
        }
    }

    /** An answer with an HTTP status other than 200. */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** What a path does. */
    public interface Route {
        Object handle(Request request);
    }

    public final Gson gson = new Gson();
    public final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every request served, as "METHOD path", in order. */
    public final List<String> log = new ArrayList<>();
    /** Bytes a test stored (images, animations), served as they are under /files/<name>. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Accounts accounts = new Accounts(this);
    public final Settings settings = new Settings(this);
    public final Profiles profiles = new Profiles(this);
    public final Gifts gifts = new Gifts(this);
    public final Surveys surveys = new Surveys(this);
    public final Writing writing = new Writing(this);
    public final Wellness wellness = new Wellness(this);
    public final Feed feed = new Feed(this);
    public final Chat chat = new Chat(this);
    public final Posts posts = new Posts(this);
    private HttpServer server;

    public StubBackend() {
        routes.put("GET /config/production-config.json", request -> config());
    }

    public StubBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        if (posts.pusher.running.get()) {
            try {
                posts.pusher.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The config file's address, which the app's CONFIG_URL setting takes. */
    public String configUrl() {
        return url() + "config/production-config.json";
    }

    public JsonObject config() {
        JsonObject modules = new JsonObject();
        for (String module : new String[]{"Purchase", "Achievement", "DeleteAllPosts", "Survey"}) {
            JsonObject enabled = new JsonObject();
            enabled.addProperty("Enabled", true);
            modules.add(module, enabled);
        }
        JsonObject welcome = new JsonObject();
        welcome.addProperty("SurveyWelcomeSubject", "Help us learn what helps");
        welcome.addProperty("SurveyWelcomeDesc", "A few short questions at a time you choose. <a href='https://example.com/surveys'>More</a>");
        modules.getAsJsonObject("Survey").add("SurveyWelcome", welcome);
        JsonObject appConfig = new JsonObject();
        appConfig.addProperty("ApiUrl", url() + "api/");
        appConfig.add("Modules", modules);
        JsonObject config = new JsonObject();
        config.add("AppConfig", appConfig);
        return config;
    }

    public static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("Code", status);
        body.addProperty("Message", message);
        return new Reply(status, body);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        String key = exchange.getRequestMethod() + " " + path;
        byte[] raw = readAll(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestMethod(), path,
                exchange.getRequestURI().getQuery(), exchange.getRequestHeaders().getFirst("Token"), raw);
        synchronized (log) {
            log.add(key);
        }
        Route route = routes.get(key);
        if (route == null && key.startsWith("GET /files/") && files.containsKey(path.substring(7))) {
            route = fileRequest -> files.get(fileRequest.path.substring(7));
        }
        Object result;
        try {
            result = route == null ? error(404, "No route " + key) : route.handle(request);
        } catch (RuntimeException e) {
            result = error(500, String.valueOf(e));
        }
        int status = 200;
        if (result instanceof Reply) {
            status = ((Reply) result).status;
            result = ((Reply) result).body;
        }
        boolean bytes = result instanceof byte[];
        byte[] out = bytes ? (byte[]) result : gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", bytes ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** Whether a request to this path has been served. */
    public boolean served(String methodAndPath) {
        synchronized (log) {
            return log.contains(methodAndPath);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
