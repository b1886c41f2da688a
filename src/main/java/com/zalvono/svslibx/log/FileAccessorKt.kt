/*
 * Wraps each throwing FileAccessor operation so failures are logged under the tag SLog and
 * replaced by a fallback: an empty list, zero, or nothing. Appending under a new file name records
 * that name and runs rotation before the line is written.
 */
@file:JvmName("FileAccessorKt")

package com.zalvono.svslibx.log

import io.github.aakira.napier.Napier
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

private const val Tag = "SLog"
const val DateFormat = "yyyy/MM/dd - HH:mm:ss"

fun FileAccessor.read(fileName: String) = try {
    nativeRead(fileName)
} catch (e: Exception) {
    Napier.e("Failed to read log", e, Tag)
    emptyList()
}

fun FileAccessor.append(fileName: String, message: String) = try {
    // Rotation runs only when the target name changes, not on every write.
    if (fileName != lastAppendFileName) {
        onNewFileCreate(fileName)
        lastAppendFileName = fileName
        rotate()
    }
    nativeAppend(fileName, "${getDisplayTimeStamp()} $message")
} catch (e: Exception) {
    Napier.e("Failed to append log", e, Tag)
    // Result type differs by branch, so callers get Unit on success and an empty list on failure.
    emptyList<String>()
}

fun FileAccessor.list() = try {
    nativeList()
} catch (e: Exception) {
    Napier.e("Failed to acquire log file list", e, Tag)
    emptyList()
}

fun FileAccessor.fileCount() = try {
    nativeFileCount()
} catch (e: Exception) {
    Napier.e("Failed to get log file count", e, Tag)
    0
}

fun FileAccessor.clearFile() = try {
    nativeClear()
} catch (e: Exception) {
    Napier.e("Failed to clear log file", e, Tag)
}

/**
 * Name embeds the current instant, so each crash report goes to its own file and triggers
 * rotation.
 */
fun FileAccessor.recordCrashReport(message: String) = append("crash_report_${getNow()}.log", message)

fun FileAccessor.rotate() {
    try {
        nativeRotate()
    } catch (e: Exception) {
        Napier.e("Failed to retain log file", e, Tag)
    }
}

fun getNow() = Clock.System.now()

fun getRotateDeadline(): Instant {
    val now = getNow()
    return now.minus(14.toDuration(DurationUnit.DAYS))
}
