// Stand-in for the NAS's instant search websocket (ss_webstream_task/?method=InstantSearch), not the
// real server: for a logged-in session it searches the data set's recordings of the camera (dsId,
// camId) in the time range (startTime, stopTime, seconds) for the kind of event asked (type 1: motion,
// a recording whose reason is 2, motion as the recording list numbers it; 2: people, 3: vehicles, a recording whose "objects" names them)
// in the picture region asked (region "x,y,w,h" in the 32x18 detection grid; a recording's "region",
// the whole picture if it names none). The hits, newest first, go in one binary frame as
// [{startDate, stopDate (ms), snapShot (Base64 JPEG)}], then the end marker {"close": "eof"}.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class InstantSearchApis {
    private static final String[] OBJECTS = {"", "", "people", "vehicle"};
    private static final int[] WHOLE_PICTURE = {0, 0, 32, 18};

    private InstantSearchApis() {
    }

    static void serve(NasStandIn nas, HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        NasStandIn.parseForm(exchange.getRequestURI().getRawQuery(), params);
        String sid = NasStandIn.cookie(exchange, "id");
        if (nas.sessions().stream().noneMatch(session -> session.sid.equals(sid))) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        OutputStream out = MessageTaskSocket.upgrade(exchange);
        JsonArray hits = search(nas, params);
        if (hits.size() > 0) {
            MessageTaskSocket.frame(out, hits.toString().getBytes(StandardCharsets.UTF_8));
        }
        MessageTaskSocket.frame(out, "{\"close\": \"eof\"}".getBytes(StandardCharsets.UTF_8));
        out.flush();
        // The socket stays open, its commands (pause, resume, keepAlive) unheeded, until the app drops it.
        MessageTaskSocket.rawInput(exchange).transferTo(OutputStream.nullOutputStream());
    }

    private static JsonArray search(NasStandIn nas, Map<String, String> params) {
        int dsId = Integer.parseInt(params.get("dsId"));
        int camId = Integer.parseInt(params.get("camId"));
        int type = Integer.parseInt(params.get("type"));
        long from = Long.parseLong(params.get("startTime"));
        long to = Long.parseLong(params.get("stopTime"));
        int[] region = region(params.get("region"));
        JsonArray hits = new JsonArray();
        for (JsonElement e : nas.data().getAsJsonArray("recordings")) {
            JsonObject rec = e.getAsJsonObject();
            int reason = rec.has("reason") ? rec.get("reason").getAsInt() : 0;
            boolean kind = type == 1 ? reason == 2
                    : rec.has("objects") && rec.getAsJsonArray("objects").toString().contains('"' + OBJECTS[type] + '"');
            int[] area = rec.has("region") ? region(rec.get("region").getAsString()) : WHOLE_PICTURE;
            long start = Math.max(from, rec.get("startTime").getAsLong());
            long stop = Math.min(to, rec.get("stopTime").getAsLong());
            if (rec.get("dsId").getAsInt() == dsId && rec.get(dsId == 0 ? "cameraId" : "camIdOnRecServer").getAsInt() == camId
                    && kind && start < stop && area[0] < region[0] + region[2] && region[0] < area[0] + area[2]
                    && area[1] < region[1] + region[3] && region[1] < area[1] + area[3]) {
                JsonObject hit = new JsonObject();
                hit.addProperty("startDate", start * 1000);
                hit.addProperty("stopDate", stop * 1000);
                hit.addProperty("snapShot", Base64.getEncoder().encodeToString(NasMediaApis.image(rec.get("cameraId").getAsInt(),
                        rec.get("width").getAsInt(), rec.get("height").getAsInt(), 1)));
                hits.add(hit);
            }
        }
        List<JsonElement> newestFirst = hits.asList();
        newestFirst.sort(Comparator.comparingLong(hit -> -hit.getAsJsonObject().get("startDate").getAsLong()));
        return hits;
    }

    private static int[] region(String text) {
        String[] parts = text.split(",");
        int[] region = new int[4];
        for (int i = 0; i < 4; i++) {
            region[i] = Integer.parseInt(parts[i].trim());
        }
        return region;
    }
}
