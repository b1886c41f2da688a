// Stand-in for the NAS's live-view WebAPI methods (a camera's PTZ capability, PTZ Move and Zoom,
// its preset and patrol lists, going to a preset and running a patrol, auto focus, auto pan and
// object tracking, manual recording, digital outputs, LED and wiper, door control, the two-way
// audio check, saving a snapshot taken from the live view), not the real server: the capability
// is the camera's "capability" in the stand-in's data set, and each PTZ command a camera is sent
// is kept, in order, in its "ptzCommands"; manual recording sets its "recStatus" (a timed stop at its "recStopAt"), outputs are its
// "digitalOutputs", LED and wiper its "led" and "wiper", each door opening is counted in its
// "doorOpened", its speaker is taken while "audioOutOccupied"; a saved snapshot joins "snapshots".
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stub.nas.NasStandIn.ApiError;
import stub.nas.NasStandIn.Call;

final class LiveViewApis {
    private static final String SVS = "SYNO.SurveillanceStation.";
    /** SVS error codes: bad parameter, no such camera. */
    private static final int BAD_PARAM = 401, NOT_FOUND = 402;

    private LiveViewApis() {
    }

    static void register(NasStandIn nas) {
        nas.on(SVS + "Camera", "GetCapabilityByCamId", LiveViewApis::capability);
        nas.on(SVS + "PTZ", "Move", call -> ptz(call, "Move", "direction"));
        nas.on(SVS + "PTZ", "Zoom", call -> ptz(call, "Zoom", "control"));
        nas.on(SVS + "PTZ", "ListPreset", call -> list(call, "presets"));
        nas.on(SVS + "PTZ", "ListPatrol", call -> list(call, "patrols"));
        nas.on(SVS + "PTZ", "GoPreset", call -> ptz(call, "GoPreset", "presetId"));
        nas.on(SVS + "PTZ", "RunPatrol", call -> ptz(call, "RunPatrol", "patrolId"));
        nas.on(SVS + "PTZ", "AutoPan", call -> ptz(call, "AutoPan", "moveType"));
        nas.on(SVS + "PTZ", "ObjTracking", call -> ptz(call, "ObjTracking", "moveType"));
        nas.on(SVS + "PTZ", "AutoFocus", call -> ptz(call, "AutoFocus", "cameraId"));
        nas.on(SVS + "ExternalRecording", "Record", LiveViewApis::record);
        nas.on(SVS + "DigitalOutput", "Enum", call -> {
            JsonObject data = new JsonObject();
            JsonObject camera = camera(call);
            data.add("list", camera.has("digitalOutputs") ? camera.get("digitalOutputs").deepCopy() : new JsonArray());
            return data;
        });
        nas.on(SVS + "DigitalOutput", "SaveMulti", LiveViewApis::saveDigitalOutputs);
        nas.on(SVS + "DigitalOutput", "CtrlLED", call -> control(call, "ledCap", "led", call.intParam("ctrlVal", -1) == 1));
        nas.on(SVS + "DigitalOutput", "CtrlWiper", call -> control(call, "wiperCap", "wiper", Boolean.parseBoolean(call.param("blActivate"))));
        nas.on(SVS + "Camera.Intercom", "DoorControl", call -> {
            JsonObject camera = camera(call);
            if (camera.get("door_lock") == null || call.intParam("operation", 0) != 2) {
                throw new ApiError(BAD_PARAM);
            }
            camera.addProperty("doorOpened", camera.has("doorOpened") ? camera.get("doorOpened").getAsInt() + 1 : 1);
            return null;
        });
        nas.on(SVS + "AudioOut", "CheckOccupied", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("isOccupied", camera(call).has("audioOutOccupied") && camera(call).get("audioOutOccupied").getAsBoolean());
            return data;
        });
        nas.on(SVS + "SnapShot", "Save", LiveViewApis::saveSnapshot);
    }

    private static JsonObject camera(Call call) {
        JsonObject camera = call.nas.camera(call.intParam("cameraId", call.intParam("camId", -1)));
        if (camera == null) {
            throw new ApiError(NOT_FOUND);
        }
        return camera;
    }

    /** The camera's PTZ and audio capabilities; a camera without them has none. */
    private static JsonObject capability(Call call) {
        JsonObject data = new JsonObject();
        JsonObject capability = camera(call).getAsJsonObject("capability");
        if (capability != null) {
            for (Map.Entry<String, JsonElement> entry : capability.entrySet()) {
                if (!"camCap".equals(entry.getKey())) {
                    data.add(entry.getKey(), entry.getValue().deepCopy());
                }
            }
        }
        return data;
    }

    /** A page (offset, limit) of the camera's PTZ presets or patrols ("ptzPresets", "ptzPatrols"). */
    private static JsonObject list(Call call, String name) {
        JsonObject camera = camera(call);
        String key = "ptz" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        JsonArray all = camera.has(key) ? camera.getAsJsonArray(key) : new JsonArray();
        int offset = call.intParam("offset", 0);
        int limit = call.intParam("limit", all.size());
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add(name, page);
        data.addProperty("offset", offset);
        data.addProperty("total", all.size());
        return data;
    }

    /** A PTZ command to a camera that has pan, tilt or zoom (or the preset or patrol), kept as "method value". */
    private static Object ptz(Call call, String method, String param) {
        JsonObject camera = camera(call);
        JsonObject capability = camera.getAsJsonObject("capability");
        String value = call.param(param);
        String list = "GoPreset".equals(method) ? "ptzPresets" : "RunPatrol".equals(method) ? "ptzPatrols" : null;
        boolean known = list == null;
        for (JsonElement e : list != null && camera.has(list) ? camera.getAsJsonArray(list) : new JsonArray()) {
            known |= e.getAsJsonObject().get("id").getAsString().equals(value);
        }
        if (value == null || !known || capability == null || !capability.has("ptz" + ("Zoom".equals(method) ? "Zoom" : "Pan"))) {
            throw new ApiError(BAD_PARAM);
        }
        if (!camera.has("ptzCommands")) {
            camera.add("ptzCommands", new JsonArray());
        }
        camera.getAsJsonArray("ptzCommands").add(method + " " + value);
        return null;
    }

    /** LED or wiper of a camera that has one: on or off ("led", "wiper"). */
    private static Object control(Call call, String cap, String name, boolean on) {
        JsonObject camera = camera(call);
        if (!camera.has(cap) || !camera.get(cap).getAsBoolean()) {
            throw new ApiError(BAD_PARAM);
        }
        camera.addProperty(name, on);
        return null;
    }

    /**
     * ExternalRecording Record: action "start" puts the camera in external recording (status 6), "stop" ends it;
     * a stop with delayTime (ms) ends it once that time has passed, unless the camera is started or stopped again meanwhile.
     */
    private static Object record(Call call) {
        JsonObject camera = camera(call);
        String action = call.param("action");
        int delay = call.intParam("delayTime", 0);
        if (!"start".equals(action) && !"stop".equals(action)) {
            throw new ApiError(BAD_PARAM);
        }
        camera.remove("recStopAt");
        if ("stop".equals(action) && delay > 0) {
            long stopAt = System.currentTimeMillis() + delay;
            camera.addProperty("recStopAt", stopAt);
            NasStandIn nas = call.nas;
            CompletableFuture.delayedExecutor(delay, TimeUnit.MILLISECONDS).execute(() -> {
                synchronized (nas) {
                    if (camera.has("recStopAt") && camera.get("recStopAt").getAsLong() == stopAt) {
                        camera.remove("recStopAt");
                        camera.addProperty("recStatus", 0);
                    }
                }
            });
            return null;
        }
        camera.addProperty("recStatus", "start".equals(action) ? 6 : 0);
        return null;
    }

    /** DigitalOutput SaveMulti: DOData [{idx, trigger_state}] sets those outputs of the camera. */
    private static Object saveDigitalOutputs(Call call) {
        JsonArray outputs = camera(call).getAsJsonArray("digitalOutputs");
        if (outputs == null || call.params.get("DOData") == null) {
            throw new ApiError(BAD_PARAM);
        }
        for (JsonElement e : JsonParser.parseString(call.params.get("DOData")).getAsJsonArray()) {
            for (JsonElement output : outputs) {
                if (output.getAsJsonObject().get("idx").equals(e.getAsJsonObject().get("idx"))) {
                    output.getAsJsonObject().add("trigger_state", e.getAsJsonObject().get("trigger_state"));
                }
            }
        }
        return null;
    }

    /** SnapShot Save: the image (Base64 JPEG) taken of the named camera joins the snapshots, newest id. */
    private static JsonObject saveSnapshot(Call call) {
        String name = call.param("camName");
        String image = call.param("imageData");
        if (name == null || image == null || java.util.Base64.getDecoder().decode(image).length != call.intParam("byteSize", -1)) {
            throw new ApiError(BAD_PARAM);
        }
        JsonArray snapshots = call.nas.data().getAsJsonArray("snapshots");
        int id = 1;
        int camId = 0;
        for (JsonElement e : snapshots) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        for (JsonElement e : call.nas.cameras()) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                camId = e.getAsJsonObject().get("id").getAsInt();
            }
        }
        long created = call.intParam("createdTm", 0);
        JsonObject shot = new JsonObject();
        shot.addProperty("id", id);
        shot.addProperty("camId", camId);
        shot.addProperty("camName", name);
        shot.addProperty("createdTm", created);
        shot.addProperty("locked", false);
        shot.addProperty("width", call.intParam("width", 0));
        shot.addProperty("height", call.intParam("height", 0));
        shot.addProperty("fileName", name + "-" + created + ".jpg");
        snapshots.add(shot);
        JsonObject data = new JsonObject();
        data.addProperty("snapshotId", id);
        data.addProperty("createTime", created);
        data.addProperty("success", true);
        return data;
    }
}
