/* Stand-in for the Tencent XGPush SDK's XGPushRegisterResult (no registry serves that SDK): the device token. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
