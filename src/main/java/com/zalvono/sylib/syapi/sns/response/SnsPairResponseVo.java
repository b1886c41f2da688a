package com.zalvono.sylib.syapi.sns.response;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to a pair request: the target id the NAS is to send this device's pushes to.
 */
public class SnsPairResponseVo extends SnsResponseVo {
    @SerializedName("target_id")
    private Long targetId;

    public Long getTargetId() {
        return targetId;
    }
}
