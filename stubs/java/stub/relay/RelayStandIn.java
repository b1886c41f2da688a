// Stand-in for the push relay (the SNS server the app pairs with to get its NAS's notifications),
// not the real service: a plain HTTP server on localhost answering register.php (pair, pair info,
// unpair, unpair all) and pull.php (pull the queued notifications), keeping pairings and queued
// notifications in memory. A NAS (or a test) queues an event for the phones paired with its
// register token through post(); nothing is ever pushed to a device.
package stub.relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Requests are form POSTs to {@code <address>register.php} and {@code <address>pull.php} with an
 * {@code action} field; replies are {@code {"success":true, ...}} or
 * {@code {"success":false,"message":"..."}}. {@link #start()} points the app's {@code sns.server}
 * setting at it.
 */
public final class RelayStandIn {
    /** One phone (uuid) paired for one event category with one NAS (register token). */
    private static final class Pairing {
        final String uuid;
        final String category;
        final String registerToken;
        final int targetId;
        final List<JsonObject> queue = new ArrayList<>();

        Pairing(String uuid, String category, String registerToken, int targetId) {
            this.uuid = uuid;
            this.category = category;
            this.registerToken = registerToken;
            this.targetId = targetId;
        }
    }

    private final List<Pairing> pairings = new ArrayList<>();
    private int nextTargetId = 1;
    private HttpServer server;

    private RelayStandIn() {
    }

    /** Starts on a free localhost port and sets the system property sns.server to its address. */
    public static RelayStandIn start() {
        RelayStandIn relay = new RelayStandIn();
        try {
            relay.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Relay stand-in cannot listen", e);
        }
        relay.server.createContext("/", relay::serve);
        relay.server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "relay-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        // As in the NAS stand-in: a daemon starter, so a stand-in left running keeps no JVM alive.
        Thread starter = new Thread(relay.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty("sns.server", relay.address());
        return relay;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sns/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A NAS's event for every phone paired with its register token: queued until the phone pulls.
     * Returns how many pairings it was queued for.
     */
    public synchronized int post(String registerToken, int eventId, long eventTimeSeconds, String rawData,
                                 Map<String, String> args, Map<String, String> extraData) {
        JsonObject message = new JsonObject();
        message.addProperty("raw_data", rawData);
        message.add("args", toJson(args));
        message.add("extra_data", toJson(extraData));
        int count = 0;
        for (Pairing pairing : pairings) {
            if (pairing.registerToken.equals(registerToken)) {
                JsonObject notification = new JsonObject();
                notification.addProperty("event_id", eventId);
                notification.addProperty("register_token", registerToken);
                notification.addProperty("server_time", System.currentTimeMillis() / 1000);
                notification.addProperty("event_time", eventTimeSeconds);
                notification.add("message", message.deepCopy());
                pairing.queue.add(notification);
                count++;
            }
        }
        return count;
    }

    private static JsonObject toJson(Map<String, String> map) {
        JsonObject json = new JsonObject();
        if (map != null) {
            map.forEach(json::addProperty);
        }
        return json;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/register.php")) {
                reply = register(params);
            } else if (path.endsWith("/pull.php")) {
                reply = pull(params);
            } else {
                reply = failure("unknown page " + path);
            }
        } catch (IllegalArgumentException e) {
            reply = failure(e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject register(Map<String, String> params) {
        String action = required(params, "action");
        String uuid = required(params, "uuid");
        JsonObject reply = success();
        switch (action) {
            case "android_pair": {
                String category = required(params, "event_category");
                String token = required(params, "register_token");
                required(params, "registration_id");
                Pairing old = find(uuid, category, token);
                if (old != null) {
                    pairings.remove(old);
                }
                Pairing pairing = new Pairing(uuid, category, token, old != null ? old.targetId : nextTargetId++);
                pairings.add(pairing);
                reply.addProperty("target_id", pairing.targetId);
                return reply;
            }
            case "android_pair_info": {
                String token = required(params, "register_token");
                JsonArray categories = new JsonArray();
                for (Pairing pairing : pairings) {
                    if (pairing.uuid.equals(uuid) && pairing.registerToken.equals(token)) {
                        categories.add(pairing.category);
                    }
                }
                reply.add("event_category", categories);
                return reply;
            }
            case "android_unpair": {
                String category = required(params, "event_category");
                String token = required(params, "register_token");
                pairings.remove(find(uuid, category, token));
                return reply;
            }
            case "android_unpair_all": {
                String category = required(params, "event_category");
                pairings.removeIf(pairing -> pairing.uuid.equals(uuid) && pairing.category.equals(category));
                return reply;
            }
            default:
                return failure("unknown action " + action);
        }
    }

    /** android_pull: the notifications queued for this phone in this category, oldest first; the queue is emptied. */
    private synchronized JsonObject pull(Map<String, String> params) {
        String action = required(params, "action");
        if (!action.equals("android_pull")) {
            return failure("unknown action " + action);
        }
        String uuid = required(params, "uuid");
        String category = required(params, "event_category");
        JsonArray notifications = new JsonArray();
        boolean paired = false;
        for (Pairing pairing : pairings) {
            if (pairing.uuid.equals(uuid) && pairing.category.equals(category)) {
                paired = true;
                pairing.queue.forEach(notifications::add);
                pairing.queue.clear();
            }
        }
        if (!paired) {
            return failure("device not paired");
        }
        JsonObject reply = success();
        reply.add("notifications", notifications);
        return reply;
    }

    private Pairing find(String uuid, String category, String token) {
        for (Pairing pairing : pairings) {
            if (pairing.uuid.equals(uuid) && pairing.category.equals(category) && pairing.registerToken.equals(token)) {
                return pairing;
            }
        }
        return null;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }

    /** Form fields; a value the app sent double-quoted (its JSON-style parameters) loses the quotes. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            params.put(name, value);
        }
        return params;
    }
}
