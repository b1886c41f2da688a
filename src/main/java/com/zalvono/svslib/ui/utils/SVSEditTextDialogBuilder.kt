/*
 * Wraps an AlertDialog.Builder and an SVSInputText to build a text-input dialog whose positive
 * button is enabled only for non-empty input that passes a validator. Button labels are given to
 * the builder with null handlers, and show() then puts click listeners on the created dialog's
 * buttons. Because of this, the positive listener keeps the dialog open by returning false. Both
 * listeners receive SVSEditTextDialogStatus, which reads and writes the field's error state and
 * error hint directly.
 */
package com.zalvono.svslib.ui.utils

import android.widget.FrameLayout

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.component.edit.SVSInputText

class SVSEditTextDialogBuilder(
    private val builder: AlertDialog.Builder,
    private val editText: SVSInputText
) {

    private var inputValidChecker: (String) -> Boolean = { true }
    private var positiveResId = R.string.str_ok
    private var positiveListener: ((AlertDialog, SVSEditTextDialogStatus, String) -> Boolean)? = null
    private var negativeResId = R.string.str_cancel
    private var negativeListener: ((AlertDialog, SVSEditTextDialogStatus, String) -> Unit)? = null

    private val dialogStatus = SVSEditTextDialogStatus(editText)

    fun getBuilder(): AlertDialog.Builder {
        return builder
    }

    fun setInputValidator(inputValidChecker: (String) -> Boolean): SVSEditTextDialogBuilder {
        this.inputValidChecker = inputValidChecker
        return this
    }

    fun setErrorHint(errorHint: CharSequence): SVSEditTextDialogBuilder {
        this.dialogStatus.errorHint = errorHint
        return this
    }

    fun setPositiveButton(
        @StringRes positiveResId: Int,
        listener: (AlertDialog, SVSEditTextDialogStatus, String) -> Boolean
    ): SVSEditTextDialogBuilder {
        this.positiveResId = positiveResId
        // Passing a null handler here only sets the label. The real click listener is attached in
        // show(), which replaces the dialog's default click handling.
        builder.setPositiveButton(positiveResId, null)
        this.positiveListener = listener
        return this
    }

    fun setNegativeButton(
        @StringRes negativeResId: Int,
        listener: (AlertDialog, SVSEditTextDialogStatus, String) -> Unit
    ): SVSEditTextDialogBuilder {
        this.negativeResId = negativeResId
        builder.setNegativeButton(negativeResId, null)
        this.negativeListener = listener
        return this
    }

    fun show(): AlertDialog {
        val dialog = builder.create()
        // The dialog's buttons are fetched only after show(), so all button wiring below follows
        // it.
        dialog.show()

        setEditTextLayout()

        editText.showSoftInput()
        editText.isError = false

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let { positiveButton ->
            positiveButton.isEnabled = false
            editText.addTextChangedListener { s ->
                positiveButton.isEnabled = false
                editText.isError = false
                // Empty text leaves the button disabled with the error cleared. For a validator
                // such as { it.length <= 8 }, "abc" enables the button, while "abcdefghi" disables
                // it, sets isError and shows the error hint.
                if (s.isNotEmpty()) {
                    val valid = inputValidChecker(s)
                    positiveButton.isEnabled = valid
                    dialogStatus.isError = !valid
                    editText.errorHint = if (valid) "" else dialogStatus.errorHint
                }
            }
            positiveButton.setOnClickListener {
                editText.hideSoftInput()
                // A listener that returns false, or no listener at all, keeps the dialog open, for
                // example so the caller can show an error.
                if (positiveListener?.invoke(dialog, dialogStatus, editText.text.toString()) == true) {
                    dialog.dismiss()
                }
            }

            editText.post { editText.selectAll() }
        }
        // Unlike the positive button, the negative button always dismisses the dialog after its
        // listener has run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
            negativeListener?.invoke(dialog, dialogStatus, editText.text.toString())
            dialog.dismiss()
        }

        return dialog
    }

    private fun setEditTextLayout() {
        // When the field has FrameLayout params, it gets equal left and right margins of M6.
        editText.layoutParams = (editText.layoutParams as? FrameLayout.LayoutParams)?.also { params ->
            val margin = builder.context.dimen(R.dimen.M6).toInt()
            params.rightMargin = margin
            params.leftMargin = margin
        }
    }

    /**
     * Holds no state of its own apart from errorHint. Both setters write straight through to the
     * shared input field.
     */
    class SVSEditTextDialogStatus(val editText: SVSInputText) {

        var errorHint: CharSequence = ""
            set(value) {
                field = value
                editText.errorHint = value
            }

        var isError: Boolean
            get() = editText.isError
            set(value) {
                editText.isError = value
            }

    }
}
