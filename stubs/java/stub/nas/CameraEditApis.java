// Stand-in for the NAS's camera-edit WebAPI methods (Camera.Event detection settings, Camera
// SaveOptimizeParam, IVA smart-detection tasks, a camera's sound, video mode, stream profiles, password, network, Wi-Fi and restart, the maker's camera models), not the real server: values live in the
// stand-in's in-memory data set ("detection" and "ivaTasks" of nas-data.json) and saves change them.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import stub.nas.NasStandIn.ApiError;
import stub.nas.NasStandIn.Call;

final class CameraEditApis {
    private static final String SVS = "SYNO.SurveillanceStation.";
    /** SVS error codes: bad parameter, no such camera / task. */
    private static final int BAD_PARAM = 401, NOT_FOUND = 402;

    /** The NAS's video codec numbers (a camera capability's "vt"), in order. */
    private static final String[] VIDEO_CODECS = {"unknown", "MJPEG", "MPEG4", "H.264", "EMAP", "MXPEG", "H.265", "H.264+", "H.265+"};

    private CameraEditApis() {
    }

    static void register(NasStandIn nas) {
        nas.on(SVS + "Camera.Event", "MotionEnum", call -> detection(call, "mdParam", "threshold", "sensitivity"));
        nas.on(SVS + "Camera.Event", "AudioEnum", call -> detection(call, "adParam", "level"));
        nas.on(SVS + "Camera.Event", "TamperingEnum", call -> detection(call, "tdParam", "sensitivity"));
        nas.on(SVS + "Camera.Event", "MDParamSave", call -> saveDetection(call, "mdParam", "threshold", "sensitivity"));
        nas.on(SVS + "Camera.Event", "ADParamSave", call -> saveDetection(call, "adParam", "level"));
        nas.on(SVS + "Camera.Event", "TDParamSave", call -> saveDetection(call, "tdParam", "sensitivity"));
        nas.on(SVS + "Camera", "SaveOptimizeParam", CameraEditApis::saveOptimizeParam);
        nas.on(SVS + "IVA", "ListTask", CameraEditApis::listIvaTasks);
        nas.on(SVS + "IVA", "EnableTask", call -> enableIvaTasks(call, true));
        nas.on(SVS + "IVA", "DisableTask", call -> enableIvaTasks(call, false));
        nas.on(SVS + "IVA", "SaveTask", CameraEditApis::saveIvaTask);
        nas.on(SVS + "CameraCap", "CamCap", CameraEditApis::camCap);
        nas.on(SVS + "CameraCap", "SynocamModelEnum", call -> {
            // The maker's own camera models the NAS knows (name, product codes, wireless, video modes), when its data lists them.
            if (!call.nas.data().has("synocamModels")) {
                throw new ApiError(103);
            }
            JsonObject data = new JsonObject();
            data.add("synocamModels", call.nas.data().get("synocamModels").deepCopy());
            return data;
        });
        nas.on(SVS + "Camera", "Save", CameraEditApis::saveCamera);
        nas.on(SVS + "Share", "ListRecShare", CameraEditApis::listRecShares);
        nas.on(SVS + "Camera.Synocam", "GetCurrentSetting", CameraEditApis::currentSetting);
        nas.on(SVS + "Camera.Synocam", "SetMiscSetting", CameraEditApis::setMiscSetting);
        nas.on(SVS + "Camera.Synocam", "SetVideoSetting", CameraEditApis::setVideoSetting);
        nas.on(SVS + "Camera.Synocam", "GetInfoFromCam", call -> {
            JsonObject data = new JsonObject();
            data.add("wifiList", call.nas.data().getAsJsonArray("wifiList").deepCopy());
            return data;
        });
        nas.on(SVS + "Camera", "ForceRestartCam", call -> {
            JsonObject camera = camera(call, "cameraId");
            camera.addProperty("restarts", camera.has("restarts") ? camera.get("restarts").getAsInt() + 1 : 1);
            return null;
        });
    }

