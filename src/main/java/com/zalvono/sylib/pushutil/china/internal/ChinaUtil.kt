/*
 * Detects MIUI by reading a system property through the getprop shell command.
 */
package com.zalvono.sylib.pushutil.china.internal

import com.zalvono.sylib.pushutil.common.internal.PushCallbackUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object ChinaUtil {
    private val TAG = ChinaUtil::class.java.simpleName
    private const val BUFFER_SIZE = 1024

    fun isMiUi(): Boolean {
        val versionName = getSystemProperty("ro.miui.ui.version.name")
        // A missing property, or a failed read, gives null or an empty line, so the result is
        // false.
        return versionName != null && versionName.isNotEmpty()
    }

    /**
     * Returns only the first output line of getprop, or null on IOException. The finally block
     * closes the reader and destroys the process on both paths.
     */
    private fun getSystemProperty(propName: String): String? {
        var line: String? = null
        var inputReader: BufferedReader? = null
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec("getprop $propName")
            inputReader = BufferedReader(InputStreamReader(process.inputStream), BUFFER_SIZE)
            line = inputReader.readLine()
        } catch (ex: IOException) {
            PushCallbackUtil.onErrorMessage(TAG, "getSystemProperty() failed: ", ex)
        } finally {
            inputReader?.close()
            process?.destroy()
        }
        return line
    }
}
