/*
 * Shows a settings screen with one switch for sharing analytics, whose state is stored in
 * SVSPrefUtils.firebaseAnalyticsEnabled. The content layout is inflated once, and each onResume
 * fills in the title, switch and description again from the stored value. Subclasses supply the
 * app name for the title and can react to changes through onSettingChanged.
 */
package com.zalvono.svslib.ui

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import com.zalvono.svslib.ui.databinding.DataAnalyticsSettingsBinding
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.setContentClickable

open class DataAnalyticsBaseActivity : SVSBaseActivity() {

    companion object {
        private const val PRIVACY_STATEMENT_URL = "http://vendor.example/privacy"
    }

    /**
     * Inflated on first read and attached to R.id.container. That container must already be
     * findable when the first onResume runs.
     */
    private val contentBinding by lazy {
        DataAnalyticsSettingsBinding.inflate(layoutInflater, findViewById<ViewGroup>(R.id.container), true)
    }

    open fun getAppName(): String = "Vendor"

    /**
     * Runs after the new value has been stored. The default does nothing.
     */
    open fun onSettingChanged(enabled: Boolean) {}

    override fun onResume() {
        super.onResume()
        initLayout()
    }

    private fun initLayout() {
        with(contentBinding) {
            // The whole row toggles the setting. The new value comes from the stored preference,
            // not the switch: stored false gives true, which is shown, saved, then passed to the
            // hook.
            dataAnalyticsLayout.setOnClickListener {
                val isEnabled = !SVSPrefUtils.firebaseAnalyticsEnabled
                dataAnalyticsSwitch.isChecked = isEnabled
                SVSPrefUtils.firebaseAnalyticsEnabled = isEnabled
                onSettingChanged(isEnabled)
            }
            dataAnalyticsTitle.text = synoStr(
                com.zalvono.svslib.core.R.string.share_analytics,
                this@DataAnalyticsBaseActivity,
                getAppName()
            )
            dataAnalyticsSwitch.isChecked = SVSPrefUtils.firebaseAnalyticsEnabled
            setDescription()
        }
    }

    private fun setDescription() {
        // The clickable privacy text becomes the format argument of the description string.
        val privacyStr = SVSUiUtils.createClickableLink(this, com.zalvono.svslib.core.R.string.privacy_statement) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_STATEMENT_URL)))
        }

        contentBinding.dataAnalyticsDesc.apply {
            setContentClickable()
            text = synoStr(
                com.zalvono.svslib.core.R.string.share_analytics_desc,
                this@DataAnalyticsBaseActivity,
                privacyStr
            )
        }
    }
}
