/*
 * Fetches imp4 clips for recordings or cameras through Imp4ApiManager, turns them into a Bitmap
 * with SynoPlayer, uploads scaled JPEG snapshots for retrospect recordings, and prunes the local
 * imp4 cache. The two fetch paths first check SVSPkgVersionUtils.isSupportImp4, then query for a
 * File and pass it to getSnapshotFromImp4. A missing file gives null, while a file that fails to
 * decode gives a 1x1 placeholder. rotateUnusedFolders deletes every entry under cacheDir/imp4
 * whose name is not today's date in yyyy-MM-dd form.
 */
package com.zalvono.dscam.utils

import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.webapi.SVSImp4ApiBehavior
import com.zalvono.dscam.webapi.manager.Imp4ApiManager
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.dscam.webapi.param.imp4.SVSCameraIpm4Param
import com.zalvono.dscam.webapi.param.imp4.SVSRecordingImp4Param
import com.zalvono.dscam.webapi.param.imp4.SVSRetrospectImp4SnapshotParam
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Imp4Utils: TagName {

    const val IMP4_FOLDER_NAME = "imp4"
    const val IMP4_FOLDER_NAME_FORMAT = "yyyy-MM-dd"
    const val MP4_EXTENSION = ".mp4"

    val imp4DateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(IMP4_FOLDER_NAME_FORMAT)

    fun queryRecSnapshot(
        dsId: Int, recId: Int, camId: Int, startDate: Date,
        imp4QuerySource: Imp4QuerySource,
        lifecycleOwner: LifecycleOwner,
        callback: (bitmapResult: Bitmap?) -> Unit
    ) {
        // Runs on the IO dispatcher in the owner's lifecycleScope, so the callback is invoked on a
        // background thread, and it may never run if the scope is cancelled first; a UI callback
        // must switch threads itself.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // startDate.time is the instant in epoch milliseconds, passed as startTime.
            callback(getRecSnapshot(dsId, recId, camId, startDate.time, imp4QuerySource))
        }
    }

    internal suspend fun getRecSnapshot(
        dsId: Int, recId: Int, camId: Int, startTime: Long,
        imp4QuerySource: Imp4QuerySource
    ): Bitmap? {
        if (!SVSPkgVersionUtils.isSupportImp4()) {
            return null
        }
        val param = SVSRecordingImp4Param(dsId, recId, startTime, camId, imp4QuerySource)
        // A null response makes getSnapshotFromImp4 return null.
        val imp4File = Imp4ApiManager.query<File>(SVSImp4ApiBehavior.GET_RECORDING_IMP4, param).response
        return getSnapshotFromImp4(imp4File)
    }

    internal suspend fun saveRetrospectRecordingSnapshot(recId: Int, eventType: Int, snapshot: Bitmap) {
        // -1 means there is no event type to save the snapshot for
        if (eventType == -1) {
            return
        }
        // The snapshot is first scaled by getResizedBitmap, then JPEG-encoded to a Base64 string
        // for imageData.
        val param = SVSRetrospectImp4SnapshotParam(
            recId = recId,
            eventType = eventType,
            imageData = encodeToBase64String(getResizedBitmap(snapshot))
        )
        Imp4ApiManager.query(SVSImp4ApiBehavior.SAVE_IMP4_SNAPSHOT_TASK, param)
    }

    suspend fun getCameraSnapshot(camId: Int, folder: Imp4QuerySource): Bitmap? {
        if (!SVSPkgVersionUtils.isSupportImp4()) {
            return null
        }
        val imp4File =
            Imp4ApiManager.query<File>(SVSImp4ApiBehavior.GET_CAMERA_IMP4, SVSCameraIpm4Param(camId, folder))
                .response
        return getSnapshotFromImp4(imp4File)
    }

    private suspend fun getSnapshotFromImp4(imp4File: File?): Bitmap? {
        if (imp4File == null) {
            return null
        }
        // Each call builds a new SynoPlayer. When decodeImp4 yields null, a 1x1 ALPHA_8 bitmap is
        // returned instead, so callers get null only for unsupported imp4 or a missing file.
        return SynoPlayer(App.getContext()).decodeImp4(imp4File.path)
            ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
    }

    fun rotateUnusedFolders() {
        // GlobalScope ties the cleanup to no screen, and it runs once per call on IO.
        GlobalScope.launch(Dispatchers.IO) {
            // keep only the folder of the current day
            val today = LocalDate.now().format(imp4DateFormatter)
            // listFiles returns null when the imp4 folder does not exist, so nothing happens then.
            // A plain file with another name also goes to deleteFolder, where its listFiles is
            // null and only delete runs.
            File(App.getContext().cacheDir, IMP4_FOLDER_NAME).listFiles()?.forEach {
                // today comes from the device clock and default zone, so a folder made before
                // midnight is removed by the first call after it.
                if (it.name != today) {
                    deleteFolder(it)
                }
            }
        }
    }

    internal fun deleteFolder(dir: File) {
        // Works depth-first, because File.delete does not remove a non-empty directory, so
        // children must go before their parent.
        dir.listFiles()?.forEach {
            if (it.isDirectory) {
                deleteFolder(it)
            } else {
                it.delete()
                LogUtility.i(tagName, "Delete imp4 file: ${it.path}")
            }
        }
        dir.delete()
        LogUtility.i(tagName, "Delete imp4 folder: ${dir.path}")
    }

    private fun getResizedBitmap(bitmap: Bitmap): Bitmap {
        val targetWidth = 240f
        val targetHeight = 180f

        // calculate width & height ratio
        val widthRatio = targetWidth / bitmap.width
        val heightRatio = targetHeight / bitmap.height

        // Scaling by the larger ratio makes the result cover 240x180. For example, 1920x1080 gives
        // ratios 0.125 and 0.1667, scale 0.1667, result 320x180. Smaller bitmaps are enlarged the
        // same way.
        val scale = max(widthRatio, heightRatio)

        val newWidth = (bitmap.width * scale).toInt()
        val newHeight = (bitmap.height * scale).toInt()

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }

    private fun encodeToBase64String(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

        val byteArray = outputStream.toByteArray()

        // Base64.DEFAULT inserts line breaks into the encoded text.
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }
}
