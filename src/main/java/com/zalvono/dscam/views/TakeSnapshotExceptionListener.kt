/*
 * Handles a failed snapshot save only by printing the exception's stack trace.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.tasks.AbstractNetworkTask

internal object TakeSnapshotExceptionListener : AbstractNetworkTask.OnExceptionListener {
    override fun onException(ex: Exception) {
        ex.printStackTrace()
    }
}
