/*
 * Keeps the app's home mode state in one shared instance: it polls the server for home mode info
 * every 10 seconds, holds settings, a camera list and bound devices that callers set through its
 * setters, and notifies three separate listener lists when data changes. Location crossings passed
 * to sendEnterHomeRequest are delayed 5 seconds on a main-thread handler before an enter or exit
 * request is sent, and a failed request is retried by a one-minute alarm. After each successful
 * query, updateHomeModeBinding reconciles the geofence and Wi-Fi preferences and unbinds this
 * device once auto switch has ended up off. Bind and unbind calls abort any bind or unbind task
 * still running before starting their own.
 */
package com.zalvono.dscam.homemode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.DSMApiErrorInfo;
import com.zalvono.dscam.net.WebApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.receivers.HomeModeRetryReceiver;
import com.zalvono.dscam.tasks.homemode.SrvHomeModeBindGeofenceTask;
import com.zalvono.dscam.tasks.homemode.SrvHomeModeEnterHomeTask;
import com.zalvono.dscam.tasks.homemode.SrvHomeModeGetInfoTask;
import com.zalvono.dscam.tasks.homemode.SrvHomeModeUnbindGeofenceTask;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.homemode.HomeModeVo;
import com.zalvono.svslib.core.define.CamDefine.CamProfile;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class HomeModeManager implements TagName {
    /**
     * Delay in milliseconds between the end of one info query, successful or not, and the start of
     * the next.
     */
    private final long POLLING_INTERVAL = 10 * 1000;
    private final AtomicBoolean mIsPollingEnabled = new AtomicBoolean(false);
    /**
     * Incremented by every stopPolling call; a delayed poll that captured an older value sees a
     * mismatch and quits, so callbacks from a stopped polling cycle cannot restart it.
     */
    private final AtomicInteger mPollingGeneration = new AtomicInteger(0);
    /**
     * Delay in milliseconds between detecting a location change and sending the enter or exit
     * request; a new change within this window replaces the pending one.
     */
    private static final Long TRIGGER_DELAY_MS = 5 * 1000L;
    /**
     * Three states: null means no request is pending, true means an enter request is pending, and
     * false means an exit request is pending.
     */
    private Boolean mReadyToSendState = null;

    private boolean mHomeModeIn = false;
    private boolean mRecScheduleEnabled = false;
    private boolean mActionRuleEnabled = false;
    private boolean mNotifyEnabled = false;
    private boolean mDualRecOff = false;
    private boolean mStreamProfileEnabled = false;
    private String mStreamProfile;
    private final ArrayList<Integer> mCameraList = new ArrayList<>();
    /**
     * Starts as an empty array; setMobileDevices may store null, which getMobileDevices hides from
     * callers.
     */
    private HomeModeVo.BindingDeviceVo[] mMobileDevices = new HomeModeVo.BindingDeviceVo[0];

    private static HomeModeManager instance;

    /**
     * Task started by autoUnbindHomeMode; kept apart from the user-requested unbind so that
     * abortPrevBindUnbindTask leaves it running.
     */
    private SrvHomeModeUnbindGeofenceTask mHomeModeUnbindTask = null;
    private SrvHomeModeUnbindGeofenceTask mNormalHomeModeUnbindTask = null;
    private SrvHomeModeBindGeofenceTask mHomeModeBindTask = null;
    /**
     * When false, updateHomeModeBinding still corrects the preferences but skips the automatic
     * unbind.
     */
    public boolean doHomeModeAutoUnbindChecking = true;

    /**
     * Used only for polling; stopPolling clears every message on it, so the enter-request timer
     * needs its own handler to survive that.
     */
    private final Handler mHomeModePollingHandler = new Handler(Looper.getMainLooper());
    /**
     * Plain lists: adding the same listener twice makes it fire twice, and a listener that adds or
     * removes listeners during a notification makes the loop throw
     * ConcurrentModificationException.
     */
    private final List<HomeModeDataChangedListener> mStatusListenerList = new ArrayList<>();
    private final List<HomeModeDataChangedListener> mMobileDevicesListenerList = new ArrayList<>();
    private final List<HomeModeDataChangedListener> mLocationListenerList = new ArrayList<>();
    private final Handler mTriggerDelayHandler = new Handler(Looper.getMainLooper());

    private SrvHomeModeGetInfoTask mHomeModeGetInfoTask;

    private SrvHomeModeEnterHomeTask mEnterHomeTask;

    public interface HomeModeDataChangedListener {
        void onHomeModeDataChanged();
    }

    public enum TriggerType {GEOFENCE, GPS, WIFI}

    public interface QueryFinishListener {
        void onQueryFinish(boolean isSuccess);
    }

    /**
     * Creates the shared instance lazily, checking again inside the class lock so that two threads
     * racing here cannot both construct one.
     */
    public static HomeModeManager getInstance() {
        if (instance == null) {
            synchronized (HomeModeManager.class) {
                if (instance == null) {
                    instance = new HomeModeManager();
                }
            }
        }
        return instance;
    }

    public HomeModeManager() {

    }

    /**
     * Starts the service only while this device is bound; stopping is unconditional.
     */
    public void startHomeModeService() {
        if (HomeModeUtils.isThisDeviceBinding()) {
            LogUtility.i(getTagName(), "Start HomeModeService");
            final Intent serviceIntent = new Intent(App.getContext(), HomeModeService.class);
            SynoUtils.startService(serviceIntent);
        }
    }

    public void stopHomeModeService() {
        try {
            final Intent serviceIntent = new Intent(App.getContext(), HomeModeService.class);
            App.getContext().stopService(serviceIntent);
        } catch (Exception e) {
            LogUtility.e(getTagName(), "stop HomeModeService failed", e);
        }
    }

    /**
     * Does nothing if the server package lacks home mode support or polling is already running. It
     * calls stopPolling first to bump the generation and drop leftover callbacks, then captures
     * the new generation. Each finished query posts the next one after POLLING_INTERVAL, passing
     * along the same listener, so polling forms a chain that continues until stopPolling.
     */
    public void startPolling() {
        if (!SVSPkgVersionUtils.INSTANCE.isSupportHomeMode()
                || mIsPollingEnabled.get()) {
            return;
        }
        stopPolling();
        final int generation = mPollingGeneration.get();
        mIsPollingEnabled.set(true);
        LogUtility.d(getTagName(), "Start polling HomeMode info");
        // An anonymous class rather than a lambda, so that this inside the callback refers to the
        // listener itself and can be passed to the next query.
        queryHomeModeInfo(new HomeModeManager.QueryFinishListener() {
            @Override
            public void onQueryFinish(boolean isSuccess) {
                mHomeModePollingHandler.postDelayed(() -> {
                    // Example: start captures generation 3, then stop and start again move it to 4
                    // and then 5; the pending callback from generation 3 returns here instead of
                    // starting a second polling chain.
                    if (!mIsPollingEnabled.get() || generation != mPollingGeneration.get()) {
                        return;
                    }
                    queryHomeModeInfo(this);
                    LogUtility.d(getTagName(), "Polling HomeMode info");
                }, POLLING_INTERVAL);
            }
        });
    }

    public void stopPolling() {
        LogUtility.d(getTagName(), "Stop polling HomeMode info");
        mIsPollingEnabled.set(false);
        mPollingGeneration.incrementAndGet();
        // Passing null removes every pending callback on this handler, including a poll that is
        // already scheduled.
        mHomeModePollingHandler.removeCallbacksAndMessages(null);

        // Only the most recent query task is tracked, because each queryHomeModeInfo call replaces
        // the field.
        if (mHomeModeGetInfoTask != null && !mHomeModeGetInfoTask.isComplete()) {
            mHomeModeGetInfoTask.abort();
            mHomeModeGetInfoTask = null;
        }
    }

    public void queryHomeModeInfo() {
        queryHomeModeInfo(null);
    }

    /**
     * The order of checks matters. Each check can switch a preference off before the next check
     * reads it, so a disabled geofence setting combined with a permission loss turns off both
     * triggers and then auto switch. A device left bound with auto switch off is then unbound
     * automatically.
     */
    public void updateHomeModeBinding() {
        if (!HomeModeUtils.isGeofenceSettingEnabled()) {
            PrefUtils.setGeoFenceEnabled(false);
        }
        if (HomeModeUtils.isGeoFencePermissionDisabled()) {
            PrefUtils.setGeofenceWiFiEnabled(false);
        }

        if (!PrefUtils.isGeoFenceEnabled() && !PrefUtils.isGeofenceWiFiEnabled()) {
            PrefUtils.setHomeModeAutoSwitchEnabled(false);
        }

        // auto switch is off but this device is still bound: unbind it automatically
        if (!PrefUtils.isHomeModeAutoSwitchEnabled()
                && HomeModeUtils.isThisDeviceBinding()
                && doHomeModeAutoUnbindChecking) {
            abortPrevUnbindTask();
            autoUnbindHomeMode();
        }
    }

    /**
     * On success the listener is told true before updateHomeModeBinding runs. On failure the
     * binding is not reconciled, and a NO_PERMISSION error from the server also shows its message
     * and logs the user out before the listener is told false.
     */
    public void queryHomeModeInfo(QueryFinishListener listener) {
        mHomeModeGetInfoTask = new SrvHomeModeGetInfoTask();
        mHomeModeGetInfoTask.setOnCompleteListener(vo -> {
            if (listener != null) {
                listener.onQueryFinish(true);
            }
            updateHomeModeBinding();
        });
        mHomeModeGetInfoTask.setOnExceptionListener(e -> {
            if (e instanceof WebApiException) {
                final WebApiErrorInfo error = ((WebApiException) e).getErrorInfo();
                if (error == DSMApiErrorInfo.NO_PERMISSION) { // no permission
                    SynoUtils.showMessageAndLogout(error.getResId());
                }
            }
            if (listener != null) {
                listener.onQueryFinish(false);
            }
        });
        mHomeModeGetInfoTask.execute();
    }

    public void addStatusChangedListener(HomeModeDataChangedListener listener) {
        mStatusListenerList.add(listener);
    }

    public void removeStatusChangedListener(HomeModeDataChangedListener listener) {
        mStatusListenerList.remove(listener);
    }

    public void addMobileDevicesUpdatedListener(HomeModeDataChangedListener listener) {
        mMobileDevicesListenerList.add(listener);
    }

    public void removeMobileDevicesUpdatedListener(HomeModeDataChangedListener listener) {
        mMobileDevicesListenerList.remove(listener);
    }

    public void addLocationChangedListener(HomeModeDataChangedListener listener) {
        mLocationListenerList.add(listener);
    }

    public void removeLocationChangedListener(HomeModeDataChangedListener listener) {
        mLocationListenerList.remove(listener);
    }

    /**
     * Schedules a HomeModeRetryReceiver broadcast one minute from now that wakes the device.
     * Request code 0 and FLAG_UPDATE_CURRENT make every call produce a matching PendingIntent, so
     * a later call replaces the earlier alarm and does not add another.
     */
    public void retryUnsentEnterHomeRequestLater() {
        final long delayMillis = 60 * 1000;
        final long retryTimeMillis = System.currentTimeMillis() + delayMillis;
        LogUtility.i(getTagName(), "Retry unsent request at " + new Date(retryTimeMillis));

        final AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            final Intent intent = new Intent(App.getContext(), HomeModeRetryReceiver.class).setAction(HomeModeRetryReceiver.ACTION_RETRY);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, retryTimeMillis, pendingIntent);
        } else {
            LogUtility.e(getTagName(), "Fail to get AlarmManager");
        }
    }

    private void notifyStatusChanged() {
        for (HomeModeDataChangedListener listener : mStatusListenerList) {
            listener.onHomeModeDataChanged();
        }
    }

    private void notifyMobileDevicesChanged() {
        for (HomeModeDataChangedListener listener : mMobileDevicesListenerList) {
            listener.onHomeModeDataChanged();
        }
    }

    /**
     * Unlike the other notifiers, this one is public and also restarts location monitoring after
     * the listeners have run.
     */
    public void notifyLocationChanged() {
        for (HomeModeDataChangedListener listener : mLocationListenerList) {
            listener.onHomeModeDataChanged();
        }

        GeoLocationManager.getInstance().restartMonitoring();
    }

    public boolean isHomeModeIn() {
        return mHomeModeIn;
    }

    /**
     * Listeners fire only when the value actually changes; setting the current value again is a
     * no-op.
     */
    public void setHomeModeIn(boolean in) {
        if (mHomeModeIn == in)
            return;
        LogUtility.d(getTagName(), "HomeMode set to: " + (in ? "enter" : "exit"));

        mHomeModeIn = in;
        HomeModeManager.getInstance().notifyStatusChanged();
    }

    /**
     * True if at least one of the five home-mode-specific options is on.
     */
    public boolean isAnyCustomizedSettingEnabled() {
        return isNotifyEnabled() || isRecScheduleEnabled() || isActionRuleEnabled() || isStreamProfileEnabled() || isDualRecOff();
    }

    public boolean isRecScheduleEnabled() {
        return mRecScheduleEnabled;
    }

    public void setRecScheduleEnabled(boolean enabled) {
        mRecScheduleEnabled = enabled;
    }

    public boolean isNotifyEnabled() {
        return mNotifyEnabled;
    }

    public void setNotifyEnabled(boolean enabled) {
        mNotifyEnabled = enabled;
    }

    public boolean isActionRuleEnabled() {
        return mActionRuleEnabled;
    }

    public void setActionRuleEnabled(boolean enabled) {
        mActionRuleEnabled = enabled;
    }

    public boolean isDualRecOff() {
        return mDualRecOff;
    }

    public void setDualRecOff(boolean dualRecOff) {
        mDualRecOff = dualRecOff;
    }

    public boolean isStreamProfileEnabled() {
        return mStreamProfileEnabled;
    }

    public void setStreamProfileEnabled(boolean enabled) {
        mStreamProfileEnabled = enabled;
    }

    /**
     * Reads the second comma-separated field as an index into CamProfile.values(); for example
     * "a,1" gives values()[1]. An empty string, or one with no comma, falls back to
     * CAM_PROFILE_TYPE_HIGH.
     */
    public CamProfile getStreamProfileType() {
        if (TextUtils.isEmpty(mStreamProfile)) {
            return CamProfile.CAM_PROFILE_TYPE_HIGH;
        }
        String[] values = mStreamProfile.split(",");
        if (values.length <= 1) {
            return CamProfile.CAM_PROFILE_TYPE_HIGH;
        }
        return CamProfile.values()[Integer.parseInt(values[1])];
    }

    public void setStreamProfile(String profile) {
        mStreamProfile = profile;
    }

    /**
     * A list holding only -1 stands for every camera, so any ID matches; otherwise the ID must be
     * in the list.
     */
    public boolean isCameraApplied(int camId) {
        if (mCameraList.size() == 1 && mCameraList.get(0) == -1) {
            // all cameras are applied to home mode
            return true;
        }
        // camera is applied to home mode
        return mCameraList.contains(camId);
    }

    /**
     * Replaces the list on every call. Entries are trimmed, and an entry that cannot be parsed is
     * logged and skipped, so "1, 2,x" yields [1, 2]. An empty or null string leaves the list
     * empty, which matches no camera.
     */
    public void setCameraList(String cameras) {
        mCameraList.clear();
        if (!TextUtils.isEmpty(cameras)) {
            for (String camId : cameras.split(",")) {
                try {
                    mCameraList.add(Integer.valueOf(camId.trim()));
                } catch (Exception e) {
                    LogUtility.e(getTagName(), "Error when parsing camera ID: " + camId, e);
                }
            }
        }
    }

    public HomeModeVo.BindingDeviceVo[] getMobileDevices() {
        if(mMobileDevices == null) {
            return new HomeModeVo.BindingDeviceVo[0];
        }
        return mMobileDevices;
    }

    /**
     * Notifies the mobile-device listeners on every call, even when the same array is set again.
     */
    public void setMobileDevices(HomeModeVo.BindingDeviceVo[] deviceVos) {
        mMobileDevices = deviceVos;
        notifyMobileDevicesChanged();
    }

    /**
     * UNKNOWN status sends nothing. A status that differs from the last recorded one starts or
     * keeps a delayed request. A status equal to the last recorded one cancels any pending
     * request, so moving out and back in within the delay sends nothing.
     */
    public void sendEnterHomeRequest() {
        String debugInfo = "Geo status [Geofence: " + HomeModePrefUtils.getGeofenceLocationStatus().name()
                + ", GPS: " + HomeModePrefUtils.getGPSLocationStatus().name()
                + ", Wifi: " + GeoLocationManager.getInstance().getWifiStatus().name() + "]";
        LogUtility.d(getTagName(), debugInfo);

        final GeoLocationManager.LocationStatus currentStatus = GeoLocationManager.getInstance().getCurrentLocationStatus();
        if (currentStatus == GeoLocationManager.LocationStatus.UNKNOWN) {
            LogUtility.d(getTagName(), "Current status unknown, don't send");
            return;
        }

        if (HomeModePrefUtils.getLastLocationStatus() != currentStatus) {
            pendingEnterRequest(currentStatus == GeoLocationManager.LocationStatus.INSIDE);
        } else {
            LogUtility.d(getTagName(), "No need to send crossing, clear pending trigger");
            clearPendingEnterRequest();
        }
    }

    private void clearPendingEnterRequest() {
        mReadyToSendState = null;
        mTriggerDelayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A repeated report of the same pending direction returns early, leaving the original timer
     * untouched, so a steady stream of identical reports cannot keep pushing the send back.
     */
    private void pendingEnterRequest(boolean enter) {
        if (mReadyToSendState != null && mReadyToSendState.booleanValue() == enter) {
            LogUtility.d(getTagName(), "Already pending enter event: " + (enter ? "enter" : "exit"));
            return;
        }

        // clear previous pending request and start counting
        clearPendingEnterRequest();

        LogUtility.d(getTagName(), "Ready to send enter home request: "
                + (enter ? "enter" : "exit")
                + "/ delay: " + TRIGGER_DELAY_MS + " ms");

        // at this timing, home mode is ready to send the request
        mReadyToSendState = enter;
        // The state is cleared before the task runs, so a new crossing reported while the request
        // is in flight schedules a fresh request instead of being treated as a duplicate.
        mTriggerDelayHandler.postDelayed(() -> {
            mReadyToSendState = null;

            new SrvHomeModeEnterHomeTask(enter)
                    .setOnExceptionListener(e -> {
                        // A failed send is retried later through the alarm.
                        retryUnsentEnterHomeRequestLater();
                        SynoUtils.pingGoogleTest();
                    })
                    .execute();
        }, TRIGGER_DELAY_MS);
    }

    private void abortPrevUnbindTask() {
        if (mHomeModeUnbindTask != null && !mHomeModeUnbindTask.isComplete()) {
            mHomeModeUnbindTask.abort();
        }
    }

    /**
     * Success shows a dialog telling the user that auto switch was turned off; failure is only
     * logged and is attempted again after a later successful query if the device is still bound.
     */
    private void autoUnbindHomeMode() {
        mHomeModeUnbindTask = new SrvHomeModeUnbindGeofenceTask();
        mHomeModeUnbindTask.setOnCompleteListener(vo -> {
            LogUtility.d(getTagName(), "Geofence unbind success.");
            showAutoUnbindDialog();
        });
        mHomeModeUnbindTask.setOnExceptionListener(e -> {
            LogUtility.e(getTagName(), "Geofence unbind failed.", e);
        });
        mHomeModeUnbindTask.execute();
    }

    private void showAutoUnbindDialog() {
        // Skips the dialog when the main activity does not pass the legality check.
        if (!SVSUtils.INSTANCE.isActivityLegal(SynoUtils.getMainActivity())) {
            return;
        }

        new AlertDialog.Builder(SynoUtils.getMainActivity())
                .setCancelable(false)
                .setTitle(R.string.auto_switch_auto_switch)
                .setMessage(R.string.tip_disable_auto_switch_by_insufficient_permission)
                .setPositiveButton(R.string.str_ok, (dlg, which) -> {
                    dlg.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Clears the stored location preference before binding, and aborts any bind or user-requested
     * unbind still in progress so that only the newest request completes. Either callback may be
     * null.
     */
    public void bindHomeMode(Function0<Unit> onBindCompleteListener, Function1<Exception, Unit> onBindExceptionListener) {
        HomeModePrefUtils.clearLocationPreference();
        abortPrevBindUnbindTask();

        mHomeModeBindTask = new SrvHomeModeBindGeofenceTask();
        mHomeModeBindTask.setOnCompleteListener(
                        vo -> {
                            LogUtility.d(getTagName(), "Geofence bind success.");
                            if (onBindCompleteListener != null) {
                                onBindCompleteListener.invoke();
                            }
                        });
        mHomeModeBindTask.setOnExceptionListener(
                        e -> {
                            LogUtility.e(getTagName(), "Geofence bind failed.", e);
                            if (onBindExceptionListener != null) {
                                onBindExceptionListener.invoke(e);
                            }
                        });
        mHomeModeBindTask.execute();
    }

    /**
     * Shares the abort step with bindHomeMode, so the latest of a bind and an unbind request
     * replaces the other; the automatic unbind task is not affected.
     */
    public void unbindHomeMode(Function0<Unit> onUnbindCompleteListener, Function1<Exception, Unit> onUnbindExceptionListener) {
        abortPrevBindUnbindTask();

        mNormalHomeModeUnbindTask = new SrvHomeModeUnbindGeofenceTask();
        mNormalHomeModeUnbindTask.setOnCompleteListener(
                        vo -> {
                            LogUtility.d(getTagName(), "Geofence unbind success.");
                            if (onUnbindCompleteListener != null) {
                                onUnbindCompleteListener.invoke();
                            }
                        });
        mNormalHomeModeUnbindTask.setOnExceptionListener(
                        e -> {
                            LogUtility.e(getTagName(), "Geofence unbind failed.", e);
                            if (onUnbindExceptionListener != null) {
                                onUnbindExceptionListener.invoke(e);
                            }
                        });
        mNormalHomeModeUnbindTask.execute();
    }

    /**
     * Checks only while the flag is false: it resolves an address for fixed coordinates and sets
     * the flag only when the returned text contains "110", so a failed lookup leaves it false and
     * the check runs again on the next call.
     */
    public static void enableGoogleApiAccessibleIfSuccess() {
        if (!PrefUtils.isGoogleApiAvailable()) {
            double lat = 25.03746D;
            double lng = 121.564558D;
            String address = HomeModeUtils.getAddressText(lat, lng);
            if (address.contains("110")) {
                PrefUtils.setGoogleApiAvailable(true);
            }
        }
    }

    private void abortPrevBindUnbindTask() {
        if (mHomeModeBindTask != null && !mHomeModeBindTask.isComplete()) {
            mHomeModeBindTask.abort();
        }

        if (mNormalHomeModeUnbindTask != null && !mNormalHomeModeUnbindTask.isComplete()) {
            mNormalHomeModeUnbindTask.abort();
        }
    }
}
