// Stand-in for the NAS's home mode, notification setting and licence-deletion WebAPI methods, not
// the real server: each handler reads and changes the stand-in's in-memory data set ("homeMode",
// "notification", "licenses"), so later replies show the change.
package stub.nas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

import stub.nas.NasStandIn.ApiError;
import stub.nas.NasStandIn.Call;

final class NotifApis {
    private static final String SVS = "SYNO.SurveillanceStation.";
    /** SVS error code for a failed operation. */
    private static final int EXECUTE_FAILED = 400;

    private NotifApis() {
    }

    static void register(NasStandIn nas) {
        nas.on(SVS + "HomeMode", "GetInfo", NotifApis::homeModeInfo);
        nas.on(SVS + "HomeMode", "Switch", call -> {
            homeMode(call).addProperty("on", bool(call, "on"));
            return homeModeInfo(call);
        });
        nas.on(SVS + "HomeMode", "SaveGeofence", call -> {
            JsonObject home = homeMode(call);
            home.addProperty("geo_lat", Float.parseFloat(call.param("geo_lat")));
            home.addProperty("geo_lng", Float.parseFloat(call.param("geo_lng")));
            home.addProperty("geo_radius", call.intParam("geo_radius", 100));
            return null;
        });
        nas.on(SVS + "HomeMode.Mobile", "Bind", NotifApis::bindMobile);
        nas.on(SVS + "HomeMode.Mobile", "Unbind", call -> {
            removeMobile(call, call.param("device_id"));
            return homeModeInfo(call);
        });
        nas.on(SVS + "HomeMode.Mobile", "EnterHome", NotifApis::enterHome);

        nas.on(SVS + "Notification", "GetRegisterToken", call -> {
            // A fresh token each time, for the push relay to pair this NAS with the phone.
            JsonObject data = new JsonObject();
            // One register token per NAS: the relay queues its events for the phones paired with it.
            if (!notification(call).has("registerToken")) {
                notification(call).addProperty("registerToken", call.nas.randomHex(16));
            }
            data.add("token", notification(call).get("registerToken"));
            data.addProperty("oauth_id", notification(call).get("oauthId").getAsLong());
            return data;
        });
        nas.on(SVS + "Notification.Filter", "Get", call -> {
            JsonObject data = new JsonObject();
            data.add("list", notification(call).getAsJsonArray("filters").deepCopy());
            data.add("displayInfo", notification(call).getAsJsonObject("displayInfo").deepCopy());
            return data;
        });
        nas.on(SVS + "Notification.Filter", "Set", NotifApis::setFilters);

        nas.on(SVS + "Notification.MobileSetting", "GetSetting", call -> notification(call).getAsJsonObject("setting").deepCopy());
        nas.on(SVS + "Notification.MobileSetting", "SetSetting", call -> {
            if (call.param("mobileEnable") != null) {
                notification(call).getAsJsonObject("setting").addProperty("mobileEnable", bool(call, "mobileEnable"));
            }
            return null;
        });
        nas.on(SVS + "Notification.MobileSetting", "GetSchedule", call -> schedule(call).deepCopy());
        nas.on(SVS + "Notification.MobileSetting", "SetSchedule", NotifApis::setSchedule);
        nas.on(SVS + "Notification.MobileSetting", "SetTargetId", call -> {
            schedule(call);
            return null;
        });
        nas.on(SVS + "Notification.MobileSetting", "UnpairTargetId", call -> {
            targets(call).remove(targetId(call));
            return null;
        });

        nas.on(SVS + "License", "DeleteKey", NotifApis::deleteLicenses);
        EncryptionApis.register(nas);
    }

    private static JsonObject homeMode(Call call) {
        return call.nas.data().getAsJsonObject("homeMode");
    }

    private static JsonObject notification(Call call) {
        return call.nas.data().getAsJsonObject("notification");
    }

    private static boolean bool(Call call, String name) {
        return "true".equalsIgnoreCase(call.param(name)) || "1".equals(call.param(name));
    }

    /** HomeMode GetInfo: the home mode state; the bound phones only when need_mobiles is true. */
    private static Object homeModeInfo(Call call) {
        JsonObject data = homeMode(call).deepCopy();
        if (!bool(call, "need_mobiles")) {
            data.remove("geo_mobiles");
        }
        return data;
    }

