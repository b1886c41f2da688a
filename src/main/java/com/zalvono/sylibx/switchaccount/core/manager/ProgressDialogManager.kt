/*
 * Owns two indeterminate progress dialogs for one Activity. The cancelable "connecting" dialog
 * forwards its cancel to a listener that can be set at any time. The non-cancelable "processing"
 * dialog is for logout. init creates both, so show and hide work right after construction. release
 * dismisses both and drops the listener.
 */
package com.zalvono.sylibx.switchaccount.core.manager

import android.app.Activity
import android.content.DialogInterface
import com.zalvono.sylibx.switchaccount.R
import com.zalvono.sylibx.switchaccount.core.ui.widget.CustomProgressDialog

class ProgressDialogManager(val activity: Activity) {
    private var mDialogCancelListener: DialogInterface.OnCancelListener? = null
    private lateinit var mProgressDialog: CustomProgressDialog
    private lateinit var mLogoutProgressDialog: CustomProgressDialog

    fun showProgressDialog() {
        mProgressDialog.show()
    }

    fun hideProgressDialog() {
        mProgressDialog.dismiss()
    }

    fun showLogoutProgressDialog() {
        mLogoutProgressDialog.show()
    }

    fun hideLogoutProgressDialog() {
        mLogoutProgressDialog.dismiss()
    }

    fun release() {
        mProgressDialog.dismiss()
        mLogoutProgressDialog.dismiss()
        mDialogCancelListener = null
    }

    fun setProgressDialogCancelListener(listener: DialogInterface.OnCancelListener?) {
        mDialogCancelListener = listener
    }

    /**
     * Property initializers and init blocks run in order, so both lateinit dialogs are assigned
     * before any method can run.
     */
    init {
        initProgressDialog(activity)
        initLogoutProgressDialog(activity)
    }

    private fun initProgressDialog(activity: Activity) = run {
        mProgressDialog = CustomProgressDialog(activity).apply {
            this.setCancelable(true)
            this.setCanceledOnTouchOutside(false)
            this.setIndeterminate(true)
            this.setMessage(R.string.connecting)
            // The field is read at cancel time, so a listener set, replaced or cleared later takes
            // effect. After release, cancels reach no listener.
            setOnCancelListener { dialog -> mDialogCancelListener?.onCancel(dialog) }
        }
    }

    private fun initLogoutProgressDialog(activity: Activity) = run {
        mLogoutProgressDialog = CustomProgressDialog(activity).apply {
            // Back press cannot close this dialog, so only hideLogoutProgressDialog or release
            // ends it.
            this.setCancelable(false)
            this.setCanceledOnTouchOutside(false)
            this.setIndeterminate(true)
            this.setMessage(R.string.processing)
        }
    }

    /**
     * Both getters return the same instances the show and hide methods act on.
     */
    val customProgressDialogManager: CustomProgressDialog
        get() = mProgressDialog
    val logoutCustomProgressDialogManager: CustomProgressDialog
        get() = mLogoutProgressDialog
}
