// Stand-in for the NAS's WebAPI methods (API list, login, encryption), not the real server: each
// handler answers from the stand-in's in-memory data set.
package stub.nas;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import stub.nas.NasStandIn.ApiError;
import stub.nas.NasStandIn.Call;
import stub.nas.NasStandIn.Session;

final class NasApis {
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
}
