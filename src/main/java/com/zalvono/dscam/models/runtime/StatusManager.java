/*
 * Holds app-wide runtime state in one static instance: the application context, the push
 * notification manager, and package version strings read once at construction. initInstance must
 * run before getInstance or the static push-manager accessor, since until then the instance is
 * null. Calling initInstance again replaces the instance.
 */
package com.zalvono.dscam.models.runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.push.PushNotificationManager;

import java.util.Locale;

/**
 * There is only one instance of StatusManager. A single instance of this class
 * should be used by all activities or in anywhere across the app
 */
public class StatusManager {
    private static StatusManager sInstance;

    private final Context mContext;
    private PackageInfo mPackageInfo;
    private String mPackageVersion = "";
    private String mPackageVersionWithBuild = "";
    private final PushNotificationManager mPushNotificationManager;

    private StatusManager(Context context) {
        mContext = context;
        mPushNotificationManager = PushNotificationManager.getInstance();
        // The version strings are filled in once here; if the package lookup fails, they stay
        // empty strings.
        initPackageInfo();
    }

    public static void initInstance(Context context) {
        sInstance = new StatusManager(context);
    }

    public static StatusManager getInstance() {
        return sInstance;
    }

    public static PushNotificationManager getPushNotificationManagerInstance() {
        return getInstance().getPushNotificationManager();
    }

    public PushNotificationManager getPushNotificationManager() {
        return mPushNotificationManager;
    }

    private void initPackageInfo() {
        try {
            mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mPackageVersion = mPackageInfo.versionName;
            // Combines the version name with a zero-padded version code; for example, name 2.1
            // with code 7 gives 2.1-007, and codes above 999 print in full.
            mPackageVersionWithBuild = String.format(Locale.getDefault(), "%s-%03d", mPackageVersion, mPackageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getPackageName() {
        // The value returned is the app_name string resource, not the package name from
        // PackageInfo.
        return mContext.getString(R.string.app_name);
    }

    public String getPackageVersion() {
        return mPackageVersion;
    }

    public String getPackageVersionWithBuild() {
        return mPackageVersionWithBuild;
    }
}
