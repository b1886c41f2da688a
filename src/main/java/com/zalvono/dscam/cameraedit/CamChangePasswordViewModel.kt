/*
 * Changes a camera's password in two steps: it first sends the old and new password to the camera,
 * then saves the new password on the SVS side only if the camera accepted it. Both requests use
 * one encryption info fetched once per attempt. The camera id and account come from the launching
 * intent, so initData must run before launchChangePassword. Old and confirm password fields are
 * LiveData-backed for two-way binding, while the new password and credential checks come from the
 * inherited base class.
 */
package com.zalvono.dscam.cameraedit

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraadd.CamAddDefine
import com.zalvono.dscam.cameraadd.CameraCredentialBaseViewModel
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSavePasswordParam
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamChangePasswordParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import com.zalvono.dscam.webapi.manager.query

class CamChangePasswordViewModel : CameraCredentialBaseViewModel(), LoadingViewModelInterface, TagName {

    /**
     * Stays null if the intent had no extras or initData was skipped, and then both requests
     * return false without calling any API.
     */
    private var camId: Int? = null

    override val isLoadingState = MutableStateFlow(false)

    private val oldPasswordField = MutableLiveData("")
    private val confirmPasswordField = MutableLiveData("")

    /**
     * Reads the intent only on a fresh start; Bundle.getInt returns 0 when "camId" is present in
     * extras but not as a key.
     */
    fun initData(savedInstanceState: Bundle?, intent: Intent) {
        if (savedInstanceState == null) {
            account = intent.extras?.getString(CamDeviceManagementBaseViewModel.CAM_ACCOUNT) ?: ""
            camId = intent.extras?.getInt("camId")
        }
    }

    fun isPasswordConsistent(): Boolean = password == confirmPassword

    /**
     * Checks run in order and the first failing rule wins, e.g. a password that is both too short
     * and non-ASCII reports INVALID_LENGTH.
     */
    fun getPasswordError(): CamAddDefine.PasswordRulesError {

        return when {
            !credentialModel.isPasswordLengthValid -> CamAddDefine.PasswordRulesError.INVALID_LENGTH
            !credentialModel.isPasswordCharValid -> CamAddDefine.PasswordRulesError.INVALID_CHAR
            !credentialModel.isPasswordAsciiOnly -> CamAddDefine.PasswordRulesError.NON_ASCII
            credentialModel.isPasswordSimilarToAccount -> CamAddDefine.PasswordRulesError.SIMILAR_TO_ACCOUNT
            !credentialModel.isPasswordStrengthPass -> CamAddDefine.PasswordRulesError.TOO_WEAK
            else -> CamAddDefine.PasswordRulesError.NONE
        }
    }

    var oldPassword
        get() = oldPasswordField.value ?: ""
        set(value) {
            // Skipping equal values avoids re-notifying observers, which keeps two-way binding
            // from looping on its own writes.
            if (value != oldPassword) {
                oldPasswordField.value = value
            }
        }

    var confirmPassword
        get() = confirmPasswordField.value ?: ""
        set(value) {
            if (value != confirmPassword) {
                confirmPasswordField.value = value
            }
        }

    /**
     * Exposes only the observe function reference, so the view can watch the field without getting
     * write access to the LiveData.
     */
    val observeOldPassword
        get() = oldPasswordField::observe

    val observeConfirmPassword
        get() = confirmPasswordField::observe

    /**
     * The callback runs on the coroutine's original dispatcher after the IO block finishes and
     * loading is cleared; e.g. camera accepted but SVS failed gives false.
     */
    fun launchChangePassword(onFinishCallback : ((success : Boolean) -> Any)?) =
        viewModelScope.launch {
            setLoading(true)
            var encryptInfo: EncryptVo? = null
            var isSuccess = false
            withContext(Dispatchers.IO) {
                encryptInfo = CameraCredentialModel.fetchEncryptApi()
                val updateToCamera = sendChangePasswordApi(encryptInfo)
                val updateToSvs = if (updateToCamera) {
                    sendSavePasswordApi(encryptInfo)
                } else {
                    // Don't bother to send the invalid account info
                    true
                }

                isSuccess = updateToCamera && updateToSvs
            }

            setLoading(false)
            onFinishCallback?.invoke(isSuccess)
        }

    private suspend fun sendChangePasswordApi(encryptInfo: EncryptVo?): Boolean {
        // The returns inside these inline let blocks exit the whole function, so true is returned
        // only when the API answered and reported success; every other path falls through to
        // false.
        camId?.let { cameraId ->
            if (encryptInfo == null) {
                LogUtility.e(tagName, "Fail to fetch encryption info")
            } else {
                val changePasswordApiResult = SynoCamEditApiManager.query(
                    SynoCamEditApiBehavior.CHANGE_PASSWORD,
                    SynoCamChangePasswordParam(
                        cameraId,
                        oldPassword,
                        password,
                        encryptInfo
                    ))

                // A null response means no API result was available at all, as opposed to an error
                // code returned in the response.
                changePasswordApiResult.response?.let { response ->
                    if (response.isSuccess) {
                        LogUtility.i(tagName, "Successfully changed camera password.")
                        return true
                    } else {
                        LogUtility.e(tagName, "Fail to change password with error code: ${response.error?.code}")
                    }
                } ?: run {
                    LogUtility.e(tagName, "Fail to fetch encryption info")
                }
            }
        }

        return false
    }

    private suspend fun sendSavePasswordApi(encryptInfo: EncryptVo?) : Boolean {
        camId?.let { cameraId ->
            if (encryptInfo == null) {
                LogUtility.e(tagName, "Fail to fetch encryption info")
            } else {
                val changePasswordApiResult = SVSCamApiManager.query(
                    SVSCamApiBehavior.SAVE_PASSWORD,
                    SVSCamSavePasswordParam(cameraId, password, encryptInfo))

                changePasswordApiResult.response?.let { response ->
                    if (response.isSuccess) {
                        LogUtility.i(tagName, "Successfully updated camera password to SVS.")
                        return true
                    } else {
                        LogUtility.e(tagName, "Failed to update password to SVS with error code: ${response.error?.code}")
                    }
                } ?: run {
                    LogUtility.e(tagName, "Fail to fetch encryption info")
                }
            }
        }

        return false
    }
}
