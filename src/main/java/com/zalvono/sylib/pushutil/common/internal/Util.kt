package com.zalvono.sylib.pushutil.common.internal

import android.app.ActivityManager
import android.content.Context
import android.os.Process

internal object Util {
    /** Whether this process is the app's main one: its name is the package name. */
    fun isInMainProcess(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false
        val pid = Process.myPid()
        return activityManager.runningAppProcesses.orEmpty()
            .any { it.pid == pid && it.processName == context.packageName }
    }
}
