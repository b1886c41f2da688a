package com.zalvono.dscam.homemode

import com.zalvono.dscam.R
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

class HomeModeWiFiActivity : SVSBaseActivity() {

    override fun getTitleResId() = R.string.geofence_wifi

    override fun getChildFragmentClass() = HomeModeWiFiPreferenceFragment::class.java

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (childFragment as? HomeModeWiFiPreferenceFragment)?.onWindowsFocusChanged(hasFocus)
    }
}
