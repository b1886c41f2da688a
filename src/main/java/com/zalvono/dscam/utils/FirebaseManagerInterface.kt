/*
 * Declares the analytics operations the app calls: screen tracking, login and setting reports,
 * events with or without parameters, stay-time reports, a minimum-version lookup and a collection
 * toggle.
 */
package com.zalvono.dscam.utils

import android.app.Activity
import android.os.Bundle

interface FirebaseManagerInterface {
    fun setCurrentScreen(activity: Activity?, screenName: String)

    fun sendLoginType()
    fun sendUserSetting()
    fun sendAnalyticsLogEvent(key: String)
    fun sendAnalyticsLogEvent(event: String, params: Bundle)

    fun sendMultiViewStayTime(time: String)

    fun getUpcomingSvsMinVersion(): String
    fun isAnalyticsCollectionEnabled(): Boolean
    fun setAnalyticsCollectionEnabled(isEnabled: Boolean)
}
