package com.zalvono.svslibx.log

import android.content.Context
import com.zalvono.svslib.core.model.SVSManager
import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier
import java.io.File
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** A log category; its name heads each line that [SLog] writes under it. */
interface SLogCategory

/**
 * The category log: each line goes to Napier and is appended to the day's file in [logDirName]
 * (files older than 14 days are rotated away by [FileAccessor]); [export] zips and shares them.
 */
object SLog {
    const val logDirName = "svs_log"

    /** The Android side: file logging runs once the app has handed its context to SVSManager. */
    object android {
        val context: Context?
            get() = runCatching { SVSManager.context }.getOrNull()
    }

    private val fileAccessor by lazy { FileAccessor() }
    private var logLevel = LogLevel.DEBUG

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun v(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.VERBOSE, category, message, t)
    fun d(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.DEBUG, category, message, t)
    fun i(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.INFO, category, message, t)
    fun w(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.WARNING, category, message, t)
    fun e(category: SLogCategory, message: String, t: Throwable? = null) = log(LogLevel.ERROR, category, message, t)

    /** Zips the log files and opens the share chooser for the archive. */
    fun export() {
        val context = android.context ?: return
        val zip = fileAccessor.createZipFile()
        context.startActivity(fileAccessor.getShareFileIntent(context, zip))
    }

    private fun log(level: LogLevel, category: SLogCategory, message: String, t: Throwable?) {
        if (level.ordinal < logLevel.ordinal) return
        Napier.log(level, category.toString(), t, message)
        val day = getNow().toLocalDateTime(TimeZone.currentSystemDefault()).date
        val line = "[$level][$category] $message" + (t?.let { "\n" + it.stackTraceToString() } ?: "")
        fileAccessor.append("svs_$day.log", line)
    }
}

/** The folder the log folder and exported archives live in: the app's own files folder. */
internal fun computeRootDir(): File = SLog.android.context!!.filesDir

/** Formats the time stamp at the head of each log line. */
internal fun computeDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern(DateFormat, Locale.getDefault())
