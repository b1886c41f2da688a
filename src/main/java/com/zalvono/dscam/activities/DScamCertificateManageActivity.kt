/*
 * Supplies the certificate manager with the address the user typed at login. It returns an empty
 * string when not logged in or when no login data is stored.
 */
package com.zalvono.dscam.activities

import com.zalvono.dscam.net.WebAPI
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.sylibx.sycertificatemanager.ui.activity.AbstractCertificateManageActivity

class DScamCertificateManageActivity : AbstractCertificateManageActivity() {

    override fun getUserInputAddress(): String {
        return if (WebAPI.getInstance().isLoggedIn()) {
            val loginData = SVSPrefUtils.getCurrentLoginData(this)
            loginData?.userInputAddress ?: ""
        } else {
            ""
        }.also {
            // The chosen value, empty included, is logged at error level on every call.
            LogUtility.e("CertificateManager", "User input address is: $it")
        }
    }
}
