/*
 * Keeps log text files in one directory under a root directory and offers reading, appending,
 * listing, counting, age-based deletion, clearing, zipping and sharing of them. The root and log
 * directories are resolved lazily on first use, and the log directory is created then if it is
 * absent. Read and append go through file(), which yields a path only while SLog.android.context
 * is set, so each native* method ends in a RuntimeException when its result is unavailable.
 * Zipping first removes earlier archives and then packs every log file into a new timestamped
 * archive, which getShareFileIntent can hand to other apps through a FileProvider URI.
 */
package com.zalvono.svslibx.log

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import io.github.aakira.napier.Napier
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaInstant
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

class FileAccessor {
    /**
     * Name of the file most recently appended to; starting empty makes the first append under any
     * non-empty name count as new.
     */
    var lastAppendFileName = ""

    private val rootDir: File by lazy { computeRootDir() }
    /**
     * Created once, on first access, with mkdir, which makes only the last path level.
     */
    private val logDir: File by lazy {
        val dir = File(rootDir, SLog.logDirName)
        if (!dir.exists()) {
            dir.mkdir()
        }
        dir
    }
    private val dateFormatter: DateTimeFormatter by lazy { computeDateFormatter() }
    /**
     * Converts to wall-clock time in the device's current time zone, for formatting only.
     */
    private val Instant.javaLocalDateTime: LocalDateTime
        get() = toLocalDateTime(TimeZone.currentSystemDefault()).toJavaLocalDateTime()
    private val javaNow: LocalDateTime
        get() = getNow().javaLocalDateTime

    /**
     * Null without a context, so callers turn that into a RuntimeException.
     */
    private fun file(fileName: String): File? {
        return if (SLog.android.context != null) {
            File(logDir, fileName)
        } else {
            null
        }
    }

    /**
     * Reads the whole file into memory; a missing file fails inside readLines.
     */
    @Throws(RuntimeException::class)
    fun nativeRead(fileName: String): List<String> = file(fileName)?.readLines() ?: throw RuntimeException()

    @Throws(RuntimeException::class)
    fun nativeAppend(
        fileName: String,
        message: String
    ) {
        // appendText creates the file if needed; the trailing newline keeps one entry per line.
        file(fileName)?.appendText("$message\n") ?: throw RuntimeException()
    }

    fun onNewFileCreate(fileName: String) {
        // android does nothing
    }

    /**
     * Returns bare names, not paths, and subdirectories are included; a null listing (directory
     * absent or unreadable) becomes an exception.
     */
    @Throws(RuntimeException::class)
    fun nativeList(): List<String> = logDir.list()?.toList() ?: throw RuntimeException()

    @Throws(RuntimeException::class)
    fun nativeFileCount(): Int = nativeList().size

    @Throws(RuntimeException::class)
    fun nativeRotate() {
        // Deadline is 14 days before now, so a file created 15 days ago is deleted and one created
        // 13 days ago is kept.
        val rotateDeadline = getRotateDeadline()
        val deadline = rotateDeadline.toJavaInstant()
        Napier.i("Start to rotate log before: ${dateFormatter.format(rotateDeadline.javaLocalDateTime)}")
        // Age is judged by creation time, not last modification, so a file still being appended to
        // is removed once it was created before the deadline.
        logDir.listFiles()?.filter { file ->
            file.createTime.toInstant().isBefore(deadline)
        }?.forEach { file ->
            deleteFile(file)
        }
    }

    /**
     * Local current time in the shared formatter, used as the prefix of each appended line.
     */
    fun getDisplayTimeStamp(): String = dateFormatter.format(javaNow)

    @Throws(RuntimeException::class)
    fun nativeClear() {
        // only delete log file
        logDir.listFiles()?.forEach { deleteFile(it) }
    }

    internal fun createZipFile(): File {
        // Runs first so rootDir holds at most the archive about to be written.
        deleteOldZipFile()

        val callTime = javaNow
        // Second resolution: two calls within the same second produce the same name.
        val date = DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(callTime)
        val outputFile = File(rootDir, "svs_log_$date.zip")
        Napier.i("Zip log file in ${outputFile.name}")

        var output: ZipOutputStream? = null
        try {
            output = ZipOutputStream(BufferedOutputStream(FileOutputStream(outputFile)))
            logDir.listFiles()?.forEach { file ->
                BufferedInputStream(FileInputStream(file)).use { origin ->
                    val entry = ZipEntry(file.path.substring(logDir.absolutePath.length))
                    output.putNextEntry(entry)
                    origin.copyTo(output, 1024)
                }
            }
        } catch (e: Exception) {
            Napier.e("Failed to zip log file", e)
        } finally {
            output?.close()
        }

        return outputFile
    }

    private fun deleteOldZipFile() {
        // Matches the svs_log_<time>.zip names written by createZipFile.
        rootDir.listFiles()?.filter { file ->
            file.isFile && file.name.startsWith("svs_log") && file.name.endsWith("zip")
        }?.forEach { file ->
            deleteFile(file)
        }
    }

    internal fun getShareFileIntent(
        context: Context,
        file: File
    ): Intent {
        val shareFileUri = getFileProviderUri(context, file)
        // Share log file
        val intent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, shareFileUri)
            type = context.contentResolver.getType(shareFileUri)
        }
        val chooser = Intent.createChooser(intent, null)
        // Lets the chooser start from a non-Activity context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Grants read and write on the URI to each package that resolves the chooser intent.
        context.packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY).forEach { resolveInfo ->
            context.grantUriPermission(resolveInfo.activityInfo.packageName, shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        return chooser
    }

    /**
     * The authority must match a FileProvider declared with this exact string;
     * FileProvider.getUriForFile throws IllegalArgumentException if none matches or the file lies
     * outside its configured paths.
     */
    private fun getFileProviderUri(
        context: Context,
        file: File
    ): Uri = FileProvider.getUriForFile(
        context,
        context.packageName + ".svslibx.log.fileprovider",
        file
    )

    private val File.createTime
        get() = Files.readAttributes(
            toPath(),
            BasicFileAttributes::class.java
        ).creationTime()

    private fun deleteFile(file: File) {
        Napier.i("Delete log file: ${file.name}")
        // The boolean result is ignored, so a failed delete is logged as if it had happened.
        file.delete()
    }
}
