/*
 * Response object whose data member carries a numeric oauth_id and a token string; there are no
 * setters, so only something outside the shown code, such as reflection-based parsing, can fill
 * the private fields.
 */
package com.zalvono.dscam.vos.svswebapi.notification;

import com.zalvono.dscam.vos.BasicVo;

public class SrvNotificationRegisterTokenVo extends BasicVo {

    private TokenVo data;

    public TokenVo getData() {
        return data;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing response object.
     */
    public class TokenVo
    {
        private long oauth_id;
        private String token;

        public long getOauthId() {
            return oauth_id;
        }

        public String getToken() {
            return token;
        }
    }
}
