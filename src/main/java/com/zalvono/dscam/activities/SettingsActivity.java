/*
 * Runs the app's settings screen: the activity puts a SettingsFragment into its container, and the
 * fragment inflates the preference XML, looks up each preference by key and fills summaries and
 * switch states from stored preferences. It also attaches the click and change listeners. Three
 * optional sections (developer entries, the data analytics entry and the auto picture-in-picture
 * entry) are removed or re-added at runtime. The fragment keeps its own references to them, so a
 * removed preference can later be put back into its group. The developer and picture-in-picture
 * checks run in both onCreate and onResume. Every preference field stays null until bindPreference
 * runs, so it must come before any other use.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.zalvono.dscam.R;
import com.zalvono.dscam.debug.DebugSettingsActivity;
import com.zalvono.dscam.debug.NewDebugUtility;
import com.zalvono.dscam.pip.PIPManager;
import com.zalvono.dscam.utils.DebugModeManager;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity;
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory;
import com.zalvono.svslib.ui.preference.base.SVSListPreference;
import com.zalvono.sylibx.ui.style.InsetsHelper;

import kotlin.Unit;

public class SettingsActivity extends SVSBaseActivity implements TagName {

    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Root screen that the developer and analytics categories are added to or removed from.
         */
        private PreferenceScreen mRootPref = null;

        private SVSPreferenceCategory mDeveloperPrefCategory = null;
        private Preference mDeveloperPref = null;
        private Preference mDSAddressPref = null;
        private Preference mAccountPref = null;
        private Preference mVersionPref = null;
        private SwitchPreference mHWDecodeEnabledPref = null;
        private SwitchPreference mSmartTimespanPref = null;
        private SwitchPreference mContiPlaybackPref = null;
        private SwitchPreference mEnabledFloatingPlayerPref = null;
        private SVSListPreference mStartFragmentPref = null;
        private Preference mLogOut = null;
        private SVSPreferenceCategory mDataAnalyticsCategory = null;
        private Preference mDataAnalytics = null;
        private SVSPreferenceCategory mUserPreference = null;
        private Preference mAutoPIPMode = null;

        private Preference debugPref = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the XML is already
            // inflated here; before super.onCreate, findPreference would return null for every
            // key.
            bindPreference();
            updateDebugCategory();
            updatePIPModeCategory();
            mLogOut.setOnPreferenceClickListener(preference -> {
                SynoUtils.logoutWithConfirm(getActivity());
                return true;
            });

            // In this build the whole analytics category leaves the screen and its entry gets no
            // listener; updateAnalyticsOption checks the same flag and skips it.
            if (SynoUtils.isChinaApk()) {
                mRootPref.removePreference(mDataAnalyticsCategory);
            } else {
                mDataAnalytics.setOnPreferenceClickListener(preference -> {
                    SynoUtils.startActivityWithFlag("SettingsActivity", this, new Intent(getActivity(), DataAnalyticsSettingsActivity.class));
                    return true;
                });
            }

            String lastLoginAddress = SVSPrefUtils.INSTANCE.getLastLoginAddress();
            String lastLoginAccount = SVSPrefUtils.INSTANCE.getLastLoginAccount();

            mDSAddressPref.setSummary(lastLoginAddress);
            // The callback re-runs updateDebugCategory, so whenever DebugModeManager invokes it
            // the developer section is shown or hidden without leaving the screen.
            DebugModeManager.INSTANCE.bindPref(getActivity(), mDSAddressPref, () -> {
                updateDebugCategory();
                return Unit.INSTANCE;
            });
            mAccountPref.setSummary(lastLoginAccount);
            mVersionPref.setSummary(SVSUtils.INSTANCE.getAppVersionString());
            mContiPlaybackPref.setChecked(PrefUtils.isPlayBackContinuous());

            // Labels and values are parallel arrays, so label i is stored as value i. "-1" means
            // the last opened page and the rest are FragmentInfo ordinals; picking "Cameras"
            // stores String.valueOf(CAMERA.ordinal()).
            CharSequence[] entries = {
                    getString(R.string.str_last_opened),
                    getString(R.string.str_multi_view),
                    getString(R.string.str_cameras),
                    getString(R.string.str_recording_list)
            };
            CharSequence[] entryValues = {
                    String.valueOf(-1),
                    String.valueOf(MainActivity.FragmentInfo.MULTIVIEW.ordinal()),
                    String.valueOf(MainActivity.FragmentInfo.CAMERA.ordinal()),
                    String.valueOf(MainActivity.FragmentInfo.RECORDING.ordinal())
            };
            mStartFragmentPref.setEntries(entries);
            mStartFragmentPref.setEntryValues(entryValues);
            // The stored index is turned into a string and must equal one of entryValues for a
            // list item to appear selected.
            mStartFragmentPref.setValue(String.valueOf(PrefUtils.getStartFragmentIdx()));

            mHWDecodeEnabledPref.setChecked(PrefUtils.isSettingHWDecodeEnabled());
            // Returning true lets the switch keep the new state after it is saved; the later
            // setChecked is a programmatic change and does not call this listener.
            mSmartTimespanPref.setOnPreferenceChangeListener((preference, newValue) -> {
                PrefUtils.setSmartTimespan((boolean)newValue);
                return true;
            });
            mSmartTimespanPref.setChecked(PrefUtils.isSmartTimespan());
            mEnabledFloatingPlayerPref.setOnPreferenceChangeListener((preference, newValue) -> {
                PrefUtils.setEnableFloatingPlayer((boolean) newValue);
                return true;
            });
            mEnabledFloatingPlayerPref.setChecked(PrefUtils.isEnableFloatingPlayer());

            showDocumentPreference();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Called from super.onCreate, before bindPreference looks the keys up.
            addPreferencesFromResource(R.xml.pref_settings);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Repeated on each return to the foreground, so changes made in the developer,
            // analytics or system PIP screens opened from here show up.
            updateDebugCategory();
            updateAnalyticsOption();
            updatePIPModeCategory();
        }

        private void bindPreference() {
            // Each key must exist in pref_settings; a missing one leaves its field null, and the
            // listener calls below would then throw a NullPointerException.
            mRootPref = (PreferenceScreen) findPreference("root_screen");

            mDeveloperPrefCategory = findPreference("developer_root");
            mDeveloperPref = findPreference("developer_options");
            mDeveloperPref.setOnPreferenceClickListener(preference -> {
                SynoUtils.startActivityWithFlag("SettingsActivity", this, new Intent(getActivity(), DebugSettingsActivity.class));
                return true;
            });

            debugPref = findPreference("debug_setting");
            debugPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), DebugActivity.class));
                return true;
            });

            mDSAddressPref = findPreference("ds_adress");
            mAccountPref = findPreference("account");
            mVersionPref = findPreference("version");
            mUserPreference = findPreference("user_preference");
            mHWDecodeEnabledPref = findPreference("hw_decode_enabled");
            mSmartTimespanPref = findPreference("smart_timespan");
            mLogOut = findPreference("logout");
            mAutoPIPMode = findPreference("auto_pip_mode");

            mDataAnalyticsCategory = (SVSPreferenceCategory) findPreference("firebase_data_analytsis_root");
            mDataAnalytics = (Preference) findPreference("firebase_data_analysis");
            mContiPlaybackPref = findPreference("continuous_playback");
            mStartFragmentPref = findPreference("startFragment");
            mEnabledFloatingPlayerPref = findPreference("enable_floating_player");

            // This entry is never removed, so no field keeps it and its listener is attached
            // directly.
            findPreference("certificate_manage")
                    .setOnPreferenceClickListener(preference -> {
                        SynoUtils.startActivityWithFlag("SettingsActivity", this, new Intent(getActivity(), DScamCertificateManageActivity.class));
                        return true;
                    });
        }

        private void showDocumentPreference() {
            // With an ACTION_VIEW intent and no click listener, tapping the entry opens the link
            // in whichever app handles that URI.
            findPreference("privacy_statement")
                    .setIntent(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(getString(com.zalvono.string.R.string.privacy_statement_link))));

            findPreference("app_name").setSummary(R.string.str_copy_right);
        }

        /**
         * A lookup by key tells whether the category is attached right now, so it is added only
         * when absent and never twice.
         */
        private void updateDebugCategory() {
            if (DebugModeManager.INSTANCE.isPartialEnabled()) {
                if (findPreference("developer_root") == null) {
                    mRootPref.addPreference(mDeveloperPrefCategory);
                }

                // The inner developer_options entry is refreshed only while its category is on
                // screen.
                updateDebugOption();
            } else {
                mRootPref.removePreference(mDeveloperPrefCategory);
            }
        }

        private void updateDebugOption() {
            if (NewDebugUtility.INSTANCE.getEnabled()) {
                if (findPreference("developer_options") == null) {
                    mDeveloperPrefCategory.addPreference(mDeveloperPref);
                }
            } else {
                mDeveloperPrefCategory.removePreference(mDeveloperPref);
            }
        }

        private void updateAnalyticsOption() {
            // Skipped in the build that removed the analytics category in onCreate.
            if (!SynoUtils.isChinaApk()) {
                int summaryResId = R.string.common_off;
                if (SVSPrefUtils.INSTANCE.getFirebaseAnalyticsEnabled()) {
                    summaryResId = R.string.common_on;
                }
                mDataAnalytics.setSummary(getString(summaryResId));
            }
        }

        /**
         * The entry shows only when both PIPManager checks pass; otherwise it is removed from the
         * user preference group.
         */
        private void updatePIPModeCategory() {
            if (PIPManager.isDeviceAvailable() && PIPManager.isPIPModeEnabled()) {
                if (findPreference("auto_pip_mode") == null) {
                    mUserPreference.addPreference(mAutoPIPMode);
                }

                // When the system option is off, the app-level auto PIP flag is cleared first, so
                // the summary below reads Off.
                if (!PIPManager.isSystemOptionEnabled()) {
                    PIPManager.setEnableAutoPIPMode(false);
                }

                int summaryResId = PrefUtils.isEnableAutoPIPMode() ?
                        R.string.common_on : R.string.common_off;
                mAutoPIPMode.setSummary(getString(summaryResId));

                // Reassigned on every refresh; a preference holds a single click listener, so the
                // new one replaces the old.
                mAutoPIPMode.setOnPreferenceClickListener((Preference pref) -> {
                    // When the helper returns true it has sent the user to the system setting
                    // page; only otherwise does the app's own auto PIP page open.
                    if (! PIPManager.navigateUserToSystemSettingPageIfNeeded(getActivity())) {
                        // intent to our own autoPIPMode option page
                        SynoUtils.startActivityWithFlag("SettingsActivity", this,
                                new Intent(getActivity(), AutoPIPModeSettingsActivity.class));
                    }
                    return true;
                });
            } else {
                mUserPreference.removePreference(mAutoPIPMode);
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.str_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is turned on before super.onCreate, ahead of the base activity's own setup.
        InsetsHelper.INSTANCE.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation, and replace swaps out any fragment the
        // manager restored into the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }
}
