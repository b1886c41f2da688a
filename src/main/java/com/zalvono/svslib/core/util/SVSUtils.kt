package com.zalvono.svslib.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.model.TimelineActionModel
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.core.model.TimelineRecModel
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/** Small helpers over the application context. */
object SVSUtils {
    @JvmStatic
    fun getString(@StringRes resId: Int): String = SVSManager.context.getString(resId)

    /** The string of the given id with its {0}, {1}, ... tokens replaced by the arguments. */
    @JvmStatic
    fun getSynoString(@StringRes resId: Int, vararg args: Any?): String =
        SVSManager.context.getString(resId).replaceSynoToken(*args.map { it.toString() }.toTypedArray()).toString()

    @JvmStatic
    fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(SVSManager.context, resId)

    /** The dimension in whole pixels, as its callers lay views out with it. */
    @JvmStatic
    fun getDimension(@DimenRes resId: Int): Int = SVSManager.context.resources.getDimensionPixelSize(resId)

    @JvmStatic
    fun isPortrait(): Boolean = isPortrait(SVSManager.context.resources.configuration)

    @JvmStatic
    fun isPortrait(configuration: Configuration): Boolean =
        configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    fun getAppVersionString(): String {
        val context = SVSManager.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /** The activity behind a context, unwrapping ContextWrappers; null when there is none. */
    fun getActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    /** An activity that can still show UI: neither finishing nor destroyed. */
    @JvmStatic
    fun isActivityLegal(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(SVSManager.context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun hasPermissions(vararg permissions: String): Boolean = permissions.all { hasPermission(it) }

    @JvmStatic
    fun hasPermissions(permissions: List<String>): Boolean = permissions.all { hasPermission(it) }

    @JvmStatic
    fun isAllPermissionGranted(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /** Each enum entry sets bit (ordinal + startAt). */
    @JvmStatic
    fun <E : Enum<E>> getBitMasks(startAt: Int, vararg args: E): Int = getBitMasks(args.toList(), startAt)

    @JvmStatic
    fun <E : Enum<E>> getBitMasks(args: List<E>, startAt: Int): Int =
        args.fold(0) { mask, e -> mask or (1 shl (e.ordinal + startAt)) }

    @JvmStatic
    fun decodeBase64ToBitmap(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** Sorts by start time; a CopyOnWriteArrayList can't be sorted in place through its iterator. */
    @JvmStatic
    fun <T : Comparable<T>> sortCopyOnWriteArrayList(list: CopyOnWriteArrayList<T>) {
        val sorted = list.sorted()
        list.clear()
        list.addAll(sorted)
    }

    /**
     * Removes the action time inside [start, stop) before fresh data for that window is added:
     * actions wholly inside go, actions reaching outside keep only their outside parts (one
     * reaching past both ends becomes two).
     */
    fun <T : TimelineModel> cropActionData(start: Date, stop: Date, actionList: CopyOnWriteArrayList<T>) {
        for (action in actionList) {
            if (!action.isOverlap(start, stop)) continue
            when {
                action.startDate.before(start) -> {
                    @Suppress("UNCHECKED_CAST")
                    if (action.stopDate.after(stop)) actionList.add((action.clone() as T).apply { startDate = stop })
                    action.stopDate = start
                }
                action.stopDate.after(stop) -> action.startDate = stop
                else -> actionList.remove(action)
            }
        }
    }

    /** Keeps both lists in time order and drops actions whose recording is gone. */
    fun reorganizeActionData(recList: CopyOnWriteArrayList<TimelineRecModel>, actionList: CopyOnWriteArrayList<TimelineActionModel>) {
        sortCopyOnWriteArrayList(recList)
        val recIds = recList.map { it.recId }.toHashSet()
        actionList.removeAll { it.recId !in recIds }
        sortCopyOnWriteArrayList(actionList)
    }
}
