// Stand-in for the NAS's stream websocket (ss_webstream_task) as far as its AudioOut method goes, not
// the real server: a logged-in client's channel to a camera's speaker (type 1, id the camera's on the
// recording server dsId, 0 the host). While the channel is open the camera's speaker is taken
// ("audioOutOccupied"); each binary frame the app sends (its encoded microphone audio) joins the camera's
// "audioOutFrames" as Base64; the app's close frame is answered and frees the speaker. The older channel,
// AudioOut SetupChannel on entry.cgi, is one long multipart POST whose single part is the open-ended
// audio: it takes and frees the speaker the same way while the POST runs, and keeps each chunk of the
// part it reads as a frame.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class AudioOutSocket {
    private AudioOutSocket() {
    }

    static void serve(NasStandIn nas, HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        NasStandIn.parseForm(exchange.getRequestURI().getRawQuery(), params);
        // A NAS behind a proxy that passes no websocket ("noWebSocket" in its data) refuses the upgrade.
        JsonObject camera = take(nas, exchange, params.getOrDefault("dsId", "0"), !nas.data().has("noWebSocket")
                && "1".equals(params.get("type")) && "AudioOut".equals(params.get("method")) ? params.get("id") : null);
        if (camera == null) {
            return;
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

    /** AudioOut SetupChannel: the audio after the part's headers, read as it streams until the app closes. */
    static void setupChannel(NasStandIn nas, HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject camera = take(nas, exchange, "0", params.get("camId"));
        if (camera == null) {
            return;
        }
        InputStream in = exchange.getRequestBody();
        try {
            // The boundary line and the part's headers end at the first empty line.
            for (int c, ends = 0; ends < 4 && (c = in.read()) >= 0; ) {
                ends = c == "\r\n".charAt(ends % 2) ? ends + 1 : c == '\r' ? 1 : 0;
            }
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (nas) {
                    camera.getAsJsonArray("audioOutFrames").add(Base64.getEncoder().encodeToString(Arrays.copyOf(buffer, n)));
                }
            }
        } catch (IOException closed) {
            // The app ends the call by closing its connection before the declared length.
        } finally {
            synchronized (nas) {
                camera.addProperty("audioOutOccupied", false);
            }
            exchange.close();
        }
    }

    /** Takes the camera's speaker for a logged-in client; else answers the refusal and gives null. */
    private static JsonObject take(NasStandIn nas, HttpExchange exchange, String dsId, String cameraId) throws IOException {
        String sid = NasStandIn.cookie(exchange, "id");
        synchronized (nas) {
            JsonObject camera = cameraId == null ? null : nas.camera(Integer.parseInt(dsId), Integer.parseInt(cameraId));
            boolean loggedIn = nas.sessions().stream().anyMatch(session -> session.sid.equals(sid));
            if (!loggedIn || camera == null
                    || (camera.has("audioOutOccupied") && camera.get("audioOutOccupied").getAsBoolean())) {
                exchange.sendResponseHeaders(loggedIn ? 404 : 403, -1);
                exchange.close();
                return null;
            }
            camera.addProperty("audioOutOccupied", true);
            camera.add("audioOutFrames", new JsonArray());
            return camera;
        }
    }
}
