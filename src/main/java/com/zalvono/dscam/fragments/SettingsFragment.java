/*
 * Builds the app settings screen from an XML preference resource and links each entry to stored
 * values and server actions. onCreate reads the "settings" SharedPreferences file to fill
 * summaries and switch states. Change listeners write user choices back to that file or start push
 * pairing. Entries are removed or disabled depending on developer mode, HTTPS use, push support
 * with admin rights, and geofence prerequisites. Push state arrives asynchronously: a background
 * check, CheckSNSThreadWork and broadcasts received between onStart and onStop keep the push
 * switch in step.
 */
package com.zalvono.dscam.fragments;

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
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.tablet.CheckSNSThreadWork;
import com.zalvono.dscam.debug.DebugSettingsActivity;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.sns.SynoSnsUtils;
import com.zalvono.dscam.sns.Utils;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragment {
    /**
     * These are filled in onCreate from keys in pref_settings; the receiver uses mPushPref, so it
     * must be set before onStart.
     */
    private PreferenceScreen mDsAddrPref = null;
    private PreferenceScreen mAccountPref = null;
    private PreferenceScreen mVersionPref = null;

    private SwitchPreference mPushPref = null;
    private SwitchPreference mGeofencePref = null;
    private SwitchPreference mForceMjpegPref = null;
    private SwitchPreference mContiPlaybackPref = null;
    private SwitchPreference mPlayByHttpPref = null;
    private EditTextPreference mHttpPortPref = null;


    /**
     * Handles three push broadcasts. "notificationchanged" (matched ignoring case) rechecks the
     * server state in the background, "failed" shows a toast, and "updated" ends the saving state
     * started when the user toggles push.
     */
    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.zalvono.DScam.notificationchanged")) {
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        // The switch stays disabled while the check runs, so it cannot be toggled
                        // against a stale state.
                        mPushPref.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        boolean blCheck = aBoolean;
                        // The switch is changed only if the server answer differs from what it
                        // shows, and is re-enabled either way.
                        if (blCheck != mPushPref.isChecked()) {
                            mPushPref.setChecked(blCheck);
                        }
                        mPushPref.setEnabled(true);
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // hasNotification runs off the UI thread; its result reaches onPostExecute
                        // on the UI thread.
                        return SynoSnsUtils.hasNotification(getActivity());
                    }
                }.execute();
            } else if (action.equals("com.zalvono.DScam.failed")) {
                Toast
                .makeText(context, R.string.c2dm_error, Toast.LENGTH_SHORT)
                .show();
            } else if (action.equals("com.zalvono.DScam.updated")) {
                // Clears the "saving" summary set by the push change listener and allows toggling
                // again.
                mPushPref.setSummary(null);
                mPushPref.setEnabled(true);
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findPreference lookup below depends on keys defined in this resource.
        addPreferencesFromResource(R.xml.pref_settings);

        // Outside developer mode the whole developer section is removed; otherwise tapping
        // "debug_mode" opens DebugSettingsActivity.
        if (!DebugUtility.isDeveloperMode()) {
            PreferenceScreen rootPref = (PreferenceScreen) findPreference("root_screen");
            rootPref.removePreference(findPreference("developer_root"));
        } else {
            findPreference("debug_mode").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            startActivity(new Intent(getActivity(), DebugSettingsActivity.class));
                            return true;
                        }
                    });
        }

        // The listeners below capture this final reference and write back to the same file.
        final SharedPreferences settings = getActivity().getBaseContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Missing keys default to an empty address and account, MJPEG forcing off, and continuous
        // playback on.
        String address = settings.getString("address", "");
        String account = settings.getString("account", "");
        final boolean isForceMjpeg = settings.getBoolean("forceMjpeg", false);
        final boolean isContiPlayback = settings.getBoolean("contiPlayback", true);

        mDsAddrPref = (PreferenceScreen) findPreference("ds_name");
        mDsAddrPref.setSummary(address);

        mAccountPref = (PreferenceScreen) findPreference("account");
        mAccountPref.setSummary(account);

        mVersionPref = (PreferenceScreen) findPreference("version");
        try {
            PackageInfo pInfo = getActivity().getBaseContext().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            // The version code is zero-padded to at least three digits, e.g. name "2.1" with code
            // 7 gives "2.1-007".
            String version = String.format(Locale.getDefault(), "%s-%03d", pInfo.versionName, pInfo.versionCode);
            mVersionPref.setSummary(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the version summary is left empty.
            mVersionPref.setSummary("");
        }
        mVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Taps on the version entry are passed to DebugUtility, which decides whether to
                // show the debug hint.
                DebugUtility.checkAndShowDebugHint(getActivity());
                return true;

            }
        });

        findPreference("logout").setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The cast requires the host activity to be a FragmentActivity.
                    SynoUtils.logoutWithConfirm((FragmentActivity) getActivity());
                    return true; // return true if click was handled
                }
            });
        mForceMjpegPref = (SwitchPreference) findPreference("force_mjpeg");
        // Turning MJPEG off saves false at once. Turning it on returns true, so the switch flips,
        // then a confirmation dialog decides what is stored. Yes stores true and Cancel stores
        // false. The dismiss listener then resets the switch from the stored value. Example: from
        // off, the user turns it on and presses back; nothing is stored, dismiss reads false, and
        // the switch returns to off.
        mForceMjpegPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (preference instanceof SwitchPreference) {
                        boolean blEnable = (Boolean) newValue;
                        final SwitchPreference chkPref = (SwitchPreference) preference;
                        if (blEnable) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder
                                .setTitle(R.string.str_settings)
                                .setMessage(R.string.str_warn_force_mjpeg)
                                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        chkPref.setChecked(true);
                                        // commit writes synchronously, so the dismiss listener
                                        // that follows reads the value just saved.
                                        settings.edit().putBoolean("forceMjpeg", true).commit();
                                    }
                                })
                                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        chkPref.setChecked(false);
                                        settings.edit().putBoolean("forceMjpeg", false).commit();
                                    }
                                });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    boolean isChecked = settings.getBoolean("forceMjpeg", false);
                                    chkPref.setChecked(isChecked);
                                }
                            });
                            alertDialog.show();
                        } else {
                            settings.edit().putBoolean("forceMjpeg", false).commit();
                        }
                    }
                    return true;
                }
            }
        );
        // The shown state comes from the "forceMjpeg" key in the settings file rather than from
        // the preference's own storage.
        mForceMjpegPref.setChecked(isForceMjpeg);

        mPlayByHttpPref = (SwitchPreference) findPreference("force_play_stream_by_http");
        mHttpPortPref = (EditTextPreference) findPreference("port_for_force_play_stream_by_http");

        // The HTTP stream options exist only on HTTPS connections; the port entry is editable only
        // while the HTTP switch is on.
        if (NetworkUtils.isConnectWithHttps()) {
            mPlayByHttpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mHttpPortPref.setEnabled((Boolean) newValue);
                    return true;
                }
            });

            mHttpPortPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean success = false;
                    // Empty text is rejected by returning false, which keeps the old port. Any
                    // other text is accepted and shown as the summary, e.g. "8080".
                    if (!TextUtils.isEmpty(newValue.toString())) {
                        preference.setSummary(newValue.toString());
                        success = true;
                    }
                    return success;
                }
            });

            // Set init summary and enable state
            mHttpPortPref.setSummary(mHttpPortPref.getText());
            // The initial enabled state follows the switch's saved state, matching what the switch
            // listener does on later changes.
            mHttpPortPref.setEnabled(mPlayByHttpPref.isChecked());
        } else {
            // Hide(remove) the settings if not using https
            PreferenceCategory prefCategory = (PreferenceCategory) findPreference("liveview");
            prefCategory.removePreference(mPlayByHttpPref);
            prefCategory.removePreference(mHttpPortPref);
        }

        mContiPlaybackPref = (SwitchPreference) findPreference("continuous_playback");
        // The switch value is copied into the "contiPlayback" key of the settings file, the same
        // key read above for the initial state.
        mContiPlaybackPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean blEnable = (Boolean) newValue;

                    if (preference instanceof SwitchPreference) {
                        settings.edit().putBoolean("contiPlayback", blEnable).commit();
                    }
                    return true;
                }
            }
        );
        mContiPlaybackPref.setChecked(isContiPlayback);

        mPushPref = (SwitchPreference) findPreference("push_notification");
        boolean isSupportPush = SNSManager.isSupportPush(getActivity().getBaseContext());
        // Push is offered only when the device supports it and the user has admin privilege. The
        // switch starts disabled with a "processing" summary until the status check below
        // finishes.
        if (isSupportPush && SynoUtils.getUserPriv() == Common.PrivAuth.PRIV_AUTH_ADMIN) {
            mPushPref.setSummary(R.string.processing);
            mPushPref.setEnabled(false);

            // A toggle disables the switch with a "saving" summary and starts pairing or
            // unpairing. The "updated" broadcast handled by mStatusListener re-enables it.
            mPushPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean blEnable = (Boolean) newValue;
                    if (preference instanceof SwitchPreference) {
                        mPushPref.setSummary(R.string.str_saving);
                        mPushPref.setEnabled(false);
                        if(blEnable) {
                            SynoSnsUtils.doPairing(getActivity().getBaseContext());
                        } else {
                            SynoSnsUtils.doUnpairing(getActivity().getBaseContext());
                        }
                    }

                    return true;
                }
            });

            // Check current status
            new AsyncTask<Void, Void, Boolean>() {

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
                    return SynoSnsUtils.hasNotification(getActivity());
                }
            }.execute();
        } else {
            // Without push support or admin privilege the switch is removed from the login
            // category.
            PreferenceCategory loginPref = (PreferenceCategory) findPreference("login");
            loginPref.removePreference(mPushPref);
        }

        // Init preferences related to Geofence API (Home Mode).
        mGeofencePref = (SwitchPreference) findPreference("geofence");
        // Checks run in order. Without binding privilege the option is removed. Without Play
        // services or network location it is shown off and disabled with a tip. Otherwise it shows
        // whether this device is bound, and HomeModeUtils supplies the change handling.
        if( !HomeModeUtils.hasBindingPrivilege() ) {
            // Remove this option if the user doesn't have the privileges.
            PreferenceCategory loginPref = (PreferenceCategory) findPreference("login");
            loginPref.removePreference(mGeofencePref);
        } else if( !HomeModeUtils.isGooglePlayServicesAvailable() ) {
            mGeofencePref.setChecked(false);
            mGeofencePref.setEnabled(false);
            mGeofencePref.setSummary(getString(R.string.tip_install_google_play_services));
        } else if( !HomeModeUtils.isNetworkLocationServiceEnabled() ) {
            mGeofencePref.setChecked(false);
            mGeofencePref.setEnabled(false);
            mGeofencePref.setSummary(getString(R.string.tip_enable_location_service));
        } else {
            mGeofencePref.setChecked(HomeModeUtils.isThisDeviceBinding());
            mGeofencePref.setOnPreferenceChangeListener(HomeModeUtils.getGeofencePreferenceChangeListener(getActivity(), mGeofencePref));
        }

        // Push Prefernce
        SharedPreferences pref = Utils.get(getActivity().getBaseContext());
        // With no stored registration token the push switch is enabled with no summary. With a
        // token, CheckSNSThreadWork receives the switch to update it.
        String token = pref.getString("register_token", "");
        if (token == null || token.length() == 0) {
            mPushPref.setSummary(null);
            mPushPref.setEnabled(true);
        } else {
            CheckSNSThreadWork work = new CheckSNSThreadWork(getActivity().getBaseContext(), mPushPref);
            work.StartWork();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration depends on isSupportPush; onStop checks it again, so both calls must agree
        // for register and unregister to pair up.
        boolean isSupportPush = SNSManager.isSupportPush(getActivity().getBaseContext());
        if (isSupportPush) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zalvono.DScam.notificationchanged");
            filter.addAction("com.zalvono.DScam.failed");
            filter.addAction("com.zalvono.DScam.updated");
            getActivity().registerReceiver(mStatusListener, new IntentFilter(filter));
        }
    }

    @Override
    public void onStop() {
        boolean isSupportPush = SNSManager.isSupportPush(getActivity().getBaseContext());
        if (isSupportPush) {
            // Unregistered before super.onStop, so no broadcast reaches the receiver while the
            // fragment is stopped.
            getActivity().unregisterReceiver(mStatusListener);
        }
        super.onStop();
    }
}
