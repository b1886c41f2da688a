// Part of the NAS stand-in (not the real server): SYNO.SurveillanceStation.Encryption KeyExchange,
// the NAS side of encrypted push notifications, with libsodium (the served lazysodium-java).
package stub.nas;

import com.goterl.lazysodium.LazySodiumJava;
import com.goterl.lazysodium.SodiumJava;
import com.goterl.lazysodium.interfaces.KeyExchange;
import com.goterl.lazysodium.interfaces.SecretBox;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stub.nas.NasStandIn.ApiError;
import stub.nas.NasStandIn.Call;

/**
 * KeyExchange (public_key, target_id): the NAS makes a crypto_kx key pair, derives its send key
 * from the phone's public key, makes a shared key for that target (kept in the data under
 * notification.sharedKeys) and replies with its public key and the shared key sealed
 * (crypto_secretbox) with the send key. {@link #seal} seals a push message with a target's shared
 * key, as the NAS does before handing it to the push relay.
 */
public final class EncryptionApis {
    private static final String FUNCTION = "crypto_secretbox_easy";
    private static LazySodiumJava sodium;

    private EncryptionApis() {
    }

    static void register(NasStandIn nas) {
        nas.on("SYNO.SurveillanceStation.Encryption", "KeyExchange", EncryptionApis::keyExchange);
    }

    private static synchronized LazySodiumJava sodium() {
        if (sodium == null) {
            sodium = new LazySodiumJava(new SodiumJava());
        }
        return sodium;
    }

    private static Object keyExchange(Call call) {
        String targetId = call.param("target_id");
        String clientKey = call.param("public_key");
        if (targetId == null || clientKey == null || call.intParam("target_id", 0) <= 0) {
            throw new ApiError(401);
        }
        byte[] publicKey = new byte[KeyExchange.PUBLICKEYBYTES];
        byte[] secretKey = new byte[KeyExchange.SECRETKEYBYTES];
        byte[] rx = new byte[KeyExchange.SESSIONKEYBYTES];
        byte[] tx = new byte[KeyExchange.SESSIONKEYBYTES];
        byte[] sharedKey = sodium().randomBytesBuf(SecretBox.KEYBYTES);
        if (!sodium().cryptoKxKeypair(publicKey, secretKey)
                || !sodium().cryptoKxServerSessionKeys(rx, tx, publicKey, secretKey, Base64.getDecoder().decode(clientKey))) {
            throw new ApiError(400);
        }
        JsonObject keys = call.nas.data().getAsJsonObject("notification").getAsJsonObject("sharedKeys");
        if (keys == null) {
            keys = new JsonObject();
            call.nas.data().getAsJsonObject("notification").add("sharedKeys", keys);
        }
        keys.addProperty(targetId, Base64.getEncoder().encodeToString(sharedKey));
        JsonObject data = new JsonObject();
        data.addProperty("supportNotiEncrypt", true);
        data.addProperty("publicKey", Base64.getEncoder().encodeToString(publicKey));
        data.addProperty("encryptedData", box(sharedKey, tx));
        return data;
    }

    /** The push message sealed with the shared key of the target: the value of a push's encrypted_data. */
    public static String seal(NasStandIn nas, String targetId, String message) {
        String key = nas.data().getAsJsonObject("notification").getAsJsonObject("sharedKeys").get(targetId).getAsString();
        return box(message.getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(key));
    }

    /** Base64 of {function, ciphertext, nonce}, the text sealed with crypto_secretbox_easy under the key. */
    private static String box(byte[] text, byte[] key) {
        byte[] nonce = sodium().randomBytesBuf(SecretBox.NONCEBYTES);
        byte[] cipher = new byte[text.length + SecretBox.MACBYTES];
        if (!sodium().cryptoSecretBoxEasy(cipher, text, text.length, nonce, key)) {
            throw new ApiError(400);
        }
        JsonObject sealed = new JsonObject();
        sealed.addProperty("function", FUNCTION);
        sealed.addProperty("ciphertext", Base64.getEncoder().encodeToString(cipher));
        sealed.addProperty("nonce", Base64.getEncoder().encodeToString(nonce));
        return Base64.getEncoder().encodeToString(sealed.toString().getBytes(StandardCharsets.UTF_8));
    }
}
