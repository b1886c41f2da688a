/*
 * Small Kotlin extensions for resource lookup, window position, inflation and view-holder context.
 * Two of them change behaviour: one makes TextView spans respond to taps, and one re-posts a
 * LiveData value so observers fire again.
 */
@file:JvmName("SVSUiUtilsKt")

package com.zalvono.svslib.ui.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.svslib.ui.R

fun TextView.setContentClickable() {
    movementMethod = LinkMovementMethod.getInstance()
    // The highlight colour is what a span shows while it is being pressed.
    highlightColor = context.color(R.color.C15)
}

fun Context.color(@ColorRes resId: Int): Int = getColor(resId)

fun Context.colorStateList(@ColorRes resId: Int): ColorStateList = getColorStateList(resId)

fun Context.dimen(@DimenRes resId: Int): Float = resources.getDimension(resId)

fun <T> MutableLiveData<T>.update() {
    // Writing the current value back through setValue notifies active observers even though the
    // value is unchanged. Like setValue, this must run on the main thread.
    this.value = value
}

/**
 * Each read allocates a new two-element array, with x at index 0 and y at index 1.
 */
val View.locationInWindow: IntArray
    get() = IntArray(2)
        .also {
            getLocationInWindow(it)
        }

val View.yInWindow get() = locationInWindow[1]

val View.inflater: LayoutInflater get() = LayoutInflater.from(context)

@Suppress("DEPRECATION")
fun ImageView.setImageBitmapWithErrorCheck(bitmap: Bitmap?) {
    // A recycled bitmap is never handed to the view
    if (bitmap == null || bitmap.isRecycled) {
        setImageBitmap(null)
    } else {
        setImageBitmap(bitmap)
    }
}

val RecyclerView.ViewHolder.context: Context get() = itemView.context
