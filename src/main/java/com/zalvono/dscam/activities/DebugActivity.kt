package com.zalvono.dscam.activities

import com.zalvono.dscam.R
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

/**
 * The debug page opened from the settings screens: shows [DebugSettingFragment], which reads the
 * stream type from this activity's [DebugPageViewModel].
 */
class DebugActivity : SVSBaseActivity() {

    override val titleResId = R.string.debug_setting

    override val childFragmentClass = DebugSettingFragment::class.java
}
