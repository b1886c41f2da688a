// Stand-in for the NAS's WebAPI methods (login, server info, cameras, licences), not the real server:
// each handler answers from the stand-in's in-memory data set. A licence server is never reached:
// adding, verifying or test-activating a licence key is always refused.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stub.nas.NasStandIn.ApiError;
import stub.nas.NasStandIn.Call;
import stub.nas.NasStandIn.Session;

/**
 * Binds each API and method name to a handler through nas.on, partly by delegating to other
 * registering classes, and the handlers read and change the shared data set from nas.data(), so a
 * camera enabled, deleted or a recording locked here is what later list calls return. A handler
 * returns the reply's data or throws ApiError with a code. CMS Redirect rebuilds the wrapped
 * call's parameters, maps the named camera through the given dsId, and dispatches it again under
 * the same session id.
 */
final class NasApis {
    private static final String SVS = "SYNO.SurveillanceStation.";
    /** Camera status values as the app's CamDefine enums number them (LegacyCamStatus, CamStatus). */
    private static final int LEGACY_NORMAL = 0, LEGACY_DISABLED = 5, LEGACY_DELETED = 7, STATUS_NORMAL = 1,
            STATUS_DELETED = 2, STATUS_DISABLED = 7;
    /** SVS error code for a failed operation. */
    private static final int EXECUTE_FAILED = 400;

    private NasApis() {
    }

    static void register(NasStandIn nas) {
        nas.on("SYNO.API.Info", "query", NasApis::query);
        nas.on("SYNO.API.Auth", "login", NasApis::login);
        nas.on("SYNO.API.Auth", "logout", call -> {
            if (call.session != null) {
                call.nas.endSession(call.session);
            }
            return null;
        });
        nas.on("SYNO.API.Encryption", "getinfo", NasApis::encryptionInfo);
        nas.on("SYNO.Core.Desktop.Timeout", "check", call -> null);

        nas.on(SVS + "Info", "GetInfo", NasApis::serverInfo);
        nas.on(SVS + "Info", "GetLoginInfo", NasApis::loginInfo);
        nas.on(SVS + "Info", "SetLoginInfo", call -> {
            call.session.loginInfo.put("client_type", call.param("client_type"));
            call.session.loginInfo.put("client_version", call.param("client_version"));
            return null;
        });
        nas.on(SVS + "Preload", "GetSession", NasApis::preloadSession);
        nas.on(SVS + "CMS", "GetInfo", call -> call.nas.data().getAsJsonObject("cms").deepCopy());
        // A call for a recording server: its cameras are in the host's list, so the call runs here on the camera it names.
        nas.on(SVS + "CMS", "Redirect", call -> {
            Map<String, String> params = new java.util.LinkedHashMap<>();
            JsonParser.parseString(call.param("webAPI")).getAsJsonObject().entrySet()
                    .forEach(param -> params.put(param.getKey(), param.getValue().getAsString()));
            for (String key : List.of("camId", "cameraId")) {
                JsonObject camera = params.containsKey(key) ? call.nas.camera(call.intParam("dsId", 0), Integer.parseInt(params.get(key))) : null;
                if (camera != null) {
                    params.put(key, camera.get("id").getAsString());
                }
            }
            return call.nas.dispatch(new Call(call.nas, params, null, call.remoteIp), call.session.sid);
        });
        nas.on(SVS + "CMS.SlavedsList", "Load", call -> {
            JsonObject data = new JsonObject();
            JsonArray slaveds = call.nas.data().getAsJsonObject("cms").getAsJsonArray("slaveds");
            data.add("slaveds", slaveds.deepCopy());
            data.addProperty("total", slaveds.size());
            return data;
        });

        nas.on(SVS + "Camera", "List", call -> {
            JsonObject data = page(call.nas.cameras(), call.intParam("start", 0), call.intParam("limit", 0), "cameras");
            data.addProperty("offset", call.intParam("start", 0));
            return data;
        });
        nas.on(SVS + "Camera", "GetInfo", call -> {
            JsonArray found = new JsonArray();
            for (int id : call.ids("cameraIds", "idList")) {
                if (call.nas.camera(id) != null) {
                    found.add(call.nas.camera(id).deepCopy());
                }
            }
            JsonObject data = new JsonObject();
            data.add("cameras", found);
            data.addProperty("total", found.size());
            return data;
        });
        nas.on(SVS + "Camera", "Listgroup", call -> {
            JsonObject data = page(call.nas.data().getAsJsonArray("groups"), call.intParam("offset", 0),
                    call.intParam("limit", 0), "cameraGroups");
            data.addProperty("offset", call.intParam("offset", 0));
            return data;
        });
        nas.on(SVS + "Camera", "Enable", call -> setEnabled(call, true));
        nas.on(SVS + "Camera", "Disable", call -> setEnabled(call, false));
        nas.on(SVS + "Camera", "Delete", NasApis::deleteCameras);

        CameraEditApis.register(nas);
        nas.on(SVS + "Recording", "List", call -> recordingList(call, "recordings"));
        nas.on(SVS + "Recording", "Lock", call -> setArchived(call, "recordings", true));
        nas.on(SVS + "Recording", "UnLock", call -> setArchived(call, "recordings", false));
        nas.on(SVS + "Recording", "DeleteMulti", call -> deleteRecordings(call, "recordings"));
        nas.on(SVS + "TimeLapse.Recording", "List", call -> recordingList(call, "timeLapseRecordings"));
        nas.on(SVS + "TimeLapse.Recording", "Lock", call -> setArchived(call, "timeLapseRecordings", true));
        nas.on(SVS + "TimeLapse.Recording", "Unlock", call -> setArchived(call, "timeLapseRecordings", false));
        nas.on(SVS + "TimeLapse.Recording", "Delete", call -> deleteRecordings(call, "timeLapseRecordings"));
        nas.on(SVS + "TimeLapse.Recording", "CountByCategory", call -> {
            JsonObject data = new JsonObject();
            data.add("total", ((JsonObject) recordingList(call, "timeLapseRecordings")).get("total"));
            data.addProperty("recCntTmstmp", System.currentTimeMillis() / 1000);
            return data;
        });
        nas.on(SVS + "TimeLapse", "ListTask", call -> {
            JsonObject data = new JsonObject();
            data.add("task", call.nas.data().getAsJsonArray("timeLapseTasks").deepCopy());
            return data;
        });

        NasMediaApis.register(nas);

        nas.on(SVS + "License", "Load", NasApis::licenses);
        nas.on(SVS + "License", "VerifyKey", NasApis::refuseLicenseServer);
        nas.on(SVS + "License", "AddKey", NasApis::refuseLicenseServer);
        nas.on(SVS + "License", "TestActivation", NasApis::refuseLicenseServer);
        CamAddApis.register(nas);
        NotifApis.register(nas);
        LiveViewApis.register(nas);
    }

