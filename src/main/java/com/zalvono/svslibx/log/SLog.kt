package com.zalvono.svslibx.log

import android.content.Context
import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The app's file log: each message goes to Napier and is appended, with its level and category,
 * to one file a day in [logDirName]; files older than 14 days are rotated away, and [export] zips
 * them and offers the zip to share.
 */
object SLog {
    const val logDirName = "svslog"

    /** The Android side: the application context, set when the log's file provider starts. */
    object android {
        var context: Context? = null
    }

    internal val fileAccessor = FileAccessor()
    private var logLevel = LogLevel.DEBUG

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun v(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.VERBOSE, category, message, t)
    fun d(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.DEBUG, category, message, t)
    fun i(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.INFO, category, message, t)
    fun e(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.ERROR, category, message, t)

    private fun log(level: LogLevel, category: SLogCategory, message: String, t: Throwable?) {
        if (level.ordinal < logLevel.ordinal) return
        Napier.log(level, category.toString(), t, message)
        val text = "[${level.name}][$category] $message" + (t?.let { "\n" + it.stackTraceToString() } ?: "")
        fileAccessor.append("${LocalDate.now()}.log", text)
    }
}

/** Zips the log files and starts the share chooser for the zip. */
fun SLog.export() {
    val context = SLog.android.context ?: return
    val zip = SLog.fileAccessor.createZipFile()
    context.startActivity(SLog.fileAccessor.getShareFileIntent(context, zip))
}

/** The log's root: the app's files directory. */
internal fun FileAccessor.computeRootDir(): File =
    requireNotNull(SLog.android.context) { "no Android context for the log" }.filesDir

internal fun FileAccessor.computeDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern(DateFormat, Locale.getDefault())
