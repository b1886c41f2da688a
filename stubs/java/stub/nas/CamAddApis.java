// Stand-in for the NAS's camera-adding WebAPI methods (LAN search, camera login check, activation,
// licence quota, batch save), not the real server: the cameras on the LAN are the data set's
// "lanCameras", each with the account and password it accepts; saved cameras join the camera list.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import stub.nas.NasStandIn.ApiError;
import stub.nas.NasStandIn.Call;

final class CamAddApis {
    private static final String SVS = "SYNO.SurveillanceStation.";
    /** The app's CamAuthStatus values. */
    private static final int AUTH_SUCCESS = 0, AUTH_UNAUTHORIZED = 1, AUTH_CONNECT_HOST_FAILED = 3;
    /** The app's DSMApiErrorInfo.WEBAPI_LICENSE_ERR_REACH_LIMIT. */
    private static final int LICENSE_REACH_LIMIT = 412;
    /** The recording folder and rotation the wizard saves each camera with (JSON values, kept as their type). */
    private static final String[] RECORDING_SETTINGS = {"recordSharePath", "enableRecordingKeepDays", "recordingKeepDays",
            "enableRecordingKeepSize", "recordingKeepSize"};

    /** Jobs by pid: a search (offset delivered so far), a login check or activation (its results), a save. */
    private static final Map<Integer, JsonObject> jobs = new HashMap<>();
    private static int nextPid = 1;

    private CamAddApis() {
    }

