/*
 * On agreement, reads the shared CmsListModel to pick the next online step. A CMS host goes to
 * LicenseOnlineServerActivity, and any other host goes straight to LicenseKeyOnlineActivity.
 */
package com.zalvono.dscam.activities

import android.annotation.SuppressLint
import android.content.Intent
import com.zalvono.dscam.models.CmsListModel
import com.zalvono.dscam.utils.SynoUtils

@SuppressLint("Registered")
class LicenseAgreementOnlineActivity : LicenseAgreementBaseActivity() {
    override fun goNext() {
        val cmsListModel = CmsListModel.getInstance()
        if (cmsListModel.isCmsHost) {
            SynoUtils.startActivityWithFlag(tagName, this, Intent(this, LicenseOnlineServerActivity::class.java))
        } else {
            SynoUtils.startActivityWithFlag(tagName, this, Intent(this, LicenseKeyOnlineActivity::class.java))
        }
    }
}
