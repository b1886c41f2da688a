/*
 * Builds the tablet settings screen as a header-based preference activity with two nested
 * preference fragments. The activity places a toolbar above the preference list, hides the last
 * header outside developer mode, and accepts only a fixed set of fragment classes.
 * SettingLoginInfoFragment shows the stored address, account and app version, and offers logout.
 * SettingSSFragment wires the switches for MJPEG, HTTP streaming, continuous playback, push
 * notification and geofencing, storing several of them in the "settings" SharedPreferences file.
 * Push state is read in background tasks and kept current by a broadcast receiver registered
 * between onStart and onStop.
 */
package com.zalvono.dscam.activities.tablet;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dscam.R;
import com.zalvono.dscam.debug.DebugSettingsFragment;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.sns.Definition;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.sns.SynoSnsUtils;
import com.zalvono.dscam.sns.Utils;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.lib.preference.SynoPreferenceActivity;
import com.zalvono.sylib.ui.feedback.SupportFragment;
import com.zalvono.sylib.ui.help.HelpFragment;

import java.util.List;
import java.util.Locale;

/**
 * Fragments opened from this activity's headers must pass isValidFragment, so any new settings
 * fragment has to be added there as well.
 */
public class SettingsActivity extends SynoPreferenceActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar can be absent under some themes, so the up arrow is enabled only when one
        // exists; the toolbar added in onPostCreate provides the back navigation either way.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Climbs exactly three parents up from the framework list view and expects a
            // LinearLayout there. If the layout hierarchy differs, the cast or a null parent
            // throws, and the catch below leaves the screen without a toolbar instead of crashing.
            final LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            final Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
            // Index 0 places the toolbar above the existing content rather than below the list.
            root.addView(bar, 0);
            bar.setTitle(R.string.settings);
            bar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            bar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back navigation closes the whole activity, not just the current header's
                    // fragment.
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Populate the activity with the top-level headers.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        super.onBuildHeaders(target);
        // Headers are loaded after the superclass has added its own, so the resource entries come
        // last in target.
        loadHeadersFromResource(R.xml.pref_settings_headers, target);
        if (!DebugUtility.isDeveloperMode()) {
            // Drops whichever header is last in the list. This only hides the intended entry while
            // it remains the final header in pref_settings_headers.
            target.remove(target.size() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the system back key.
                onBackPressed();
                bResult = true;
                break;

            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }


    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Compares the requested class name against each allowed fragment class, ignoring case.
        // Any other name returns false, and the activity then refuses to instantiate it.
        return SettingLoginInfoFragment.class.getName().equalsIgnoreCase(fragmentName)
                || SettingSSFragment.class.getName().equalsIgnoreCase(fragmentName)
                || HelpFragment.class.getName().equalsIgnoreCase(fragmentName)
                || SupportFragment.class.getName().equalsIgnoreCase(fragmentName)
                || DebugSettingsFragment.class.getName().equalsIgnoreCase(fragmentName);
    }

    /**
     * Read-only account page: its summaries are refreshed from stored values on every resume, so
     * changes made elsewhere appear when the user returns.
     */
    public static class SettingLoginInfoFragment extends PreferenceFragment {

        private PreferenceScreen mDSAddressPref;
        private PreferenceScreen mAccountPref;
        private PreferenceScreen mVersionPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_login_info);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Preferences are looked up again on each resume. This assumes pref_login_info defines
            // all four keys; a missing key would make the calls below fail on null.
            mDSAddressPref = (PreferenceScreen) findPreference("ds_address");
            mAccountPref = (PreferenceScreen) findPreference("account");
            mVersionPref = (PreferenceScreen) findPreference("version");
            Preference preference = findPreference("logout");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SynoUtils.logoutWithConfirm((FragmentActivity) getActivity());
                    // Returning true marks the click as handled, so the preference does no default
                    // processing.
                    return true;
                }
            });

            // Mode 0 is MODE_PRIVATE. A missing address or account yields "", which shows an empty
            // summary rather than a placeholder.
            final SharedPreferences settings = getActivity().getSharedPreferences("settings", 0);
            String address = settings.getString("address", "");
            String account = settings.getString("account", "");
            mDSAddressPref.setSummary(address);
            mAccountPref.setSummary(account);

            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // The version code is zero-padded to three digits: versionName "3.2.1" with
                // versionCode 45 gives "3.2.1-045". Codes above 999 print in full because %03d
                // only pads.
                String version = String.format(Locale.getDefault(), "%s-%03d", pInfo.versionName, pInfo.versionCode);
                mVersionPref.setSummary(version);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Fetch Package information failed");
                mVersionPref.setSummary("");
            }finally {
                // Placed in finally so that tapping the version row still reaches the debug hint
                // even when the package lookup fails.
                mVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        DebugUtility.checkAndShowDebugHint(getActivity());
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Surveillance-related options. Some values are mirrored into the "settings" file under keys
     * that differ from the preference keys, so other code reads them from that file.
     */
    public static class SettingSSFragment extends PreferenceFragment {

        private SwitchPreference mPushPref = null;
        private SwitchPreference mGeofencePref = null;
        private SwitchPreference mForceMjpegPref = null;
        private SwitchPreference mContiPlaybackPref = null;
        private SwitchPreference mPlayByHttpPref = null;
        private EditTextPreference mHttpPortPref = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_ss);

            mPushPref = (SwitchPreference) findPreference("push_notification");
            mForceMjpegPref = (SwitchPreference) findPreference("force_mjpeg");
            mContiPlaybackPref  = (SwitchPreference)findPreference("continuous_play");
            final SharedPreferences settings = getActivity().getSharedPreferences("settings", 0);
            // The file key "forceMjpeg" defaults to false, so MJPEG is off until the user confirms
            // it.
            final boolean isForceMjpeg = settings.getBoolean("forceMjpeg", false) == true;
            // Continuous playback defaults to on when the key has never been written.
            final boolean isContiPlayback = settings.getBoolean("contiPlayback", true);

            //Do runtime show when check force mjpeg
            mForceMjpegPref = (SwitchPreference) findPreference("force_mjpeg");
            mForceMjpegPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true at the end lets the switch flip at once. For enabling, the
                    // dialog below then settles both the switch and the stored value.
                    boolean blEnable = (Boolean) newValue;
                    if (preference instanceof SwitchPreference) {
                        final SwitchPreference chkPref = (SwitchPreference) preference;
                        // Turning the option on needs confirmation; turning it off is written
                        // straight to the file without a dialog.
                        if(blEnable) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setTitle(R.string.str_settings)
                                .setMessage(R.string.str_warn_force_mjpeg)
                                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        chkPref.setChecked(true);
                                        // commit() writes synchronously, so the dismiss listener
                                        // that runs afterwards reads the new value.
                                        settings.edit().putBoolean("forceMjpeg", true).commit();
                                    }
                                })
                                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel undoes the optimistic flip and stores false.
                                        chkPref.setChecked(false);

                                        settings.edit().putBoolean("forceMjpeg", false).commit();
                                    }
                                });

                            final AlertDialog alertDialog = builder.create();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Every way of closing the dialog, including a tap outside it,
                                    // ends here. The switch is reset from the stored value, so an
                                    // outside tap leaves the previous stored state in place.
                                    boolean isChecked = settings.getBoolean("forceMjpeg", false);
                                    chkPref.setChecked(isChecked);
                                }
                            });
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.show();

                        } else {
                            settings.edit().putBoolean("forceMjpeg", false).commit();
                        }

                    }
                    return true;
                }
            });
            // Set after the listener is attached. A programmatic setChecked does not call the
            // change listener, so no dialog appears on load.
            mForceMjpegPref.setChecked(isForceMjpeg);
            
            mPlayByHttpPref = (SwitchPreference)findPreference("force_play_stream_by_http");
            mHttpPortPref = (EditTextPreference)findPreference("port_for_force_play_stream_by_http");
            // The HTTP streaming override and its port are offered only when the current
            // connection uses HTTPS; otherwise both entries are removed from the "liveview"
            // category.
            if(NetworkUtils.isConnectWithHttps()) {
          
                mPlayByHttpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The port field is usable only while the HTTP override switch is on.
                        mHttpPortPref.setEnabled((Boolean)newValue);
                        return true;
                    }        
                });
                
                // Reject an empty port and show the new one as summary
                mHttpPortPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // An empty entry returns false, so the old port is kept and its summary is
                        // left unchanged. For example, "" is rejected, while "5000" is saved and
                        // shown.
                        if(!TextUtils.isEmpty(newValue.toString())) {
                            preference.setSummary(newValue.toString());
                            return true;
                        }

                        return false;
                    }
                });

                // The initial summary shows the stored port text, and the field's enabled state
                // follows the switch's saved state.
                mHttpPortPref.setSummary(mHttpPortPref.getText());
                mHttpPortPref.setEnabled(mPlayByHttpPref.isChecked());
            } else {

                PreferenceCategory prefCategory = (PreferenceCategory) findPreference("liveview");
                prefCategory.removePreference(mPlayByHttpPref);
                prefCategory.removePreference(mHttpPortPref);
            }
            
            mContiPlaybackPref = (SwitchPreference) findPreference("continuous_playback");
            mContiPlaybackPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean blEnable = (Boolean) newValue;
                    if (preference instanceof SwitchPreference) {
                        // The value is also written to "contiPlayback", the key read above to
                        // initialise the switch.
                        settings.edit().putBoolean("contiPlayback", blEnable).commit();

                    }
                    return true;
                }
            });
            mContiPlaybackPref.setChecked(isContiPlayback);
            
            final Context context = getActivity().getBaseContext();
            mPushPref = (SwitchPreference)findPreference("push_notification");
            // The push option appears only when the device supports push and the current user has
            // admin privilege.
            final boolean blPushShown = SNSManager.isSupportPush(context) &&
                    SynoUtils.getUserPriv() == Common.PrivAuth.PRIV_AUTH_ADMIN;
            if (blPushShown) {
                // The switch stays disabled, showing "processing", until the background query
                // below reports the real state.
                mPushPref.setSummary(R.string.processing);
                mPushPref.setEnabled(false);
                mPushPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean blEnable = (Boolean) newValue;
                        if (preference instanceof SwitchPreference) {
                            // Pairing and unpairing finish asynchronously; the switch is
                            // re-enabled by mStatusListener when a NOTIFICATION_UPDATED or
                            // NOTIFICATION_CHANGED broadcast arrives.
                            mPushPref.setSummary(R.string.str_saving);
                            mPushPref.setEnabled(false);

                            if(blEnable) {
                                SynoSnsUtils.doPairing(getActivity());
                            } else {
                                SynoSnsUtils.doUnpairing(getActivity());
                            } 
                        }
                        return true;
                    }
                });
                (new AsyncTask<Void, Void, Boolean>(){
                    @Override
                    protected void onPreExecute() {
                        mPushPref.setEnabled(false);
                    }
        
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        mPushPref.setChecked(aBoolean);
                        mPushPref.setEnabled(true);
                    }
        
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // The notification state is queried off the main thread; onPostExecute
                        // then applies it to the switch on the main thread.
                        return SynoSnsUtils.hasNotification(getActivity());
                    }
                    
                }).execute();
            } else {
                PreferenceScreen settingsPref = (PreferenceScreen)findPreference("settings");
                PreferenceCategory notificationPref = (PreferenceCategory)findPreference("notification");
                // Without push support or admin rights, the whole notification category is removed
                // from the screen. mPushPref is still referenced below but is no longer displayed.
                settingsPref.removePreference(notificationPref);
            }

            // Without binding privilege the home-mode category is removed. Otherwise the geofence
            // switch is disabled with a tip when Play services are missing, or when network
            // location is off, checked in that order.
            if (!HomeModeUtils.hasBindingPrivilege()) {
                PreferenceScreen settingsPref = (PreferenceScreen) findPreference("settings");
                PreferenceCategory homeModePref = (PreferenceCategory) findPreference("home_mode");
                settingsPref.removePreference(homeModePref);
            } else {
                mGeofencePref = (SwitchPreference) findPreference("geofence");
                if (!HomeModeUtils.isGooglePlayServicesAvailable()) {
                    mGeofencePref.setChecked(false);
                    mGeofencePref.setEnabled(false);
                    mGeofencePref.setSummary(getString(R.string.tip_install_google_play_services));
                } else if (!HomeModeUtils.isNetworkLocationServiceEnabled()) {
                    mGeofencePref.setChecked(false);
                    mGeofencePref.setEnabled(false);
                    mGeofencePref.setSummary(getString(R.string.tip_enable_location_service));
                } else {
                    // When both checks pass, the switch reflects whether this device is currently
                    // bound, and changes go through the listener supplied by HomeModeUtils.
                    mGeofencePref.setChecked(HomeModeUtils.isThisDeviceBinding());
                    mGeofencePref.setOnPreferenceChangeListener(HomeModeUtils.getGeofencePreferenceChangeListener(getActivity(), mGeofencePref));
                }
            }

            String c2dmToken = Utils.get(getActivity()).getString(Definition.REGISTER_TOKEN, "");
            // A non-empty stored registration token starts a CheckSNSThreadWork bound to the push
            // switch.
            if(c2dmToken!= null && c2dmToken.length() != 0){
                CheckSNSThreadWork work = new CheckSNSThreadWork(getActivity(), mPushPref);
                work.StartWork();
            } else {
                // Without a token, any pending summary such as "processing" is cleared.
                mPushPref.setSummary(null);
                // When the push check task runs, it enables the switch once the result is known.
                mPushPref.setEnabled(!blPushShown);
            }
        }

        /**
         * Handles push results sent while the fragment is started. It is only registered in
         * onStart when push is supported.
         */
        private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A change is re-verified against the server state in the background, and the
                // switch is updated only if it differs, so no redundant toggle is made.
                if (action.equalsIgnoreCase(SynoSnsUtils.NOTIFICATION_CHANGED)){
                    new AsyncTask<Void, Void, Boolean>(){
                        @Override
                        protected void onPreExecute() {
                            mPushPref.setEnabled(false);
                        }
            
                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            boolean blCheck = aBoolean;
                            if(blCheck != mPushPref.isChecked()) {
                                mPushPref.setChecked(blCheck);
                            }          
                            mPushPref.setEnabled(true);
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return SynoSnsUtils.hasNotification(getActivity());
                        }
                        
                    }.execute();           
                } else if (action.equals(SynoSnsUtils.NOTIFICATION_FAILED)) {
                    // A failure only shows a toast. The switch is not re-enabled here and keeps
                    // its "saving" state until another broadcast arrives.
                    Toast.makeText(context, R.string.c2dm_error, Toast.LENGTH_SHORT).show();
                } else if (action.equals(SynoSnsUtils.NOTIFICATION_UPDATED)) {
                    
                    // An update clears the "saving" summary and gives control back to the user.
                    mPushPref.setSummary(null);
                    mPushPref.setEnabled(true);
                } 
            }
        };

        @Override
        public void onStart() {
            super.onStart();
            // Registration depends on the same support check as onStop, which keeps every
            // unregister call paired with an earlier register.
            if(SNSManager.isSupportPush(getActivity())) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(SynoSnsUtils.NOTIFICATION_CHANGED);
                intentFilter.addAction(SynoSnsUtils.NOTIFICATION_FAILED);
                intentFilter.addAction(SynoSnsUtils.NOTIFICATION_UPDATED);
                getActivity().registerReceiver(mStatusListener, new IntentFilter(intentFilter));
            }           
        }

        @Override
        public void onStop() {
            if(SNSManager.isSupportPush(getActivity())) {
                // Unregistering before super.onStop stops broadcasts from reaching the receiver
                // while the fragment is stopped, when its views may no longer be shown.
                getActivity().unregisterReceiver(mStatusListener);
            }
            super.onStop();
        }
    }

}
