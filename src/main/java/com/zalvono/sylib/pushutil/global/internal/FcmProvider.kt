package com.zalvono.sylib.pushutil.global.internal

import android.app.Activity
import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.zalvono.sylib.pushutil.common.ServiceProviderType
import com.zalvono.sylib.pushutil.common.internal.PushCallbackUtil
import com.zalvono.sylib.pushutil.common.internal.ServiceProviderHelper

/**
 * Providers that support FCM service and related issues are collected here
 */
internal object FcmProvider : ServiceProviderHelper.IfProvider {
    private val TAG = FcmProvider::class.java.simpleName
    private val providerType: ServiceProviderType = ServiceProviderType.FCM
    /**
     * Request code for the Play services error dialog. The host activity can match its result
     * against this value.
     */
    private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

    /**
     * override function
     * Get the service provider type, such as Amazon, FCM, GCM ...etc.
     * @return Identify the service provider if needed
     */
    override val serviceProviderType: ServiceProviderType
        get() = providerType

    /**
     * Check whether push service is available, try to resolve then show error message if not supported
     * @param activity Try to resolve something associated to this activity
     * @return Check whether need to register and generate the token value
     */
    override fun checkPushServiceAvailable(activity: Activity): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(activity)
        if (resultCode == ConnectionResult.SUCCESS) {
            return true
        } else if (apiAvailability.isUserResolvableError(resultCode)) {
            // The user can fix this error, so a dialog is shown. It still returns false, so
            // registration waits for a later check that succeeds.
            apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)?.show()
        } else {
            PushCallbackUtil.onErrorMessage(TAG, "This device is not supported.")
        }
        return false
    }

    /**
     * Getting token is supported by implementing Google FCM SDK in this Lib
     * @param context Do something that require activation based on the context
     */
    override fun startPushService(context: Context) {
        // applicationContext can be null before the app is attached, so fall back to the given
        // context. The listener captures this context instead of the caller's.
        val appContext = context.applicationContext ?: context
        // Returns without any error callback or dialog. Use checkPushServiceAvailable with an
        // activity to tell the user.
        if (!supportPushNotification(appContext)) return

        // Only success is handled. A failed token request produces no callback.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                PushCallbackUtil.onReceiveRegisterToken(appContext, token)
            }
    }

    private fun supportPushNotification(context: Context): Boolean {
        val appContext = context.applicationContext ?: context
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS
    }

    /**
     * No need to do anything, just make sure the requirement is satisfied
     * @param context Should do something based on the context, such like remove broadcast or close service.
     */
    override fun stopPushService(context: Context) {}
}
