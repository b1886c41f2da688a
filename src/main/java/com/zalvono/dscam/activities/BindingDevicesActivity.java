/*
 * Shows the mobile devices paired for home mode, grouped under an inside header and an outside
 * header according to each device's at_home flag. The list is built once in onCreate from whatever
 * HomeModeManager already holds, then rebuilt by the listener whenever the manager reports new
 * device data. Polling and the listener are tied to the resumed state: onResume starts polling and
 * registers the listener, and onPause stops polling and unregisters it, so no updates arrive while
 * the screen is paused.
 */
package com.zalvono.dscam.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.homemode.HomeModeVo;

import java.util.ArrayList;

public class BindingDevicesActivity extends ToolbarActivity{
    private LinearLayout mListLayout;
    /**
     * Kept in a field so the instance that onResume registers is the same one that onPause
     * removes.
     */
    private HomeModeManager.HomeModeDataChangedListener mListener = () -> updateLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.paired_devices));
        // Inflates the list layout into the shared container and keeps its main_layout child,
        // which updateLayout fills; it must be set before the first updateLayout call below.
        mListLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.binding_devices_list, (ViewGroup) findViewById(com.zalvono.sylib.gdpr.R.id.container)).findViewById(R.id.main_layout);
        updateLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeModeManager.getInstance().startPolling();
        HomeModeManager.getInstance().addMobileDevicesUpdatedListener(mListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeModeManager.getInstance().stopPolling();
        HomeModeManager.getInstance().removeMobileDevicesUpdatedListener(mListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateLayout() {
        // Clears the old rows first, because every listener callback rebuilds the whole list.
        mListLayout.removeAllViews();
        ArrayList<View> insideItems = new ArrayList<>();
        ArrayList<View> outsideItems = new ArrayList<>();
        for (HomeModeVo.BindingDeviceVo device : HomeModeManager.getInstance().getMobileDevices()) {
            if (device.at_home) {
                insideItems.add(getItem(device.name, device.device_id));
            } else {
                outsideItems.add(getItem(device.name, device.device_id));
            }
        }

        // A header is added only when its group has rows, so an empty group shows nothing at all.
        if (!insideItems.isEmpty()) {
            mListLayout.addView(getHeaderItem(SynoUtils.getString(R.string.geofence_inside)));
            for (View item : insideItems) mListLayout.addView(item);
        }
        if (!outsideItems.isEmpty()) {
            mListLayout.addView(getHeaderItem(SynoUtils.getString(R.string.geofence_outside)));
            for (View item : outsideItems) mListLayout.addView(item);
        }
    }

    private View getItem(String deviceName, String deviceId) {
        View item = LayoutInflater.from(this).inflate(R.layout.item_list_with_border, null);
        TextView title = item.findViewById(R.id.listitem_text);

        // Compares against this device's UUID to mark the current phone; e.g. a row named Pixel
        // whose id matches reads "Pixel (" plus the this_device string plus ")".
        String currentDeviceId = SNSManager.getUUID(getBaseContext());
        title.setText(currentDeviceId.equals(deviceId) ? deviceName + " (" + getString(R.string.this_device) + ")" : deviceName);
        return item;
    }

    private View getHeaderItem(String headerTitle) {
        TextView headerItem = (TextView) LayoutInflater.from(this).inflate(R.layout.preference_title, null);
        headerItem.setText(headerTitle);
        return headerItem;
    }
}
