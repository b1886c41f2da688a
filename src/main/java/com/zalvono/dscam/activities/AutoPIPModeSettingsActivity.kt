/*
 * Shows the auto picture-in-picture preference screen under its title by naming AutoPIPFragment as
 * its child fragment.
 */
package com.zalvono.dscam.activities

import com.zalvono.dscam.R
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

class AutoPIPModeSettingsActivity : SVSBaseActivity() {
    override val titleResId = R.string.auto_pip_mode
    override val childFragmentClass = AutoPIPFragment::class.java
}
