/*
 * Shows one checkbox per notification event filter passed in under EVENT_LIST, plus select-all and
 * select-none entries. Each toggle updates that item's vo and sends it to the server straight away
 * with NotificationFilterSetTask; the affected checkboxes are marked busy until the task's finish
 * listener runs. On back, the activity returns MORE_RESULT with the fragment's list. That list
 * holds the same vo objects the checkboxes modified, so the caller receives the current enabled
 * states. The title comes from the EVENT_TITLE resource id unless EVENT_TITLE_STRING is non-empty.
 */
package com.zalvono.dscam.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zalvono.dscam.R;
import com.zalvono.dscam.tasks.notification.NotificationFilterSetTask;
import com.zalvono.dscam.vos.svswebapi.notification.SVSNotificationFilterGetVo;
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity;
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory;
import com.zalvono.svslib.ui.preference.SVSProgressCheckBoxPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationSettingEventActivity extends SVSBaseActivity {
    public static final String EVENT_TITLE = "event_title";
    public static final String EVENT_TITLE_STRING = "event_title_string";
    public static final String EVENT_LIST = "event_list";
    /**
     * The result code set on back, used instead of RESULT_OK.
     */
    private static final int MORE_RESULT = 1001;

    private NotificationSettingEventFragment mFragment;

    public enum SettingEventType {
        SYSTEM(R.string.str_system),
        CAMERA(R.string.str_camera),
        MORE(R.string.str_more);

        int titleId;

        SettingEventType(int titleId) {
            this.titleId = titleId;
        }
    }

    @Override
    public int getTitleResId() {
        // Returns -1 when the caller passed no EVENT_TITLE.
        return getIntent().getIntExtra(EVENT_TITLE, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String titleString = getIntent().getStringExtra(EVENT_TITLE_STRING);
        if (!TextUtils.isEmpty(titleString)) {
            setTitle(titleString);
        }

        mFragment = new NotificationSettingEventFragment();

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();

        // Always enabled, so every back press sets the result with the edited list before
        // finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                NotificationSettingEventActivity.this.setResult(MORE_RESULT, new Intent().putExtra(EVENT_LIST, mFragment.mList));
                NotificationSettingEventActivity.this.finish();
            }
        });
    }

    public static class NotificationSettingEventFragment extends PreferenceFragmentCompat {
        private SVSPreferenceCategory mRootPref = null;
        private PreferenceScreen mSelectAll = null;
        private PreferenceScreen mSelectNone = null;
        ArrayList<SVSNotificationFilterGetVo.NotificationFilterListVo> mList;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.pref_notification_filter);

            mRootPref = (SVSPreferenceCategory) findPreference("notification_filter");
            mSelectAll = (PreferenceScreen) findPreference("select_all");
            mSelectNone = (PreferenceScreen) findPreference("select_none");

            mSelectAll.setOnPreferenceClickListener(preference -> setAllPreferenceChecked(true));
            mSelectNone.setOnPreferenceClickListener(preference -> setAllPreferenceChecked(false));

            // The extra must be an ArrayList of filter vos, because the cast is unchecked.
            mList = (ArrayList<SVSNotificationFilterGetVo.NotificationFilterListVo>) getActivity().getIntent().getSerializableExtra(EVENT_LIST);
            prepareFilterPreference();
        }

        private void prepareFilterPreference() {
            for (SVSNotificationFilterGetVo.NotificationFilterListVo vo : mList) {
                NotiCheckBoxPreference preference = new NotiCheckBoxPreference(getActivity(), vo);
                preference.setOnPreferenceChangeListener((preference1, newValue) -> {
                    // Applies the new value to the vo before the save is sent; returning true then
                    // lets the checkbox take that state.
                    preference.mVo.setEnabled((Boolean) newValue);

                    saveNotificationSettingToSVS(Collections.singletonList(preference));
                    return true;
                });

                // A divider goes before each checkbox, so the category alternates divider and
                // checkbox; setAllPreferenceChecked skips the dividers by type.
                insertDivider();
                mRootPref.addPreference(preference);
            }
        }

        private void insertDivider() {
            Preference preference = new Preference(requireActivity());
            preference.setLayoutResource(R.layout.preference_divider);
            mRootPref.addPreference(preference);
        }

        /**
         * @param checked is all checked
         * @return always true
         */
        private boolean setAllPreferenceChecked(boolean checked) {
            // Programmatic setChecked does not fire the change listener, so no per-item saves
            // happen here. All boxes are sent in one task, including those whose state did not
            // change.
            List<NotiCheckBoxPreference> modifyCheckBoxList = new ArrayList<>();
            for (int i = 0; i < mRootPref.getPreferenceCount(); i++) {
                Preference preference = mRootPref.getPreference(i);
                if (preference instanceof NotiCheckBoxPreference) {
                    ((NotiCheckBoxPreference) preference).setChecked(checked);
                    modifyCheckBoxList.add((NotiCheckBoxPreference) preference);
                }
            }
            saveNotificationSettingToSVS(modifyCheckBoxList);
            return true;
        }

        private void saveNotificationSettingToSVS(List<NotiCheckBoxPreference> modifyCheckBoxList) {
            // Returns without a task when there is nothing to send, for example when the category
            // holds no checkboxes.
            if (modifyCheckBoxList.isEmpty()) {
                return;
            }

            ArrayList<SVSNotificationFilterGetVo.NotificationFilterListVo> list = new ArrayList<>();
            for (NotiCheckBoxPreference preference : modifyCheckBoxList) {
                preference.setBusy(true);
                list.add(preference.mVo);
            }

            new NotificationFilterSetTask(list)
                    .setOnFinishListener(vo -> {
                        // Clears the busy state on every checkbox that was sent in this task.
                        for (NotiCheckBoxPreference preference1 : modifyCheckBoxList) {
                            preference1.setBusy(false);
                        }
                    })
                    .execute();
        }
    }

    /**
     * Keeps the checkbox and its vo in step: each setChecked also writes the vo's enabled flag.
     */
    static class NotiCheckBoxPreference extends SVSProgressCheckBoxPreference {
        SVSNotificationFilterGetVo.NotificationFilterListVo mVo;

        NotiCheckBoxPreference(Context context, SVSNotificationFilterGetVo.NotificationFilterListVo vo) {
            super(context);

            mVo = vo;
            setChecked(vo.isEnabled());

            String displayTitle = vo.getDisplayTitle();
            // Falls back to the event type's string when the vo has no display title.
            setTitle(TextUtils.isEmpty(displayTitle) ? vo.getEventTypeEnum().getString() : displayTitle);
        }

        @Override
        public void setChecked(boolean checked) {
            super.setChecked(checked);
            mVo.setEnabled(checked);
        }
    }
}
