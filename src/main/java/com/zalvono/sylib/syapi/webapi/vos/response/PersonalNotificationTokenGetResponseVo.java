package com.zalvono.sylib.syapi.webapi.vos.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalvono.sns.constant.Constant;

/**
 * The NAS's register token for pairing a device with the SNS server, and the server's address
 * (the app's SNS server setting when the NAS names none).
 */
public class PersonalNotificationTokenGetResponseVo extends BasicResponseVo {
    private TokenVo data;

    public String getToken() {
        return data == null ? null : data.token;
    }

    public Long getOauthId() {
        return data == null ? null : data.oauthId;
    }

    public String getSite() {
        return data == null || TextUtils.isEmpty(data.site) ? Constant.getSNSServer() : data.site;
    }

    private static class TokenVo {
        private String token;
        @SerializedName("oauth_id")
        private Long oauthId;
        private String site;
    }
}
