/*
 * Downloads a streamed server response into an .mp4 file under the app cache and returns that
 * file, or null on any failure. doNetworkAction first requires WebAPI to know the event API.
 * saveImp4ToCacheDir then builds the path, opens the file and copies the stream from getRequest in
 * 1024-byte chunks. Subclasses supply only the query source, the file name and the request.
 */
package com.zalvono.dscam.tasks.snapshot

import com.zalvono.dscam.misc.App
import com.zalvono.dscam.net.ApiRequest
import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.utils.Imp4QuerySource
import com.zalvono.dscam.utils.Imp4Utils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.time.LocalDate

abstract class GetImp4Task : NetworkTask<Any, Any, File?>(), TagName {

    override fun doNetworkAction(): File? {

        // Check if the event API is available or not
        val eventApi = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName())

        // When the event API is unknown, no request is made and the task yields null.
        return if (eventApi == null) {
            null

        } else {
            saveImp4ToCacheDir()
        }
    }

    private fun saveImp4ToCacheDir(): File? {
        val cacheDir = App.getContext().cacheDir

        val dateFormatString = LocalDate.now().format(Imp4Utils.imp4DateFormatter)
        // The resulting path is cacheDir/imp4/<today formatted by imp4DateFormatter>/<source
        // folderName>/<fileName>.mp4, and mkdirs below creates any missing folders.
        val snapshotFolder: File = cacheDir.resolve("imp4")
            .resolve(dateFormatString)
            .resolve(imp4QuerySource.folderName)

        val imp4File = File(snapshotFolder, "$fileName.mp4")

        // If the folders or the file cannot be created, the error is logged and null is returned
        // before any request is sent.
        val fos = try {
            snapshotFolder.mkdirs()
            FileOutputStream(imp4File)
        } catch (e: Exception) {
            LogUtility.e(tagName, "Fail to create file", e)
            return null
        }

        val byteArray = ByteArray(1024)

        var inputStream: InputStream? = null
        return try {
            inputStream = getRequest().call(false) as InputStream
            while (true) {
                val read = inputStream.read(byteArray)
                // A read result of 0 or -1 ends the copy loop.
                if (read <= 0) {
                    break
                }
                fos.write(byteArray, 0, read)
            }

            inputStream.close()
            fos.close()

            imp4File
        } catch (e: Exception) {
            LogUtility.e(
                tagName,
                "Fail to save file to cache dir. ${imp4File.path}", e
            )
            // On failure, both streams are closed with their own errors ignored, and the partly
            // written file is deleted, with a failed deletion only logged.
            runCatching { inputStream?.close() }
            runCatching { fos.close() }
            if (!imp4File.delete()) {
                LogUtility.e(tagName, "Fail to delete broken file. ${imp4File.path}")
            }

            null
        }
    }

    /**
     * Get the imp4 query source
     */
    protected abstract val imp4QuerySource: Imp4QuerySource

    /**
     * Get the imp4 file name
     */
    protected abstract val fileName: String

    /**
     * Get api request
     */
    protected abstract fun getRequest(): ApiRequest<InputStream>
}
