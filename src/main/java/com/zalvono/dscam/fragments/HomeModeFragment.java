package com.zalvono.dscam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.dscam.R;
import com.zalvono.dscam.databinding.HomeModeBinding;
import com.zalvono.dscam.homemode.HomeModePreferenceFragment;

/**
 * The home mode page of the main drawer. The page is the home_mode layout: an empty view and a
 * preference container, which holds HomeModePreferenceFragment; that fragment shows one or the
 * other. The view fields below are the ones HomeModeFragment_ViewBinding binds on layouts that
 * hold them.
 */
public class HomeModeFragment extends BaseFragment {
    LinearLayout mLocationLayout;
    TextView mLocationText;
    TextView mBindingDevicesText;
    LinearLayout mBindingDevicesLayout;
    View mHomeModeAboveLine;
    TextView mHomeModeSwitch;
    LinearLayout mTriggerSettingPanel;
    RelativeLayout mGeofenceLayout;
    TextView mGeofenceText;
    Switch mGeofenceSwitch;
    LinearLayout mTriggerSettingSubPanel;
    RelativeLayout mTriggerDelayLayout;
    TextView mTriggerDelayText;
    RelativeLayout mGPSLayout;
    Switch mGPSSwitch;
    View mWiFiAboveLine;
    RelativeLayout mWiFiLayout;
    Switch mWiFiSwitch;
    TextView mWiFiDescirption;
    View mWiFiBelowLine;
    TextView mWiFiChangeLayout;

    public HomeModeFragment() {
        super(R.string.home_mode, R.id.nav_home_mode);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        HomeModeBinding binding = HomeModeBinding.inflate(inflater, container, false);
        // The preference fragment is added once; after a configuration change the restored one
        // stays.
        if (getChildFragmentManager().findFragmentById(R.id.preference_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.preference_container, new HomeModePreferenceFragment())
                    .commit();
        }
        return binding.getRoot();
    }
}
