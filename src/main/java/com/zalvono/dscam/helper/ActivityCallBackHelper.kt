/*
 * Supplies, for each abstract activity type defined by the shared login, account-switching and
 * certificate-manager libraries, the concrete DScam subclass to use. Callers go through the single
 * lazily built instance and get back Class objects, not activity instances.
 */
package com.zalvono.dscam.helper

import com.zalvono.dscam.activities.DScamAllConnectionActivity
import com.zalvono.dscam.activities.DScamCertificateManageActivity
import com.zalvono.dscam.activities.DScamLoginActivity
import com.zalvono.dscam.activities.DScamLoginPortalActivity
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractAllConnectionActivity
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractSwitchLoginPortalActivity
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import com.zalvono.sylibx.sycertificatemanager.ui.activity.AbstractCertificateManageActivity

class ActivityCallBackHelper : ActivityCallBack {

    companion object {
        /**
         * Built on first access; Kotlin's default lazy mode is synchronized, so concurrent callers
         * share one object, seen only through the interface type.
         */
        val instance: ActivityCallBack by lazy { ActivityCallBackHelper() }
    }

    /**
     * Each bounded return type makes the compiler check that the mapped class extends the matching
     * abstract activity.
     */
    override fun getAllConnectionActivityClass(): Class<out AbstractAllConnectionActivity> {
        return DScamAllConnectionActivity::class.java
    }

    override fun getCertificateManageActivityClass(): Class<out AbstractCertificateManageActivity> {
        return DScamCertificateManageActivity::class.java
    }

    override fun getLoginActivityClass(): Class<out BaseLoginActivity> {
        return DScamLoginActivity::class.java
    }

    override fun getLoginPortalActivityClass(): Class<out AbstractSwitchLoginPortalActivity> {
        return DScamLoginPortalActivity::class.java
    }
}
