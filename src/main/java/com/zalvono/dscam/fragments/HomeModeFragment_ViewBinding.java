/*
 * Binds HomeModeFragment's view fields to views found by id under a source view, through
 * ButterKnife's Unbinder, and clears them again on unbind. The constructor does every lookup at
 * once, and unbind may run only once per binding.
 */
package com.zalvono.dscam.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class HomeModeFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can reach the fields; set to null once the bindings are cleared.
   */
  private HomeModeFragment target;

  /**
   * Each required lookup throws if the id is missing under source or the view is not of the given
   * class, and the quoted field text names the field in that error. So a layout change that drops
   * or retypes one of these views fails here, at bind time.
   */
  public HomeModeFragment_ViewBinding(HomeModeFragment target, View source) {
    this.target = target;

    target.mLocationLayout = Utils.findRequiredViewAsType(source, R.id.location_layout, "field 'mLocationLayout'", LinearLayout.class);
    target.mLocationText = Utils.findRequiredViewAsType(source, R.id.location_text, "field 'mLocationText'", TextView.class);
    target.mBindingDevicesText = Utils.findRequiredViewAsType(source, R.id.binding_devices, "field 'mBindingDevicesText'", TextView.class);
    target.mBindingDevicesLayout = Utils.findRequiredViewAsType(source, R.id.binding_devices_layout, "field 'mBindingDevicesLayout'", LinearLayout.class);
    // The divider lines are fetched as plain View, with no type check.
    target.mHomeModeAboveLine = Utils.findRequiredView(source, R.id.home_mode_switch_above_line, "field 'mHomeModeAboveLine'");
    // home_mode_toggle is bound as a TextView, not a Switch like the geofence, GPS and WiFi
    // toggles.
    target.mHomeModeSwitch = Utils.findRequiredViewAsType(source, R.id.home_mode_toggle, "field 'mHomeModeSwitch'", TextView.class);
    target.mTriggerSettingPanel = Utils.findRequiredViewAsType(source, R.id.trigger_settings_panel, "field 'mTriggerSettingPanel'", LinearLayout.class);
    target.mGeofenceLayout = Utils.findRequiredViewAsType(source, R.id.geofence_switch_layout, "field 'mGeofenceLayout'", RelativeLayout.class);
    target.mGeofenceText = Utils.findRequiredViewAsType(source, R.id.geofence_switch_desc, "field 'mGeofenceText'", TextView.class);
    target.mGeofenceSwitch = Utils.findRequiredViewAsType(source, R.id.geofence_switch, "field 'mGeofenceSwitch'", Switch.class);
    target.mTriggerSettingSubPanel = Utils.findRequiredViewAsType(source, R.id.trigger_settings_sub_panel, "field 'mTriggerSettingSubPanel'", LinearLayout.class);
    target.mTriggerDelayLayout = Utils.findRequiredViewAsType(source, R.id.trigger_delay_layout, "field 'mTriggerDelayLayout'", RelativeLayout.class);
    target.mTriggerDelayText = Utils.findRequiredViewAsType(source, R.id.trigger_delay_text, "field 'mTriggerDelayText'", TextView.class);
    target.mGPSLayout = Utils.findRequiredViewAsType(source, R.id.gps_switch_layout, "field 'mGPSLayout'", RelativeLayout.class);
    target.mGPSSwitch = Utils.findRequiredViewAsType(source, R.id.gps_switch, "field 'mGPSSwitch'", Switch.class);
    target.mWiFiAboveLine = Utils.findRequiredView(source, R.id.wifi_switch_above_line, "field 'mWiFiAboveLine'");
    target.mWiFiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_switch_layout, "field 'mWiFiLayout'", RelativeLayout.class);
    target.mWiFiSwitch = Utils.findRequiredViewAsType(source, R.id.wifi_switch, "field 'mWiFiSwitch'", Switch.class);
    target.mWiFiDescirption = Utils.findRequiredViewAsType(source, R.id.wifi_switch_desc, "field 'mWiFiDescirption'", TextView.class);
    target.mWiFiBelowLine = Utils.findRequiredView(source, R.id.wifi_switch_below_line, "field 'mWiFiBelowLine'");
    target.mWiFiChangeLayout = Utils.findRequiredViewAsType(source, R.id.wifi_change, "field 'mWiFiChangeLayout'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the views are released.
    HomeModeFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view field is nulled so the fragment holds no reference to these views after unbind.
    target.mLocationLayout = null;
    target.mLocationText = null;
    target.mBindingDevicesText = null;
    target.mBindingDevicesLayout = null;
    target.mHomeModeAboveLine = null;
    target.mHomeModeSwitch = null;
    target.mTriggerSettingPanel = null;
    target.mGeofenceLayout = null;
    target.mGeofenceText = null;
    target.mGeofenceSwitch = null;
    target.mTriggerSettingSubPanel = null;
    target.mTriggerDelayLayout = null;
    target.mTriggerDelayText = null;
    target.mGPSLayout = null;
    target.mGPSSwitch = null;
    target.mWiFiAboveLine = null;
    target.mWiFiLayout = null;
    target.mWiFiSwitch = null;
    target.mWiFiDescirption = null;
    target.mWiFiBelowLine = null;
    target.mWiFiChangeLayout = null;
  }
}
