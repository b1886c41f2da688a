/*
 * Collects a message, an optional icon, an anchor and an optional action, then build turns them
 * into a restyled Snackbar wrapped in SVSSnackbar. Callers set the public properties and call
 * setActionButton inside a builder lambda. build reads that state once, so changes made afterwards
 * don't reach the returned snackbar.
 */
package com.zalvono.svslib.ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.R as MaterialR
import com.google.android.material.snackbar.Snackbar
import com.zalvono.svslib.ui.R

class SVSSnackbarBuilder(private val parentView: View) {

    var message: String = ""
    var bitmap: Bitmap? = null
    var anchorView: View? = null

    private var duration = Snackbar.LENGTH_LONG

    private var actionText: String? = null
    private var actionCallback: (() -> Unit)? = null

    val context: Context = parentView.context

    /**
     * Setting this resolves the string at once and overwrites message. Null clears message to an
     * empty string, so whichever of message and messageRes is assigned last wins.
     */
    var messageRes: Int? = null
        set(value) {
            field = value
            message = value?.let { context.getString(value) } ?: ""
        }

    /**
     * Both overloads write the same two fields, so a later call replaces an earlier action.
     */
    fun setActionButton(text: String, callback: () -> Unit) {
        actionText = text
        actionCallback = callback
    }

    fun setActionButton(@StringRes textRes: Int, callback: () -> Unit) {
        actionText = context.getString(textRes)
        actionCallback = callback
    }

    internal fun build(): SVSSnackbar {
        val snackbar = Snackbar.make(parentView, message, duration)
        val context = parentView.context
        val res = context.resources
        val snackbarLayout = snackbar.view as ViewGroup
        val textView = snackbarLayout.findViewById<TextView>(MaterialR.id.snackbar_text)
        textView.text = message
        // Only when a bitmap is given: it is drawn at the start of the text, spaced by the toast
        // margin, and the text is aligned to the start and centred vertically beside it.
        bitmap?.let { bitmap ->
            textView.setCompoundDrawablesWithIntrinsicBounds(
                BitmapDrawable(res, bitmap),
                null,
                null,
                null
            )
            textView.compoundDrawablePadding =
                res.getDimensionPixelSize(R.dimen.svs_toast_margin_horizontal)
            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        // A null anchor is passed through as is, so the snackbar keeps its default placement.
        snackbar.anchorView = anchorView
        snackbarLayout.background =
            ContextCompat.getDrawable(context, R.drawable.widget_svs_toast_bg)
        // The action needs both a non-empty text and a callback. For example, setActionButton("",
        // cb) produces no button, and the action colour and padding are skipped.
        if (!actionText.isNullOrEmpty() && actionCallback != null) {
            snackbar.setAction(actionText) {
                // The callback runs before the snackbar is dismissed.
                actionCallback?.invoke()
                snackbar.dismiss()
            }
            snackbar.setActionTextColor(res.getColor(R.color.C25, context.theme))
            val actionView: Button = snackbarLayout.findViewById(MaterialR.id.snackbar_action)
            actionView.setPadding(
                res.getDimensionPixelSize(R.dimen.svs_toast_padding_horizontal),
                res.getDimensionPixelSize(R.dimen.svs_toast_padding_vertical),
                res.getDimensionPixelSize(R.dimen.svs_toast_padding_horizontal),
                res.getDimensionPixelSize(R.dimen.svs_toast_padding_vertical)
            )
        }
        return SVSSnackbar(snackbar)
    }
}
