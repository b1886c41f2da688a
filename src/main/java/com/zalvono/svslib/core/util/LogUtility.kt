/*
 * Gates each log call on enabled and on a minimum level that initAppLog sets, then writes through
 * android.util.Log. Napier gets a debug antilog only when logging is on. The detail overloads join
 * the detail to the message, and the animation helpers log at debug level with the view's class
 * name and the AnimatorParams text.
 */
package com.zalvono.svslib.core.util

import android.util.Log
import android.content.Context
import android.view.View
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier

/** The app's logging, through android.util.Log; quiet while [enabled] is false. */
object LogUtility : FeatureUtility {
    override var enabled = true

    /** Starts the app's log: on or off, and from which level on; library code logs through Napier. */
    @JvmStatic
    fun initAppLog(context: Context, appName: String, enabled: Boolean, level: LogLevel) {
        this.enabled = enabled
        minLevel = level
        // Napier's antilogs are cleared first, so calling this again never stacks them, and with
        // logging off Napier keeps none.
        Napier.takeLogarithm()
        if (enabled) Napier.base(DebugAntilog(appName))
    }

    /**
     * Until initAppLog runs, every level passes while enabled is true.
     */
    private var minLevel = LogLevel.VERBOSE

    /**
     * Uses Napier's level order; with minLevel INFO, d and v are dropped while i and e pass.
     */
    private fun allowed(level: LogLevel) = enabled && level.ordinal >= minLevel.ordinal

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: String?, t: Throwable? = null) {
        // A null message is logged as empty text.
        if (allowed(LogLevel.DEBUG)) Log.d(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, t: Throwable? = null) {
        if (allowed(LogLevel.ERROR)) Log.e(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: String?, t: Throwable? = null) {
        if (allowed(LogLevel.INFO)) Log.i(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun v(tag: String?, msg: String?, t: Throwable? = null) {
        if (allowed(LogLevel.VERBOSE)) Log.v(tag, msg.orEmpty(), t)
    }

    /** A message with a detail line: "msg: detail". */
    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: String?, detail: String?, t: Throwable? = null) = d(tag, withDetail(msg, detail), t)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, detail: String?, t: Throwable? = null) = e(tag, withDetail(msg, detail), t)

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: String?, detail: String?, t: Throwable? = null) = i(tag, withDetail(msg, detail), t)

    @JvmStatic
    @JvmOverloads
    fun v(tag: String?, msg: String?, detail: String?, t: Throwable? = null) = v(tag, withDetail(msg, detail), t)

    /**
     * A null detail keeps msg as it is; a null msg with detail x gives "null: x".
     */
    private fun withDetail(msg: String?, detail: String?) = if (detail == null) msg else "$msg: $detail"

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

    /**
     * E.g. an ImageView logs as ImageView, and a null view as "null".
     */
    private fun viewName(view: View?): String = view?.javaClass?.simpleName ?: "null"
}
