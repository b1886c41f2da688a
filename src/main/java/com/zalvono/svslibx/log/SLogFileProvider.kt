package com.zalvono.svslibx.log

import androidx.core.content.FileProvider

/** Shares the exported log zip; started with the app, it also hands the log its context. */
class SLogFileProvider : FileProvider() {
    override fun onCreate(): Boolean {
        SLog.android.context = context?.applicationContext
        return super.onCreate()
    }
}
