/*
 * Runs a notification settings screen whose fragment manages three preference areas. The first is
 * a push switch that pairs or unpairs the device and enables server push. The second is a mute
 * section (duration and schedule) shown only while push is active. The third lists per-event-group
 * filter entries for admins. The static notify methods post local broadcasts that the fragment's
 * receiver, registered from onStart to onStop, turns into a fresh pairing check or an error toast.
 * The switch's change listener returns false on every path, so its checked state moves only
 * through enablePushPref. A permanently denied notification permission sends the user to system
 * settings, and a saved pending flag re-clicks the switch on resume.
 */
package com.zalvono.dscam.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.receivers.BroadcastReceiverWithLog;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.sns.SrvNotificationManager;
import com.zalvono.dscam.tasks.notification.NotificationFilterGetTask;
import com.zalvono.dscam.tasks.notification.SrvNotificationGetMuteTask;
import com.zalvono.dscam.tasks.notification.SrvNotificationSetMuteTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.NotificationMuteDurationListView;
import com.zalvono.dscam.vos.svswebapi.notification.NotificationEventDefine;
import com.zalvono.dscam.vos.svswebapi.notification.SVSNotificationFilterGetVo;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity;
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory;
import com.zalvono.svslib.ui.preference.SVSProgressSwitchPreference;
import com.zalvono.svslib.ui.preference.SVSTextPreference;
import com.zalvono.sylib.pushutil.common.PushUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class NotificationSettingsActivity extends SVSBaseActivity {
    /**
     * Action strings for local broadcasts; mStatusListener in the fragment switches on exactly
     * these two values.
     */
    public static final String NOTIFICATION_FAILED = "com.zalvono.DScam.failed";
    public static final String NOTIFICATION_UPDATED = "com.zalvono.DScam.updated";

    public static void notifyNotificationUpdated() {
        notifyEvent(NOTIFICATION_UPDATED);
    }

    public static void notifyNotificationFailed() {
        notifyEvent(NOTIFICATION_FAILED);
    }

    /**
     * Uses the context held by SVSManager so the static notify methods work without an activity
     * reference. LocalBroadcastManager only reaches receivers in this process that are registered
     * at the moment of sending, so nothing is queued if the fragment is stopped.
     */
    private static void notifyEvent(String event) {
        Context context = SVSManager.INSTANCE.getContext();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(event));
    }

    @Override
    public int getTitleResId() {
        return R.string.str_notification;
    }

    @Override
    public Class<? extends Fragment> getChildFragmentClass() {
        return NotificationSettingsFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadChildFragment(savedInstanceState);
    }

    @Override
    public boolean isLoadingBlocking() {
        return true;
    }

    /**
     * Preference fragment holding all screen state. Preferences are found once in bindPreference
     * and then shown or hidden by adding and removing them from their parent groups rather than
     * toggling visibility.
     */
    public static class NotificationSettingsFragment extends PreferenceFragmentCompat implements TagName {

        // notification
        private PreferenceScreen mRootPref = null;

        // push service
        private SVSPreferenceCategory mPushCategory = null;
        private SVSProgressSwitchPreference mPushPref = null;
        private SVSTextPreference mPushPrefHint = null;

        // personal notification
        private SVSPreferenceCategory mMuteCategory = null;
        private PreferenceScreen mMuteDuration = null;
        private PreferenceScreen mMuteSchedule = null;

        // notification event filter
        private SVSPreferenceCategory mEventCategory = null;

        // others
        private SrvNotificationDataManager mNotificationData;
        /**
         * Set when the user is sent to the system notification page, stored in the instance state
         * so it survives recreation, and consumed once in onResume.
         */
        private boolean mblPendingEnablePushFromSettings = false;
        private static final String STATE_PENDING_ENABLE_PUSH =
                "pending_enable_push_from_settings";
        /**
         * Registered inside onCreatePreferences, which runs while the fragment is being created.
         * The Activity Result API requires registration before the fragment is started.
         */
        private ActivityResultLauncher<String> permissionLauncher;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String s) {
            mNotificationData = SrvNotificationDataManager.getInstance();
            // Restores the pending flag so a return from system settings after a recreation still
            // re-enables push.
            if (savedInstanceState != null) {
                mblPendingEnablePushFromSettings =
                        savedInstanceState.getBoolean(
                                STATE_PENDING_ENABLE_PUSH,
                                false);
            }
            // bindPreference must run first, because every init method after it dereferences the
            // fields it assigns.
            bindPreference();
            initPushPref();
            initMute();
            initEventCategory(); // init event lists(new)

            permissionLauncher =
                    registerForActivityResult(
                            new ActivityResultContracts.RequestPermission(),
                            isGranted -> {
                                // Android reports no rationale once the user has chosen not to be
                                // asked again, so only then is the dialog offered that leads to
                                // system settings.
                                if (isGranted) {
                                    // The switch is still unchecked (the listener returned false),
                                    // so clicking it calls the change listener again with true and
                                    // reruns the enable path, now with permission granted.
                                    mPushPref.performClick();
                                } else {
                                    // if deny
                                    if (!shouldShowRequestPermissionRationale(
                                            Manifest.permission.POST_NOTIFICATIONS)) {
                                        showNotificationPermissionDeniedDialog();
                                    }
                                }
                            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs the pending re-enable before refreshing filters and mute info, each time the
            // screen comes back, including from system settings.
            enablePendingPushIfPermissionGranted();
            updateEventSettings();
            updateMuteInfo();
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(
                    STATE_PENDING_ENABLE_PUSH,
                    mblPendingEnablePushFromSettings);
        }

        private void enablePendingPushIfPermissionGranted() {
            if (!mblPendingEnablePushFromSettings) {
                return;
            }
            // Cleared before the permission check so the retry happens at most once, even if the
            // user came back without granting permission.
            mblPendingEnablePushFromSettings = false;
            if (SynoUtils.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                mPushPref.performClick();
            }
        }

        /**
         * 更新及顯示設定 per event 的清單
         */
        private void updateEventSettings() {
            // Same admin and version conditions under which initEventCategory keeps the category,
            // so the list is only fetched when it can be shown.
            if (SynoUtils.isUserAdmin() && SVSPkgVersionUtils.INSTANCE.isSupportNotificationEventSetting()) {
                // 開始載入. 顯示UI(loading)
                ((SVSBaseActivity) requireActivity()).setLoading(true);

                // get ntf filter list
                new NotificationFilterGetTask()
                        .setOnCompleteListener(this::updateSettingEvent)
                        // 結束載入。隱藏UI(loading)
                        .setOnFinishListener(vo -> {
                            // The task may finish after the fragment is detached, and
                            // requireActivity would then throw IllegalStateException, so the
                            // loading overlay is only cleared while attached.
                            if (isAdded()) {
                                ((SVSBaseActivity) requireActivity()).setLoading(false);
                            }
                        })
                        .execute();
            }
        }

        private void bindPreference() {
            // The keys below must match pref_notification_settings; each cast fails with
            // ClassCastException if the XML declares a different preference type. The mute
            // category is detached at the end and re-added only by updateMuteInfo.
            addPreferencesFromResource(R.xml.pref_notification_settings);

            //notification
            mRootPref = (PreferenceScreen) findPreference("root_screen");

            //push notification
            mPushCategory = (SVSPreferenceCategory) findPreference("push_notification_category");
            mPushPref = (SVSProgressSwitchPreference) findPreference("push_notification");
            mPushPrefHint = (SVSTextPreference) findPreference("push_notification_non_admin_hint");

            //mute
            mMuteCategory = (SVSPreferenceCategory) findPreference("mute_category");
            mMuteDuration = (PreferenceScreen) findPreference("mute_duration");
            mMuteSchedule = (PreferenceScreen) findPreference("mute_schedule");

            //event category
            mEventCategory = (SVSPreferenceCategory) findPreference("notification_event_category");


            // notification mute
            mRootPref.removePreference(mMuteCategory);
        }

        /**
         * 初始化 開關 功能
         */
        private void initPushPref() {
            // 初次進入該頁面，先將hint移除，等到初始化mPushPref後再決定是否要繼續顯示
            mPushCategory.removePreference(mPushPrefHint);

            // 點了就立刻變busy(loading)的狀態，等到更新結束後才取消
            mPushPref.setOnPreferenceChangeListener((preference, newValue) -> {
                // Busy is set for every change attempt; only the missing-permission branch clears
                // it here.
                mPushPref.setBusy(true); // 開始載入. 顯示UI(loading)
                Boolean enable = (Boolean) newValue; // 使用者打算要啟用
                // Turning the switch off only starts unpairing; the listener still returns false,
                // so the switch stays checked until a later refresh reports the new state.
                if (!enable) {
                    SNSManager.doUnPairing(true);
                    return false;
                }
                // Android13: 未先取得 POST_NOTIFICATIONS 權限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && enable // 使用者打算要啟用(開關打開)
                        && !SynoUtils.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    mPushPref.setBusy(false); // 結束載入。隱藏UI(loading)
                    return false;
                }

                // An already paired device only needs server push enabled; otherwise pairing runs
                // first and server push is enabled from its result callback.
                if (SNSManager.isPushEnabled(false)) {//when push is already enabled
                    SrvNotificationManager.enableSrvPush();
                } else {//push is not enabled, so we need to pairing first
                    SNSManager.doPairing(getActivity(), result -> SrvNotificationManager.enableSrvPush());
                }

                // Keeps the displayed value unchanged; the checked state is set later by
                // enablePushPref after pairing and server results arrive.
                return false;
            });

            // 檢查目前的配對狀態
            mPushPref.setBusy(true); // 開始載入. 顯示UI(loading)
            // Initial state check: when paired, the server's push info callback decides the
            // checked state through enablePushPref. When not paired, the switch is unchecked at
            // once and the push info is still fetched, with no callback.
            SNSManager.checkNotificationPaired(true, (isPaired, isPushAvailable) -> {
                if (isPaired) {//在pairing列表裡面
                    SrvNotificationManager.getSrvPushInfo(this::enablePushPref);
                } else {
                    enablePushPref(false);
                    SrvNotificationManager.getSrvPushInfo(null);
                }
            });
        }


        private void showNotificationPermissionDeniedDialog() {
            // The dialog may be requested after the fragment is detached or while its activity is
            // finishing, where showing it would fail.
            if (!isAdded() || requireActivity().isFinishing()) {
                return;
            }

            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.notification_no_permission)
                    .setMessage(R.string.notification_no_permission_hint)
                    .setPositiveButton(
                            R.string.str_go_to_setting_page,
                            (dialog, which) -> startSystemNotificationSettings())
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }

        private void startSystemNotificationSettings() {
            // Set before leaving so that onResume, on return, retries enabling push if the
            // permission was granted there.
            mblPendingEnablePushFromSettings = true;
            // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE opens this app's own
            // notification page in system settings.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(
                            Settings.EXTRA_APP_PACKAGE,
                            requireContext().getPackageName());
            startActivity(intent);
        }

        /**
         * init state(默認狀態)
         * duration and schedule
         */
        private void initMute() {
            // Without personal notification support the listeners are never set, the mute category
            // stays detached from bindPreference, and updateMuteInfo also returns early.
            if (!SVSPkgVersionUtils.INSTANCE.isSupportPersonalNotification()) return;

            mMuteDuration.setOnPreferenceClickListener(preference -> showDurationDialog());
            mMuteSchedule.setOnPreferenceClickListener(preference -> {
                SynoUtils.startActivityWithFlag(getTagName(), this,
                        new Intent(getActivity(), NotificationMuteScheduleActivity.class));
                return true;
            });

            // An illegal target id means muting cannot apply to this device, so the category is
            // removed and no server fetch is made.
            if (!SNSManager.isTargetIdLegal()) {
                mRootPref.removePreference(mMuteCategory);
                return;
            }

            // 更新mute狀態(duration, mute)
            SrvNotificationGetMuteTask task = new SrvNotificationGetMuteTask();
            // Fetches the mute settings from the server, then redraws the summaries from the data
            // manager through updateMuteInfo.
            task.setOnCompleteListener(info -> updateMuteInfo()).execute();
        }

        /**
         * 初始化「行動通知推播之事件過濾」功能
         * 只有 admin user 可以設定
         */
        private void initEventCategory() {
            // Admins on a supporting server keep the category; it is filled later by
            // updateSettingEvent from onResume.
            if (!SynoUtils.isUserAdmin() || !SVSPkgVersionUtils.INSTANCE.isSupportNotificationEventSetting()) {
                mRootPref.removePreference(mEventCategory);
            }
        }

        /**
         * 進來這個頁面，根據push Service的狀態、使用者角色與使用者推播權限去決定
         * 「行動通知推播」開關是否可被拍下，並且顯示要利用哪種類型的文字內容去告知使用者如何開啟「行動通知推播」功能
         */
        private void enablePushPref(boolean isEnabled) {
            // The checked state is set first because updateMuteInfo, called at the end, reads
            // isChecked to decide whether the mute section appears.
            mPushPref.setChecked(isEnabled);
            // Newer servers report whether a non-admin has push capability and whether server push
            // is on. Example: a non-admin with capability but server push off gets the second
            // hint, naming the server's push settings, and a disabled switch.
            if (SVSPkgVersionUtils.INSTANCE.isSupportNonAdminPushEnabledInfo()) {
                boolean isUserCap = SrvNotificationDataManager.getInstance().isUserHasPushCap();
                boolean isPushEnabled = SrvNotificationDataManager.getInstance().isSVSPushEnabled();
                // admin or (一般使用者有推播能力且Surveillance Station的推播已啟動)
                if (SynoUtils.isUserAdmin() || (isUserCap && isPushEnabled)) {
                    mPushPref.setEnabled(true);
                    mPushCategory.removePreference(mPushPrefHint);// 移除提示(hint)
                } else {
                    // 顯示提示(hint)
                    if (!isUserCap && !isPushEnabled) {
                        mPushPrefHint.setText(SynoUtils.getStringWithBoldSubString(mPushPrefHint.getContext(), R.string.str_push_service_non_admin_hint_both,
                                R.string.non_admin_mb_setting, R.string.displayname, R.string.notification,
                                R.string.advanced, R.string.pushservice_mobile_enable, R.string.pushservice_notification));
                    } else if (!isPushEnabled) {
                        mPushPrefHint.setText(SynoUtils.getStringWithBoldSubString(mPushPrefHint.getContext(), R.string.str_push_service_non_admin_hint_one,
                                R.string.pushservice_mobile_enable, R.string.displayname, R.string.notification, R.string.pushservice_notification));
                    } else {
                        mPushPrefHint.setText(SynoUtils.getStringWithBoldSubString(mPushPrefHint.getContext(), R.string.str_push_service_non_admin_hint_one,
                                R.string.non_admin_mb_setting, R.string.displayname, R.string.notification,
                                R.string.advanced));
                    }

                    LogUtility.d(getTagName(), "PushPref set to false");

                    // Non-admins who may not use push see a disabled switch with the hint added
                    // under it instead.
                    mPushPref.setEnabled(false);
                    mPushCategory.addPreference(mPushPrefHint); // 顯示提示(hint)
                }
            } else {
                // 非admin且已開啟push時顯示提示(hint)
                if (!SynoUtils.isUserAdmin() && isEnabled) {
                    mPushPrefHint.setText(SynoUtils.getStringWithBoldSubString(mPushPrefHint.getContext(), R.string.str_push_service_non_admin_hint
                            , R.string.non_admin_mb_setting, R.string.displayname, R.string.notification, R.string.advanced));
                    mPushCategory.addPreference(mPushPrefHint);
                } else {
                    mPushCategory.removePreference(mPushPrefHint);
                }
            }
            // Run last so the mute section's visibility follows the switch state just set.
            updateMuteInfo();
        }

        private void updateMuteInfo() {
            if (!SVSPkgVersionUtils.INSTANCE.isSupportPersonalNotification()) return;
            // 如果開關正在忙碌中(正在顯示loading)
            // 或者開關是灰色的(強制無法開啟)
            // 或者開關是關閉中
            // 或者是DS的serial不合法(未完成註冊)
            // 那麼 push_notification_category 不應該顯示 push_notification_mute_category
            if (mPushPref.isBusy() || !mPushPref.isEnabled() || !mPushPref.isChecked() || !SNSManager.isTargetIdLegal()) {
                mRootPref.removePreference(mMuteCategory);
            } else {
                mRootPref.addPreference(mMuteCategory);
                // Reads cached values from the data manager; it does not fetch, so it reflects the
                // last completed SrvNotificationGetMuteTask.
                SrvNotificationDataManager.MuteDataVo muteData = mNotificationData.getMuteData();
                setDurationText(muteData.getDurationEndTime());
                setScheduleText(muteData.isScheduleEnabled(),
                        muteData.getScheduleText(muteData.getScheduleStart(true)),
                        muteData.getScheduleText(muteData.getScheduleEnd(true)));
            }
        }

        private void setDurationText(long endTime) {
            CharSequence text = SVSStringUtilsKt.str(R.string.str_snooze_off, mMuteDuration.getContext());
            // An end time of 0 or one already past leaves the "off" text. The year is shown only
            // when the end falls in another calendar year, e.g. a one-day mute set on December 31
            // shows the full date.
            if (endTime > System.currentTimeMillis()){
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(endTime);
                Calendar nowCal = Calendar.getInstance();
                String endStr = SynoUtils.convertTimestampToDateFmtString(endTime,
                        (endCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)) ?
                                "yyyy/MM/dd HH:mm" : "MM/dd HH:mm");
                text = SVSStringUtilsKt.synoStr(R.string.mute_until, mMuteDuration.getContext(), endStr);
            }
            mMuteDuration.setSummary(text);
        }

        private void setScheduleText(boolean isEnabled, String startStr, String endStr) {
            // A disabled schedule shows the same "off" text as an inactive duration; otherwise the
            // start and end strings fill the hint.
            if (!isEnabled){
                mMuteSchedule.setSummary(SVSStringUtilsKt.str(R.string.str_snooze_off, mMuteSchedule.getContext()));
            } else {
                mMuteSchedule.setSummary(SVSStringUtilsKt.synoStr(R.string.snooze_schedule_hint, mMuteSchedule.getContext(), startStr, endStr));
            }
        }

        private boolean showDurationDialog() {
            final NotificationMuteDurationListView v = (NotificationMuteDurationListView) View.inflate(App.getContext(),
                    R.layout.dialog_notification_mute_duration_list, null);
            AlertDialog dialog = SynoUtils.getCustomTitleAlertDialog(getActivity(), R.string.snooze, v);
            ListView durationList = v.findViewById(R.id.mute_duration_list);
            durationList.setOnItemClickListener((parent, view, position, id) -> {
                // Save current end time in case of failure
                long previousEndTime = mNotificationData.getMuteData().getDurationEndTime();

                // Determine new end time, show off and hide selection dialog for better UX
                final long muteSec = ((NotificationMuteDurationListView.DurationAdapter) durationList.getAdapter()).getMuteSec(position);
                // A duration of 0 means unmute and maps to end time 0, which setDurationText shows
                // as off. Example: 3600 seconds gives now plus 3,600,000 ms.
                long endTime = muteSec > 0 ? System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(muteSec) : 0;
                // Shows the new end time before the server replies; the exception listener below
                // restores the saved previous value if the request fails.
                setDurationText(endTime);

                // Update server and revert changes in case of exception
                SrvNotificationSetMuteTask task = new SrvNotificationSetMuteTask(muteSec);
                // The failure may arrive after the fragment is detached, when its views and
                // activity should no longer be touched.
                task.setOnExceptionListener(e -> {
                    if (!isAdded()) return;
                    setDurationText(previousEndTime);
                    Toast.makeText(getActivity(), R.string.operation_failed_hint, Toast.LENGTH_SHORT).show();
                }).execute();
                // The dialog closes right away instead of waiting for the server call.
                dialog.dismiss();
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Returning true marks the preference click as handled.
            return true;
        }

        /**
         * 建立每一個event UI 並且新增至 mEventCategory
         *
         * @param result : 從webapi取得的vo
         */
        private void updateSettingEvent(SVSNotificationFilterGetVo result) {
            // A detached fragment, a failed request or an empty payload leaves the existing list
            // untouched.
            if (!isAdded() || result == null || result.getData() == null) return;

            LinkedHashMap<Integer, ArrayList<SVSNotificationFilterGetVo.NotificationFilterListVo>> eventGroup = result.getData().getGroupedEventList();
            // Clears earlier entries so the rebuild on every onResume does not duplicate groups.
            mEventCategory.removeAll();

            ArrayList<ArrayList<SVSNotificationFilterGetVo.NotificationFilterListVo>> eventList = new ArrayList<>(eventGroup.values());
            // Groups are ordered by the group type of their first entry, whatever the map's
            // insertion order was.
            eventList.sort(Comparator.comparingInt(it -> it.get(0).getGroupType()));


            // Dividers go between groups only: none before the first non-empty group, one before
            // each later group.
            boolean isFirst = true;
            for (ArrayList<SVSNotificationFilterGetVo.NotificationFilterListVo> list : eventList) {
                if (list.isEmpty()) continue;

                if (!isFirst) {
                    insertDivider();
                }
                isFirst = false;

                SVSNotificationFilterGetVo.NotificationFilterListVo it = list.get(0);
                String displayTitle = it.getGroupDisplayTitle();
                // A server-supplied display title wins; an empty one falls back to the string
                // resource of the group type.
                String title = TextUtils.isEmpty(displayTitle) ? getString(it.getGroupTypeEnum().getResId()) : displayTitle;

                PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(requireActivity());
                ps.setTitle(title);
                ps.setSummary(NotificationEventDefine.getEventSelectString(list));
                ps.setOnPreferenceClickListener(preference -> {
                    // Passes the raw display title, possibly empty, together with the resource id,
                    // so the event screen can apply the same fallback.
                    startSettingEventActivity(displayTitle, it.getGroupTypeEnum().getResId(), list);
                    return true;
                });

                mEventCategory.addPreference(ps);
            }
        }

        private void insertDivider() {
            Preference divider = new Preference(requireActivity());
            divider.setLayoutResource(R.layout.preference_divider);
            mEventCategory.addPreference(divider);
        }

        private void startSettingEventActivity(String eventName, int resId, ArrayList<SVSNotificationFilterGetVo.NotificationFilterListVo> list) {
            // The ArrayList resolves to the Serializable putExtra overload, so the list's entries
            // are serialized into the Intent.
            Intent it = new Intent(getActivity(), NotificationSettingEventActivity.class)
                    .putExtra(NotificationSettingEventActivity.EVENT_TITLE, resId)
                    .putExtra(NotificationSettingEventActivity.EVENT_TITLE_STRING, eventName)
                    .putExtra(NotificationSettingEventActivity.EVENT_LIST, list);
            SynoUtils.startActivityWithFlag(getTagName(), this, it);
        }

        @Override
        public void onStart() {
            super.onStart();
            final MainActivity mainActivity = SynoUtils.getMainActivity();
            // The receiver is registered only when the main activity exists and the push service
            // is available; onStop repeats the same checks before unregistering.
            if (mainActivity != null && PushUtil.checkPushServiceAvailable(mainActivity)) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(NOTIFICATION_FAILED);
                filter.addAction(NOTIFICATION_UPDATED);
                // Registers a copy of the filter holding both action strings.
                LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                        mStatusListener,
                        new IntentFilter(filter));
            }
        }

        @Override
        public void onStop() {
            final MainActivity mainActivity = SynoUtils.getMainActivity();
            if (mainActivity != null) {
                if (PushUtil.checkPushServiceAvailable(mainActivity)) {
                    try {
                        // Any exception thrown by the unregister call is swallowed so that
                        // super.onStop still runs.
                        LocalBroadcastManager.getInstance(requireContext())
                                .unregisterReceiver(mStatusListener);
                    } catch (Exception ignore) {
                        // ignore
                    }
                }
            }
            super.onStop();
        }

        /**
         * Reacts to the static notify broadcasts only while the fragment is between onStart and
         * onStop.
         */
        private final BroadcastReceiver mStatusListener = new BroadcastReceiverWithLog() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                if (intent == null) return;
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return;
                switch (action) {
                    case NOTIFICATION_UPDATED:
                        LogUtility.d(getTagName(), "Notification updated");
                        // isPushEnabled is read before the pairing check starts, and the switch
                        // ends up checked only when the device is paired and server push is
                        // enabled.
                        mPushPref.setBusy(true);
                        boolean isPushEnabled = mNotificationData.isSVSPushEnabled();

                        // Check current state of notification
                        SNSManager.checkNotificationPaired(false, (isPaired, isPushAvailable) ->
                                enablePushPref(isPaired && isPushEnabled));
                        break;
                    case NOTIFICATION_FAILED:
                        String toastStr = getString(R.string.c2dm_error);
                        LogUtility.e(getTagName(), "Notification failed, toast string: " + toastStr);
                        if (context != null) {
                            // The failure toast uses the receiver's context, shown only when one
                            // was passed.
                            Toast.makeText(context, R.string.c2dm_error, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        LogUtility.e(getTagName(), "Notification received unknown broadcast action");
                        break;
                }
            }
        };
    }
}
