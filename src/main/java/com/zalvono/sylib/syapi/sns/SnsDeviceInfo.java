package com.zalvono.sylib.syapi.sns;

/**
 * The device as the SNS server lists it for a pairing: model, Android version and the app.
 */
public class SnsDeviceInfo {
    private final String mModel;
    private final String mOsVersion;
    private final String mAppName;
    private final String mAppVersion;

    public SnsDeviceInfo(String model, String osVersion, String appName, String appVersion) {
        mModel = model;
        mOsVersion = osVersion;
        mAppName = appName;
        mAppVersion = appVersion;
    }

    public String getModel() {
        return mModel;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }
}
