/*
 * Gates access behind a recording-encryption password. verifyEncryption runs successCallback
 * directly unless the session has record encryption enabled and no password has passed yet;
 * otherwise it shows a password dialog. The dialog sends the entered text to the
 * VERIFY_REC_ENCRYPT_KEY web API. A success sets encryptionPassed, which skips the dialog on later
 * calls, while a failure marks the field with an error and leaves the dialog open.
 * encryptionPassed and isVerifying are process-wide state on this object.
 */
package com.zalvono.dscam.utils

import android.app.Activity
import android.content.Context
import android.text.InputType
import androidx.appcompat.app.AlertDialog
import com.zalvono.dscam.R
import com.zalvono.dscam.webapi.SVSEncryptionApiBehavior
import com.zalvono.dscam.webapi.manager.EncryptionApiManager
import com.zalvono.dscam.webapi.param.encryption.VerifyRecEncryptKeyParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.utils.withEditText

object RecEncryptManager : TagName {

    private const val RecPasswordMinLength = 6
    private const val RecPasswordMaxLength = 64
    /**
     * This code only ever sets it to true, so a verification lasts for the process unless other
     * code resets it.
     */
    @JvmStatic
    var encryptionPassed = false
    private var isVerifying = false

    private val needEnterCode: Boolean
        get() = SessionDataManager.isRecRecordEncryptEnabled() && !encryptionPassed

    @JvmStatic
    fun verifyEncryption(
        context: Context,
        successCallback: () -> Unit,
        cancelCallback: (() -> Unit)? = null
    ) {
        // While a verification request is in flight, or when context is not an Activity, the call
        // returns without invoking either callback.
        if (isVerifying) return
        val activity = context as? Activity ?: return
        if (needEnterCode) {
            showEncryptionDialog(activity, successCallback, cancelCallback)
        } else {
            successCallback()
        }
    }

    private fun showEncryptionDialog(
        context: Activity,
        successCallback: () -> Unit,
        cancelCallback: (() -> Unit)?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.password_protection)
            .setMessage(str(R.string.rec_encryption_hint, context))
            .setCancelable(false)
        // Input of 6 to 64 characters passes the validator. The text is trimmed only when sent, so
        // surrounding spaces count toward that length.
        return builder.withEditText(
            "",
            str(R.string.input_password_hint, context),
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            1
        ).setInputValidator { it.length in RecPasswordMinLength..RecPasswordMaxLength }
            .setPositiveButton(R.string.str_ok) { dialog, status, text ->
                sendEncryptionWebapi(text.trim().toString()) { success ->
                    if (success) {
                        successCallback()
                        dialog.dismiss()
                    } else {
                        status.isError = true
                        status.errorHint = str(R.string.password_error_hint, context)
                    }
                }
                // The dialog is dismissed only from the success branch above, after the
                // asynchronous check finishes.
                return@setPositiveButton false
            }
            .setNegativeButton(R.string.str_cancel) { _, _, _ -> cancelCallback?.invoke() }
            .show()
    }

    private fun sendEncryptionWebapi(text: String, callback: (isSuccess: Boolean) -> Unit) {
        isVerifying = true
        EncryptionApiManager.sendWebApi(
            SVSEncryptionApiBehavior.VERIFY_REC_ENCRYPT_KEY,
            VerifyRecEncryptKeyParam(text),
            {
                LogUtility.d(tagName, "Verify rec encryption key success.")
                encryptionPassed = true
            },
            {
                LogUtility.e(tagName, "Failed to verify rec encryption key.", it)
            },
            {
                isVerifying = false
                // A null result counts as a failed verification.
                callback(it?.isSuccess ?: false)
            }
        )
    }
}
