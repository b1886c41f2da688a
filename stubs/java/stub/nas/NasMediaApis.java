// Stand-in for the NAS's media WebAPI methods (recording thumbnails, downloads and range exports, the
// timeline's recording intervals, snapshots, add-on status), not the real server: each handler answers
// from the stand-in's in-memory data set. Files it hands out are made here from that data: a JPEG of
// the camera's colour for an image, a bare MP4 header naming the recording for a clip, a ZIP of such
// clips for a range over several recordings.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stub.nas.NasStandIn.ApiError;
import stub.nas.NasStandIn.Binary;
import stub.nas.NasStandIn.Call;

final class NasMediaApis {
    private static final String SVS = "SYNO.SurveillanceStation.";
    /** Timeline runs are counted in units of this many seconds. */
    private static final int SEGMENT_SECONDS = 5;
    /** Event Download's recEvtType for a time-lapse recording. */
    private static final int REC_EVT_TIME_LAPSE = 3;
    private static final int EXECUTE_FAILED = 400, BAD_PARAMETER = 401;
    /** Each progress poll of a range export moves it on by this many percent. */
    private static final int EXPORT_STEP = 50;

    private NasMediaApis() {
    }

    static void register(NasStandIn nas) {
        for (String api : new String[]{SVS + "Recording", SVS + "Event"}) {
            nas.on(api, "GetThumbnail", NasMediaApis::recordingThumbnail);
            nas.on(api, "Download", NasMediaApis::recordingDownload);
        }
        nas.on(SVS + "Recording", "RangeExport", NasMediaApis::rangeExport);
        nas.on(SVS + "Recording", "GetRangeExportProgress", NasMediaApis::rangeExportProgress);
        nas.on(SVS + "Recording", "OnRangeExportDone", NasMediaApis::rangeExportDone);
        nas.on(SVS + "RecordingPicker", "EnumInterval", NasMediaApis::enumInterval);

        nas.on(SVS + "SnapShot", "List", NasMediaApis::snapshotList);
        nas.on(SVS + "SnapShot", "LoadSnapshot", call -> jpeg(snapshot(call, call.intParam("id", -1)), call.intParam("imgSize", 2)));
        nas.on(SVS + "SnapShot", "Download", call -> jpeg(snapshot(call, call.intParam("id", -1)), 2));
        nas.on(SVS + "SnapShot", "Lock", call -> snapshotAction(call, true, false));
        nas.on(SVS + "SnapShot", "Unlock", call -> snapshotAction(call, false, false));
        nas.on(SVS + "SnapShot", "Delete", call -> snapshotAction(call, false, true));

        nas.on(SVS + "AddOns", "GetAppsStatus", call -> {
            JsonObject data = new JsonObject();
            data.add("appsStatus", call.nas.data().getAsJsonObject("appsStatus").deepCopy());
            return data;
        });
    }

    // ---- recordings ----

    private static JsonArray recordings(Call call, String set) {
        return call.nas.data().getAsJsonArray(set);
    }

