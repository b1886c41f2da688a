// Stand-in for the NAS (the video-surveillance server the app is the phone client of), not the real
// server: a plain HTTP server on localhost that answers the app's WebAPI calls from the small data set
// in nas-data.json, keeping its state (sessions, cameras, ...) in memory.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Requests go to {@code /webapi/<name>.cgi} (any .cgi path) as a form POST or a GET query string with
 * {@code api}, {@code method}, {@code version} and the call's own parameters. Replies are
 * {@code {"success":true,"data":...}} or {@code {"success":false,"error":{"code":N}}}.
 * A handler is registered per "api/method" with {@link #on}; see {@link NasApis} for the ones there are.
 */
public final class NasStandIn {
    public static final String DEFAULT_DATA = "stub/nas/nas-data.json";
    /** Names of the form fields that carry the RSA-encrypted parameters (see SYNO.API.Encryption). */
    static final String CIPHER_TEXT = "cipher_text";
    static final String CIPHER_TOKEN = "cipher_token";
    /** APIs that answer without a session. */
    private static final Set<String> OPEN_APIS = Set.of("SYNO.API.Info", "SYNO.API.Auth", "SYNO.API.Encryption");

    /**
     * One WebAPI method: returns the reply's data (a JsonElement, or null for none), a whole reply text
     * (a String) or a file (a Binary).
     */
    public interface Handler {
        Object handle(Call call);
    }

    /** Thrown by a handler to reply with an error code. */
    public static final class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code) {
            super("WebAPI error " + code);
            this.code = code;
        }
    }

    /** A file as a reply: its bytes and content type. */
    public static final class Binary {
        final String contentType;
        final byte[] bytes;

        public Binary(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A logged-in session. */
    public static final class Session {
        public final String sid;
        public final JsonObject user;
        public final String ip;
        public final Map<String, String> loginInfo = new HashMap<>();

        Session(String sid, JsonObject user, String ip) {
            this.sid = sid;
            this.user = user;
            this.ip = ip;
        }
    }

    /** One request as a handler sees it. */
    public static final class Call {
        public final NasStandIn nas;
        public final Map<String, String> params;
        public final String remoteIp;
        public Session session;
        String setCookie;

        Call(NasStandIn nas, Map<String, String> params, Session session, String remoteIp) {
            this.nas = nas;
            this.params = params;
            this.session = session;
            this.remoteIp = remoteIp;
        }

        /** The parameter's value, with the quotes of a JSON string taken off; null when absent. */
        public String param(String name) {
            String value = params.get(name);
            if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                try {
                    return JsonParser.parseString(value).getAsString();
                } catch (RuntimeException e) {
                    return value.substring(1, value.length() - 1);
                }
            }
            return value;
        }

        public int intParam(String name, int defaultValue) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(401);
            }
        }

        /** A comma-separated id list such as "1,3" (quoted or not), under the first of the names given. */
        public List<Integer> ids(String... names) {
            List<Integer> ids = new ArrayList<>();
            for (String name : names) {
                String value = param(name);
                if (value == null) {
                    continue;
                }
                for (String id : value.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                    if (!id.isBlank()) {
                        try {
                            ids.add(Integer.parseInt(id.trim()));
                        } catch (NumberFormatException e) {
                            throw new ApiError(401);
                        }
                    }
                }
                return ids;
            }
            throw new ApiError(401);
        }

        public void setCookie(String cookie) {
            setCookie = cookie;
        }
    }

    private final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private KeyPair keyPair;
    private HttpServer server;

    private NasStandIn(JsonObject data) {
        this.data = data;
        NasApis.register(this);
    }

    /** Starts on a free localhost port with the shipped data. */
    public static NasStandIn start() {
        return start(DEFAULT_DATA, 0);
    }

    /** Starts on a free localhost port with the data given as JSON text or as a classpath resource name. */
    public static NasStandIn start(String dataResourceOrJson) {
        return start(dataResourceOrJson, 0);
    }

    public static NasStandIn start(String dataResourceOrJson, int port) {
        return start(dataResourceOrJson, port, false);
    }

    /** Starts on a free localhost port with the shipped data, over HTTPS with a self-signed certificate made for it. */
    public static NasStandIn startHttps() {
        return start(DEFAULT_DATA, 0, true);
    }

    private static NasStandIn start(String dataResourceOrJson, int port, boolean https) {
        NasStandIn nas = new NasStandIn(load(dataResourceOrJson));
        try {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
            if (https) {
                HttpsServer server = HttpsServer.create(address, 0);
                server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
                nas.server = server;
            } else {
                nas.server = HttpServer.create(address, 0);
            }
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("NAS stand-in cannot listen on port " + port, e);
        }
        nas.server.createContext("/", nas::serve);
        nas.server.createContext("/ss_message_task/", exchange -> MessageTaskSocket.serve(nas, exchange));
        // Its AudioOut and InstantSearch methods are served apart.
        nas.server.createContext("/ss_webstream_task/", exchange -> {
            if (String.valueOf(exchange.getRequestURI().getRawQuery()).contains("method=InstantSearch")) {
                InstantSearchApis.serve(nas, exchange);
            } else {
                AudioOutSocket.serve(nas, exchange);
            }
        });
        nas.server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "nas-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        // The server's dispatcher thread takes its daemon flag from the thread that starts it, so a
        // test JVM is not kept alive by a stand-in left running.
        Thread starter = new Thread(nas.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return nas;
    }

    /** A TLS context with a new self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static SSLContext selfSignedContext() throws IOException, GeneralSecurityException, InterruptedException {
        File store = File.createTempFile("nas-stand-in", ".p12");
        store.delete();
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "nas", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=standin-nas",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password)).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        } finally {
            store.delete();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static JsonObject load(String dataResourceOrJson) {
        if (dataResourceOrJson.trim().startsWith("{")) {
            return JsonParser.parseString(dataResourceOrJson).getAsJsonObject();
        }
        try (InputStream in = NasStandIn.class.getClassLoader().getResourceAsStream(dataResourceOrJson)) {
            if (in == null) {
                throw new IllegalArgumentException("No NAS data resource " + dataResourceOrJson);
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers (or replaces) the handler of one WebAPI method. */
    public synchronized void on(String api, String method, Handler handler) {
        handlers.put(api + "/" + method, handler);
    }

    /** The whole in-memory data set, live: changes show in the next replies. */
    public synchronized JsonObject data() {
        return data;
    }

    public synchronized JsonArray cameras() {
        return data.getAsJsonArray("cameras");
    }

    public synchronized JsonArray licenses() {
        return data.getAsJsonArray("licenses");
    }

    /** The camera with this id, or null (deleted or unknown). */
    public synchronized JsonObject camera(int id) {
        for (JsonElement camera : cameras()) {
            if (camera.getAsJsonObject().get("id").getAsInt() == id) {
                return camera.getAsJsonObject();
            }
        }
        return null;
    }

    /** The camera a recording server (dsId; 0 the host) knows by the id: its camIdOnRecServer where given, else the host's id. */
    public synchronized JsonObject camera(int dsId, int id) {
        for (JsonElement element : cameras()) {
            JsonObject camera = element.getAsJsonObject();
            if (camera.get("ownerDsId").getAsInt() == dsId
                    && camera.get(dsId != 0 && camera.has("camIdOnRecServer") ? "camIdOnRecServer" : "id").getAsInt() == id) {
                return camera;
            }
        }
        return null;
    }

    public synchronized boolean cameraEnabled(int id) {
        return camera(id).get("enabled").getAsBoolean();
    }

    /** Sets the package build that SYNO.SurveillanceStation.Info GetInfo reports. */
    public synchronized void setBuild(int build) {
        data.getAsJsonObject("info").getAsJsonObject("version").addProperty("build", Integer.toString(build));
    }

    /** Ends every session, as a server restart or a session timeout would. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    synchronized Session newSession(JsonObject user, String ip) {
        Session session = new Session(randomHex(12), user, ip);
        sessions.put(session.sid, session);
        return session;
    }

    synchronized void endSession(Session session) {
        sessions.remove(session.sid);
    }

    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    /** The WebAPI methods called so far, in order, as "api method". */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The RSA key pair of SYNO.API.Encryption, made on first use. */
    synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, random);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object text;
        int status = 200;
        if (!exchange.getRequestURI().getPath().endsWith(".cgi")) {
            status = 404;
            text = "Not Found";
        } else {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("SYNO.SurveillanceStation.AudioOut".equals(params.get("api")) && "SetupChannel".equals(params.get("method"))) {
                AudioOutSocket.setupChannel(this, exchange, params);
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/")) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            Call call = new Call(this, params, null, ip);
            text = dispatch(call, cookie(exchange, "id"));
            if (call.setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", call.setCookie);
            }
        }
        byte[] body = text instanceof Binary ? ((Binary) text).bytes : ((String) text).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text instanceof Binary ? ((Binary) text).contentType
                : status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized Object dispatch(Call call, String cookieSid) {
        try {
            decryptParams(call.params);
            String api = call.param("api");
            String method = call.param("method");
            if (api == null || method == null) {
                throw new ApiError(101);
            }
            JsonArray versions = data.getAsJsonObject("apis").getAsJsonArray(api);
            if (versions == null) {
                throw new ApiError(102);
            }
            Handler handler = handlers.get(api + "/" + method);
            if (handler == null) {
                throw new ApiError(103);
            }
            calls.add(api + " " + method);
            int version;
            try {
                version = Integer.parseInt(String.valueOf(call.param("version")).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(104);
            }
            if (version < versions.get(0).getAsInt() || version > versions.get(1).getAsInt()) {
                throw new ApiError(104);
            }
            String sid = call.param("_sid") != null ? call.param("_sid") : cookieSid;
            call.session = sid == null ? null : sessions.get(sid);
            if (call.session == null && !OPEN_APIS.contains(api)) {
                throw new ApiError(119);
            }
            Object result = handler.handle(call);
            if (result instanceof String || result instanceof Binary) {
                return result;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            if (result != null) {
                reply.add("data", (JsonElement) result);
            }
            return reply.toString();
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            JsonObject reply = new JsonObject();
            reply.addProperty("success", false);
            reply.add("error", error);
            return reply.toString();
        }
    }

    /**
     * Parameters sent encrypted (SYNO.API.Encryption getinfo): the form field CIPHER_TEXT holds, in
     * Base64, the RSA (PKCS#1 v1.5) encryption, block after block, of a form-encoded parameter string, which also carries
     * CIPHER_TOKEN=<server_time>. The decrypted parameters join the plain ones.
     */
    private void decryptParams(Map<String, String> params) {
        String cipherText = params.remove(CIPHER_TEXT);
        if (cipherText == null) {
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
            byte[] blocks = Base64.getDecoder().decode(cipherText.trim());
            int size = ((java.security.interfaces.RSAKey) keyPair().getPrivate()).getModulus().bitLength() / 8;
            java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < blocks.length; i += size) {
                plain.write(cipher.doFinal(blocks, i, Math.min(size, blocks.length - i)));
            }
            parseForm(plain.toString(StandardCharsets.UTF_8), params);
            params.remove(CIPHER_TOKEN);
        } catch (Exception e) {
            throw new ApiError(101);
        }
    }

    static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equalsIgnoreCase(name)) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    /** Runs the stand-in on its own: {@code java stub.nas.NasStandIn [port]}. */
    public static void main(String[] args) throws InterruptedException {
        NasStandIn nas = start(DEFAULT_DATA, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("NAS stand-in listening at " + nas.baseUrl());
        Thread.currentThread().join();
    }
}
