package com.zalvono.svslib.core.util

import android.util.Log
import android.view.View

/** The app's logging, through android.util.Log; quiet while [enabled] is false. */
object LogUtility : FeatureUtility {
    override var enabled = true

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: String?, t: Throwable? = null) {
        if (enabled) Log.d(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, t: Throwable? = null) {
        if (enabled) Log.e(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: String?, t: Throwable? = null) {
        if (enabled) Log.i(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun v(tag: String?, msg: String?, t: Throwable? = null) {
        if (enabled) Log.v(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    fun printAnimationStartLog(tag: String?, view: View?, params: AnimatorParams) {
        d(tag, "animation start: ${viewName(view)} $params")
    }

    @JvmStatic
    fun printAnimationEndLog(tag: String?, view: View?, params: AnimatorParams) {
        d(tag, "animation end: ${viewName(view)} $params")
    }

    @JvmStatic
    fun printAnimationCancelLog(tag: String?, view: View?) {
        d(tag, "animation cancel: ${viewName(view)}")
    }

    private fun viewName(view: View?): String = view?.javaClass?.simpleName ?: "null"
}
