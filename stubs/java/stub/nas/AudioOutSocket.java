// Stand-in for the NAS's stream websocket (ss_webstream_task) as far as its AudioOut method goes, not
// the real server: a logged-in client's channel to a camera's speaker (type 1, id the camera). While
// the channel is open the camera's speaker is taken ("audioOutOccupied"); each binary frame the app
// sends (its encoded microphone audio) joins the camera's "audioOutFrames" as Base64; the app's close
// frame is answered and frees the speaker.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class AudioOutSocket {
    private AudioOutSocket() {
    }

    static void serve(NasStandIn nas, HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        NasStandIn.parseForm(exchange.getRequestURI().getRawQuery(), params);
        String sid = NasStandIn.cookie(exchange, "id");
        JsonObject camera;
        synchronized (nas) {
            camera = "1".equals(params.get("type")) ? nas.camera(Integer.parseInt(params.getOrDefault("id", "-1"))) : null;
            boolean loggedIn = nas.sessions().stream().anyMatch(session -> session.sid.equals(sid));
            if (!"AudioOut".equals(params.get("method")) || !loggedIn || camera == null
                    || (camera.has("audioOutOccupied") && camera.get("audioOutOccupied").getAsBoolean())) {
                exchange.sendResponseHeaders(loggedIn ? 404 : 403, -1);
                exchange.close();
                return;
            }
            camera.addProperty("audioOutOccupied", true);
            camera.add("audioOutFrames", new JsonArray());
        }
        OutputStream out = MessageTaskSocket.upgrade(exchange);
        out.flush();
        DataInputStream in = new DataInputStream(MessageTaskSocket.rawInput(exchange));
        try {
            while (true) {
                int opcode = in.readUnsignedByte() & 0x0f;
                long length = in.readUnsignedByte() & 0x7f;
                length = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
                byte[] mask = new byte[4];
                in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 8) {
                    // The close frame goes back with the app's code and reason.
                    out.write(0x88);
                    out.write(payload.length);
                    out.write(payload);
                    out.flush();
                    return;
                }
                if (opcode == 2) {
                    synchronized (nas) {
                        camera.getAsJsonArray("audioOutFrames").add(Base64.getEncoder().encodeToString(payload));
                    }
                }
            }
        } finally {
            synchronized (nas) {
                camera.addProperty("audioOutOccupied", false);
            }
        }
    }
}
