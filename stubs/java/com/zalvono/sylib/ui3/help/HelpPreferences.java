package com.zalvono.sylib.ui3.help;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's help library's preferences (the library is in no file here): the
 * release whose what's-new page was last shown, kept in private preferences, and the release of
 * this build (its version name).
 */
public class HelpPreferences {
    private static final String PREF_NAME = "help_preferences";
    private static final String KEY_RELEASE_VERSION = "release_version";

    public static String getReleaseVersion(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_RELEASE_VERSION, "");
    }

    public static void setReleaseVersion(Context context, String version) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_RELEASE_VERSION, version).apply();
    }

    public static String getReleaseVersionInBuild(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
