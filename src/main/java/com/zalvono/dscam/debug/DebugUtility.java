/*
 * Static helpers for the debug screens. Boolean debug switches are read from and written to the
 * app's default SharedPreferences. Developer mode, the debug password, the version text and the
 * WebSocket switch are passed on to the NewDebugUtility and SVSDebugUtility singletons. Diagnostic
 * strings are built for ABIs, the Android version and the current login. Developer mode decides
 * whether log messages also become notifications. A tap counter kept in static fields unlocks
 * developer mode through a password hint.
 */
package com.zalvono.dscam.debug;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.svslib.core.util.EasterEggUtility;
import com.zalvono.svslib.core.util.SVSDebugUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import kotlin.Unit;
import okhttp3.HttpUrl;

public class DebugUtility {

    /**
     * Serves as both the channel id and its visible name.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "Debug";

    public static boolean isDeveloperMode() {
        return NewDebugUtility.INSTANCE.getEnabled();
    }

    /**
     * Logs the message at the given Log priority; in developer mode it is also posted as a local
     * notification titled with the tag, one a tag.
     */
    public static void sendLocalNotification(int priority, String tag, String message) {
        // Logging happens before the developer-mode check, so every call reaches logcat even when
        // no notification follows.
        Log.println(priority, tag, message);
        Context context = App.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!isDeveloperMode() || manager == null) {
            return;
        }
        // Notification channels only exist from API 26. Creating the channel again with the same
        // id on each call does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW));
        }
        // The notification id is the tag's hash, so a later message with the same tag replaces the
        // earlier notification instead of stacking.
        manager.notify(tag.hashCode(), new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(tag)
                .setContentText(message)
                .build());
    }

    public static boolean isShowVideoDebugInfo() {
        // An unset key reads as false.
        return getDebugSetting("debug_video_info");
    }

    public static boolean isPlayByExternalMXPlayer() {
        return getDebugSetting("debug_play_by_external_mx_player");
    }

    public static boolean isForceDisableWebSocket() {
        // Kept in the SVS library's debug state, not in this app's preferences.
        return SVSDebugUtility.INSTANCE.getForceDisableWebSocket();
    }

    public static void setForceDisableWebSocket(boolean isForceDisable) {
        SVSDebugUtility.INSTANCE.setForceDisableWebSocket(isForceDisable);
    }

    public static boolean isShowQuickConnectLog() {
        return getDebugSetting("debug_quickconnect_log");
    }

    public static boolean isSNSQCEnabled() {
        return getDebugSetting("switch_to_snsqc");
    }

    /** The older VLC live view's debug switches. */
    public static boolean isForceRtspOverHttp() {
        return getDebugSetting("debug_force_rtsp_over_http");
    }

    public static boolean isForceLiveviewFromCamera() {
        return getDebugSetting("debug_force_liveview_from_camera");
    }

    public static boolean isNoRtspFallBack() {
        return getDebugSetting("debug_no_rtsp_fallback");
    }

    public static boolean isShowStreamUrlToast() {
        return getDebugSetting("debug_show_stream_url_toast");
    }

    public static boolean isShowVLCOptionsToast() {
        return getDebugSetting("debug_show_vlc_options_toast");
    }

    public static boolean isShowRecUrlToast() {
        return getDebugSetting("debug_show_rec_url_toast");
    }

    public static boolean isPlayByExternalVLC() {
        return getDebugSetting("debug_play_by_external_vlc");
    }

    /** The older debug page's switch: NewDebugUtility sets the mode, then the callback runs. */
    public static void setDeveloperMode(boolean mode, Activity activity, Runnable callback) {
        // Wraps the Runnable in a Kotlin lambda that must return Unit.
        NewDebugUtility.INSTANCE.setDeveloperMode(mode, () -> {
            callback.run();
            return Unit.INSTANCE;
        });
    }

    /**
     * Shared by every caller, so taps from different screens add up to one count.
     */
    private static int sVersionTapCount = 0;
    private static long sLastVersionTapTime = 0;

    /**
     * Five taps on the version row, each within two seconds of the last, ask for a debug password;
     * a known one turns developer mode on.
     */
    public static void checkAndShowDebugHint(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // The count grows only while each tap comes within 2000 ms of the previous one. Taps at
        // 10000, 11500, 13000, 14500 and 16000 ms give counts 1 to 5. A gap of 2001 ms drops the
        // count back to 1.
        sVersionTapCount = (now - sLastVersionTapTime <= 2000L) ? sVersionTapCount + 1 : 1;
        sLastVersionTapTime = now;
        // Once developer mode is on, further taps never open the hint.
        if (sVersionTapCount < 5 || isDeveloperMode()) {
            return;
        }
        // Reset before the dialog opens, so another hint needs five fresh taps.
        sVersionTapCount = 0;
        // The hint checks the entry against the password set. On a match it stores that password
        // and enables developer mode with no completion callback.
        EasterEggUtility.INSTANCE.showHint(activity, NewDebugUtility.INSTANCE.getPasswordSet(), password -> {
            NewDebugUtility.INSTANCE.setCurrentPassword(password);
            NewDebugUtility.INSTANCE.setDeveloperMode(true, null);
            return Unit.INSTANCE;
        });
    }

    public static String svsVersion() {
        return NewDebugUtility.INSTANCE.getSVSVersionText();
    }

    public static String getWorkaroundType() {
        return NewDebugUtility.INSTANCE.getWorkaroundType();
    }

    /** Deletes the log file that the debug page names (DScamDebugLog.txt on external storage). */
    public static void deleteLogFile() {
        // The boolean result is ignored, so a missing file is not treated as an error.
        new File(Environment.getExternalStorageDirectory(), "DScamDebugLog.txt").delete();
    }

    public static String abiList() {
        // Gives text such as "[arm64-v8a, armeabi-v7a]".
        return Arrays.toString(Build.SUPPORTED_ABIS);
    }

    public static String androidVersion() {
        // Gives text such as "13 (sdk=33)".
        return Build.VERSION.RELEASE + " (sdk=" + Build.VERSION.SDK_INT + ")";
    }

    public static String loginInfo() {
        // On success the text is "Connectivity: <type>\nURL: <real URL>\nsid=<session id>". The
        // early returns drop the prefix.
        StringBuffer buffer = new StringBuffer();
        String type = "Unknown";
        buffer.append("Connectivity: ");
        HttpUrl httpUrl = WebAPI.getInstance().getHttpUrl();
        if (httpUrl == null) {
            return "Not logged in";
        }
        URL url = httpUrl.url();
        if (url == null) {
            return "";
        }
        // Maps the connectivity code of the login URL to a label. Any code not listed keeps
        // "Unknown".
        switch (SVSNetworkUtils.INSTANCE.getConnectivity(url)) {
            case 5:
                type = "External";
                break;
            case 2:
                type = "Internal";
                break;
            case 3:
                type = "DDNS";
                break;
            case 4:
                type = "FQDN";
                break;
            case 1:
                type = "IP DDNS";
                break;
            case 6:
                type = "Hole Punching";
                break;
            case 7:
                type = "Relay Tunnel";
                break;
        }

        buffer.append(type);
        buffer.append("\nURL: ").append(WebAPI.getInstance().getRealURL().toString());
        buffer.append("\nsid=").append(WebAPI.getInstance().getSessionId());
        return buffer.toString();
    }

    private static boolean getDebugSetting(@NonNull String strKey) {
        // The shorthand form defaults to false.
        return getDebugSetting(strKey, false);
    }

    public static boolean getDebugSetting(@NonNull String strKey, boolean defaultValue) {
        Context context = App.getContext();
        // A key that was never written returns defaultValue.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(strKey, defaultValue);
    }

    public static boolean setDebugSetting(@NonNull String strKey, boolean value) {
        Context context = App.getContext();
        // commit() writes synchronously and returns whether the write succeeded, unlike apply().
        return PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(strKey, value)
                .commit();
    }

    public static String getAddress(Object object) {
        if (object == null) {
            return "null";
        }
        // This is built from hashCode, not a memory address. A hashCode of 255 gives "@ff".
        return "@" + Integer.toHexString(object.hashCode());
    }
}
