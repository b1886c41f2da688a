/*
 * Runs the Home Mode geofence enhancement settings. A high-accuracy checkbox asks for fine
 * location permission and restarts the geofence service. When PackageVersionUtils reports support,
 * a WiFi checkbox binds the home WiFi SSID, held in HomeModeInfoManager's shared value object.
 * Clicks and dialogs change that SSID or the checkbox, tell GeofenceManager to update WiFi status
 * and send the binding through SrvHomeModeBindGeofenceTask. updateWiFiUI rebuilds the tip or
 * Change WiFi row from that state on resume and on each DATA_UPDATED event.
 */
package com.zalvono.dscam.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.GeofenceManager;
import com.zalvono.dscam.misc.HomeModeInfoManager;
import com.zalvono.dscam.preferences.GeofenceWifiTipPreference;
import com.zalvono.dscam.tasks.SrvHomeModeBindGeofenceTask;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.PreferenceUtils;

public class GeofenceEnhancementFragment extends PreferenceFragment {

    /**
     * Echoed back in onRequestPermissionsResult to identify this request.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

    private CheckBoxPreference mHighAccuracyPref;

    private PreferenceScreen mChangeWifiPref;
    private CheckBoxPreference mWifiCheckBoxPref;
    /**
     * Built in code rather than from XML, so it can be added to and removed from the root screen
     * as the state changes.
     */
    private GeofenceWifiTipPreference mWifiTip;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_enhancement);

        mHighAccuracyPref = (CheckBoxPreference) findPreference("high_accuracy");
        mHighAccuracyPref.setOnPreferenceClickListener((preference) -> {
            // When high accuracy is on and fine location is not granted, permission is requested
            // only on API 23 or higher; below that nothing is asked. When permission is already
            // granted, the location-enable check may be shown instead.
            if (PreferenceUtils.isHighAccuracyEnabled()) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_LOCATION_PERMISSION);
                    }
                } else {
                    if (HomeModeUtils.isNeedShowLocationCheckMsg()) {
                        HomeModeUtils.showLocationEnableChecker(GeofenceEnhancementFragment.this.getActivity(),
                                null, null, HomeModeUtils.REQUEST_CODE_GPS_LOCATION);
                    }
                }
            }

            // Runs on every click, including right after a permission request, so the service
            // restarts again when that result arrives.
            GeofenceManager.getInstance().restartGeofenceService(true);
            return true;
        });

        mWifiCheckBoxPref = (CheckBoxPreference) findPreference("geofence_wifi_checkbox");
        mChangeWifiPref = (PreferenceScreen) findPreference("geofence_change_wifi");

        mWifiTip = new GeofenceWifiTipPreference(getActivity());
        mWifiTip.setSelectable(false);

        // Without WiFi enhancement support, the WiFi category and tip are removed, and
        // updateWiFiUI returns early from then on.
        if (PackageVersionUtils.supportHomeModeWiFiEnhancement()) {
            initWiFiUI();
        } else {
            removeWiFiUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so onModelChanged fires only while
        // resumed. The UI is refreshed now to catch changes made while paused.
        HomeModeInfoManager.getInstance().addListener(this);
        updateWiFiUI();
    }

    @Override
    public void onPause() {
        super.onPause();

        HomeModeInfoManager.getInstance().removeListener(this);
    }

    @Subscribe
    public void onModelChanged(final HomeModeInfoManager.EventType eventType) {
        // Only DATA_UPDATED causes a refresh; other event types are ignored.
        switch (eventType) {
            case DATA_UPDATED:
                updateWiFiUI();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (HomeModeUtils.isNeedShowLocationCheckMsg()) {
                        HomeModeUtils.showLocationEnableChecker(GeofenceEnhancementFragment.this.getActivity(),
                                null, null, HomeModeUtils.REQUEST_CODE_GPS_LOCATION);
                    }

                } else {
                    // Denial unchecks the box.
                    mHighAccuracyPref.setChecked(false);
                }

                // Restarts whether permission was granted or denied, so the service picks up the
                // final checkbox state.
                GeofenceManager.getInstance().restartGeofenceService(true);
                break;
            default:
                break;
        }
    }

    private void initWiFiUI() {
        mWifiCheckBoxPref.setOnPreferenceClickListener((preference) -> {
            // The box has already toggled when this listener runs, so isChecked is the new state.
            // An editor with no bound SSID gets the bind dialog when on WiFi and a not-set message
            // otherwise. A bound SSID, or an uncheck, leads to a WiFi status update and a server
            // send.
            if (mWifiCheckBoxPref.isChecked()) {
                if (HomeModeUtils.hasEditPrivilege()) {
                    // Check WiFi checkbox, no WiFi yet when user is editor
                    if (HomeModeInfoManager.getVo().wifi_ssid.isEmpty()) {
                        // Check WiFi checkbox, no WiFi yet, user (editor) not connected to WiFi
                        if (!HomeModeUtils.isWiFiConnected()) {
                            // The not-set dialog's OK clears the box, so the checkbox stays
                            // checked only with a bound SSID.
                            showWiFiNotSetDialog(R.string.geofence_wifi_modify_tip);

                        } else {
                            showModifyWiFiDialog();
                        }

                    } else {
                        // Check WiFi checkbox, has WiFi, user (editor)
                        GeofenceManager.getInstance().updateWiFiStatus();
                        updateWiFiBindingStatusToServer();
                    }

                } else {
                    if (HomeModeInfoManager.getVo().wifi_ssid.isEmpty()) {
                        // Check WiFi checkbox, no WiFi, user (non-editor)
                        showWiFiNotSetDialog(R.string.geofence_wifi_not_set);

                    } else {
                        // Check WiFi checkbox, has WiFi, user (non-editor)
                        GeofenceManager.getInstance().updateWiFiStatus();
                        updateWiFiBindingStatusToServer();
                    }
                }

            } else {
                // Uncheck WiFi checkbox
                GeofenceManager.getInstance().updateWiFiStatus();
                updateWiFiBindingStatusToServer();
            }

            // Runs before any dialog opened above is answered; the dialog handlers make their own
            // updates.
            updateWiFiUI();
            return true;
        });

        mChangeWifiPref.setOnPreferenceClickListener((preference)-> {
            // WiFi is already bound to the checkbox and user clicks "Change WiFi"
            showModifyWiFiDialog();
            return true;
        });

        // Clears a checkbox saved as checked when no SSID is bound, so the screen does not open
        // checked without a WiFi to match.
        if (HomeModeInfoManager.getVo().wifi_ssid.isEmpty() && mWifiCheckBoxPref.isChecked()) {
            mWifiCheckBoxPref.setChecked(false);
        }

        updateWiFiUI();
    }

    private void updateWiFiUI() {
        if (!PackageVersionUtils.supportHomeModeWiFiEnhancement()) {
            return;
        }

        final PreferenceCategory wifiCategory = (PreferenceCategory) findPreference("wifiCategory");
        final PreferenceScreen rootScreen = (PreferenceScreen) findPreference("root_screen");

        // Both optional rows are removed first and at most one is added back, so repeated calls do
        // not stack them. Removing a row that is absent does nothing.
        wifiCategory.removePreference(mChangeWifiPref);
        rootScreen.removePreference(mWifiTip);

        // The summary is the bound SSID, empty when none is bound.
        mWifiCheckBoxPref.setSummary(HomeModeInfoManager.getVo().wifi_ssid);

        if (mWifiCheckBoxPref.isChecked()) {
            if (HomeModeUtils.hasEditPrivilege()) {
                final boolean hasWiFi = !HomeModeInfoManager.getVo().wifi_ssid.isEmpty();
                // A checked box, an editor and a bound SSID show the modify tip when on that WiFi
                // or on no WiFi, and show Change WiFi with the current SSID when on another
                // network. Every other case shows the description tip.
                final boolean sameWiFi = HomeModeUtils.getCurrentWiFiSSID().equals(HomeModeInfoManager.getVo().wifi_ssid);
                if (hasWiFi) {
                    if (sameWiFi || !HomeModeUtils.isWiFiConnected()) {
                        // User checked WiFi checkbox, has WiFi, current WiFi is the bound one or not connected
                        mWifiTip.setTipText(getResources().getString(R.string.geofence_wifi_modify_tip));
                        rootScreen.addPreference(mWifiTip);

                    } else {
                        // User checked WiFi checkbox, has WiFi, not current WiFi, editor, connect WiFi now
                        mChangeWifiPref.setSummary(HomeModeUtils.getCurrentWiFiSSID());
                        wifiCategory.addPreference(mChangeWifiPref);
                    }

                } else {
                    mWifiTip.setTipText(getResources().getString(R.string.geofence_wifi_description_tip));
                    rootScreen.addPreference(mWifiTip);
                }

            } else {
                mWifiTip.setTipText(getResources().getString(R.string.geofence_wifi_description_tip));
                rootScreen.addPreference(mWifiTip);
            }

        } else {
            mWifiTip.setTipText(getResources().getString(R.string.geofence_wifi_description_tip));
            rootScreen.addPreference(mWifiTip);
        }
    }

    private void removeWiFiUI() {
        final PreferenceScreen rootScreen = (PreferenceScreen) findPreference("root_screen");
        final PreferenceCategory wifiCategory = (PreferenceCategory) findPreference("wifiCategory");
        rootScreen.removePreference(wifiCategory);
        rootScreen.removePreference(mWifiTip);
    }

    private void showModifyWiFiDialog() {
        final boolean hasWiFi = !HomeModeInfoManager.getVo().wifi_ssid.isEmpty();

        // A bound SSID makes this a change prompt, and no SSID makes it a bind prompt. Either way,
        // {0} in the text becomes the currently connected SSID.
        String msgStr = getString(hasWiFi
                ? R.string.geofence_wifi_change_wifi
                : R.string.geofence_wifi_bind_wifi);

        msgStr = msgStr.replace("{0}", HomeModeUtils.getCurrentWiFiSSID());
        final AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setMessage(msgStr)
                .create();

        // OK writes the current SSID into the shared value object before the refresh, so
        // updateWiFiUI sees the new binding.
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.str_ok),
                (dialog, which) -> {
                    HomeModeInfoManager.getVo().wifi_ssid = HomeModeUtils.getCurrentWiFiSSID();
                    updateWiFiUI();
                    updateWiFiBindingStatusToServer();
                    GeofenceManager.getInstance().updateWiFiStatus();
                });
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, getActivity().getString(R.string.str_cancel),
                (dialog, which) -> {
                    // If the alert is to bind WiFi, update the checkbox.
                    if (!hasWiFi) {
                        // Cancelling a bind leaves no SSID, so the box is cleared. Cancelling a
                        // change keeps the old SSID and still sends the binding.
                        mWifiCheckBoxPref.setChecked(false);

                    } else {
                        updateWiFiBindingStatusToServer();
                    }
                });
        // Touching outside dismisses the dialog without running either button handler.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    private void showWiFiNotSetDialog(final int res) {
        String msgStr = getString(res);

        final AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setMessage(msgStr)
                .create();

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.str_ok),
                (dialog, which) -> {
                    // The only button clears the checkbox, since no SSID is bound from this
                    // dialog.
                    mWifiCheckBoxPref.setChecked(false);
                });
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    private void updateWiFiBindingStatusToServer() {
        // Starts a new task object on each call, with no arguments passed.
        new SrvHomeModeBindGeofenceTask().execute();
    }
}
