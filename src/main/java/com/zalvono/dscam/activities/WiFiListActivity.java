/*
 * Lists Wi-Fi networks the user can choose as the home-mode network and saves the choice. Rows are
 * rebuilt each time the screen resumes: the saved network first, labelled paired and not
 * clickable, then the currently connected network if it differs, then the remaining known SSIDs.
 * Tapping a clickable row opens a confirmation dialog; confirming stores the SSID, refreshes
 * GeoLocationManager's Wi-Fi status and runs a bind task whose completion closes the activity.
 */
package com.zalvono.dscam.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.homemode.GeoLocationManager;
import com.zalvono.dscam.homemode.HomeModePrefUtils;
import com.zalvono.dscam.tasks.homemode.SrvHomeModeBindGeofenceTask;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSNetworkUtils;

import java.util.Set;

public class WiFiListActivity extends ToolbarActivity{
    /**
     * Filled by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.main_layout)LinearLayout mListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.geofence_wifi));
        LayoutInflater.from(this).inflate(R.layout.binding_devices_list, (ViewGroup) findViewById(com.zalvono.sylib.gdpr.R.id.container));
        // Binding must follow the inflate above, because main_layout only exists once
        // binding_devices_list has been added to the container.
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so the paired and connected rows reflect the current preference
        // and network.
        initLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initLayout() {
        mListLayout.removeAllViews();
        Set<String> wifis = HomeModeUtils.getAllWifiInfo();
        String saved_ssid = HomeModePrefUtils.getWifiSSID();
        String live_ssid = SVSNetworkUtils.INSTANCE.getConnectedWifiSSID();
        boolean is_paired_ssid_existed = !TextUtils.isEmpty(saved_ssid);
        if (is_paired_ssid_existed) {
            mListLayout.addView(getItem(saved_ssid, SynoUtils.getString(R.string.str_paired), false));
        }
        if (!TextUtils.isEmpty(live_ssid) && !live_ssid.equals(saved_ssid)) {
            mListLayout.addView(getItem(live_ssid, SynoUtils.getString(R.string.status_connect), true));
        }

        for (String ssid : wifis) {
            // && binds tighter than ||, so a network is skipped when it equals the saved SSID
            // (only if one exists) or the live SSID; e.g. with saved "Home" and live "Cafe", both
            // are skipped here because they already have rows above.
            if (is_paired_ssid_existed && ssid.equals(saved_ssid) || ssid.equals(live_ssid)) {
                continue;
            } else {
                mListLayout.addView(getItem(ssid, null, true));
            }
        }
    }

    private View getItem(String title, String rightText, boolean isClickable) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_wifi_list, null);
        RelativeLayout listItem = view.findViewById(R.id.listitem);
        TextView titleTextView = view.findViewById(R.id.listitem_text);
        TextView rightTextView = view.findViewById(R.id.listitem_right_text);
        titleTextView.setText(title);
        // A null or empty rightText leaves the right-hand text as the layout defines it.
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
        }

        if (!isClickable) {
            listItem.setClickable(false);
        } else {
            // The click reads the SSID back from the title view, which holds the title passed in.
            listItem.setOnClickListener(v -> showModifyWiFiDialog(titleTextView.getText().toString()));
        }
        return view;
    }

    private void showModifyWiFiDialog(String newSSID) {
        // The wording depends on whether an SSID is already saved: the bind text when none is
        // saved, the change text otherwise; {0} in it is replaced by the chosen SSID.
        int key = TextUtils.isEmpty(HomeModePrefUtils.getWifiSSID()) ? R.string.geofence_wifi_bind_wifi : R.string.geofence_wifi_change_wifi;
        String modifyMessage = getString(key).replace("{0}", newSSID);
        new AlertDialog.Builder(this)
                .setTitle(R.string.geofence_wifi)
                .setMessage(modifyMessage)
                .setPositiveButton(getString(R.string.str_ok), (dialog, which) -> {
                    HomeModePrefUtils.setWifiSSID(newSSID);
                    GeoLocationManager.getInstance().updateWiFiStatus();
                    // The preference is written before the task runs; the activity closes only
                    // through the task's finish listener, and the progress dialog covers the wait.
                    new SrvHomeModeBindGeofenceTask().setOnFinishListener(() -> finish()).execute();
                    showProgressDialog();
                })
                .setNegativeButton(getString(R.string.str_cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