    static void register(NasStandIn nas) {
        nas.on(SVS + "Camera.Search", "Start", call -> pid(newJob(new JsonObject())));
        nas.on(SVS + "Camera.Search", "GetInfo", CamAddApis::searchInfo);
        nas.on(SVS + "CameraCap", "CamBatAddVerifyStart", CamAddApis::verifyStart);
        nas.on(SVS + "CameraCap", "CamBatAddVerifyGetInfo", call -> results(call, "camVerifyCount"));
        nas.on(SVS + "Camera.Synocam", "ActivateBatchStart", CamAddApis::activateStart);
        nas.on(SVS + "Camera.Synocam", "ActivateBatchGetInfo", call -> results(call, "camActivateCount"));
        nas.on(SVS + "License", "BatCheckQuota", CamAddApis::checkQuota);
        nas.on(SVS + "Camera.Wizard", "CamBatAddSaveEasy", CamAddApis::saveEasy);
        nas.on(SVS + "Camera.Wizard", "GetBatSaveProgress", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("progress", job(call).has("saved") ? 100 : 0);
            return data;
        });
        nas.on(SVS + "Camera.Wizard", "BatAddProgressDone", call -> {
            synchronized (jobs) {
                jobs.remove(call.intParam("pid", -1));
            }
            return null;
        });
    }

    private static int newJob(JsonObject job) {
        synchronized (jobs) {
            jobs.put(nextPid, job);
            return nextPid++;
        }
    }

    private static JsonObject job(Call call) {
        synchronized (jobs) {
            JsonObject job = jobs.get(call.intParam("pid", -1));
            if (job == null) {
                throw new ApiError(401);
            }
            return job;
        }
    }

    private static JsonObject pid(int pid) {
        JsonObject data = new JsonObject();
        data.addProperty("pid", pid);
        return data;
    }

    private static JsonArray lanCameras(NasStandIn nas) {
        JsonArray lan = nas.data().getAsJsonArray("lanCameras");
        return lan == null ? new JsonArray() : lan;
    }

    /** The LAN camera at this address, or null when nothing answers there. */
    private static JsonObject lanCamera(NasStandIn nas, String ip, int port) {
        for (JsonElement camera : lanCameras(nas)) {
            JsonObject lan = camera.getAsJsonObject();
            if (lan.get("ip").getAsString().equals(ip) && lan.get("port").getAsInt() == port) {
                return lan;
            }
        }
        return null;
    }

    /**
     * Search GetInfo: the cameras found past the offset. The search runs until a query has been
     * answered with every camera; the next one reports it stopped.
     */
    private static Object searchInfo(Call call) {
        JsonObject job = job(call);
        JsonArray lan = lanCameras(call.nas);
        int offset = Math.max(call.intParam("offset", 0), 0);
        JsonArray found = new JsonArray();
        for (int i = offset; i < lan.size(); i++) {
            JsonObject camera = lan.get(i).getAsJsonObject().deepCopy();
            camera.remove("account");
            camera.remove("password");
            found.add(camera);
        }
        boolean searching = !job.has("done");
        if (offset >= lan.size()) {
            job.addProperty("done", true);
        }
        JsonObject data = new JsonObject();
        data.addProperty("camCount", lan.size());
        data.add("camList", found);
        data.addProperty("searchStatus", searching);
        return data;
    }

    private static JsonArray camList(Call call) {
        try {
            return JsonParser.parseString(call.params.get("camList")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(401);
        }
    }

    /** CamBatAddVerifyStart: logs in to each camera with the account and password given. */
    private static Object verifyStart(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement item : camList(call)) {
            JsonObject cam = item.getAsJsonObject();
            JsonObject lan = lanCamera(call.nas, cam.get("ip").getAsString(), cam.get("port").getAsInt());
            int result = lan == null ? AUTH_CONNECT_HOST_FAILED
                    : credentialsMatch(lan, cam.get("username").getAsString(), cam.get("password").getAsString())
                    ? AUTH_SUCCESS : AUTH_UNAUTHORIZED;
            JsonObject entry = new JsonObject();
            entry.add("tmpId", cam.get("tmpId"));
            entry.add("name", cam.has("name") ? cam.get("name") : null);
            entry.addProperty("result", result);
            list.add(entry);
        }
        return pid(newResultJob(list));
    }

    private static boolean credentialsMatch(JsonObject lan, String account, String password) {
        return lan.has("account") && lan.get("account").getAsString().equals(account)
                && lan.get("password").getAsString().equals(password);
    }

    /**
     * ActivateBatchStart: a camera not yet activated takes the account and password as its own;
     * one already activated, or not on the LAN, fails.
     */
    private static Object activateStart(Call call) {
        String account = call.param("username");
        String password = call.param("password");
        if (account == null || password == null) {
            throw new ApiError(401);
        }
        JsonArray list = new JsonArray();
        for (JsonElement item : camList(call)) {
            JsonObject cam = item.getAsJsonObject();
            JsonObject lan = lanCamera(call.nas, cam.get("ip").getAsString(), cam.get("port").getAsInt());
            boolean success = lan != null && !lan.get("blActivated").getAsBoolean();
            if (success) {
                lan.addProperty("blActivated", true);
                lan.addProperty("account", account);
                lan.addProperty("password", password);
            }
            JsonObject entry = new JsonObject();
            entry.add("tmpId", cam.get("tmpId"));
            entry.addProperty("success", success);
            entry.addProperty("errorCode", success ? 0 : 400);
            list.add(entry);
        }
        return pid(newResultJob(list));
    }

    private static int newResultJob(JsonArray results) {
        JsonObject job = new JsonObject();
        job.add("resultList", results);
        return newJob(job);
    }

    /** The results past the offset, with how many are done (all of them: the stand-in answers at once). */
    private static Object results(Call call, String countName) {
        JsonArray all = job(call).getAsJsonArray("resultList");
        JsonArray list = new JsonArray();
        for (int i = Math.max(call.intParam("offset", 0), 0); i < all.size(); i++) {
            list.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty(countName, all.size());
        data.add("resultList", list);
        return data;
    }

    /** BatCheckQuota: licences left and needed, and each server's camera count before and after adding. */
    private static Object checkQuota(Call call) {
        Map<Integer, Integer> adding = new HashMap<>();
        JsonArray asked = camList(call);
        for (JsonElement item : asked) {
            adding.merge(item.getAsJsonObject().get("dsId").getAsInt(), 1, Integer::sum);
        }
        int max = call.nas.data().getAsJsonObject("info").get("maxCameraSupport").getAsInt();
        JsonArray servers = new JsonArray();
        for (Map.Entry<Integer, Integer> server : adding.entrySet()) {
            int before = camerasOn(call.nas, server.getKey());
            JsonObject quota = new JsonObject();
            quota.addProperty("dsId", server.getKey());
            quota.addProperty("platformMax", max);
            quota.addProperty("beforeAdding", before);
            quota.addProperty("afterAdding", before + server.getValue());
            servers.add(quota);
        }
        JsonObject data = new JsonObject();
        data.addProperty("licenseAvailable", Math.max(NasApis.licensedCameras(call.nas) - call.nas.cameras().size(), 0));
        data.addProperty("licenseNeeded", asked.size());
        data.add("serversList", servers);
        return data;
    }

    private static int camerasOn(NasStandIn nas, int dsId) {
        int count = 0;
        for (JsonElement camera : nas.cameras()) {
            if (camera.getAsJsonObject().get("ownerDsId").getAsInt() == dsId) {
                count++;
            }
        }
        return count;
    }

    /**
     * CamBatAddSaveEasy: refused when the cameras would outnumber the licences or the platform's
     * maximum, or when a camera's login fails; otherwise each joins the camera list, with the
     * recording folder and rotation given.
     */
    private static Object saveEasy(Call call) {
        JsonArray asked = camList(call);
        NasStandIn nas = call.nas;
        synchronized (nas) {
            int total = nas.cameras().size() + asked.size();
            if (total > NasApis.licensedCameras(nas)
                    || total > nas.data().getAsJsonObject("info").get("maxCameraSupport").getAsInt()) {
                throw new ApiError(LICENSE_REACH_LIMIT);
            }
            for (JsonElement item : asked) {
                JsonObject cam = item.getAsJsonObject();
                JsonObject lan = lanCamera(nas, cam.get("ip").getAsString(), cam.get("port").getAsInt());
                if (lan == null || !credentialsMatch(lan, cam.get("userName").getAsString(), cam.get("password").getAsString())) {
                    throw new ApiError(400);
                }
            }
            int dsId = call.intParam("dsId", 0);
            for (JsonElement item : asked) {
                JsonObject camera = newCamera(nas, item.getAsJsonObject(), dsId);
                for (String setting : RECORDING_SETTINGS) {
                    if (call.params.get(setting) != null) {
                        camera.add(setting, JsonParser.parseString(call.params.get(setting)));
                    }
                }
                nas.cameras().add(camera);
            }
        }
        JsonObject job = new JsonObject();
        job.addProperty("saved", true);
        return pid(newJob(job));
    }

    private static JsonObject newCamera(NasStandIn nas, JsonObject cam, int dsId) {
        int id = 0;
        for (JsonElement camera : nas.cameras()) {
            id = Math.max(id, camera.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject device = new JsonObject();
        device.add("vendor", cam.get("vendor"));
        device.add("model", cam.get("model"));
        device.addProperty("channel", "1");
        device.add("httpPort", cam.get("port"));
        JsonObject additional = new JsonObject();
        additional.add("device", device);
        JsonObject camera = new JsonObject();
        camera.addProperty("id", id + 1);
        camera.add("name", cam.get("name"));
        camera.add("host", cam.get("ip"));
        camera.addProperty("ownerDsId", dsId);
        camera.addProperty("enabled", true);
        camera.addProperty("status", 0);
        camera.addProperty("camStatus", 1);
        camera.addProperty("recStatus", 0);
        camera.add("additional", additional);
        return camera;
    }
}
