package com.zalvono.svslib.core.model

import android.content.Context

/** Holds the application context for the library code; the app calls [prepare] at start. */
object SVSManager {
    @JvmStatic
    lateinit var context: Context
        private set

    fun prepare(context: Context) {
        this.context = context.applicationContext
    }
}
