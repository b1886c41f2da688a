// Stand-in for the NAS's message-task websocket (ss_message_task), not the real server: on
// connecting, each LAN camera of the data set that is not in the camera list is announced in one
// binary frame, as a camera found on the LAN. The JDK server has no upgrade, so the 101 answer and
// the frames are written to the exchange's raw stream (the tests' JVM opens jdk.httpserver for it).
package stub.nas;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

final class MessageTaskSocket {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private MessageTaskSocket() {
    }

    static void serve(NasStandIn nas, HttpExchange exchange) throws IOException {
        try {
            OutputStream out = upgrade(exchange);
            for (JsonElement camera : nas.data().getAsJsonArray("lanCameras")) {
                if (!inCameraList(nas, camera.getAsJsonObject().get("ip").getAsString())) {
                    frame(out, announcement(camera.getAsJsonObject()));
                }
            }
            out.flush();
            // The socket stays open, quiet, until the server stops.
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers the websocket handshake; returns the exchange's raw output, where frames go. */
    static OutputStream upgrade(HttpExchange exchange) throws IOException {
        try {
            String key = exchange.getRequestHeaders().getFirst("Sec-WebSocket-Key");
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            Field impl = exchange.getClass().getDeclaredField("impl");
            impl.setAccessible(true);
            Object exchangeImpl = impl.get(exchange);
            Field ros = exchangeImpl.getClass().getDeclaredField("ros");
            ros.setAccessible(true);
            OutputStream out = (OutputStream) ros.get(exchangeImpl);
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return out;
        } catch (ReflectiveOperationException | java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The exchange's raw input, where the client's frames arrive after the handshake. */
    static InputStream rawInput(HttpExchange exchange) throws IOException {
        try {
            Field impl = exchange.getClass().getDeclaredField("impl");
            impl.setAccessible(true);
            Object exchangeImpl = impl.get(exchange);
            Field ris = exchangeImpl.getClass().getDeclaredField("ris");
            ris.setAccessible(true);
            return (InputStream) ris.get(exchangeImpl);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static boolean inCameraList(NasStandIn nas, String ip) {
        for (JsonElement camera : nas.cameras()) {
            if (camera.getAsJsonObject().get("host").getAsString().equals(ip)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] announcement(JsonObject lan) {
        JsonObject info = new JsonObject();
        info.add("HttpPort", lan.get("port"));
        info.add("HttpsCA", lan.get("blOverSSL"));
        info.add("HttpsEnabled", lan.get("blOverSSL"));
        info.add("HttpsPort", lan.get("port"));
        info.add("MAC", lan.get("mac"));
        info.add("Model", lan.get("model"));
        info.add("SN", lan.get("serialNumber"));
        JsonObject found = new JsonObject();
        found.add("camInfo", info);
        found.add("ipAddr", lan.get("ip"));
        JsonObject message = new JsonObject();
        message.add("synocamFound", found);
        return message.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** One unmasked binary frame. */
    static void frame(OutputStream out, byte[] payload) throws IOException {
        out.write(0x82);
        if (payload.length < 126) {
            out.write(payload.length);
        } else {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        }
        out.write(payload);
    }
}
