/*
 * Reads boolean feature flags from the app's own manifest metadata, using keys from Common. Each
 * method looks up this package's ApplicationInfo with GET_META_DATA and reads one key. If the key
 * is missing from a present bundle, Bundle.getBoolean gives false. The methods differ when the
 * metadata itself cannot be had: isKeepDeletedHistoryRecord falls back to false, while the two
 * support checks throw MetaDataNotFoundError.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.util

import android.content.Context
import android.content.pm.PackageManager
import com.zalvono.sylibx.login.throwable.MetaDataNotFoundError

object PackageUtil {
    fun isKeepDeletedHistoryRecord(context: Context): Boolean {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            // metaData is null when the manifest declares no meta-data at all. That case falls
            // through to the false return below.
            if (appInfo.metaData != null) {
                return appInfo.metaData.getBoolean(Common.KEEP_DELETED_HISTORY_RECORD)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    fun isSupportMultipleLogin(context: Context): Boolean {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            if (appInfo.metaData != null) {
                return appInfo.metaData.getBoolean(Common.SUPPORT_MULTIPLE_LOGIN)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            throw MetaDataNotFoundError(Common.SUPPORT_MULTIPLE_LOGIN)
        }
        // Reached when the app has no metadata bundle, so a missing declaration is reported as an
        // error instead of defaulting to false.
        throw MetaDataNotFoundError(Common.SUPPORT_MULTIPLE_LOGIN)
    }

    fun isSupportSwitchAccount(context: Context): Boolean {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            if (appInfo.metaData != null) {
                return appInfo.metaData.getBoolean(Common.SUPPORT_SWITCH_ACCOUNT)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // A lookup failure on the app's own package name is turned into the same error as
            // absent metadata.
            throw MetaDataNotFoundError(Common.SUPPORT_SWITCH_ACCOUNT)
        }
        throw MetaDataNotFoundError(Common.SUPPORT_SWITCH_ACCOUNT)
    }
}
