package com.zalvono.sylibx.passcode

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tells the app when it comes to the foreground (its first activity starts) and goes to the background (its last one stops). */
class PassCodeObserver private constructor(private val callback: AppCallback) : Application.ActivityLifecycleCallbacks {
    interface AppCallback {
        fun onForeground()
        fun onBackground()
    }

    private var startedActivities = 0
    private var changingConfiguration = false

    /** The older login's pass code gate: whether a pass code screen is due (the build sets no pass code), and whether the login waits for its result. */
    var shouldShowPassCode = false
    var startPassCodeForResult = false

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0 && !changingConfiguration) callback.onForeground()
        changingConfiguration = false
    }

    override fun onActivityStopped(activity: Activity) {
        changingConfiguration = activity.isChangingConfigurations
        if (startedActivities > 0 && --startedActivities == 0 && !changingConfiguration) callback.onBackground()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        @JvmStatic
        fun register(application: Application, callback: AppCallback) {
            application.registerActivityLifecycleCallbacks(PassCodeObserver(callback).also { instance = it })
        }

        private var instance: PassCodeObserver? = null

        /** The observer register made. */
        @JvmStatic
        fun getInstance(): PassCodeObserver = instance ?: throw IllegalStateException("PassCodeObserver not registered")
    }
}
