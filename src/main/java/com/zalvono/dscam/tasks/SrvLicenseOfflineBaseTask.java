/*
 * Sends an encrypted payload to the offline activation API, with the model, serial and seed in
 * clear text. Subclass constructors call super to fix the model, serial and a random seed, then
 * build a JSON payload and store encrypt's output in mStrCipher, which doNetworkAction sends.
 * encrypt derives a 32-byte AES key and a 16-byte IV from the seed and serial through MD5 and
 * repeated SHA-1. It then encrypts the text with AES-CBC and Base64-encodes the result.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvOfflineActivation;
import com.zalvono.dscam.vos.svswebapi.license.LicenseOfflineActVo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Base task of offline license
 */
public abstract class SrvLicenseOfflineBaseTask extends NetworkTask<Void, Void, LicenseOfflineActVo> {

    private static final String KEY_CIPHER = "cipherText";
    private static final String KEY_MODEL = "dsModel";
    private static final String KEY_SERIAL = "dsSN";
    private static final String KEY_SEED = "seed";

    private String mStrModel;
    private String mStrSerial;
    private String mStrSeed;
    /**
     * Package-private so subclass constructors can fill it; if it is never set, the cipher
     * parameter is sent as null.
     */
    String mStrCipher;

    SrvLicenseOfflineBaseTask(String strModel, String strSerial) {
        mStrModel = strModel;
        mStrSerial = strSerial;
        // A random int as decimal text, which may be negative such as "-42". It is sent as the
        // seed parameter and feeds every hash in encrypt, so each task instance gets its own key.
        mStrSeed = String.valueOf(new Random().nextInt());
    }

    @Override
    protected LicenseOfflineActVo doNetworkAction() throws Exception {
        ApiSrvOfflineActivation api = new ApiSrvOfflineActivation<>(LicenseOfflineActVo.class);
        api.putParam(KEY_CIPHER, mStrCipher)
                .putParam(KEY_SERIAL, mStrSerial)
                .putParam(KEY_MODEL, mStrModel)
                .putParam(KEY_SEED, mStrSeed);

        return (LicenseOfflineActVo) api.call();
    }
    
    /**
     * Secret:
     *    1. xxxxxxxxxxxx = MD5( SEED + SERIAL )
     *    2. yyyyyyyyyyyy = xxxxxxxxxxxx.truncate( 12 chars )
     *    3. zzzzz = MD5( SEED + yyyyyyyyyyyy )
     *    4. each block = SHA1^5( previous_block + zzzzz ), until 48 chars (32 key + 16 IV)
     */
    String encrypt(String strPlainText) {
        String strResult = "";
        String xxxxxxxxxxxx = md5(mStrSeed + mStrSerial);
        // The MD5 hex string is 32 characters long, and only the first 12 are kept.
        String yyyyyyyyyyyy = xxxxxxxxxxxx.substring(0, 12);
        String zzzzz = md5(mStrSeed + yyyyyyyyyyyy);

        StringBuilder sb = new StringBuilder();
        // Each round hashes the previous round's 20 characters plus zzzzz. At 20 characters per
        // round, the builder grows to 20, 40 and then 60 characters, so three rounds run and the
        // first 48 characters are used.
        do {
            byte[] origin = stringToBytes(strResult + zzzzz);
            byte[] sha1Output = sha1(sha1(sha1(sha1(sha1(origin)))));
            // Each output byte becomes one char, and stringToBytes in the next round truncates it
            // back to the same byte.
            strResult = bytesToStr(sha1Output);

            sb.append(strResult);
        } while (sb.length() < 48);

        String strKeyContent = sb.toString();
        String strKey = strKeyContent.substring(0, 32);
        // After stringToBytes, the 32 key characters give a 32-byte AES key and the 16 IV
        // characters give one 16-byte AES block.
        String strIv = strKeyContent.substring(32, 48);

        return encryptAES(strPlainText, strKey, strIv);
    }

    private String md5(String strContent) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest != null) {
            // getBytes encodes with the platform default charset.
            digest.update(strContent.getBytes());
            return bytesToHexStr(digest.digest());
        } else {
            // Returned only when the MD5 algorithm is unavailable.
            return "";
        }
    }

    private byte[] sha1(byte[] byteContent) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest != null) {
            digest.update(byteContent);
            return digest.digest();
        } else {
            return new byte[0];
        }
    }

    private String encryptAES(String strPlainText, String strKey, String strIv) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = stringToBytes(strIv);
            // Uses the first getBlockSize bytes of the IV array, which is 16 for AES.
            IvParameterSpec ivspec = new IvParameterSpec(iv, 0, cipher.getBlockSize());

            SecretKeySpec keyspec = new SecretKeySpec(stringToBytes(strKey), "AES");

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            byte[] encrypted = cipher.doFinal(strPlainText.getBytes());
            // Base64 output is ASCII, so the char-per-byte conversion yields the encoded text
            // directly. On any of the listed crypto exceptions, the stack trace is printed and an
            // empty string is returned.
            return bytesToStr(Base64.encodeBase64(encrypted));
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String bytesToHexStr(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        for (byte aByteArray : byteArray) {
            // Masking to 0..255 makes negative bytes print as two hex digits, and values under 16
            // get a leading zero, for example 0x0a becomes "0a".
            int v = aByteArray & 0xff;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    private String bytesToStr(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        for (byte aByteArray : byteArray) {
            // Casting a signed byte to char sign-extends it, so byte -1 becomes U+FFFF;
            // stringToBytes reverses this.
            sb.append((char)aByteArray);
        }
        return sb.toString();
    }

    private byte[] stringToBytes(String strContent) {
        int nLength = strContent.length();
        byte[] byteArray = new byte[nLength];
        for(int i = 0; i < nLength; i++) {
            // Keeps only the low 8 bits of each char, for example U+FFFF becomes byte -1.
            byteArray[i] = (byte) strContent.charAt(i);
        }
        return byteArray;
    }
}
