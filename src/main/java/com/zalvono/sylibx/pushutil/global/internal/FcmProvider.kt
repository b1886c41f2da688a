package com.zalvono.sylibx.pushutil.global.internal

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.zalvono.sylibx.pushutil.common.ServiceProviderType
import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper

/**
 * FCM push: the token comes from Firebase messaging, messages through FcmService.
 */
internal object FcmProvider : ServiceProviderHelper.IfProvider {
    private const val TAG = "FcmProvider"
    private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

    override val serviceProviderType = ServiceProviderType.FCM

    /**
     * Shows Play services' resolution dialog when the user can fix the error; false until fixed.
     */
    override fun checkPushServiceAvailable(activity: Activity): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(activity)
        if (resultCode == ConnectionResult.SUCCESS) {
            return true
        } else if (apiAvailability.isUserResolvableError(resultCode)) {
            apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)?.show()
        } else {
            PushCallbackUtil.onErrorMessage(TAG, "This device is not supported.")
        }
        return false
    }

    override fun startPushService(context: Context) {
        val appContext = context.applicationContext ?: context
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) != ConnectionResult.SUCCESS) return
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> PushCallbackUtil.onReceiveRegisterToken(appContext, token) }
            .addOnFailureListener { e -> PushCallbackUtil.onErrorMessage(TAG, "Getting the FCM token failed", e) }
    }

    override fun stopPushService(context: Context) {}
}
