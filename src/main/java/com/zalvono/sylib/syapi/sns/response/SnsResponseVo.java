package com.zalvono.sylib.syapi.sns.response;

/**
 * A reply of the SNS server: {"success": true|false, ...}.
 */
public class SnsResponseVo {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
