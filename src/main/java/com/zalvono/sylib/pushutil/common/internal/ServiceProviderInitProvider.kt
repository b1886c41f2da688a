/*
 * Registers a push provider at process start through the ContentProvider lifecycle. The system
 * calls attachInfo, which checks the manifest authority and, through super, runs onCreate, where
 * the subclass's provider is stored in ServiceProviderHelper. The provider serves no data: every
 * query and change method returns null or 0.
 */
package com.zalvono.sylib.pushutil.common.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.util.Log

// todo: better method for initialization
abstract class ServiceProviderInitProvider : ContentProvider() {
    protected abstract val provider: ServiceProviderHelper.IfProvider

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        check(info != null) { "ServiceProviderInitProvider ProviderInfo cannot be null." }
        if (context != null) {
            // The authority must be the package name plus the suffix. For example, com.example.app
            // gives com.example.app.sylib.pushutil.serviceprovider.initprovider, and a mismatch
            // throws IllegalStateException.
            check(info.authority == context.packageName + ServiceProviderHelper.AUTHORITY_SUFFIX) { "Incorrect provider authority in manifest. Most likely due to a missing applicationId variable in application's build.gradle." }
        } else {
            Log.w(TAG, "context is null when attachInfo")
        }
        // The base attachInfo invokes onCreate, so the checks above run before the provider is
        // registered.
        super.attachInfo(context, info)
    }

    override fun onCreate(): Boolean {
        ServiceProviderHelper.setupProvider(provider)
        if (ServiceProviderHelper.sProvider == null) {
            Log.w(TAG, "ServiceProviderInitProvider can not retrieve context")
        }
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    companion object {
        private const val TAG = "ProviderInitProvider"
    }
}
