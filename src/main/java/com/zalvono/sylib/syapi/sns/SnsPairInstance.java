package com.zalvono.sylib.syapi.sns;

/**
 * One pairing: the notification package and the target id the SNS server gave it (null until
 * paired).
 */
public class SnsPairInstance {
    private final String mPackage;
    private final Long mTargetId;

    public SnsPairInstance(String pkgName, Long targetId) {
        mPackage = pkgName;
        mTargetId = targetId;
    }

    public String getPackage() {
        return mPackage;
    }

    public Long getTargetId() {
        return mTargetId;
    }
}
