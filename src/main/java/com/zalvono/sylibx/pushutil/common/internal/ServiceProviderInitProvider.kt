package com.zalvono.sylibx.pushutil.common.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri

/**
 * Declared in the manifest, so it is created before Application.onCreate: it sets up the flavor's
 * push provider. It serves no data.
 */
abstract class ServiceProviderInitProvider : ContentProvider() {
    protected abstract val provider: ServiceProviderHelper.IfProvider

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        checkNotNull(info) { "ServiceProviderInitProvider ProviderInfo cannot be null." }
        if (context != null) {
            check(info.authority == context.packageName + ServiceProviderHelper.AUTHORITY_SUFFIX) { "Incorrect provider authority in manifest." }
        }
        super.attachInfo(context, info)
    }

    override fun onCreate(): Boolean {
        ServiceProviderHelper.setupProvider(provider)
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
