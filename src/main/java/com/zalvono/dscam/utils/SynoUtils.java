/*
 * Static helpers used across the app: they keep a reference to the current MainActivity and a
 * foreground flag, drive logout and re-login, encrypt WebAPI parameters, map camera status codes
 * to icons and text, build dialogs, format dates and durations, and start activities and services.
 * Logout first reads the stored login profile, then resets each subsystem through the private
 * reset helpers, and finally either opens the login portal or hands the profile to
 * SwitchAccountManager. Encryption works in two steps: fetchEncryptInfo obtains key material from
 * the server, then encryptParams applies it to a parameter list. Most UI helpers resolve resources
 * through App.getContext(), and showMessageAndLogout uses the static sslAlertDialog field so that
 * at most one such dialog is visible at a time.
 */
package com.zalvono.dscam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.bumptech.glide.Glide;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.DScamLoginPortalActivity;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.homemode.GeoLocationManager;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.homemode.HomeModePrefUtils;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.MultiViewListManager;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.NotificationFilterModel;
import com.zalvono.dscam.models.OfflineNotificationDataManager;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.models.push.PushNotificationManager;
import com.zalvono.dscam.net.DSMApiErrorInfo;
import com.zalvono.dscam.net.ExceptionErrorInfo;
import com.zalvono.dscam.net.SVSApiErrorInfo;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.dsmwebapi.ApiEncrypt;
import com.zalvono.dscam.net.svswebapi.ApiSrvInfo;
import com.zalvono.dscam.preferences.CameraSharedPreference;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.recording.RecPageController;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.dscam.snapshot.SnapshotListViewController;
import com.zalvono.dscam.sns.EncryptionManager;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.sns.SrvNotificationManager;
import com.zalvono.dscam.timeline.TimelineController;
import com.zalvono.dscam.timeline.TimelineDataManager;
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo;
import com.zalvono.svslib.core.manager.CamSnapshotManager;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.svslib.core.util.SVSStringUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.svslib.ui.utils.SVSUiUtils;
import com.zalvono.svslib.ui.utils.SVSUiUtilsKt;
import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylibx.login.interfaces.LogoutHandler;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.passcode.utils.PassCodeSettings;
import com.zalvono.sylib.pushutil.common.PushUtil;
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager;
import com.zalvono.sylibx.syhttp3.interceptors.UserAgentInterceptor;
import com.zalvono.sylibx.syhttp3.util.CgiEncryption;
import com.zalvono.sylibx.webapi.EncryptedSharedPrefsCookiePersistor;

import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every member is static. The static initializer at the bottom reads the display density from
 * App.getContext() when the class first loads, so the application context must already exist by
 * then.
 */
public class SynoUtils {
    private final static String TAG = SynoUtils.class.getName();

    /**
     * This is set by setMainActivity and is null until then. updateSnoozeIcon,
     * setDrawerSwipeEnabled and resetNotificationInfo check for null, but showRecDeleteDialog and
     * showMessageAndLogout pass it straight to a dialog builder.
     */
    private static MainActivity mainActivity;
    /**
     * Pixels per dp for the default display. It is assigned once in the static initializer and
     * used by convertDpToPixel.
     */
    private static final float density;

    public static final String CAMERA_ID = "camId";
    public static final int LOCAL_DS_ID = 0;
    /**
     * Placeholder pattern used by the formatSynoString overloads. Formatting index 0 with it
     * yields "{0}", index 1 yields "{1}", and so on.
     */
    private static final String FORMAT_TOKEN = "{%d}";

    private static boolean mainActivityOnForeground = false;
    /**
     * The one logout dialog that showMessageAndLogout keeps, so repeated calls while it is showing
     * do not stack further dialogs.
     */
    private static AlertDialog sslAlertDialog = null;

    public static boolean isChinaApk() {
        return false;
    }

