/*
 * Lets the user change a camera's password through three text fields backed by
 * CamChangePasswordViewModel. Each field's text listener writes into the view model, and each
 * observer writes the view model's value back into the field. initData runs first so that restored
 * or intent data is in place before the observers bind. The new password is checked against the
 * rules when its field loses focus, and again on completion along with the confirmation match,
 * before the view model is asked to change it.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraadd.CamAddDefine.PasswordRulesError
import com.zalvono.dscam.databinding.ActivityCameraChangePasswordBinding
import com.zalvono.svslib.ui.component.activity.SVSCancelableActivity

class CamChangePasswordActivity: SVSCancelableActivity() {
    override val titleResId = R.string.change_password
    override val binding by lazy { ActivityCameraChangePasswordBinding.inflate(layoutInflater) }
    val viewModel: CamChangePasswordViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initData(savedInstanceState, intent)
        bindObserver()
        bindUiChangeListener()
    }

    private fun bindUiChangeListener() {
        binding.cameraOldPassword.addTextChangedListener {
            viewModel.oldPassword = it
        }
        binding.cameraPassword.apply {
            addTextChangedListener {
                viewModel.password = it
            }

            // Validation runs only on focus loss, so the hint does not appear while the user is
            // typing; a NONE result clears both the error state and the hint.
            addFocusChangedListener { _, hasFocus ->
                if (!hasFocus) {
                    val passwordError = viewModel.getPasswordError()
                    isError = passwordError != PasswordRulesError.NONE
                    errorHint = (
                        if (passwordError == PasswordRulesError.NONE) null else getString(
                            passwordError.errorHintRes
                        )
                    )
                }
            }
        }

        binding.confirmCameraPassword.addTextChangedListener {
            viewModel.confirmPassword = it
        }
    }

    private fun bindObserver() {
        viewModel.observeOldPassword(this) {
            binding.cameraOldPassword.text = it
        }
        viewModel.observePassword(this) {
            binding.cameraPassword.text = it
        }
        viewModel.observeConfirmPassword(this) {
            binding.confirmCameraPassword.text = it
        }
    }

    /**
     * The view model supplies the loading state used while the change runs, and isLoadingBlocking
     * is set to true for it.
     */
    override val loadingProvider: CamChangePasswordViewModel?
        get() = viewModel
    override val isLoadingBlocking = true

    /**
     * The checks run in order: confirmation mismatch first, then the password rules. Each failure
     * shows a non-cancelable dialog and returns before any request is made.
     */
    override fun onComplete() {
        if (!viewModel.isPasswordConsistent()) {
            val message: Int = R.string.error_repswd
            AlertDialog.Builder(this)
                .setTitle(R.string.str_passwd_mismatch)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, null)
                .setCancelable(false)
                .show()
            return
        }
        if (viewModel.getPasswordError() != PasswordRulesError.NONE) {
            AlertDialog.Builder(this)
                .setTitle(R.string.try_again)
                .setMessage(R.string.warn_password_legal)
                .setPositiveButton(R.string.str_ok, null)
                .setCancelable(false)
                .show()
            return
        }

        viewModel.launchChangePassword { isSuccess ->
            if (isSuccess) {
                // The base completion runs only after the view model reports success; a failure
                // shows a wrong-password dialog instead.
                super.onComplete()
            }
            else {
                val message: Int = R.string.error_passwd
                AlertDialog.Builder(this@CamChangePasswordActivity)
                    .setTitle(com.zalvono.string.R.string.error__login__wrong_password)
                    .setMessage(message)
                    .setPositiveButton(R.string.str_ok, null)
                    .setCancelable(false)
                    .show()
            }
        }
    }
}
