/*
 * Tells whether the device runs MIUI by reading a system property through the getprop command;
 * isMiUi asks getSystemProperty, which reports IOException through PushCallbackUtil and then
 * returns null.
 */
package com.zalvono.sylibx.pushutil.china.internal

import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object ChinaUtil {

    private const val TAG = "ChinaUtil"
    /**
     * Character buffer size of the reader that wraps the getprop output.
     */
    private const val BUFFER_SIZE = 1024

    val isMiUi: Boolean
        get() {
            val property = getSystemProperty("ro.miui.ui.version.name")
            // Null and empty output both count as not MIUI.
            return !property.isNullOrEmpty()
        }

    private fun getSystemProperty(propName: String): String? {
        var line: String? = null
        var input: BufferedReader? = null
        var process: Process? = null

        try {
            // Runs getprop and keeps only its first output line.
            process = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(process.inputStream), BUFFER_SIZE)
            line = input.readLine()
        } catch (ex: IOException) {
            PushCallbackUtil.onErrorMessage(TAG, "getSystemProperty() failed: ", ex)
        } finally {
            // Runs whether or not reading failed, closing the reader before the process is
            // destroyed.
            input?.close()
            process?.destroy()
        }

        // Null after an IOException or when getprop printed nothing.
        return line
    }

}