    private static JsonObject recording(Call call, String set, int id) {
        for (JsonElement e : recordings(call, set)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(EXECUTE_FAILED);
    }

    /** The recording of this camera that covers the time (seconds), or null. */
    private static JsonObject recordingAt(Call call, int cameraId, long time) {
        for (JsonElement e : recordings(call, "recordings")) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("cameraId").getAsInt() == cameraId && rec.get("startTime").getAsLong() <= time
                    && time <= rec.get("stopTime").getAsLong()) {
                return rec;
            }
        }
        return null;
    }

    /** Recordings of this camera that overlap [from, to] (seconds), oldest first. */
    private static List<JsonObject> recordingsIn(Call call, int cameraId, long from, long to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : recordings(call, "recordings")) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("cameraId").getAsInt() == cameraId && rec.get("stopTime").getAsLong() >= from
                    && rec.get("startTime").getAsLong() <= to) {
                found.add(rec);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("startTime").getAsLong(), b.get("startTime").getAsLong()));
        return found;
    }

    /**
     * GetThumbnail: eventInfo lists [{cameraId, targetTime (s), blImp4 ...}]. With blImp4 the reply is
     * the clip of the first entry's recording; otherwise one {success, thumbnail (Base64 JPEG)} per
     * entry, success false where no recording of that camera covers the time.
     */
    private static Object recordingThumbnail(Call call) {
        String eventInfo = call.params.get("eventInfo");
        if (eventInfo == null) {
            throw new ApiError(BAD_PARAMETER);
        }
        JsonArray infos = JsonParser.parseString(eventInfo).getAsJsonArray();
        JsonArray data = new JsonArray();
        for (JsonElement e : infos) {
            JsonObject info = e.getAsJsonObject();
            int cameraId = info.get("cameraId").getAsInt();
            JsonObject rec = info.has("id") && info.get("id").getAsInt() > 0
                    ? recording(call, "recordings", info.get("id").getAsInt())
                    : recordingAt(call, cameraId, info.get("targetTime").getAsLong());
            if (info.has("blImp4") && info.get("blImp4").getAsBoolean()) {
                if (rec == null) {
                    throw new ApiError(EXECUTE_FAILED);
                }
                return new Binary("video/mp4", mp4(rec, rec.get("startTime").getAsLong(), rec.get("stopTime").getAsLong()));
            }
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("success", rec != null);
            thumbnail.addProperty("thumbnail", rec == null ? ""
                    : Base64.getEncoder().encodeToString(image(cameraId, rec.get("width").getAsInt(), rec.get("height").getAsInt(), 1)));
            data.add(thumbnail);
        }
        return data;
    }

    /** Download: the recording (or, with offsetTimeMs/playTimeMs, the part of it) as a clip. */
    private static Object recordingDownload(Call call) {
        String set = call.intParam("recEvtType", 0) == REC_EVT_TIME_LAPSE ? "timeLapseRecordings" : "recordings";
        JsonObject rec = recording(call, set, call.intParam("eventId", -1));
        long from = rec.get("startTime").getAsLong() + call.intParam("offsetTimeMs", 0) / 1000;
        int playMs = call.intParam("playTimeMs", 0);
        long to = playMs > 0 ? from + playMs / 1000 : rec.get("stopTime").getAsLong();
        return new Binary("video/mp4", mp4(rec, from, to));
    }

    /** RangeExport: starts exporting the camera's recordings in [fromTime, toTime]; none there is an error. */
    private static Object rangeExport(Call call) {
        int camId = call.intParam("camId", -1);
        long from = call.intParam("fromTime", 0);
        long to = call.intParam("toTime", 0);
        if (call.nas.camera(camId) == null || from > to) {
            throw new ApiError(BAD_PARAMETER);
        }
        if (recordingsIn(call, camId, from, to).isEmpty()) {
            throw new ApiError(EXECUTE_FAILED);
        }
        JsonObject exports = exports(call);
        int dlid = exports.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1;
        JsonObject export = new JsonObject();
        export.addProperty("camId", camId);
        export.addProperty("fromTime", from);
        export.addProperty("toTime", to);
        export.addProperty("fileName", call.param("fileName"));
        export.addProperty("progress", 0);
        exports.add(Integer.toString(dlid), export);
        JsonObject data = new JsonObject();
        data.addProperty("dlid", dlid);
        return data;
    }

    /** Range exports under way, by dlid, kept in the data set. */
    private static JsonObject exports(Call call) {
        if (!call.nas.data().has("rangeExports")) {
            call.nas.data().add("rangeExports", new JsonObject());
        }
        return call.nas.data().getAsJsonObject("rangeExports");
    }

    private static JsonObject export(Call call) {
        JsonObject export = exports(call).getAsJsonObject(Integer.toString(call.intParam("dlid", -1)));
        if (export == null) {
            throw new ApiError(BAD_PARAMETER);
        }
        return export;
    }

    /** GetRangeExportProgress: each poll moves the export on; once at 100 the file's extension is known. */
    private static Object rangeExportProgress(Call call) {
        JsonObject export = export(call);
        int progress = Math.min(100, export.get("progress").getAsInt() + EXPORT_STEP);
        export.addProperty("progress", progress);
        JsonObject data = new JsonObject();
        data.addProperty("progress", progress);
        data.addProperty("fileExt", progress < 100 ? "" : exportRecordings(call, export).size() == 1 ? "mp4" : "zip");
        return data;
    }

    /** OnRangeExportDone: the exported file (a clip, or a ZIP of clips); the export is then gone. */
    private static Object rangeExportDone(Call call) {
        JsonObject export = export(call);
        if (export.get("progress").getAsInt() < 100) {
            throw new ApiError(EXECUTE_FAILED);
        }
        exports(call).remove(Integer.toString(call.intParam("dlid", -1)));
        long from = export.get("fromTime").getAsLong();
        long to = export.get("toTime").getAsLong();
        List<JsonObject> recs = exportRecordings(call, export);
        if (recs.size() == 1) {
            return new Binary("video/mp4", mp4(recs.get(0), from, to));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonObject rec : recs) {
                zip.putNextEntry(new ZipEntry(rec.get("cameraName").getAsString() + "-" + rec.get("id").getAsInt() + ".mp4"));
                zip.write(mp4(rec, from, to));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new ApiError(EXECUTE_FAILED);
        }
        return new Binary("application/zip", bytes.toByteArray());
    }

    private static List<JsonObject> exportRecordings(Call call, JsonObject export) {
        return recordingsIn(call, export.get("camId").getAsInt(), export.get("fromTime").getAsLong(),
                export.get("toTime").getAsLong());
    }

    /**
     * RecordingPicker EnumInterval: content=[{dsId, camList}], from, to (seconds). Per DS, per camera:
     * its recordings in the range and eventMap, runs of [count of 5 s units, type] from "from" on,
     * where a motion recording (reason 2) is a motion action (type 1), other time none (0).
     */
    private static Object enumInterval(Call call) {
        String content = call.params.get("content");
        if (content == null) {
            throw new ApiError(BAD_PARAMETER);
        }
        long from = call.intParam("from", 0);
        long to = call.intParam("to", (int) (System.currentTimeMillis() / 1000));
        JsonArray cameras = new JsonArray();
        for (JsonElement dsElement : JsonParser.parseString(content).getAsJsonArray()) {
            JsonObject ds = dsElement.getAsJsonObject();
            JsonArray dsCameras = new JsonArray();
            for (JsonElement camId : ds.getAsJsonArray("camList")) {
                JsonObject camera = new JsonObject();
                camera.addProperty("camera_id", camId.getAsInt());
                camera.addProperty("dsId", ds.get("dsId").getAsInt());
                camera.addProperty("blG726LE", false);
                JsonArray events = new JsonArray();
                List<JsonObject> recs = recordingsIn(call, camId.getAsInt(), from, to);
                for (JsonObject rec : recs) {
                    JsonObject event = new JsonObject();
                    event.add("id", rec.get("id"));
                    event.add("idOnRecServer", rec.get("idOnRecServer"));
                    event.add("mountId", rec.get("mountId"));
                    event.add("archId", rec.get("archId"));
                    event.add("startTime", rec.get("startTime"));
                    event.add("stopTime", rec.get("stopTime"));
                    event.add("isLocked", rec.get("archived"));
                    event.add("isDualRec", rec.get("isDualRec"));
                    event.add("isC2Rec", rec.get("isC2Rec"));
                    event.add("videoCodec", rec.get("videoCodec"));
                    event.add("audioCodec", rec.get("audioCodec"));
                    event.add("width", rec.get("width"));
                    event.add("height", rec.get("height"));
                    event.add("frameCount", rec.get("frameCount"));
                    event.add("recording", rec.get("recording"));
                    events.add(event);
                }
                camera.add("event", events);
                camera.add("eventMap", eventMap(recs, from, to));
                dsCameras.add(camera);
            }
            cameras.add(dsCameras);
        }
        JsonObject data = new JsonObject();
        data.add("cameras", cameras);
        return data;
    }

    /**
     * The units t = from + 5k (t < to) between two recording edges share one type, so each stretch
     * between edges is typed once, at its first unit: a range of years stays quick.
     */
    private static JsonArray eventMap(List<JsonObject> recs, long from, long to) {
        java.util.TreeSet<Long> edges = new java.util.TreeSet<>();
        long units = unit(to, from);
        edges.add(0L);
        edges.add(units);
        for (JsonObject rec : recs) {
            edges.add(Math.max(0, Math.min(units, unit(rec.get("startTime").getAsLong(), from))));
            edges.add(Math.max(0, Math.min(units, unit(rec.get("stopTime").getAsLong(), from))));
        }
        JsonArray runs = new JsonArray();
        int runType = -1;
        int runLength = 0;
        for (long k = edges.first(); k < units; k = edges.higher(k)) {
            long t = from + k * SEGMENT_SECONDS;
            int type = 0;
            for (JsonObject rec : recs) {
                if (rec.get("startTime").getAsLong() <= t && t < rec.get("stopTime").getAsLong()) {
                    type = rec.has("reason") && rec.get("reason").getAsInt() == 2 ? 1 : 0;
                }
            }
            if (type != runType && runLength > 0) {
                runs.add(run(runLength, runType));
                runLength = 0;
            }
            runType = type;
            runLength += (int) (edges.higher(k) - k);
        }
        if (runLength > 0) {
            runs.add(run(runLength, runType));
        }
        return runs;
    }

    /** The index of the first unit that starts at or after the time. */
    private static long unit(long time, long from) {
        return Math.floorDiv(time - from + SEGMENT_SECONDS - 1, SEGMENT_SECONDS);
    }

    private static JsonArray run(int length, int type) {
        JsonArray run = new JsonArray();
        run.add(length);
        run.add(type);
        return run;
    }

    // ---- snapshots ----

    private static JsonArray snapshots(Call call) {
        return call.nas.data().getAsJsonArray("snapshots");
    }

    private static JsonObject snapshot(Call call, int id) {
        for (JsonElement e : snapshots(call)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(EXECUTE_FAILED);
    }

    /**
     * SnapShot List: filtered by camera (camIdList), time (from/to, seconds; 0 is open), lock (locked:
     * 1 locked, 2 unlocked) and keyword (in the camera or file name), newest first, paged (start,
     * limit); imgSize 1 or 2 adds the image as Base64 JPEG.
     */
    private static Object snapshotList(Call call) {
        List<Integer> cams = call.params.containsKey("camIdList") ? call.ids("camIdList") : List.of();
        long from = call.intParam("from", 0);
        long to = call.intParam("to", 0);
        int locked = call.intParam("locked", 0);
        int imgSize = call.intParam("imgSize", 0);
        String keyword = call.param("keyword") == null ? "" : call.param("keyword").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : snapshots(call)) {
            JsonObject shot = e.getAsJsonObject();
            long created = shot.get("createdTm").getAsLong();
            boolean isLocked = shot.get("locked").getAsBoolean();
            if ((cams.isEmpty() || cams.contains(shot.get("camId").getAsInt()))
                    && (from <= 0 || created >= from) && (to <= 0 || created <= to)
                    && (locked == 0 || (locked == 1) == isLocked)
                    && (shot.get("camName").getAsString().toLowerCase().contains(keyword)
                        || shot.get("fileName").getAsString().toLowerCase().contains(keyword))) {
                found.add(shot);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createdTm").getAsLong(), a.get("createdTm").getAsLong()));
        int start = Math.max(call.intParam("start", 0), 0);
        int limit = call.intParam("limit", 0);
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && (limit <= 0 || page.size() < limit); i++) {
            JsonObject shot = found.get(i).deepCopy();
            if (imgSize > 0) {
                shot.addProperty("imageData", Base64.getEncoder().encodeToString(image(shot, imgSize)));
            }
            page.add(shot);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", found.size());
        data.add("data", page);
        return data;
    }

    /**
     * Lock, Unlock, Delete: the snapshots of objList ([{dsId, id:"dsId:id"}]) or, without it, every
     * snapshot in [from, to] (0 is open). Locked snapshots are not deleted.
     */
    private static Object snapshotAction(Call call, boolean lock, boolean delete) {
        List<Integer> ids = new ArrayList<>();
        String objList = call.params.get("objList");
        if (objList != null) {
            for (JsonElement e : JsonParser.parseString(objList).getAsJsonArray()) {
                String id = e.getAsJsonObject().get("id").getAsString();
                ids.add(Integer.parseInt(id.substring(id.indexOf(':') + 1)));
            }
        }
        long from = call.intParam("from", 0);
        long to = call.intParam("to", 0);
        JsonArray all = snapshots(call);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject shot = all.get(i).getAsJsonObject();
            long created = shot.get("createdTm").getAsLong();
            boolean chosen = objList != null ? ids.contains(shot.get("id").getAsInt())
                    : (from <= 0 || created >= from) && (to <= 0 || created <= to);
            if (!chosen) {
                continue;
            }
            if (!delete) {
                shot.addProperty("locked", lock);
            } else if (!shot.get("locked").getAsBoolean()) {
                all.remove(i);
            }
        }
        return null;
    }

    // ---- files made from the data ----

    private static Binary jpeg(JsonObject shot, int imgSize) {
        return new Binary("image/jpeg", image(shot, imgSize));
    }

    private static byte[] image(JsonObject shot, int imgSize) {
        return image(shot.get("camId").getAsInt(), shot.get("width").getAsInt(), shot.get("height").getAsInt(), imgSize);
    }

    /**
     * A JPEG of one solid colour per camera, in the picture's aspect: 64 pixels wide as a thumbnail
     * (imgSize 1), 320 as the full image.
     */
    static byte[] image(int cameraId, int width, int height, int imgSize) {
        int w = imgSize == 1 ? 64 : 320;
        int h = Math.max(1, width > 0 ? w * height / width : w * 9 / 16);
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((cameraId * 0.27f) % 1f, 0.6f, 0.8f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", bytes);
        } catch (IOException e) {
            throw new ApiError(EXECUTE_FAILED);
        }
        return bytes.toByteArray();
    }

    /** An MP4 file header (ftyp box) and a free box naming the recording and the span (seconds) it holds. */
    private static byte[] mp4(JsonObject rec, long from, long to) {
        long start = Math.max(from, rec.get("startTime").getAsLong());
        long stop = Math.min(to, rec.get("stopTime").getAsLong());
        byte[] text = ("recording " + rec.get("id").getAsInt() + " of " + rec.get("cameraName").getAsString()
                + ", " + start + "-" + stop).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        box(bytes, "ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1));
        box(bytes, "free", text);
        return bytes.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] body) {
        int size = 8 + body.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(body);
    }
}