    private static JsonObject camera(Call call, String idName) {
        JsonObject camera = call.nas.camera(call.intParam(idName, -1));
        if (camera == null) {
            throw new ApiError(NOT_FOUND);
        }
        return camera;
    }

    /**
     * Camera.Synocam SetVideoSetting: the codec (by its number), sound on or off and its noise reduction, the video mode ("fov"),
     * and a stream's profile ("streamN": resolution, fps, bitrate control and its quality or constant bitrate), kept in the camera's record.
     */
    private static Object setVideoSetting(Call call) {
        JsonObject camera = camera(call, "camId");
        for (JsonElement element : camera.has("stmInfo") ? camera.getAsJsonArray("stmInfo") : new JsonArray()) {
            JsonObject stream = element.getAsJsonObject();
            String profile = call.param("stream" + stream.get("stmNo").getAsInt());
            if (profile != null) {
                JsonObject set = JsonParser.parseString(profile).getAsJsonObject();
                stream.add("resolution", set.get("resolution"));
                stream.add("fps", set.get("fps"));
                stream.add("bitrateCtrl", set.get("bitrateCtrl"));
                stream.addProperty("quality", set.has("quality") ? set.get("quality").getAsString() : set.get("constantBitrate").getAsString());
            }
        }
        if (call.param("videoCodec") != null) {
            camera.getAsJsonObject("additional").getAsJsonObject("video")
                    .addProperty("videoCodec", VIDEO_CODECS[Integer.parseInt(call.param("videoCodec"))]);
        }
        if (call.param("isEnableAudio") != null) {
            camera.getAsJsonObject("additional").getAsJsonObject("video")
                    .addProperty("hasAudio", Boolean.parseBoolean(call.param("isEnableAudio")));
        }
        if (call.param("fov") != null) {
            camera.addProperty("camFov", call.param("fov"));
        }
        if (call.param("blAudioDenoiseEnabled") != null) {
            camera.addProperty("blAudioDenoiseEnabled", Boolean.parseBoolean(call.param("blAudioDenoiseEnabled")));
        }
        return null;
    }

    /**
     * Camera.Synocam SetMiscSetting: a password change takes when the old password is the camera's;
     * a network change is kept in the camera settings; a Wi-Fi change moves the camera to that SSID.
     */
    private static Object setMiscSetting(Call call) {
        JsonObject camera = camera(call, "camId");
        JsonObject set = JsonParser.parseString(call.param("setParams")).getAsJsonObject();
        if (set.has("changePassword")) {
            JsonObject change = set.getAsJsonObject("changePassword");
            if (!change.get("ori_password").getAsString().equals(camera.get("password").getAsString())) {
                throw new ApiError(BAD_PARAM);
            }
            camera.addProperty("password", change.get("password").getAsString());
        }
        JsonObject wifi = set.has("security") ? set.getAsJsonObject("security").getAsJsonObject("network").getAsJsonObject("wifi") : null;
        if (wifi != null) {
            camera.add("wifiSSID", wifi.get("essid"));
        }
        if (set.has("security") && set.getAsJsonObject("security").getAsJsonObject("network").has("ipv4")) {
            JsonObject network = set.getAsJsonObject("security").getAsJsonObject("network");
            JsonObject ipv4 = network.getAsJsonObject("ipv4");
            JsonObject kept = call.nas.data().getAsJsonObject("synocamSettings").getAsJsonObject("security").getAsJsonObject("network");
            kept.addProperty("ipMode", network.get("dhcp").getAsBoolean() ? "1" : "0");
            JsonObject keptIpv4 = kept.getAsJsonObject("ipv4");
            keptIpv4.add("ip", ipv4.get("ip"));
            keptIpv4.add("subnetMask", ipv4.get("subnet_mask"));
            keptIpv4.add("gateway", ipv4.get("gateway"));
            keptIpv4.add("dnsServerPrimary", ipv4.get("dns_server"));
            keptIpv4.add("dnsServerSecondary", ipv4.get("dns_server_secondary"));
        }
        return null;
    }

