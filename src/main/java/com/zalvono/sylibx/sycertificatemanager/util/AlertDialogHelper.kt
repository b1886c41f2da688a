/*
 * Shows an alert as a DialogFragment. The Builder puts the title, message, button texts, request
 * code and cancelable flag into the arguments, and hands over the callbacks and a fragment
 * manager. onCreateDialog builds the dialog from those arguments. Every button press, cancel and
 * dismiss is reported to the callbacks with the request code, so one host can tell its alerts
 * apart.
 */
package com.zalvono.sylibx.sycertificatemanager.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** An alert shown as a DialogFragment from the arguments its builder sets; its buttons go to the callbacks. */
class AlertDialogHelper : DialogFragment(), AbstractAlertDialogHelper.IAlertFragment {
    /**
     * Set by the Builder. A fragment the system recreates keeps its arguments but loses this
     * field, so onAttach looks for callbacks again.
     */
    private var callbacks: AbstractAlertDialogHelper.Callbacks? = null
    /**
     * Needed by show(); while it is null, show() does nothing.
     */
    private var manager: FragmentManager? = null

    class Builder(context: Context, requestCode: Int) : AbstractAlertDialogHelper.AbstractBuilder(context, requestCode) {
        override fun build(): AbstractAlertDialogHelper.IAlertFragment = AlertDialogHelper().also { fragment ->
            fragment.arguments = getArgsBundle()
            // Read from the same bundle as the arguments, because a DialogFragment's cancelable
            // flag is its own field and is not taken from the arguments.
            fragment.isCancelable = getArgsBundle().getBoolean(AbstractAlertDialogHelper.ARG_IS_CANCELLABLE)
            fragment.callbacks = mCallbacks
            mSupportFragmentManager?.let { fragment.setFragmentManager(it) }
        }
    }

    private val requestCode get() = requireArguments().getInt(AbstractAlertDialogHelper.ARG_REQUEST_CODE)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Callbacks given to the Builder win. Otherwise the parent fragment is tried before the
        // host context, and if neither implements them the alert reports nothing.
        if (callbacks == null) {
            callbacks = parentFragment as? AbstractAlertDialogHelper.Callbacks
                ?: context as? AbstractAlertDialogHelper.Callbacks
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // One listener serves every button; which is the DialogInterface button constant, such as
        // BUTTON_POSITIVE, and only ClickCallbacks hear it.
        val click = DialogInterface.OnClickListener { _, which ->
            (callbacks as? AbstractAlertDialogHelper.ClickCallbacks)?.onDialogButtonClicked(requestCode, which)
        }
        return AlertDialog.Builder(requireContext()).apply {
            setTitle(args.getString(AbstractAlertDialogHelper.ARG_TITLE))
            setMessage(args.getCharSequence(AbstractAlertDialogHelper.ARG_MESSAGE))
            // A button appears only when its text was set, so an alert built without texts has no
            // buttons.
            args.getString(AbstractAlertDialogHelper.ARG_POSITIVE_BUTTON_TEXT)?.let { setPositiveButton(it, click) }
            args.getString(AbstractAlertDialogHelper.ARG_NEGATIVE_BUTTON_TEXT)?.let { setNegativeButton(it, click) }
            args.getString(AbstractAlertDialogHelper.ARG_NEUTRAL_BUTTON_TEXT)?.let { setNeutralButton(it, click) }
        }.create()
    }

    /**
     * Runs on back or an outside touch while cancelable; onDismiss follows it, so a cancel reaches
     * both CancelCallbacks and DismissCallbacks.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (callbacks as? AbstractAlertDialogHelper.CancelCallbacks)?.onDialogCanceled(requestCode)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (callbacks as? AbstractAlertDialogHelper.DismissCallbacks)?.onDialogDismiss(requestCode)
    }

    override fun show() {
        val fragmentManager = manager ?: return
        // Showing after the host saved its state would make the fragment transaction throw, so the
        // alert is dropped then.
        if (!fragmentManager.isStateSaved) show(fragmentManager, AbstractAlertDialogHelper.TAG)
    }

    override fun setFragmentManager(manager: FragmentManager) {
        this.manager = manager
    }
}
