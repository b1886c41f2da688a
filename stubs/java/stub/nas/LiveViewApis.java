// Stand-in for the NAS's live-view WebAPI methods (a camera's PTZ capability, PTZ Move and Zoom,
// its preset and patrol lists),
// not the real server: the capability is the camera's "capability" in the stand-in's data set,
// and each PTZ command a camera is sent is kept, in order, in its "ptzCommands".
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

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

    /** A PTZ command to a camera that has pan, tilt or zoom, kept as "method value". */
    private static Object ptz(Call call, String method, String param) {
        JsonObject camera = camera(call);
        JsonObject capability = camera.getAsJsonObject("capability");
        String value = call.param(param);
        if (value == null || capability == null || !capability.has("ptz" + ("Zoom".equals(method) ? "Zoom" : "Pan"))) {
            throw new ApiError(BAD_PARAM);
        }
        if (!camera.has("ptzCommands")) {
            camera.add("ptzCommands", new JsonArray());
        }
        camera.getAsJsonArray("ptzCommands").add(method + " " + value);
        return null;
    }
}
