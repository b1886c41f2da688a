/*
 * Hosts HomeModeWiFiPreferenceFragment under the Wi-Fi title and forwards window focus changes to
 * that fragment, but only when the child fragment really is of that type.
 */
package com.zalvono.dscam.homemode

import com.zalvono.dscam.R
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

class HomeModeWiFiActivity : SVSBaseActivity() {

    override val titleResId = R.string.geofence_wifi

    override val childFragmentClass = HomeModeWiFiPreferenceFragment::class.java

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (childFragment as? HomeModeWiFiPreferenceFragment)?.onWindowsFocusChanged(hasFocus)
    }
}