    public static void setMainActivity(MainActivity mainActivity) {
        SynoUtils.mainActivity = mainActivity;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * This is a no-op when no MainActivity has been registered.
     */
    public static void updateSnoozeIcon() {
        if (getMainActivity() != null) {
            getMainActivity().updateNotificationSnoozeIcon();
        }
    }

    /**
     * Refreshes the server push registration info and then the mute info. Passing null to
     * getSrvPushInfo means no callback is supplied.
     */
    public static void checkNotificationStatus() {
        SrvNotificationManager.getSrvPushInfo(null);
        SrvNotificationManager.getSrvMuteInfo();
    }

    public static void setMainActivityOnForeground(boolean isOnForeground) {
        SynoUtils.mainActivityOnForeground = isOnForeground;
    }

    public static boolean isMainActivityOnForeground() {
        return SynoUtils.mainActivityOnForeground;
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks the swipe gesture. UNLOCKED restores
     * normal swipe behaviour. Without a registered MainActivity nothing happens.
     */
    public static void setDrawerSwipeEnabled(boolean blEnableSwipe) {
        if (mainActivity == null)
            return;

        if (blEnableSwipe) {
            ((DrawerLayout) mainActivity.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            ((DrawerLayout) mainActivity.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Returns null when the encrypt info or its cipher data is missing, so callers must treat null
     * as "could not encrypt".
     */
    public static List<Pair<String, String>> encryptParams(List<Pair<String, String>> paramSet, EncryptVo encryptInfo) {
            if (encryptInfo == null || encryptInfo.getData() == null) {
                return null;
            }
            EncryptVo.CipherDataVo cipher = encryptInfo.getData();
            // A fresh CgiEncryption is set up on each call with the server's public key, cipher
            // key and cipher token. The server time is then passed in, so every call relies only
            // on the EncryptVo it is given.
            CgiEncryption cgiEncryption = new CgiEncryption();
            cgiEncryption.setPublicKeyFromB64PKCS(cipher.getPublicKey());
            cgiEncryption.setCipherText(cipher.getCipherKey());
            cgiEncryption.setCipherToken(cipher.getCipherToken());
            return cgiEncryption.encryptFromParamList(paramSet, cipher.getServerTime());
    }

    /** encryptParams over the older key-value pairs; null as above. */
    public static List<BasicKeyValuePair> encryptKeyValueParams(List<BasicKeyValuePair> paramSet, EncryptVo encryptInfo) {
        // The pairs are copied in the same order so that encryptParams sees the parameters exactly
        // as supplied.
        List<Pair<String, String>> pairs = new ArrayList<>();
        for (BasicKeyValuePair param : paramSet) {
            pairs.add(new Pair<>(param.getKey(), param.getValue()));
        }
        List<Pair<String, String>> encrypted = encryptParams(pairs, encryptInfo);
        if (encrypted == null) {
            return null;
        }
        List<BasicKeyValuePair> result = new ArrayList<>();
        for (Pair<String, String> pair : encrypted) {
            result.add(new BasicKeyValuePair(pair.getFirst(), pair.getSecond()));
        }
        return result;
    }

    /**
     * Wraps fetchEncryptInfo and turns any exception, including the WebApiException for an API
     * error, into a logged null.
     */
    public static EncryptVo safeFetchEncryptInfo() {
        try {
            return fetchEncryptInfo();
        } catch (Exception e) {
            LogUtility.e(TAG, "Fetch encrypt info Exception", e);
            return null;
        }
    }

    /**
     * Calls the encryption info API at version 1. It throws a WebApiException when the reply
     * carries an error code, and returns null when the API answers "Not found". It may also return
     * whatever null the call itself yields.
     */
    public static EncryptVo fetchEncryptInfo() throws Exception {
        ApiEncrypt<EncryptVo> encryptInfo = new ApiEncrypt<>(EncryptVo.class);

        encryptInfo.setApiMethod(ApiEncrypt.SZ_METHOD_GET_INFO).setApiVersion(1);

        try {
            EncryptVo encryptVo = encryptInfo.call();
            if (encryptVo != null && encryptVo.getError() != null) {
                // The server's error code is mapped to this API's error table, so the exception
                // carries an ApiEncrypt-specific error info.
                throw WebApiException.get(ApiEncrypt.class, encryptInfo.getErrorInfo(encryptVo.getError().getCode()));
            }
            return encryptVo;
        } catch (FileNotFoundException e) {
            // Exception will catch when "Not found" returned from APIs
            LogUtility.e(TAG, "Fetch encrypt info Exception", e);
            return null;
        }
    }

    @Deprecated
    public static CharSequence getStringWithBoldSubString(Context ctx, int idResStr, int... arr_idx) {
        return SVSStringUtilsKt.synoStrWithBoldSubString(idResStr, ctx, arr_idx);
    }

    /**
     * Resolves against the application context, so activity-level configuration or theme overrides
     * do not apply.
     */
    public static String getString(int idResStr) {
        return App.getContext().getString(idResStr);
    }

    public static String getString(int idResStr, Object... formatArgs) {
        return App.getContext().getString(idResStr, formatArgs);
    }

    public static int getColor(int idResColor) {
        Resources resources = App.getContext().getResources();
        return resources.getColor(idResColor);
    }

    /**
     * Rounds up rather than truncating, so for example 12.3 px becomes 13.
     */
    public static int getDimension(int idResDimen) {
        Resources resources = App.getContext().getResources();
        return (int) Math.ceil(resources.getDimension(idResDimen));
    }

    /**
     * Returns a Configuration constant such as ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, read
     * from the application resources.
     */
    public static int getOrientation() {
        Resources resources = App.getContext().getResources();
        return resources.getConfiguration().orientation;
    }

    public static boolean isPortrait() {
        return (getOrientation() == Configuration.ORIENTATION_PORTRAIT);
    }

    @Deprecated
    public static String convertTimestampToDateFmtString(final long timeInMs, final String strFmt) {
        return convertTimestampToDateFmtString(new Date(timeInMs), strFmt);
    }


    @Deprecated
    public static String convertTimestampToDateFmtString(final Date date, final String strFmt) {
        // A new SimpleDateFormat is built on every call and uses the default locale and time zone.
        return new SimpleDateFormat(strFmt, Locale.getDefault()).format(date);
    }

    // dursec to time string
    public static String convertSecToDurationStr(long sec) {

        long hr = 0L;
        long min = 0L;

        // Zero seconds is shown as one second rather than "00:00".
        if (sec == 0L) {
            return "00:01";
        } else {
            // Hours are only shown when non-zero. For example, 3725 s gives hr=1, min=2, sec=5,
            // which formats as "01:02:05", while 125 s gives "02:05".
            hr = sec / 3600L;
            min = (sec % 3600L) / 60L;
            sec = sec % 60L;

            if (0L == hr) {
                return String.format("%02d:%02d", min, sec);
            } else {
                return String.format("%02d:%02d:%02d", hr, min, sec);
            }
        }
    }

    /** An entry of the older error table logs out as the entry it shows. */
    public static boolean shouldLogout(Common.ErrInfo errInfo) {
        return shouldLogout(errInfo.getInfo());
    }

    /**
     * True only for the listed connection, timeout, station-not-running, permission,
     * missing-package and license errors. Every other error keeps the session.
     */
    public static boolean shouldLogout(WebApiErrorInfo errInfo) {
        return (errInfo == ExceptionErrorInfo.ERR_FAILED_CONNECTION ||
                errInfo == ExceptionErrorInfo.ERR_NETWORK ||
                errInfo == ExceptionErrorInfo.ERR_NORUNNING_STATION ||
                errInfo == ExceptionErrorInfo.ERR_TIMEOUT ||
                errInfo == DSMApiErrorInfo.NO_PERMISSION ||
                errInfo == SVSApiErrorInfo.SVS_ERR_PACKAGE_NOT_FOUND ||
                errInfo == SVSApiErrorInfo.SVS_ERR_INSUFFICIENT_LICENSE);
    }

    /**
     * The confirmation text warns about pending downloads when the DownloadController queue is not
     * empty. Choosing Yes logs out and opens the login portal; choosing No just dismisses the
     * dialog.
     */
    public static void logoutWithConfirm(final FragmentActivity activity) {
        int idConfirmMsg = (!DownloadController.getInstance().
                isEmpty()) ?
                R.string.download_hint_before_logout :
                R.string.str_confirm_logout;
        new AlertDialog.Builder(activity)
                .setTitle(com.zalvono.string.R.string.logout_title)
                .setMessage(idConfirmMsg)
                .setPositiveButton(R.string.str_yes,
                        (dialog, id) -> {
                            logout(activity, null);
                            navigateToLoginPage(activity);
                        }
                )
                .setNegativeButton(R.string.str_no, null)
                .show();
    }

    public static void navigateToLoginPage(Context ctx) {
        Intent intent = new Intent(ctx, DScamLoginPortalActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK. The
        // Context overload of startActivityWithFlag adds that flag, which clears the existing
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityWithFlag(
                "Logout",
                ctx, intent);
    }

    /**
     * Full teardown used by logout. The passcode is disabled first, then notification, home mode,
     * login, camera, snapshot, download, recording, multi-view, timeline and encryption state are
     * each reset.
     */
    public static void resetSettingBeforeLogout(final Context ctx) {
        PassCodeSettings.setPassCodeEnable(false);

        resetNotificationInfo();

        resetHomeModeSetting();

        resetLoginSetting(ctx);

        resetCamera();

        resetSnapshot(ctx);

        resetDownload();

        resetRecording();

        resetMultiView();

        resetTimeline();

        resetEncryptNotification();

        resetRecEncryption();
    }

    /**
     * Lighter reset for a fresh login. It clears per-server data such as cameras, snapshots,
     * downloads, recordings, multi-view and timeline, plus offline notifications, but leaves the
     * stored login, passcode, home mode and push pairing alone.
     */
    public static void resetSettingBeforeLogin(final Context ctx) {
        resetCamera();

        resetSnapshot(ctx);

        resetDownload();

        resetRecording();

        resetMultiView();

        resetTimeline();

        resetNotification();
    }

    /**
     * logout runs first. When no profile was stored, logout has already started the plain login
     * page before navigateToReLogin starts the portal a second time with the re-login extras.
     */
    public static void reLogin(final FragmentActivity activity, LoginData profile) {

        logout(activity, null);
        navigateToReLogin(activity, profile);
    }

    private static void navigateToReLogin(final Context ctx, final LoginData profile) {
        Intent intent = new Intent(ctx, DScamLoginPortalActivity.class);
        Bundle bundle = new Bundle();
        // The portal reads the re-login flag and the "profiles" parcelable from these extras.
        bundle.putBoolean(Common.INTENT_BUNDLE_KEY_RELOGIN, true);
        bundle.putParcelable("profiles", profile);
        intent.putExtras(bundle);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityWithFlag("ReLogin", ctx, intent);
    }

    /**
     * The cookie jar and the current profile are captured before resetSettingBeforeLogout. That
     * reset clears the stored login data through resetLoginSetting, so reading the profile
     * afterwards would always yield null.
     */
    public static void logout(FragmentActivity activity, LogoutHandler mListener){
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new EncryptedSharedPrefsCookiePersistor(activity));
        LoginData profile = SVSPrefUtils.INSTANCE.getCurrentLoginData(activity);

        resetSettingBeforeLogout(activity);

        // With no stored profile there is no account to suspend, so the user is sent straight to
        // the login portal.
        if (profile == null) {
            navigateToLoginPage(App.getContext());
            return;
        }

        // SwitchAccountManager runs in the activity's lifecycle scope. Its work is tied to that
        // activity, and mListener is notified through it.
        new SwitchAccountManager(activity, LifecycleOwnerKt.getLifecycleScope(activity), cookieJar, null, mListener).suspend(profile, cookieJar);
    }

    private static void resetNotificationInfo(){
        //Reset encryption
        EncryptionManager.deleteEncodedKey();

        //Reset pushPairing
        if (getMainActivity() != null && PushUtil.checkPushServiceAvailable(getMainActivity())){
            // Unpairing is only attempted when an activity exists to check push service
            // availability. Otherwise the pairing is left untouched while the local notification
            // data below is still cleared.
            SNSManager.doUnPairing(false);
        }

        //Reset pushed notifications
        PushNotificationManager.getInstance().clearPushedNotifications();
        NotificationDataManager.Companion.getInstance().resetData();

        //Reset server notifications
        SrvNotificationDataManager.getInstance().resetData();

        //Reset notification filter
        NotificationFilterModel.getInstance().reset();
    }

    private static void resetHomeModeSetting() {
        //Reset home mode
        HomeModeManager.getInstance().stopPolling();
        GeoLocationManager.getInstance().stopMonitoring();
        HomeModePrefUtils.clearPreference();
    }

    private static void resetLoginSetting(final Context ctx) {
        // Login
        LoginModel.INSTANCE.reset();
        WebAPI.getInstance().clearCookies();
        SVSPrefUtils.INSTANCE.clearCurrentLoginData(ctx);
        // Clearing the last serial also changes the key that getSerialUserKey builds afterwards.
        SVSPrefUtils.INSTANCE.setLastLoginSerial("");
    }

    private static void resetCamera() {
        //clear Camera list
        CameraDataManager.getInstance().resetCameraList();

        //reset image cache
        CamSnapshotManager.INSTANCE.reset();

        //clear camerafilter info
        RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST).reset(SourceFilterListModel.SourceFilterType.CAMERALIST);

        // Clear camera setting
        CameraSharedPreference.getInstance().clearCameraSettings();
    }

    private static void resetRecording() {
        //clear event
        RecPageController.getInstance().reset();

        //clear eventfilter info
        RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).reset(SourceFilterListModel.SourceFilterType.RECLIST);
    }

    private static void resetSnapshot(Context ctx) {
        // Glide's disk cache clear blocks on disk I/O and must not run on the main thread.
        // clearMemory, by contrast, must run on the main thread, so this method is expected to be
        // called there.
        new Thread(() -> {
            // This must be run in the background.
            Glide.get(ctx).clearDiskCache();
        }).start();
        Glide.get(ctx).clearMemory();
        SnapshotListViewController.getInstance().release();
    }

    private static void resetDownload() {
        DownloadController.getInstance();
        DownloadController.release();
    }

    private static void resetMultiView() {
        //reset multi-view list
        MultiViewListManager.getInstance().resetList();

        //clear multi-view settings
        MultiViewSharedPreference.getInstance().clearMultiViewSettings();
    }

    private static void resetTimeline(){
        // Playback speed returns to normal, 1.0, for the next session.
        TimelineController.Companion.setGlobalPlaySpeed(1.0f);
        TimelineDataManager.getInstance().reset();
    }

    private static void resetNotification() {
        OfflineNotificationDataManager.INSTANCE.resetData();
    }

    private static void resetEncryptNotification() {
        EncryptionManager.resetSupportEncryptNotification();
    }

    private static void resetRecEncryption() {
        RecEncryptManager.setEncryptionPassed(false);
    }

    /**
     * Converts the raw privilege value stored in LoginModel into the Common.PrivAuth enum.
     */
    public static Common.PrivAuth getUserPriv() {
        return Common.PrivAuth.fromValue(LoginModel.INSTANCE.getUserPriv());
    }

    public static boolean isUserAdmin() {
        // If API version is 3 or highter, use the field of priv to know the right of current account.
        ApiVo apiVo = WebAPI.getInstance().getKnownAPI(ApiSrvInfo.SZ_API);
        // The choice depends on the known SVS info API version. At version 3 or higher the
        // privilege value must equal PRIV_AUTH_ADMIN. Below that, or when the API is unknown,
        // LoginModel's admin flag decides.
        return (null != apiVo && apiVo.getMaxVersion() >= 3) ?
                (LoginModel.INSTANCE.getUserPriv() == Common.PrivAuth.PRIV_AUTH_ADMIN.getValue()) : LoginModel.INSTANCE.isAdmin();
    }

    /**
     * True when at least one activity can handle the intent with MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Intent intent) {
        PackageManager packageManager = App.getContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0 ? true : false;
    }

    /**
     * Here uri is a package name. A NameNotFoundException means the package is not installed and
     * is logged before returning false.
     */
    public static boolean isAppInstalled(String uri) {
        PackageManager packageManager = App.getContext().getPackageManager();
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtility.e(TAG, "Get package info Exception", e);
            return false;
        }
    }

    public static void showAsPopup(AppCompatActivity activity) {
        // Dims the content behind the window to half strength and keeps the window itself fully
        // opaque.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = activity.getWindow().getAttributes();
        wlp.alpha = 1.0f;
        wlp.dimAmount = 0.5f;
        activity.getWindow().setAttributes(wlp);

        // These values are raw pixels, not dp, so the popup is a fixed 850x850 px window whatever
        // the screen density.
        int width = 850;
        int height = 850;
        activity.getWindow().setLayout(width, height);
    }

    /**
     * Status icons are tinted and centered without cropping. updateSnapshot undoes both settings,
     * so the same ImageView can switch between an icon and a snapshot.
     */
    public static void setCameraStatusImg(ImageView snapshotImg, int idDrawable) {
        snapshotImg.setImageResource(idDrawable);
        snapshotImg.setColorFilter(getColor((R.color.camera_snapshot_icon_color)));
        snapshotImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * The tint is cleared and CENTER_CROP is applied, so a real snapshot fills the view untinted,
     * reversing what setCameraStatusImg set.
     */
    public static void updateSnapshot(ImageView imgView, Bitmap snapshot){
        SVSUiUtilsKt.setImageBitmapWithErrorCheck(imgView, snapshot);

        imgView.setColorFilter(null);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public static void updateCameraImage(ImageView imgView, CamModel camItem) {
        // This is the fallback icon for a normal camera that has no snapshot yet.
        int idStatusImg   = R.drawable.icon_disable_wl;
        switch (camItem.getStatus()) {
            case NORMAL:
            case UNSUPPORT_MPEG4:
                Bitmap camImg = camItem.getSnapshot();
                // A cached snapshot is shown as is. The early return skips the status icon below.
                if (camImg != null) {
                    SynoUtils.updateSnapshot(imgView, camImg);
                    return;
                }
                break;

            case DISABLED:
            case DELETED:
                idStatusImg   = R.drawable.icon_disable_camera_wl;
                break;

            // Any other status, such as a disconnected camera, gets the error icon.
            default:
                idStatusImg =  R.drawable.icon_error_camera_wl;
                break;
        }

        SynoUtils.setCameraStatusImg(imgView, idStatusImg);
    }

    /**
     * Uses the enum ordinal as the numeric status code for GetStatusTextId(int, int), so the enum
     * order must match the codes in that switch.
     */
    public static int GetStatusTextId(CamModel camItem) {
        return (GetStatusTextId(camItem.getStatus().ordinal(), camItem.getStatusFlags()));
    }

    public static int GetStatusTextId(CameraInfoModel camInfoModel) {
        return (GetStatusTextId(camInfoModel.getCamStatus(), camInfoModel.getStatusflags()));
    }

    public static void updateStatusBarVisibility(Activity activity) {
        // Tablets always keep the status bar. Phones hide it in the 90 and 270 degree rotations
        // and show it at 0 and 180.
        if (SVSUiUtils.INSTANCE.isTablet()) {
            SynoUtils.setStatusBarVisibility(activity,true);
            return;
        }
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                SynoUtils.setStatusBarVisibility(activity,false);
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                SynoUtils.setStatusBarVisibility(activity,true);
                break;
        }
    }

    /**
     * FLAG_FULLSCREEN hides the status bar. A null activity is ignored.
     */
    public static void setStatusBarVisibility(Activity activity, boolean bEnable){
        if (activity != null) {
            if (bEnable) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Maps a numeric camera status to a string resource. Codes 3, 15, 17 and 18 all read as
     * disconnected, and unlisted codes read as unknown. Status flags above 1 override the code
     * entirely: status 1 with flags 4 gives status_setting instead of status_normal.
     */
    public static int GetStatusTextId(int med_sts, int StatusFlags) {
        int resource     = R.string.status_unknown;
        switch (med_sts) {
            case 1:
                resource = R.string.status_normal;
                break;
            case 2:
                resource = R.string.status_deleted;
                break;
            case 3:
            case 15:
            case 17:
            case 18:
                resource = R.string.status_disconnected;
                break;
            case 7:
                resource = R.string.status_disabled;
                break;
            case 8:
                resource = R.string.conn_status_unrecognized;
                break;
            case 9:
                resource = R.string.status_setting;
                break;
            case 10:
                resource = R.string.status_unknown;
                break;
            case 11:
                resource = R.string.conn_status_migrating;
                break;
            case 12:
                resource = R.string.conn_status_others;
                break;
            case 14:
                resource = R.string.status_stopping;
                break;
            case 16:
                resource = R.string.status_err_auth;
                break;
            default:
                resource = R.string.status_unknown;
                break;
        }
        // IsTransientSts treats flags 0 and 1 as steady, so only then is the code-based text used.
        return (true == IsTransientSts(StatusFlags)) ? GetStrStutusTextId(StatusFlags) : resource;
    }

    /**
     * Bits are checked in a fixed priority: 16, then 4, 2, 32, 8 and 64. For flags 3 (1|2), bit 2
     * matches and the text reads disabling. For flags 128 no listed bit matches, so the result
     * stays status_unknown.
     */
    private static int GetStrStutusTextId(int StatusFlags) {
        int resource = R.string.status_unknown;
        if(true == IsFlagSet(StatusFlags,16) ) {
            resource = R.string.conn_status_deleting;
        } else if ( true == IsFlagSet(StatusFlags,4) ) {
            resource = R.string.status_setting;
        } else if ( true == IsFlagSet(StatusFlags,2) ) {
            resource = R.string.conn_status_disabling;
        } else if ( true == IsFlagSet(StatusFlags,32) ) {
            resource = R.string.conn_status_configuring;
        } else if ( true == IsFlagSet(StatusFlags,8) ) {
            resource = R.string.status_setting;
        } else if ( true == IsFlagSet(StatusFlags,64) ) {
            resource = R.string.status_setting;
        }
        return resource;
    }

    public static boolean IsFlagSet(int StatusFlags, int Flag) {
        // True when any bit of Flag is set in StatusFlags. For example, flags 6 with Flag 4 gives
        // 4 > 0, which is true.
        return ((StatusFlags & Flag) > 0) ? true : false;
    }

    private static boolean IsTransientSts(int StatusFlags) {
        return 1 < StatusFlags;
    }

    /**
     * The title TextView is inflated from the dialog_title layout without a parent. Both the title
     * and the supplied view are placed on an AppCompat dialog that is created but not shown.
     */
    public static AlertDialog getCustomTitleAlertDialog(Context context, int customTitleRes, View singleItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView tv = (TextView) TextView.inflate(context, R.layout.dialog_title, null);
        tv.setText(customTitleRes);
        builder.setCustomTitle(tv);
        builder.setView(singleItem);
        return builder.create();
    }

    /**
     * This is the same custom title as above, built on the framework android.app builder for
     * callers that need that dialog type.
     */
    public static android.app.AlertDialog.Builder getCustomTitleAlertDialogBuilder(Context context, int customTitleRes) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        TextView tv = (TextView) TextView.inflate(context, R.layout.dialog_title, null);
        tv.setText(customTitleRes);
        return builder.setCustomTitle(tv);
    }

    /**
     * A null listener leaves the OK button simply dismissing the dialog.
     */
    public static AlertDialog.Builder getPlaintAlertDialogBuilder(Context ctx, CharSequence msg, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener);
    }

    public static AlertDialog.Builder getPlaintAlertDialogBuilder(Context ctx, int idResMsg, DialogInterface.OnClickListener listener) {
        // The resource is resolved with the given context before delegating to the CharSequence
        // overload.
        String strMsg = SVSStringUtilsKt.str(idResMsg, ctx);
        return getPlaintAlertDialogBuilder(ctx, strMsg, listener);
    }

    public static AlertDialog.Builder getPlaintAlertDialogBuilder(Context ctx, int idResMsg) {
        return getPlaintAlertDialogBuilder(ctx, idResMsg, null);
    }

    public static AlertDialog.Builder getPlaintAlertDialogBuilder(Context ctx, int idResTitle, int idResMsg) {
        return getPlaintAlertDialogBuilder(ctx, idResMsg)
                .setTitle(idResTitle);
    }

    public static AlertDialog.Builder getConfirmDialogBuilder(Context ctx, int idResTitle, int idResMsg, int idResPosBtn, int idResNegBtn,
                                                              DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        return new AlertDialog.Builder(ctx)
                .setTitle(idResTitle)
                .setMessage(idResMsg)
                .setPositiveButton(idResPosBtn, posListener)
                .setNegativeButton(idResNegBtn, negListener);
    }

    /**
     * Uses the app's Yes and No strings as the button labels.
     */
    public static AlertDialog.Builder getConfirmDialogBuilder(Context ctx, int idResTitle, int idResMsg,
                                                              DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        return getConfirmDialogBuilder(ctx,
                idResTitle,
                idResMsg,
                R.string.str_yes,
                R.string.str_no,
                posListener,
                negListener);
    }

    public static void showRecDeleteDialog(DialogInterface.OnClickListener listener) {
        // The dialog is attached to the registered MainActivity. OK runs the listener; Cancel only
        // dismisses.
        MainActivity activity = SynoUtils.getMainActivity();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_select)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * Replaces each "{i}" token with items[i] in turn. For example, "Hi {0}, {1}" with "A" and "B"
     * gives "Hi A, B". A token with no matching item is left as is.
     */
    private static String formatSynoString(final String strOriginal, String... items) {
        String strFormat = strOriginal;
        for(int i = 0; i < items.length; i++) {
            strFormat = strFormat.replace(String.format(Locale.getDefault(), FORMAT_TOKEN, i), items[i]);
        }
        return strFormat;
    }

    private static CharSequence formatSynoString(final CharSequence strOri, CharSequence... items) {
        CharSequence strFormat = strOri;
        String[] searchStrs = new String[items.length];
        CharSequence[] replacementStrs = new CharSequence[items.length];
        for(int i = 0; i < items.length; i++) {
            searchStrs[i] = String.format(Locale.getDefault(), FORMAT_TOKEN, i);
            replacementStrs[i] = items[i];
        }
        // TextUtils.replace returns a new CharSequence and keeps spans carried by the replacement
        // texts, which is why this overload takes CharSequence.
        strFormat = TextUtils.replace(strFormat, searchStrs, replacementStrs);
        return strFormat;
    }

    /**
     * This is the same token replacement as the CharSequence overload, taking styled
     * SpannableString items from a list.
     */
    private static CharSequence formatSynoString(final CharSequence strOri, ArrayList<SpannableString> items) {
        CharSequence strFormat = strOri;
        String[] searchStrs = new String[items.size()];
        CharSequence[] replacementStrs = new CharSequence[items.size()];
        for(int i = 0; i < items.size(); i++) {
            searchStrs[i] = String.format(Locale.getDefault(), FORMAT_TOKEN, i);
            replacementStrs[i] = items.get(i);
        }
        strFormat = TextUtils.replace(strFormat, searchStrs, replacementStrs);
        return strFormat;
    }

    /**
     * Derives a new Typeface from the current one with the given style, such as Typeface.BOLD, so
     * the font family is kept.
     */
    public static void setTextViewStyle(TextView textview, int type) {
        Typeface old = textview.getTypeface();
        textview.setTypeface(Typeface.create(old, type));
    }

    /**
     * Formats the date as day, month and year, then parses it back, which drops the time of day
     * and yields local midnight of that day. If parsing fails, the current time is returned
     * instead.
     */
    public static Date fetchDate(final Date dateTime) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            date = format.parse(format.format(dateTime));
        } catch (ParseException e) {
            LogUtility.e(TAG, "Fetch date Exception", e);
            e.printStackTrace();
        }
        return date;
    }

    public static String getFormatDate(final Date dateTime, int flags) {
        return DateUtils.formatDateTime(App.getContext(),
                dateTime.getTime(),
                flags);
    }

    /**
     * Checks are made from the nearest date outward: today, yesterday, within a week (weekday
     * name), same year (date without year), and otherwise the abbreviated month with the year.
     */
    public static String getDateText(final Date date) {
        String text;
        if (DateUtils.isToday(date.getTime())) {
            text = SVSStringUtils.getString(R.string.todaytext);
        } else if (isYesterday(date)) {
            text = SVSStringUtils.getString(R.string.yesterday);
        } else if (isInAWeek(date)) {
            text = getFormatDate(date, DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (isInAYear(date)) {
            text = getFormatDate(date, DateUtils.FORMAT_SHOW_DATE);
        } else {
            text = getFormatDate(date, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        return text;
    }

    public static String getDateTextWithTime(final Date date) {
        // Appends the time in 24-hour format, for example "Yesterday 14:05:09", using the
        // deprecated formatter.
        return getDateText(date) + " " + SynoUtils.convertTimestampToDateFmtString(date, "HH:mm:ss");
    }

    public static boolean isSameDay(final Date when, final Date expect) {
        // Only the local year, month and day of month are compared.
        final Calendar whenCalendar = Calendar.getInstance();
        final Calendar expectCalendar = Calendar.getInstance();
        whenCalendar.setTime(when);
        expectCalendar.setTime(expect);
        return whenCalendar.get(Calendar.YEAR) == expectCalendar.get(Calendar.YEAR) &&
                whenCalendar.get(Calendar.MONTH) == expectCalendar.get(Calendar.MONTH) &&
                whenCalendar.get(Calendar.DATE) == expectCalendar.get(Calendar.DATE);
    }

    /**
     * Shifts the date forward by 24 hours and asks whether the result falls on today.
     */
    private static boolean isYesterday(final Date date) {
        return DateUtils.isToday(date.getTime() + 24 * 60 * 60 * 1000);
    }

    /**
     * Only dates in the current year and month count. For example, with today the 20th, the 14th
     * gives 6 < 7 and passes, while the 13th gives 7 and fails. A later day in the same month
     * gives a negative difference and also passes, and a date in the previous month never does.
     */
    private static boolean isInAWeek(final Date date) {
        final Calendar today = Calendar.getInstance();
        final Calendar tmpCalTarget = Calendar.getInstance();
        tmpCalTarget.setTime(date);
        return today.get(Calendar.YEAR) == tmpCalTarget.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == tmpCalTarget.get(Calendar.MONTH) &&
                (today.get(Calendar.DATE) - tmpCalTarget.get(Calendar.DATE) < 7);
    }

    private static boolean isInAYear(final Date date) {
        final Calendar today = Calendar.getInstance();
        final Calendar tmpCalTarget = Calendar.getInstance();
        tmpCalTarget.setTime(date);
        return today.get(Calendar.YEAR) == tmpCalTarget.get(Calendar.YEAR);
    }

    /**
     * startForegroundService requires the started service to call startForeground shortly after
     * starting. A failure here is logged and then rethrown to the caller.
     */
    public static void startService(Intent intent) {
        try {
            App.getContext().startForegroundService(intent);
        } catch (Exception e) {
            LogUtility.e("Service", "startForegroundService failed Exception", e);
            throw e;
        }
    }

    public static void startJobIntentService(Context context, Class cls, int jobId, Intent intent) {
        // Work sharing the same jobId is queued on the same JobIntentService.
        JobIntentService.enqueueWork(context, cls, jobId, intent);
    }

    public static void setMenuItemEnabled(MenuItem menuItem, boolean blEnable) {
        // Without an icon there is nothing to dim, so the enabled state is left unchanged as well.
        if (menuItem == null || menuItem.getIcon() == null) {
            return;
        }
        menuItem.setEnabled(blEnable);
        // mutate() keeps the alpha change from reaching other menu items that share this drawable.
        // 0xFF is fully opaque and 0x4D is 77 out of 255, about 30 percent.
        menuItem.getIcon().mutate().setAlpha(blEnable ? 0xFF : 0x4D);
    }

    /**
     * Only the title color changes: nav_item_text when enabled, nav_home_mode_out otherwise. The
     * item's enabled state itself is not touched.
     */
    public static void setMenuTextEnabled(MenuItem menuItem, boolean blEnable) {
        if (menuItem == null) {
            return;
        }
        int color = getColor(blEnable ? R.color.nav_item_text :
                R.color.nav_home_mode_out);
        SpannableString str = new SpannableString(menuItem.getTitle());
        str.setSpan(new ForegroundColorSpan(color), 0, str.length(), 0);
        menuItem.setTitle(str);
    }

    public static String getRecServerName(int dsId) {
        // Id 0 (LOCAL_DS_ID) is the local server and gets the localhost label. Other ids are
        // looked up in the CMS map, and an unknown id yields an empty string.
        if (dsId == LOCAL_DS_ID) {
            return SVSStringUtils.getString(R.string.localhost);
        }
        CmsModel serverModel = CmsListModel.getInstance().getCmsMap().get(dsId);
        if (serverModel != null) {
            return serverModel.getName();
        }
        return "";
    }

    public static boolean hitTest(View view, int x, int y) {
        Rect rectToHigh = new Rect();
        // getHitRect reports the view's bounds in its parent's coordinates, so x and y must be in
        // the parent's coordinate space.
        view.getHitRect(rectToHigh);
        return rectToHigh.contains(x, y);
    }

    public static void pingGoogleTest() {
        new Thread(() -> {
            Runtime runtime = Runtime.getRuntime();
            try {
                // ping once; the ping.host setting points it at another host
                Process p = runtime.exec("/system/bin/ping -c 1 -w 10 " + System.getProperty("ping.host", "8.8.8.8"));
                int exitValue = p.waitFor();
                if (exitValue == 0) {
                    LogUtility.d(TAG, "Can ping to google.");
                    return;
                } else {
                    LogUtility.e(TAG, "exitValue: " + exitValue);
                }
            } catch (Exception e) {
                LogUtility.e(TAG, "Ping google test Exception", e);
                e.printStackTrace();
            }
            LogUtility.e(TAG, "Cannot ping to google.");
        }).start();
    }

    public static String md5(String in) {
        if (null == in) {
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // BigInteger drops leading zero digits, so the loop pads the hex string back to the 32
            // characters of a 128-bit digest.
            StringBuilder md5 = new StringBuilder(bigInt.toString(16));
            while (md5.length() < 32) md5.insert(0,"0");
            return md5.toString();
        } catch (Exception e) {
            LogUtility.e(TAG, "Fail to generate md5", e);
        }
        // When the digest cannot be produced, the input string itself is returned.
        return in;
    }

    /** Wraps a text WebAPI value in double quotes, e.g. abc gives "abc". */
    public static String getDoubleQuotedString(String str) {
        return "\"" + str + "\"";
    }

    /**
     * Returns SynoURL's original host for the given address. When parsing fails, the input is
     * returned unchanged.
     */
    public static String getOriginalHost(String host) {
        try {
            SynoURL url = new SynoURL(host);
            return url.getOriginalHost();
        } catch (Exception e) {
            LogUtility.e(TAG, "Fail to get original host Exception", e);
            return host;
        }
    }

    public static boolean hasPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(App.getContext(), permission);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * An empty array returns true, because no permission is missing.
     */
    public static boolean hasPermissions(String[] permissions) {
        for (String p : permissions) {
            if (!hasPermission(p)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllPermissionGranted(int[] grantResults) {
        // Unlike hasPermissions, an empty or null result array counts as not granted. The system
        // can deliver empty results when a request is interrupted.
        if (grantResults == null || grantResults.length == 0) return false;
        for (int temp : grantResults) {
            if (temp != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getSerialUserKey() {
        // The key is the last serial, an underscore and the lower-cased account. For example,
        // serial "ABC" and account "Admin" give "ABC_admin". String concatenation turns a null
        // serial into "null".
        String serialAcc = "" + SVSPrefUtils.INSTANCE.getLastLoginSerial();
        serialAcc = serialAcc + "_";
        serialAcc = serialAcc + SVSPrefUtils.INSTANCE.getLastLoginAccount().toLowerCase();
        return serialAcc;
    }

    /**
     * All three must hold: the login allows camera edits, the camera's status allows editing, and
     * the camera is not a live-only camera.
     */
    public static boolean isCameraEditable(CamModel itemModel) {
        return ((LoginModel.INSTANCE.getAllowCameraEdit()) &&
                (isCameraReadyForEdit(itemModel)) &&
                (!itemModel.isLiveCam()));
    }

    private static boolean isCameraReadyForEdit(CamModel itemModel) {
        // An EMPTY newer status means no such status was reported, so the decision falls back to
        // the older getStatus value.
        switch (itemModel.getCamStatus()) {
            case EMPTY:
                return isCameraReadyForEditLegacy(itemModel);
            case DELETED:
            case TRANSITION:
            case SETTING:
            case UNAUTHORIZED:
                return false;
            default:
                return true;
        }
    }

    private static boolean isCameraReadyForEditLegacy(CamModel itemModel) {
        switch (itemModel.getStatus()) {
            case DELETED:
            case TRANSITION:
            case SETTING:
            case UNAUTHORIZED:
                return false;
            default:
                return true;
        }
    }

    public static int convertDpToPixel(float dp) {
        // The result is truncated, not rounded. For example, 10 dp at density 2.75 gives 27.5,
        // which becomes 27 px.
        return (int) (dp * density);
    }

    public static Bitmap decodeBase64ToBitmap(String postSnapshot) {
        if (TextUtils.isEmpty(postSnapshot)) {
            return null;
        }

        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // turns into null. BitmapFactory also returns null when the bytes are not a decodable
            // image.
            byte[] bytes = Base64.decode(postSnapshot, Base64.DEFAULT);
            if (bytes == null || (bytes.length == 0)) {
                return null;
            }

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtility.e(TAG, "Decode base64 to bitmap Exception", e);
            return null;
        }
    }

    public static String getRecModelFileName(RecModel recModel) {
        // Takes the text after the last slash. For example, "a/b/c.mp4" gives "c.mp4". A name
        // without a slash is logged and yields null.
        int index = recModel.getFileName().lastIndexOf("/");
        if (index < 0) {
            LogUtility.e(TAG, "Can not find filename: " + recModel.getFileName());
            return null;
        }
        return recModel.getFileName().substring(index + 1);
    }

    public static void showMessageAndLogout(int resId) {
        try {
            // A dialog already on screen swallows the new request, including its message id.
            if (sslAlertDialog != null && sslAlertDialog.isShowing()) {
                return;
            }

            // The dialog cannot be cancelled, so OK is the only way out. OK dismisses it, logs out
            // and opens the login portal. Any failure in building or showing the dialog is only
            // logged.
            sslAlertDialog = new AlertDialog.Builder(SynoUtils.getMainActivity())
                    .setCancelable(false)
                    .setTitle(com.zalvono.string.R.string.error)
                    .setMessage(resId)
                    .setPositiveButton(R.string.str_ok, (dialog, id) -> {
                        dialog.dismiss();
                        logout(getMainActivity(), null);
                        navigateToLoginPage(App.getContext());
                    }).create();
            sslAlertDialog.show();
        }
        catch (Exception e) {
            LogUtility.e("SynoUtils", "Show logout message(id=" + resId + ") failed Exception: " + e.getMessage());
        }
    }

    /**
     * Every start adds FLAG_ACTIVITY_NO_USER_ACTION, which stops the current activity from
     * receiving onUserLeaveHint. A null intent or a failed start is logged and swallowed.
     */
    public static void startActivityWithFlag(String tag, Fragment fragment, Intent intent) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
            LogUtility.d(tag, "Send intent to " + intent.getComponent().getClassName());
        }
        try {
            fragment.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
        } catch (Exception e) {
            LogUtility.e(tag, "Start activity failed Exception", e);
        }
    }


    public static void startActivityWithFlag(String tag, android.app.Fragment fragment, Intent intent) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
            LogUtility.d(tag, "Send intent to " + intent.getComponent().getClassName());
        }
        try {
            fragment.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
        } catch (Exception e) {
            LogUtility.e(tag, "Start activity failed Exception", e);
        }
    }

    public static void startActivityWithFlag(String tag, Activity activity, Intent intent) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
            LogUtility.d(tag, "Send intent to " + intent.getComponent().getClassName());
        }
        try {
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
        } catch (Exception e) {
            LogUtility.e(tag, "Start activity failed Exception", e);
        }
    }


    /**
     * A non-activity Context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so it is added
     * here along with NO_USER_ACTION. navigateToLoginPage relies on this to make CLEAR_TASK take
     * effect.
     */
    public static void startActivityWithFlag(String tag, Context context, Intent intent) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
            LogUtility.d(tag, "Send intent to " + intent.getComponent().getClassName());
        }
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION));
        } catch (Exception e) {
            LogUtility.e(tag, "Start activity failed Exception", e);
        }
    }