    /** Sets every setting the camera has that the call names, keeping each value's JSON type. */
    private static JsonObject saveCamera(Call call) {
        JsonObject camera = call.nas.camera(call.intParam("id", -1));
        if (camera == null) {
            throw new ApiError(NOT_FOUND);
        }
        if (call.param("newName") != null) {
            camera.addProperty("name", call.param("newName"));
        }
        if (call.param("ip") != null) {
            camera.addProperty("host", call.param("ip"));
        }
        for (Map.Entry<String, JsonElement> setting : camera.entrySet()) {
            String value = call.param(setting.getKey());
            if (value == null || "id".equals(setting.getKey()) || !setting.getValue().isJsonPrimitive()) {
                continue;
            }
            com.google.gson.JsonPrimitive old = setting.getValue().getAsJsonPrimitive();
            try {
                if (old.isBoolean()) {
                    setting.setValue(new com.google.gson.JsonPrimitive(Boolean.parseBoolean(value.trim())));
                } else if (old.isNumber()) {
                    setting.setValue(new com.google.gson.JsonPrimitive(Integer.parseInt(value.trim())));
                } else {
                    setting.setValue(new com.google.gson.JsonPrimitive(value));
                }
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_PARAM);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", camera.get("id").getAsInt());
        return data;
    }

    /** The camera's own settings: the groups of the mask's bits (of the data set's "synocamSettings"). */
    private static JsonObject currentSetting(Call call) {
        camId(call);
        JsonObject settings = call.nas.data().getAsJsonObject("synocamSettings");
        int mask = call.intParam("mask", 0);
        JsonObject current = new JsonObject();
        String[] groups = {"firmware", "security", "date_time", "network", "video"};
        for (int bit = 0; bit < groups.length; bit++) {
            if ((mask & 1 << bit) != 0 && settings.has(groups[bit])) {
                current.add(groups[bit], settings.get(groups[bit]).deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("currentSetting", current);
        return data;
    }

    /** The recording shares, of the server dsId names, or of every server for -1 or none. */
    private static JsonObject listRecShares(Call call) {
        int dsId = call.intParam("dsId", -1);
        JsonArray shares = new JsonArray();
        for (JsonElement share : call.nas.data().getAsJsonArray("recShares")) {
            if (dsId < 0 || share.getAsJsonObject().get("shareDsId").getAsInt() == dsId) {
                shares.add(share.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("shareList", shares);
        return data;
    }

    /** The capability of the camera model (and vendor) asked for, from a camera of that model. */
    private static JsonObject camCap(Call call) {
        JsonArray camCap = new JsonArray();
        for (JsonElement element : call.nas.cameras()) {
            JsonObject device = element.getAsJsonObject().getAsJsonObject("additional").getAsJsonObject("device");
            JsonObject capability = element.getAsJsonObject().getAsJsonObject("capability");
            if (device.get("model").getAsString().equals(call.param("model"))
                    && (call.param("vendor") == null || device.get("vendor").getAsString().equals(call.param("vendor")))
                    && capability != null && capability.has("camCap")) {
                camCap.add(capability.get("camCap"));
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.add("camCap", camCap);
        return data;
    }

    private static int camId(Call call) {
        int id = call.intParam("camId", call.intParam("cameraId", -1));
        if (call.nas.camera(id) == null) {
            throw new ApiError(NOT_FOUND);
        }
        return id;
    }

    /** The camera's settings of one detection, created from the data set's defaults on first use. */
    private static JsonObject settings(Call call, int camId, String kind) {
        JsonObject detection = call.nas.data().getAsJsonObject("detection");
        JsonObject perCam = detection.getAsJsonObject("cameras");
        if (!perCam.has(String.valueOf(camId))) {
            perCam.add(String.valueOf(camId), detection.getAsJsonObject("defaults").deepCopy());
        }
        return perCam.getAsJsonObject(String.valueOf(camId)).getAsJsonObject(kind);
    }

    private static JsonObject detection(Call call, String kind, String... valueKeys) {
        JsonObject stored = settings(call, camId(call), kind);
        JsonObject param = new JsonObject();
        param.add("source", stored.get("source"));
        for (String key : valueKeys) {
            JsonObject value = new JsonObject();
            value.add("value", stored.get(key));
            value.addProperty("minValue", 0);
            value.addProperty("maxValue", 100);
            param.add(key, value);
        }
        if (stored.has("synocamDetRegion")) {
            param.add("synocamDetRegion", stored.get("synocamDetRegion"));
        }
        JsonObject data = new JsonObject();
        data.add(kind, param);
        return data;
    }

    private static JsonObject saveDetection(Call call, String kind, String... valueKeys) {
        JsonObject stored = settings(call, camId(call), kind);
        if (call.param("source") != null) {
            stored.addProperty("source", call.intParam("source", 0));
        }
        for (String key : valueKeys) {
            if (call.param(key) != null) {
                int value = call.intParam(key, -1);
                if (value < 0 || value > 100) {
                    throw new ApiError(BAD_PARAM);
                }
                stored.addProperty(key, value);
            }
        }
        if (call.param("synocam_det_region") != null) {
            stored.add("synocamDetRegion", JsonParser.parseString(call.param("synocam_det_region")));
        }
        return null;
    }

    /** Stores each sent optimize field on the camera, under the name it was sent as. */
    private static JsonObject saveOptimizeParam(Call call) {
        for (int id : call.ids("idList")) {
            JsonObject camera = call.nas.camera(id);
            if (camera == null) {
                throw new ApiError(NOT_FOUND);
            }
            for (Map.Entry<String, String> param : call.params.entrySet()) {
                if (!param.getKey().equals("idList") && !param.getKey().equals("api") && !param.getKey().equals("method")
                        && !param.getKey().equals("version") && !param.getKey().equals("_sid")) {
                    camera.add(param.getKey(), JsonParser.parseString(param.getValue()));
                }
            }
        }
        return null;
    }

    private static JsonArray ivaTasks(Call call) {
        return call.nas.data().getAsJsonArray("ivaTasks");
    }

    private static JsonObject listIvaTasks(Call call) {
        JsonArray tasks = new JsonArray();
        for (JsonElement task : ivaTasks(call)) {
            tasks.add(task.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("task", tasks);
        return data;
    }

    private static JsonObject findIvaTask(Call call, int id) {
        for (JsonElement task : ivaTasks(call)) {
            if (task.getAsJsonObject().get("id").getAsInt() == id) {
                return task.getAsJsonObject();
            }
        }
        throw new ApiError(NOT_FOUND);
    }

    private static JsonObject enableIvaTasks(Call call, boolean enable) {
        for (int id : call.ids("ids")) {
            findIvaTask(call, id).addProperty("enable", enable);
        }
        return null;
    }

    /** Edits the task with the sent id, or in add mode creates a new task for the camera. */
    private static JsonObject saveIvaTask(Call call) {
        int camId = call.intParam("camera_id", -1);
        if (call.nas.camera(camId) == null) {
            throw new ApiError(NOT_FOUND);
        }
        JsonObject task;
        if ("true".equals(call.param("blEditMode"))) {
            task = findIvaTask(call, call.intParam("id", -1));
        } else {
            int nextId = 1;
            for (JsonElement existing : ivaTasks(call)) {
                nextId = Math.max(nextId, existing.getAsJsonObject().get("id").getAsInt() + 1);
            }
            task = call.nas.data().getAsJsonObject("ivaTaskDefaults").deepCopy();
            task.addProperty("id", nextId);
            task.addProperty("camera_id", camId);
            ivaTasks(call).add(task);
        }
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            if (task.has(param.getKey()) && !param.getKey().equals("id") && !param.getKey().equals("camera_id")) {
                JsonElement value = JsonParser.parseString(param.getValue());
                // A list field (the regions) comes as the text of its JSON.
                task.add(param.getKey(), task.get(param.getKey()).isJsonArray() && value.isJsonPrimitive()
                        ? JsonParser.parseString(value.getAsString()) : value);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", task.get("id").getAsInt());
        return data;
    }
}
