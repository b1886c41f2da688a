/*
 * Opens CamInfoFragment under the camera-info title through the base activity's overridden
 * properties.
 */
package com.zalvono.dscam.camera

import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamBaseActivity

class CamInfoActivity : SVSCamBaseActivity() {

    override val titleResId: Int = R.string.str_camera_info
    override val childFragmentClass: Class<CamInfoFragment> = CamInfoFragment::class.java
}
