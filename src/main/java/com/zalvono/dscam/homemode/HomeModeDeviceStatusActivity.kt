/*
 * Hosts the device-status preference fragment under its title and adds no behaviour.
 */
package com.zalvono.dscam.homemode

import com.zalvono.dscam.R
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

class HomeModeDeviceStatusActivity: SVSBaseActivity() {

    override val titleResId = R.string.device_status_title
    override val childFragmentClass = HomeModeDeviceStatusPreferenceFragment::class.java

}
