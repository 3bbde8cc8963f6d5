// Stand-in for the app's API server (the real backend cannot be had): a small HTTP server on 127.0.0.1 that
// answers the app's Retrofit interface ApiService. It serves config values by key from the class-path data
// file apiserver/config.json ("{base}" in them becomes this server's base URL), issues and remembers login
// tokens, records statistics events in order, and serves the pages under apiserver/pages/ and the upgrade
// file apiserver/download/app.apk (a "Range: bytes=a-b" request gets that slice as 206). Every answer is the
// envelope {"code":..,"msg":..,"data":..}.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    /**
     * The running server's state is kept in the system properties under this key, as JDK objects only, so
     * that every class loader in the JVM (Robolectric gives each sandbox its own copy of this class) finds
     * the same server.
     */
    private static final String STATE_KEY = "apiserver.ApiServer.state";

    private final Object[] mState;
    private final HttpServer mServer;
    private final String mBase;
    /**
     * Config key -> JSON text as stored, "{base}" not yet replaced.
     */
    private final Map<String, String> mConfig;
    private final List<String> mTokens;
    private final List<Map<String, String>> mEvents;

    @SuppressWarnings("unchecked")
    private ApiServer(Object[] state) {
        mState = state;
        mServer = (HttpServer) state[0];
        mBase = (String) state[1];
        mConfig = (Map<String, String>) state[2];
        mTokens = (List<String>) state[3];
        mEvents = (List<Map<String, String>>) state[4];
    }

    /**
     * Starts the server on 127.0.0.1:port with the data file's config, or, when one already runs in this
     * JVM, returns that one (whatever its port).
     */
    public static ApiServer start(int port) {
        synchronized (System.getProperties()) {
            Object[] state = (Object[]) System.getProperties().get(STATE_KEY);
            if (state != null) {
                return new ApiServer(state);
            }
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            state = new Object[]{server, "http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    Collections.synchronizedMap(new HashMap<String, String>()),
                    Collections.synchronizedList(new ArrayList<String>()),
                    Collections.synchronizedList(new ArrayList<Map<String, String>>())};
            ApiServer api = new ApiServer(state);
            api.reset();
            server.createContext("/", api::handle);
            server.start();
            System.getProperties().put(STATE_KEY, state);
            return api;
        }
    }

    public void stop() {
        synchronized (System.getProperties()) {
            mServer.stop(0);
            System.getProperties().remove(STATE_KEY, mState);
        }
    }

    /**
     * Config back to the data file's values; no tokens issued and no events recorded.
     */
    public void reset() {
        InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("apiserver/config.json");
        JsonObject file = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (mConfig) {
            mConfig.clear();
            for (Map.Entry<String, JsonElement> entry : file.entrySet()) {
                mConfig.put(entry.getKey(), entry.getValue().toString());
            }
        }
        mTokens.clear();
        mEvents.clear();
    }

    /**
     * Replaces the config value served under key; json has the shape the app's response bean expects.
     */
    public void put(String key, String json) {
        mConfig.put(key, json);
    }

    /**
     * The statistics events received so far, in order; each has eventId, content1, content2 and token (the
     * request's token header), null where the request had none.
     */
    public List<Map<String, String>> events() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    /**
     * The login tokens issued so far, in order.
     */
    public List<String> tokens() {
        synchronized (mTokens) {
            return new ArrayList<>(mTokens);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.startsWith("/config/")) {
            // config/{appId}/{key}
            String key = path.substring(path.lastIndexOf('/') + 1);
            String value = mConfig.get(key);
            if (value == null) {
                sendEnvelope(exchange, 404, "没有这个配置: " + key, null);
            } else {
                sendEnvelope(exchange, 200, "ok", JsonParser.parseString(value.replace("{base}", mBase)));
            }
        } else if (path.equals("/user/login")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            mTokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            sendEnvelope(exchange, 200, "ok", data);
        } else if (path.equals("/statistics")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            Map<String, String> event = new LinkedHashMap<>();
            event.put("eventId", field(request, "eventId"));
            event.put("content1", field(request, "content1"));
            event.put("content2", field(request, "content2"));
            event.put("token", exchange.getRequestHeaders().getFirst("token"));
            mEvents.add(event);
            sendEnvelope(exchange, 200, "ok", null);
        } else if (path.startsWith("/pages/") || path.startsWith("/download/")) {
            InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("apiserver" + path);
            if (in == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] bytes;
                try (InputStream file = in) {
                    bytes = file.readAllBytes();
                }
                String type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/vnd.android.package-archive";
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    // "bytes=a-b" or "bytes=a-": that slice, with the total the client sizes its progress by
                    String[] ends = range.substring("bytes=".length()).split("-", -1);
                    int from = Integer.parseInt(ends[0].trim());
                    int to = ends[1].trim().isEmpty() ? bytes.length - 1
                            : Math.min(Integer.parseInt(ends[1].trim()), bytes.length - 1);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                    send(exchange, 206, type, Arrays.copyOfRange(bytes, from, to + 1));
                } else {
                    send(exchange, 200, type, bytes);
                }
            }
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void sendEnvelope(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    /**
     * Runs the server on the port given as the first argument until the process is ended.
     */
    public static void main(String[] args) {
        start(Integer.parseInt(args[0]));
        System.out.println("ApiServer on http://127.0.0.1:" + args[0] + "/");
    }
}
