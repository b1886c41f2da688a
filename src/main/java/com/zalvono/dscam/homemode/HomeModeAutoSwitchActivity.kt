/*
 * Hosts the auto-switch preference fragment. On finish it returns RESULT_OK only if that fragment
 * reports its setting as saved, and otherwise RESULT_CANCELED.
 */
package com.zalvono.dscam.homemode

import android.app.Activity
import com.zalvono.dscam.R
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

class HomeModeAutoSwitchActivity : SVSBaseActivity() {

    override val titleResId = R.string.auto_switch_auto_switch
    override val childFragmentClass = HomeModeAutoSwitchPreferenceFragment::class.java

    override fun finish() {
        (childFragment as? HomeModeAutoSwitchPreferenceFragment)?.also {
            // If the child fragment is some other type, no result is set before finishing.
            setResult(if (it.isAutoSwitchSettingSaved()) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        }
        super.finish()
    }
}
