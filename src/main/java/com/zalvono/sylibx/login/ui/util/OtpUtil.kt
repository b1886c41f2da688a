/*
 * Shows the one-time-code dialog for an OTP error, at most one at a time per activity.
 */
package com.zalvono.sylibx.login.ui.util

import androidx.fragment.app.FragmentActivity
import com.zalvono.sylibx.login.ui.OtpInputDialogFragment
import com.zalvono.sylibx.webapi.throwable.WebApiException

object OtpUtil {
    /** Shows the one-time-code dialog with the error's message; the activity gets the answer. */
    fun handleOtpError(activity: FragmentActivity, exception: WebApiException, isSupportTrustDevice: Boolean) {
        // Nothing is shown while the activity is finishing.
        if (activity.isFinishing) return
        val fragmentManager = activity.supportFragmentManager
        // The tag check keeps a repeated error from stacking a second dialog over the one already
        // shown.
        if (fragmentManager.findFragmentByTag(OtpInputDialogFragment.TAG) != null) return
        OtpInputDialogFragment.newInstance(exception.webApiErrorCode.toString(activity), isSupportTrustDevice)
            .show(fragmentManager, OtpInputDialogFragment.TAG)
    }
}
