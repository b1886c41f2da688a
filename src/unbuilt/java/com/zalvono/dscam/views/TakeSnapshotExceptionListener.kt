package com.zalvono.dscam.views

import com.zalvono.dscam.tasks.NetworkTask

internal object TakeSnapshotExceptionListener : NetworkTask.OnExceptionListener {
    override fun onException(ex: Exception) {
        // Failures are only printed; nothing else is notified.
        ex.printStackTrace()
    }
}
