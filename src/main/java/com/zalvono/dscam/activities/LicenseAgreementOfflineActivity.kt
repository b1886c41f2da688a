/*
 * On agreement, opens the profile list with action "activating" and history-only set. It passes on
 * this activity's own activateMode extra, which defaults to true when absent.
 */
package com.zalvono.dscam.activities

import android.annotation.SuppressLint
import android.content.Intent
import com.zalvono.dscam.utils.SynoUtils

@SuppressLint("Registered")
class LicenseAgreementOfflineActivity : LicenseAgreementBaseActivity() {
    override fun goNext() {
        val tagName = this.tagName
        val intent = Intent(this, ProfileListActivity::class.java)

        intent.action = "activating"
        intent.putExtra("historyOnly", true)

        intent.putExtra("activateMode", this.getIntent().getBooleanExtra("activateMode", true))
        SynoUtils.startActivityWithFlag(tagName, this, intent)
    }
}
