/*
 * Times each stage of login and of the first multiview video playback, and reports the durations
 * to Firebase Analytics. The timestamps are stored on the LoginStep constants themselves, so the
 * object holds one global profile at a time, which loginStart resets. The expected call order is
 * loginStart, loginComplete, onVideoPlay, then onVideoStart. The video steps are timed only when
 * the start screen resolves to the multiview fragment, and each finished phase sends one
 * login_profile event with its durations.
 */
package com.zalvono.dscam.misc

import android.os.Bundle

import com.zalvono.dscam.activities.MainActivity
import com.zalvono.dscam.utils.FirebaseManager
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

object LoginProfiler : TagName {

    private val current: Long
        get() = System.currentTimeMillis()
    private var isFocusOnMultiviewAsDefault = false

    /**
     * Each postfix is used as the log text and, with login_profile_ in front, as the analytics
     * parameter name.
     */
    enum class LoginStep(internal val paramNamePostfix: String) {
        QueryAll("query_all"),
        TestSession("test_session"),
        Auth("auth"),
        FetchData("fetch_data"),
        LoginTotal("login_total"),
        DataParse("data_parse"),
        VideoPlay("video_play"),
        VideoPlayTotal("video_play_total");

        private val paramName: String
            get() = "login_profile_$paramNamePostfix"

        internal var startTimeStamp: Long = 0
        internal var endTimeStamp: Long = 0

        internal val duration: Long
            get() = endTimeStamp - startTimeStamp

        internal fun reset() {
            startTimeStamp = 0
            endTimeStamp = 0
        }

        /**
         * Steps with zero duration, such as ones that were never timed, are left out; for example,
         * start 1000 and end 1250 put 250 under login_profile_auth.
         */
        internal fun appendTo(bundle: Bundle) {
            if (duration != 0L)
                bundle.putLong(paramName, duration)
        }
    }

    private enum class FirebaseEvent(val eventName: String) {
        Login("login_profile"),
        QueryAllFallbackSuccess("query_all_fallback_success");
    }

    @JvmStatic
    fun loginStart() {
        // Clears timestamps left from an earlier login so that the once-only guards below start
        // fresh.
        LoginStep.values().forEach { it.reset() }
        stepStart(LoginStep.LoginTotal)
        stepStart(LoginStep.VideoPlayTotal)
    }

    @JvmStatic
    fun loginComplete() {
        updateIsFocusOnMultiviewAsDefault()

        stepEnd(LoginStep.LoginTotal)
        sendFirebaseEvent(FirebaseEvent.Login, Bundle().apply {
            listOf(LoginStep.QueryAll, LoginStep.TestSession, LoginStep.Auth, LoginStep.FetchData, LoginStep.LoginTotal).forEach { it.appendTo(this) }
        })
        // DataParse runs from here until the first onVideoPlay call.
        if (isFocusOnMultiviewAsDefault)
            stepStart(LoginStep.DataParse)
    }

    @JvmStatic
    fun onVideoPlay() {
        if (!isFocusOnMultiviewAsDefault)
            return
        // A nonzero start means VideoPlay was already started during this login, so any later call
        // is ignored.
        if (LoginStep.VideoPlay.startTimeStamp != 0L)
            return

        stepEnd(LoginStep.DataParse)
        stepStart(LoginStep.VideoPlay)
    }

    @JvmStatic
    fun onVideoStart() {
        if (!isFocusOnMultiviewAsDefault)
            return
        // A nonzero end means the video event was already sent for this login.
        if (LoginStep.VideoPlay.endTimeStamp != 0L)
            return

        stepEnd(LoginStep.VideoPlay)
        stepEnd(LoginStep.VideoPlayTotal)

        sendFirebaseEvent(FirebaseEvent.Login, Bundle().apply {
            listOf(LoginStep.DataParse, LoginStep.VideoPlay, LoginStep.VideoPlayTotal).forEach {
                it.appendTo(this)
            }
        })
    }

    @JvmStatic
    fun queryAllFallbackSuccess() {
        sendFirebaseEvent(FirebaseEvent.QueryAllFallbackSuccess)
    }

    @JvmStatic
    fun stepStart(step: LoginStep) {
        step.startTimeStamp = current
        LogUtility.i(tagName, "${step.paramNamePostfix} start")
    }

    @JvmStatic
    fun stepEnd(step: LoginStep) {
        step.endTimeStamp = current
        LogUtility.i(tagName, "${step.paramNamePostfix} end, spend: ${step.duration} ms")
    }

    private fun updateIsFocusOnMultiviewAsDefault() {
        var startFragmentIdx = PrefUtils.getStartFragmentIdx()
        // A value of -1 means no fixed start screen, so the last selected screen is used instead;
        // the result is then used as an ordinal of FragmentInfo.
        if (startFragmentIdx == -1)
            startFragmentIdx = PrefUtils.getLastSelectFragmentIdx()
        isFocusOnMultiviewAsDefault = MainActivity.FragmentInfo.values()[startFragmentIdx] == MainActivity.FragmentInfo.MULTIVIEW
    }

    private fun sendFirebaseEvent(event: FirebaseEvent, bundle: Bundle? = null) {
        if (!FirebaseManager.isAnalyticsCollectionEnabled())
            return
        LogUtility.i(tagName, "send to Firebase: ${event.eventName}")
        // When there is no bundle, the event is sent without parameters.
        bundle?.let {
            FirebaseManager.sendAnalyticsLogEvent(event.eventName, it)
        } ?: run {
            FirebaseManager.sendAnalyticsLogEvent(event.eventName)
        }
    }
}