    /** HomeMode.Mobile Bind: adds this phone (device_id) for the session's user, or renews it. */
    private static Object bindMobile(Call call) {
        String deviceId = call.param("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new ApiError(401);
        }
        boolean atHome = removeMobile(call, deviceId);
        JsonObject mobile = new JsonObject();
        mobile.addProperty("device_id", deviceId);
        mobile.addProperty("user_name", call.session.user.get("account").getAsString());
        mobile.addProperty("name", call.param("name"));
        mobile.addProperty("ds_cam_version", call.param("ds_cam_version"));
        mobile.addProperty("at_home", atHome);
        homeMode(call).getAsJsonArray("geo_mobiles").add(mobile);
        return homeModeInfo(call);
    }

    /** Removes the phone; true when it was bound and at home. */
    private static boolean removeMobile(Call call, String deviceId) {
        boolean atHome = false;
        for (Iterator<JsonElement> it = homeMode(call).getAsJsonArray("geo_mobiles").iterator(); it.hasNext(); ) {
            JsonObject mobile = it.next().getAsJsonObject();
            if (mobile.get("device_id").getAsString().equals(deviceId)) {
                atHome = mobile.get("at_home").getAsBoolean();
                it.remove();
            }
        }
        return atHome;
    }

    /**
     * HomeMode.Mobile EnterHome: marks the bound phone at home or away; home mode is on while any
     * bound phone is at home. An unbound phone is refused.
     */
    private static Object enterHome(Call call) {
        JsonObject found = null;
        boolean anyHome = false;
        for (JsonElement e : homeMode(call).getAsJsonArray("geo_mobiles")) {
            JsonObject mobile = e.getAsJsonObject();
            if (mobile.get("device_id").getAsString().equals(call.param("device_id"))) {
                mobile.addProperty("at_home", bool(call, "enter_home"));
                found = mobile;
            }
            anyHome |= mobile.get("at_home").getAsBoolean();
        }
        if (found == null) {
            throw new ApiError(EXECUTE_FAILED);
        }
        homeMode(call).addProperty("on", anyHome);
        return homeModeInfo(call);
    }

    /** Notification.Filter Set: each parameter named by an event type sets that type's filter bits. */
    private static Object setFilters(Call call) {
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            for (JsonElement e : notification(call).getAsJsonArray("filters")) {
                JsonObject filter = e.getAsJsonObject();
                if (filter.get("eventType").getAsString().equals(param.getKey())) {
                    filter.addProperty("filter", call.intParam(param.getKey(), 0));
                }
            }
        }
        return null;
    }

    private static String targetId(Call call) {
        String id = call.param("target_id");
        if (id == null || id.isEmpty()) {
            throw new ApiError(401);
        }
        return id;
    }

    private static JsonObject targets(Call call) {
        return notification(call).getAsJsonObject("targets");
    }

    /** The mute schedule of the paired target (target_id), made with nothing muted on first use. */
    private static JsonObject schedule(Call call) {
        String id = targetId(call);
        if (!targets(call).has(id)) {
            JsonObject schedule = new JsonObject();
            schedule.addProperty("mute_sche_enable", false);
            schedule.addProperty("mute_sche_start", 0);
            schedule.addProperty("mute_sche_end", 0);
            schedule.addProperty("mute_for", 0);
            targets(call).add(id, schedule);
        }
        return targets(call).getAsJsonObject(id);
    }

    private static Object setSchedule(Call call) {
        JsonObject schedule = schedule(call);
        if (call.param("mute_for") != null) {
            schedule.addProperty("mute_for", Long.parseLong(call.param("mute_for").trim()));
        }
        if (call.param("mute_sche_enable") != null) {
            schedule.addProperty("mute_sche_enable", bool(call, "mute_sche_enable"));
            schedule.addProperty("mute_sche_start", call.intParam("mute_sche_start", 0));
            schedule.addProperty("mute_sche_end", call.intParam("mute_sche_end", 0));
        }
        return null;
    }

    /** License DeleteKey: removes the keys whose ids lic_list names, then replies as Load does. */
    private static Object deleteLicenses(Call call) {
        JsonArray ids = new JsonArray();
        for (String id : call.param("lic_list").replace("[", "").replace("]", "").split(",")) {
            if (!id.isBlank()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        for (Iterator<JsonElement> it = call.nas.licenses().iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getAsJsonObject().get("id"))) {
                it.remove();
            }
        }
        JsonObject data = new JsonObject();
        data.add("key_max", call.nas.data().getAsJsonObject("info").get("maxCameraSupport"));
        data.addProperty("key_total", NasApis.licensedCameras(call.nas));
        data.addProperty("key_used", call.nas.cameras().size());
        data.add("license", call.nas.licenses().deepCopy());
        return data;
    }
}
