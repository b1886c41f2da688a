/*
 * Shows whatever debug fragment NewDebugUtility currently holds inside the container view. When
 * none is set, it turns debug mode off and closes immediately.
 */
package com.zalvono.dscam.debug

import android.os.Bundle
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

class DebugSettingsActivity : SVSBaseActivity() {
    override val titleResId: Int = com.zalvono.string.R.string.settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NewDebugUtility.currentFragment?.let {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(com.zalvono.dscam.R.id.container, it)
            transaction.commit()
        } ?: run {
            NewDebugUtility.enabled = false
            finish()
        }
    }
}