    /**
     * Same logging, flag and error handling as startActivityWithFlag. The requestCode comes back
     * in the framework fragment's onActivityResult.
     */
    public static void startActivityForResultWithFlag(String tag, android.app.Fragment fragment, Intent intent, int requestCode) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
            LogUtility.d(tag, "Send intent to " + intent.getComponent().getClassName());
        }
        try {
            fragment.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), requestCode);
        } catch (Exception e) {
            LogUtility.e(tag, "Start activity for result failed Exception", e);
        }
    }

    @Deprecated
    public static void startActivityForResultWithFlag(String tag, Fragment fragment, Intent intent, int requestCode) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
            LogUtility.d(tag, "Send intent to " + intent.getComponent().getClassName());
        }
        try {
            fragment.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), requestCode);
        } catch (Exception e) {
            LogUtility.e(tag, "Start activity for result failed Exception", e);
        }
    }

    @Deprecated
    public static void startActivityForResultWithFlag(String tag, Activity activity, Intent intent, int requestCode) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
            LogUtility.d(tag, "Send intent to " + intent.getComponent().getClassName());
        }
        try {
            activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), requestCode);
        } catch (Exception e) {
            LogUtility.e(tag, "Start activity for result from fragment failed Exception", e);
        }
    }

    /**
     * Writes the device build fields, the stored SVS package version parts and the app version to
     * the debug log under one tag.
     */
    public static void printEnvironmentRelatedLogs() {
        // Get device information
        String manufacturer = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        String product = android.os.Build.PRODUCT;
        String model = android.os.Build.MODEL;
        String device = android.os.Build.DEVICE;
        LogUtility.d("UserEnvironment", "Device related: manufacturer=" + manufacturer + ", brand=" + brand + ", product=" + product + ", model=" + model + ", device=" + device);
        // Get SVS version
        int major = SVSPrefUtils.INSTANCE.getSVSPkgBuildMajor();
        int minor = SVSPrefUtils.INSTANCE.getSVSPkgBuildMinor();
        int small = SVSPrefUtils.INSTANCE.getSVSPkgBuildSmall();
        String svsVersion = SVSPrefUtils.INSTANCE.getSVSPkgBuildVersion();
        LogUtility.d("UserEnvironment", "SVS version: major=" + major + ", minor=" + minor + ", small=" + small + ", build version=" + svsVersion);
        // Get DSCam version
        String dscamVersion = SVSUtils.INSTANCE.getAppVersionString();
        LogUtility.d("UserEnvironment", "DSCam version: " + dscamVersion);
    }

    public static String getUserAgent() {
        final String[] result = {""};

        UserAgentInterceptor interceptor = new UserAgentInterceptor();
        try {
            interceptor.intercept(new Interceptor.Chain() {
                @Override
                public Request request() {
                    HttpUrl httpUrl = new HttpUrl.Builder().host("localhost").scheme("http").build();
                    return new Request.Builder().url(httpUrl).build();
                }

                @Override
                public int connectTimeoutMillis() {
                    return 0;
                }

                @Override
                public Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) {
                    return null;
                }

                @Override
                public int readTimeoutMillis() {
                    return 0;
                }

                @Override
                public Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) {
                    return null;
                }

                @Override
                public int writeTimeoutMillis() {
                    return 0;
                }

                @Override
                public Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) {
                    return null;
                }

                @Override
                public Connection connection() {
                    return null;
                }

                @Override
                public Call call() {
                    return null;
                }

                @Override
                public Response proceed(Request request) {
                    // The interceptor hands its rewritten request to proceed, so the header read
                    // here is the one it added. A null response is returned because nothing is
                    // sent.
                    result[0] = request.header("User-Agent");
                    return null;
                }
            });
        } catch (Exception ignored) {

        }
        // This is an empty string when proceed was never reached, or null when the interceptor did
        // not set the header.
        return result[0];
    }

    static {
        // Runs once when the class loads. A later density change, such as a display size change,
        // is not picked up by convertDpToPixel.
        Resources resources = App.getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;
    }
}
