/*
 * Hooks for debugging tools at app startup and on HTTP clients. Every default does nothing and
 * returns the builder unchanged.
 */
package com.zalvono.dscam.utils

import android.app.Application
import com.zalvono.sylib.syhttp3.SyHttpClient
import okhttp3.OkHttpClient

interface StethoInterface {
    fun install(application: Application) {}
    fun addInterceptor(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder
    fun addInterceptor(client: SyHttpClient) {}
}
