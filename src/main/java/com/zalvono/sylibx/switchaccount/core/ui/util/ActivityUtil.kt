package com.zalvono.sylibx.switchaccount.core.ui.util

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.switchaccount.R

/** Moves between the login screens of the app. */
object ActivityUtil {
    fun navigateToAllConnectionActivity(activity: Activity, allConnectionActivityClass: Class<out Activity>) {
        activity.startActivity(Intent(activity, allConnectionActivityClass))
    }

    /** Opens the login form, filled with the login data when there is some. */
    fun navigateToLoginActivity(activity: Activity?, loginData: LoginData?, loginActivityClass: Class<out BaseLoginActivity?>) {
        activity ?: return
        val intent = Intent(activity, loginActivityClass)
        loginData?.let { intent.putExtra(BaseLoginActivity.EXTRA_LOGIN_DATA, it) }
        activity.startActivity(intent)
    }

    /** After a logout, back to the portal with nothing of the app left beneath it. */
    fun navigateWhenLogout(activity: Activity, loginPortalActivityClass: Class<out Activity>) {
        activity.startActivity(
            Intent(activity, loginPortalActivityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        activity.finish()
    }

    fun showCurrentIsLeavedAlertDialog(activity: Activity, loginPortalActivityClass: Class<out Activity>) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.str_current_is_leaved)
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok) { _, _ -> navigateWhenLogout(activity, loginPortalActivityClass) }
            .show()
    }
}
