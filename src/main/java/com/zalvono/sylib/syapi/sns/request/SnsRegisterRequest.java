/*
 * Each setAs method fills this request's form fields through putParam and returns a SnsRequestCall
 * that binds this object to the reply type the server's answer is read as. All calls on one
 * instance add to the same ordered map. A second setAs call on the same object would overwrite
 * shared keys such as action and keep the fields it does not set. For that reason SnsFlowHelper
 * creates a new SnsRegisterRequest for each request.
 */
package com.zalvono.sylib.syapi.sns.request;

import com.zalvono.sylib.syapi.sns.SnsDeviceInfo;
import com.zalvono.sylib.syapi.sns.response.SnsPairInfoResponseVo;
import com.zalvono.sylib.syapi.sns.response.SnsPairResponseVo;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo;

/**
 * The register.php requests: pair this device for a notification package (event category) with
 * the NAS's register token, ask what it is paired for, and unpair one or all of its pairings.
 */
public class SnsRegisterRequest extends SnsRequest {
    /**
     * Sent as "api_version" only by pair requests, written by String.valueOf as "2".
     */
    private static final int API_VERSION = 2;

    /**
     * The reply lists the event categories this uuid is paired for under the token. SnsFlowHelper
     * checks that list for its own package.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsPairInfoResponseVo> setAsPairInfo(PersonalNotificationTokenGetResponseVo token, String uuid) {
        putParam("action", "android_pair_info");
        putParam("uuid", uuid);
        putParam("register_token", token.getToken());
        return new SnsRequestCall<>(this, SnsPairInfoResponseVo.class);
    }

    /**
     * The four pair variants differ only in the sdk name they pass on to setAsPair.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPairBaidu(PersonalNotificationTokenGetResponseVo token, String pkgName, String uuid, String registrationId, SnsDeviceInfo deviceInfo) {
        return setAsPair(token, pkgName, uuid, registrationId, deviceInfo, "BAIDU");
    }

    public SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPairXiaomi(PersonalNotificationTokenGetResponseVo token, String pkgName, String uuid, String registrationId, SnsDeviceInfo deviceInfo) {
        return setAsPair(token, pkgName, uuid, registrationId, deviceInfo, "XMPUSH");
    }

    public SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPairXinge(PersonalNotificationTokenGetResponseVo token, String pkgName, String uuid, String registrationId, SnsDeviceInfo deviceInfo) {
        return setAsPair(token, pkgName, uuid, registrationId, deviceInfo, "XINGE");
    }

    public SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPairGCM(PersonalNotificationTokenGetResponseVo token, String pkgName, String uuid, String registrationId, SnsDeviceInfo deviceInfo) {
        return setAsPair(token, pkgName, uuid, registrationId, deviceInfo, "GCM");
    }

    /**
     * Removes one package's pairing and, like pairing, needs the NAS's register token.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsResponseVo> setAsUnPair(PersonalNotificationTokenGetResponseVo token, String pkgName, String uuid) {
        putParam("action", "android_unpair");
        putParam("event_category", pkgName);
        putParam("uuid", uuid);
        putParam("register_token", token.getToken());
        return new SnsRequestCall<>(this, SnsResponseVo.class);
    }

    /**
     * Sends no register token, only the package and uuid.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsResponseVo> setAsUnPairAll(String pkgName, String uuid) {
        putParam("action", "android_unpair_all");
        putParam("event_category", pkgName);
        putParam("uuid", uuid);
        return new SnsRequestCall<>(this, SnsResponseVo.class);
    }

    /**
     * The model goes out as both model and name. putParam drops null values, so a null
     * registration id or oauth id leaves that field out of the form instead of sending "null".
     */
    private SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPair(PersonalNotificationTokenGetResponseVo token, String pkgName, String uuid, String registrationId, SnsDeviceInfo deviceInfo, String sdk) {
        putParam("action", "android_pair");
        putParam("uuid", uuid);
        putParam("api_version", API_VERSION);
        putParam("model", deviceInfo.getModel());
        putParam("name", deviceInfo.getModel());
        putParam("app_version", deviceInfo.getAppVersion());
        putParam("android_version", deviceInfo.getOsVersion());
        putParam("event_category", pkgName);
        putParam("register_token", token.getToken());
        putParam("oauth_id", token.getOauthId());
        putParam("registration_id", registrationId);
        putParam("sdk", sdk);
        return new SnsRequestCall<>(this, SnsPairResponseVo.class);
    }
}
