/*
 * Edits the do-not-disturb schedule: an on/off switch plus start and end times, shown in a
 * preference fragment filled from SrvNotificationDataManager's mute data. The fragment keeps the
 * edited hours and minutes in its own fields, and isDirty compares them with the stored data.
 * Completing, or answering yes to the save prompt on back, runs saveMuteParam. That method sends
 * SrvNotificationSetMuteTask only when something changed, and calls the base onComplete once the
 * task's finish listener fires. Back with no changes leaves directly.
 */
package com.zalvono.dscam.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.models.SrvNotificationDataManager.MuteDataVo;
import com.zalvono.dscam.tasks.notification.SrvNotificationSetMuteTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.widgets.CustomTimePickerDialog;
import com.zalvono.svslib.ui.component.activity.SVSCancelableActivity;

import java.util.Locale;

public class NotificationMuteScheduleActivity extends SVSCancelableActivity {
    private InfoFragment mFragment;

    @Override
    public int getTitleResId() {
        return R.string.do_not_disturb;
    }

    @Override
    public int getFinishStringId() {
        return R.string.str_finish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = new InfoFragment();

        // Display the fragment as the main content.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mFragment)
                .commit();

    }

    @Override
    public void onComplete() {
        // Defers the base completion until the save task finishes, or runs it at once when nothing
        // changed.
        saveMuteParam(() -> {
            NotificationMuteScheduleActivity.super.onComplete();
        });

    }

    @Override
    public void onBackPressed() {
        // Asks about saving only when there are changes. Yes saves and then completes; no leaves
        // without sending anything.
        if (mFragment.isDirty()) {
            SynoUtils.getConfirmDialogBuilder(
                    this,
                    R.string.do_not_disturb,
                    R.string.common_confirm_save,
                    R.string.str_yes,
                    R.string.str_no,
                    (dialog, which) -> {
                        //click save
                        saveMuteParam(() -> {
                            NotificationMuteScheduleActivity.super.onComplete();
                        });
                    },
                    (dialog, which) -> {
                        //cancel
                        super.onBackPressed();
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When nothing changed, the callback runs synchronously and no task is created.
     */
    private void saveMuteParam(@NonNull Runnable OnSaveFinishedCallback) {
        if (!mFragment.isDirty()) {
            OnSaveFinishedCallback.run();
            return;
        }

        // The loading state is cleared in the finish listener, before the callback continues the
        // exit.
        setLoading(true);
        // The times are sent even when the switch is off.
        new SrvNotificationSetMuteTask(mFragment.mSwitch.isChecked(),
                mFragment.mStartHour,
                mFragment.mStartMinute,
                mFragment.mEndHour,
                mFragment.mEndMinute
        ).setOnFinishListener(vo -> {
            setLoading(false);
            OnSaveFinishedCallback.run();
        }).execute();
    }

    public static class InfoFragment extends PreferenceFragmentCompat {
        private SwitchPreference mSwitch = null;
        private PreferenceScreen mStartTimePref = null;
        private PreferenceScreen mEndTimePref = null;

        /**
         * Working copies seeded in initData and changed only by the time pickers. saveMuteParam
         * sends these values.
         */
        private int mStartHour;
        private int mStartMinute;
        private int mEndHour;
        private int mEndMinute;

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            addPreferencesFromResource(R.xml.pref_mute_shcedule);

            bindPreference();
            initData();
        }

        private void bindPreference() {
            mSwitch = (SwitchPreference) findPreference("mute_schedule_switch");
            mStartTimePref = (PreferenceScreen) findPreference("mute_schedule_start");
            mEndTimePref = (PreferenceScreen) findPreference("mute_schedule_end");
        }

        private void initData() {
            MuteDataVo vo = SrvNotificationDataManager.getInstance().getMuteData();
            // Uses the same getters with the same argument as isDirty, so untouched values compare
            // equal.
            mStartHour = vo.getScheduleStartHour(true);
            mStartMinute = vo.getScheduleStartMinute(true);
            mEndHour = vo.getScheduleEndHour(true);
            mEndMinute = vo.getScheduleEndMinute(true);

            mSwitch.setChecked(vo.isScheduleEnabled());

            mStartTimePref.setSummary(vo.getScheduleText(vo.getScheduleStart(true)));
            mEndTimePref.setSummary(vo.getScheduleText(vo.getScheduleEnd(true)));

            mStartTimePref.setOnPreferenceClickListener(preference -> {
                CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
                    // Zero-padded hours and minutes, for example 7 and 5 become "07:05"; Locale.US
                    // keeps the digits ASCII.
                    String result = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                    mStartTimePref.setSummary(result);
                    mStartHour = hourOfDay;
                    mStartMinute = minute;
                }, mStartHour, mStartMinute, true);
                timePickerDialog.show();
                return true;
            });

            mEndTimePref.setOnPreferenceClickListener(preference -> {
                CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
                    String result = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                    mEndTimePref.setSummary(result);
                    mEndHour = hourOfDay;
                    mEndMinute = minute;
                }, mEndHour, mEndMinute, true);
                timePickerDialog.show();
                return true;
            });
        }

        /**
         * Dirty when the switch was flipped, or when it is on and any time differs. For example,
         * if the switch stays off while the start changes from 22:00 to 23:00, the result is false
         * and nothing is saved.
         */
        boolean isDirty() {
            MuteDataVo vo = SrvNotificationDataManager.getInstance().getMuteData();
            return mSwitch.isChecked() != vo.isScheduleEnabled() ||
                    (mSwitch.isChecked()
                            && (mStartHour != vo.getScheduleStartHour(true) ||
                            mStartMinute != vo.getScheduleStartMinute(true) ||
                            mEndHour != vo.getScheduleEndHour(true) ||
                            mEndMinute != vo.getScheduleEndMinute(true)));
        }
    }
}
