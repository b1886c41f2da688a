/*
 * Analytics setting screen whose toggle stores the choice with GDPRHelper and switches
 * FirebaseManager analytics collection to match.
 */
package com.zalvono.dscam.activities

import androidx.appcompat.app.AlertDialog
import com.zalvono.dscam.R
import com.zalvono.dscam.utils.FirebaseManager
import com.zalvono.svslib.ui.DataAnalyticsBaseActivity
import com.zalvono.sylibx.gdprhelper.GDPRHelper

class DataAnalyticsSettingsActivity : DataAnalyticsBaseActivity() {

    override fun getAppName() = getString(R.string.app_name)

    override fun onSettingChanged(enabled: Boolean) {
        GDPRHelper.setUdcStatus(this, enabled)
        FirebaseManager.setAnalyticsCollectionEnabled(enabled)
        // Only turning it off shows a message dialog; its OK button just closes it.
        if (!enabled) {
            AlertDialog.Builder(this, R.style.Theme_GDPR_AlertDialog_Udc)
                .setMessage(com.zalvono.string.R.string.message_disable_firebase)
                .setPositiveButton(R.string.str_ok, null).show()
        }
    }
}
