/*
 * Wraps an AlertDialog built from a progress layout, with chainable setters that take effect only
 * when show() builds a new dialog. The cancel listener and cancelability go straight into the
 * shared builder. The message, indeterminate mode and touch-outside flag are kept in fields and
 * copied onto the fresh view and dialog. Each show() first dismisses the dialog it made before, so
 * a setter called while a dialog is open changes nothing until show() runs again.
 */
package com.zalvono.sylibx.switchaccount.core.ui.widget

import android.app.Activity
import android.content.DialogInterface
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalvono.sylibx.switchaccount.R

class CustomProgressDialog(private val activity: Activity) {

    private val builder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle_sa)
    private var mDialog: AlertDialog? = null
    private var mIsIndeterminate: Boolean = false
    private var mCancelOnTouchOutside = true
    private var message: String = ""
    private var progressBar: ProgressBar? = null
    private var messageView: TextView? = null

    fun show() {
        // Dismissing before the activity check means a finishing or destroyed activity still loses
        // the earlier dialog, yet mDialog keeps pointing at it.
        mDialog?.dismiss()

        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        val view = activity.layoutInflater.inflate(R.layout.dialog_progress, null)
        messageView = view.findViewById<TextView>(R.id.message)?.apply {
            text = message
        }
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)?.apply {
            isIndeterminate = mIsIndeterminate
        }
        builder.setView(view)
        mDialog = builder.create().apply {
            setCanceledOnTouchOutside(mCancelOnTouchOutside)
            show()
        }
    }

    fun dismiss() {
        mDialog?.dismiss()
    }

    fun setMessage(msgRes: Int): CustomProgressDialog {
        message = activity.getString(msgRes)
        return this
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener): CustomProgressDialog {
        builder.setOnCancelListener(listener)
        return this
    }

    fun setCanceledOnTouchOutside(enable: Boolean): CustomProgressDialog {
        mCancelOnTouchOutside = enable
        return this
    }

    fun setCancelable(enable: Boolean): CustomProgressDialog {
        builder.setCancelable(enable)
        return this
    }

    fun setIndeterminate(indeterminate: Boolean): CustomProgressDialog {
        mIsIndeterminate = indeterminate
        return this
    }

    /**
     * Null until a show() call gets past the activity check; afterwards it is the most recently
     * built dialog, even if dismissed.
     */
    fun getDialog(): AlertDialog? = mDialog
}
