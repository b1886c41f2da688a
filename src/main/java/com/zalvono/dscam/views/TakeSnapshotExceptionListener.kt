package com.zalvono.DScam.views

import com.zalvono.DScam.tasks.NetworkTask

internal object TakeSnapshotExceptionListener : NetworkTask.OnExceptionListener {
    override fun onException(ex: Exception) {
        // Failures are only printed; nothing else is notified.
        ex.printStackTrace()
    }
}
