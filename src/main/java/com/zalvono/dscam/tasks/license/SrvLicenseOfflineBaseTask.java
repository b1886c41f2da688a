/*
 * Shared base for the offline license tasks. Each subclass constructor calls this constructor,
 * builds its JSON request and stores encrypt(json) in mStrCipher. doNetworkAction then posts that
 * cipher text with the serial, model and seed to ApiSrvOfflineActivation and returns the parsed
 * LicenseOfflineActVo. The AES key and IV are derived only from the per-instance seed and the
 * serial, so encrypt must run after super() has set both.
 */
package com.zalvono.dscam.tasks.license;

import com.zalvono.dscam.net.svswebapi.ApiSrvOfflineActivation;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.license.LicenseOfflineActVo;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class SrvLicenseOfflineBaseTask extends NetworkTask<Void, Void, LicenseOfflineActVo> {
    /**
     * Package-private so subclass constructors can fill it; it stays null if a subclass never
     * calls encrypt.
     */
    String mStrCipher;
    private final int mSeed;
    private final String mStrModel;
    private final String mStrSerial;

    private static final String KEY_CIPHER = "cipherText";
    private static final String KEY_SERIAL = "dsSN";
    private static final String KEY_MODEL = "dsModel";
    private static final String KEY_SEED = "seed";

    SrvLicenseOfflineBaseTask(String strModel, String strSerial) {
        mStrModel = strModel;
        mStrSerial = strSerial;
        // A new random int for each task, so two requests for the same serial are encrypted under
        // different keys.
        mSeed = new Random().nextInt();
    }

    @Override
    protected LicenseOfflineActVo doNetworkAction() throws Exception {
        ApiSrvOfflineActivation<LicenseOfflineActVo> apiLicense = new ApiSrvOfflineActivation<>(LicenseOfflineActVo.class);
        apiLicense.putParam(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_CIPHER, mStrCipher))
                .putParam(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_SERIAL, mStrSerial))
                .putParam(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_MODEL, mStrModel))
                .putParam(SVSNetworkUtilsKt.SVSApiParam(KEY_SEED, mSeed));

        return apiLicense.call();
    }

    String encrypt(String strContent) {
        // Seed and serial are joined as text, so seed 42 and serial "AB1" give "42AB1". The first
        // 12 characters of that SynoUtils.md5 result are prefixed with the seed again and passed
        // through SynoUtils.md5 once more.
        String subMac12Hex = SynoUtils.md5(mSeed + SynoUtils.md5(mSeed + mStrSerial).substring(0, 12));

        String salt = "";
        StringBuilder strSha1 = new StringBuilder();
        // Each round runs SHA-1 five times over the previous round's salt plus subMac12Hex, with
        // an empty salt in the first round, and appends 20 one-byte characters. Lengths go 20, 40,
        // 60, so three rounds run before the 48-character minimum is met.
        do {
            byte[] byteSalt = sha1(sha1(sha1(sha1(sha1(stringToBytes(salt + subMac12Hex))))));
            salt = bytesToStr(byteSalt);
            strSha1.append(salt);
        } while (strSha1.length() < 48);

        strSha1 = new StringBuilder(strSha1.toString());
        // Characters 0 to 31 become the 32-byte AES key and characters 32 to 47 the 16-byte IV,
        // one byte per character.
        String strKey = strSha1.substring(0, 32);
        String strIV = strSha1.substring(32, 48);

        return encryptAES(strContent, strKey, strIV);
    }

    public int getSeed() {
        return mSeed;
    }

    private byte[] sha1(byte[] byteData) {
        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            LogUtility.e(getTagName(), "Message digest Exception", e);
            e.printStackTrace();
        }

        // If SHA-1 is unavailable, an empty array is returned and the hashing chain continues with
        // it.
        if (msgDigest != null) {
            msgDigest.update(byteData);
            return msgDigest.digest();
        } else {
            return new byte[0];
        }
    }

    private String encryptAES(String strContent, String strKey, String strIV) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Only the first getBlockSize() bytes of the IV are used, which is 16 for AES.
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(stringToBytes(strIV), 0, cipher.getBlockSize());

            byte[] byteKey = stringToBytes(strKey);
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, "AES");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);

            // getBytes() uses the platform default charset. The Base64 output is ASCII, so
            // bytesToStr yields plain Base64 text.
            byte[] byteCipher = cipher.doFinal(strContent.getBytes());

            return bytesToStr(
                    Base64.getEncoder().encode(byteCipher));
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            LogUtility.e(getTagName(), "Encrypt Exception", e);
            e.printStackTrace();

            // On any crypto failure, an empty string becomes the cipher text that doNetworkAction
            // sends.
            return "";
        }
    }

    /**
     * Maps each byte to one char. stringToBytes reverses this by keeping the low 8 bits, so a
     * negative byte such as -1 (char 0xFFFF) round-trips back to -1.
     */
    private String bytesToStr(byte[] byteArr) {
        StringBuilder strB = new StringBuilder();

        for (byte byteParam : byteArr) {
            strB.append((char) byteParam);
        }

        return strB.toString();
    }

    private byte[] stringToBytes(String strParam) {
        int nLen = strParam.length();
        byte[] byteArrParam = new byte[nLen];

        for (int i = 0; i < nLen; i++) {
            byteArrParam[i] = (byte) strParam.charAt(i);
        }

        return byteArrParam;
    }
}