    /** SYNO.API.Info query: path and version range of each API asked for ("all" or a comma list). */
    private static Object query(Call call) {
        String query = call.param("query");
        List<String> asked = query == null ? List.of("all") : List.of(query.split(","));
        JsonObject paths = call.nas.data().getAsJsonObject("apiPaths");
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> api : call.nas.data().getAsJsonObject("apis").entrySet()) {
            if (asked.contains("all") || asked.contains(api.getKey())) {
                JsonObject info = new JsonObject();
                info.addProperty("path", paths.has(api.getKey()) ? paths.get(api.getKey()).getAsString() : "entry.cgi");
                info.add("minVersion", api.getValue().getAsJsonArray().get(0));
                info.add("maxVersion", api.getValue().getAsJsonArray().get(1));
                data.add(api.getKey(), info);
            }
        }
        return data;
    }

    /** SYNO.API.Auth login: checks account and password against the users; sets the session cookie "id". */
    private static Object login(Call call) {
        JsonObject user = null;
        for (JsonElement candidate : call.nas.data().getAsJsonArray("users")) {
            if (candidate.getAsJsonObject().get("account").getAsString().equals(call.param("account"))) {
                user = candidate.getAsJsonObject();
            }
        }
        if (user == null || !user.get("passwd").getAsString().equals(call.param("passwd"))) {
            throw new ApiError(400);
        }
        Session session = call.nas.newSession(user, call.remoteIp);
        call.setCookie("id=" + session.sid + "; path=/");
        JsonObject data = new JsonObject();
        data.addProperty("sid", session.sid);
        if ("yes".equals(call.param("enable_device_token"))) {
            data.addProperty("did", call.nas.randomHex(16));
        }
        data.addProperty("is_portal_port", false);
        return data;
    }

    private static Object encryptionInfo(Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("public_key", java.util.Base64.getEncoder().encodeToString(call.nas.keyPair().getPublic().getEncoded()));
        data.addProperty("cipherkey", NasStandIn.CIPHER_TEXT);
        data.addProperty("ciphertoken", NasStandIn.CIPHER_TOKEN);
        data.addProperty("server_time", System.currentTimeMillis() / 1000);
        return data;
    }

    /** Info GetInfo: the NAS info plus the user's own fields, with camera and licence counts. */
    private static Object serverInfo(Call call) {
        JsonObject data = call.nas.data().getAsJsonObject("info").deepCopy();
        for (Map.Entry<String, JsonElement> field : call.session.user.entrySet()) {
            if (!field.getKey().equals("account") && !field.getKey().equals("passwd")) {
                data.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        int cameras = call.nas.cameras().size();
        int licensed = licensedCameras(call.nas);
        data.addProperty("cameraNumber", cameras);
        data.addProperty("liscenseNumber", licensed);
        data.addProperty("isLicenseEnough", cameras <= licensed ? 1 : 0);
        return data;
    }

    private static Object loginInfo(Call call) {
        JsonArray list = new JsonArray();
        for (Session session : call.nas.sessions()) {
            JsonObject login = new JsonObject();
            login.addProperty("account", session.user.get("account").getAsString());
            login.addProperty("ip", session.ip);
            login.addProperty("me", session == call.session);
            list.add(login);
        }
        JsonObject data = new JsonObject();
        data.add("loginList", list);
        return data;
    }

    /** Preload GetSession answers a script line, not the JSON envelope. */
    private static Object preloadSession(Call call) {
        JsonObject session = call.nas.data().getAsJsonObject("session").deepCopy();
        JsonObject license = new JsonObject();
        license.addProperty("localCamNum", call.nas.cameras().size());
        license.addProperty("localMaxCamNum", licensedCameras(call.nas));
        session.add("licenseData", license);
        session.add("hostname", call.nas.data().getAsJsonObject("info").get("hostname"));
        return "SYNO.SDS.Session = " + session + ";";
    }

    private static JsonObject page(JsonArray all, int start, int limit, String name) {
        JsonArray items = new JsonArray();
        for (int i = Math.max(start, 0); i < all.size() && (limit <= 0 || items.size() < limit); i++) {
            items.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add(name, items);
        return data;
    }

    private static Object setEnabled(Call call, boolean enabled) {
        List<Integer> ids = call.ids("cameraIds", "idList");
        for (int id : ids) {
            if (call.nas.camera(id) == null) {
                throw new ApiError(401);
            }
        }
        for (int id : ids) {
            JsonObject camera = call.nas.camera(id);
            camera.addProperty("enabled", enabled);
            camera.addProperty("status", enabled ? LEGACY_NORMAL : LEGACY_DISABLED);
            camera.addProperty("camStatus", enabled ? STATUS_NORMAL : STATUS_DISABLED);
        }
        return null;
    }

    /**
     * Camera Delete: with keepRecording (keepEvents before version 9) the cameras stay as deleted
     * cameras with their recordings; otherwise they go, and their recordings with them.
     */
    private static Object deleteCameras(Call call) {
        List<Integer> ids = call.ids("idList", "cameraIds");
        String keep = call.param("keepRecording") != null ? call.param("keepRecording") : call.param("keepEvents");
        if ("true".equals(keep) || "1".equals(keep)) {
            for (int id : ids) {
                JsonObject camera = call.nas.camera(id);
                camera.addProperty("enabled", false);
                camera.addProperty("status", LEGACY_DELETED);
                camera.addProperty("camStatus", STATUS_DELETED);
            }
            return null;
        }
        removeIds(call.nas.cameras(), ids, "id");
        removeIds(call.nas.data().getAsJsonArray("recordings"), ids, "cameraId");
        for (JsonElement group : call.nas.data().getAsJsonArray("groups")) {
            removeIds(group.getAsJsonObject().getAsJsonArray("cameraIds"), ids, null);
        }
        return null;
    }

    /** Removes the items whose field (or, with no field, the ids themselves) is listed. */
    private static void removeIds(JsonArray array, List<Integer> ids, String field) {
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            JsonElement item = it.next();
            if (ids.contains((field != null ? item.getAsJsonObject().get(field) : item).getAsInt())) {
                it.remove();
            }
        }
    }

    /** License Load: the licence keys; key_total is the number of cameras they license. */
    private static Object licenses(Call call) {
        JsonObject data = new JsonObject();
        data.add("key_max", call.nas.data().getAsJsonObject("info").get("maxCameraSupport"));
        data.addProperty("key_total", licensedCameras(call.nas));
        data.addProperty("key_used", call.nas.cameras().size());
        data.add("license", call.nas.licenses().deepCopy());
        return data;
    }

    static int licensedCameras(NasStandIn nas) {
        int total = 0;
        for (JsonElement license : nas.licenses()) {
            JsonObject key = license.getAsJsonObject();
            if (!key.has("isExpired") || !key.get("isExpired").getAsBoolean()) {
                total += key.get("quota").getAsInt();
            }
        }
        return total;
    }

    private static Object refuseLicenseServer(Call call) {
        throw new ApiError(EXECUTE_FAILED);
    }

    /**
     * Recording lists: filtered by camera (cameraIds), time (fromTime/toTime, seconds), lock
     * (locked: 1 unlocked, 2 locked), time-lapse task (lapseId), reason (the recording's "reason"
     * among the list's, as the app numbers them: 2 motion, 5 manual, ...), the hours of the day it
     * starts in (dayRangeFrom/dayRangeTo, seconds after midnight UTC; a range past midnight wraps)
     * and the weekday it starts on (frequency, 0 Sunday to 6 Saturday, local to timezoneOffset
     * minutes), newest first, then paged (offset or start, limit).
     */
    private static Object recordingList(Call call, String set) {
        List<Integer> cams = idParam(call, "cameraIds");
        long from = call.intParam("fromTime", 0);
        long to = call.intParam("toTime", 0);
        int locked = call.intParam("locked", 0);
        int lapseId = call.intParam("lapseId", -1);
        List<Integer> reasons = idParam(call, "reason");
        int hourFrom = call.intParam("dayRangeFrom", -1);
        int hourTo = call.intParam("dayRangeTo", -1);
        List<Integer> weekdays = idParam(call, "frequency");
        java.time.ZoneOffset zone = java.time.ZoneOffset.ofTotalSeconds(call.intParam("timezoneOffset", 0) * 60);
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : call.nas.data().getAsJsonArray(set)) {
            JsonObject rec = e.getAsJsonObject();
            boolean archived = rec.get("archived").getAsBoolean();
            long start = rec.get("startTime").getAsLong();
            long hour = start % 86400;
            if ((cams.isEmpty() || cams.contains(rec.get("cameraId").getAsInt()))
                    && (from <= 0 || rec.get("stopTime").getAsLong() >= from)
                    && (to <= 0 || rec.get("startTime").getAsLong() <= to)
                    && (locked == 0 || (locked == 2) == archived)
                    && (lapseId < 0 || (rec.has("taskId") && rec.get("taskId").getAsInt() == lapseId))
                    && (reasons.isEmpty() || reasons.contains(rec.get("reason").getAsInt()))
                    && (hourFrom < 0 || (hourFrom <= hourTo ? hourFrom <= hour && hour <= hourTo : hourFrom <= hour || hour <= hourTo))
                    && (weekdays.isEmpty() || weekdays.contains(java.time.Instant.ofEpochSecond(start).atOffset(zone).getDayOfWeek().getValue() % 7))) {
                found.add(rec);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("startTime").getAsLong(), a.get("startTime").getAsLong()));
        JsonArray sorted = new JsonArray();
        found.forEach(sorted::add);
        int offset = call.intParam("offset", call.intParam("start", 0));
        JsonObject data = page(sorted, offset, call.intParam("limit", 0), "events");
        data.addProperty("offset", offset);
        return data;
    }

    private static Object setArchived(Call call, String set, boolean archived) {
        for (int id : idParam(call, "idList")) {
            for (JsonElement e : call.nas.data().getAsJsonArray(set)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    e.getAsJsonObject().addProperty("archived", archived);
                }
            }
        }
        return null;
    }

    /** Locked recordings stay. The reply's data is empty: the app retries a reply without it. */
    private static Object deleteRecordings(Call call, String set) {
        List<Integer> ids = idParam(call, "idList");
        JsonArray all = call.nas.data().getAsJsonArray(set);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject rec = all.get(i).getAsJsonObject();
            if (ids.contains(rec.get("id").getAsInt()) && !rec.get("archived").getAsBoolean()) {
                all.remove(i);
            }
        }
        return new JsonObject();
    }

    /**
     * An id list that may come quoted ("3,7"), as selections ([{"id":"dsId:id","dsId":n}, ...]) or be
     * absent (empty).
     */
    private static List<Integer> idParam(Call call, String name) {
        String value = call.param(name);
        List<Integer> ids = new java.util.ArrayList<>();
        if (value != null && value.contains("{")) {
            for (JsonElement e : JsonParser.parseString(value).getAsJsonArray()) {
                String id = e.getAsJsonObject().get("id").getAsString();
                ids.add(Integer.parseInt(id.substring(id.indexOf(':') + 1)));
            }
        } else if (value != null) {
            for (String id : value.replace("\"", "").replace("[", "").replace("]", "").split(",")) {
                if (!id.isBlank()) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
        }
        return ids;
    }
}
