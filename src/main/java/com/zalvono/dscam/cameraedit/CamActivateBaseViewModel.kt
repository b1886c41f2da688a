/*
 * Validates an account and password for a list of cameras, then activates the cameras on the
 * server and follows the job until every camera has a result. sendActivateApi drives the flow: it
 * turns loading on, fetches encryption info on the IO dispatcher, fires the start listener, starts
 * the job and polls it, then clears credentials and turns loading off. The polling loop waits one
 * interval, asks for results and reports each one. It stops when the server's finished count
 * reaches the number of cameras. Callers fill needActivateCamera and set the listeners before
 * calling sendActivateApi.
 */
package com.zalvono.dscam.cameraedit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraadd.CamAddDefine
import com.zalvono.dscam.cameraadd.CameraCredentialBaseViewModel
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamActivateGetInfoVo
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamActivateGetInfoVo.SVSCamActivateGetInfoVos.SVSCamActivateResultVo
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamAddStartVo
import com.zalvono.dscam.webapi.SVSCamAddApiBehavior
import com.zalvono.dscam.webapi.manager.CamAddApiManager
import com.zalvono.dscam.webapi.param.camera.add.SynoCamActivateStartParam
import com.zalvono.dscam.webapi.param.camera.auth.SynoCamAddGetInfoParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlin.reflect.KFunction
import com.zalvono.dscam.webapi.manager.query

open class CamActivateBaseViewModel : CameraCredentialBaseViewModel(), LoadingViewModelInterface,
    TagName {
    private val confirmPasswordField = MutableLiveData("")
    override val isLoadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Its size becomes the total that polling waits for, so an empty list skips the polling loop
     * entirely.
     */
    open val needActivateCamera = arrayListOf<CamModel>()

    open var onActivateStartListener: (() -> Unit)? = null

    /**
     * Called once for each result, inside the viewModelScope context, before the batch listener
     * sees the same results.
     */
    open var onActivateSuccessListener: (suspend (result: SVSCamActivateResultVo) -> Unit)? = null

    /**
     * Receives the whole result list of each successful poll, after every single result has gone
     * through onActivateSuccessListener.
     */
    open var onPollingResultListener: ((result: List<SVSCamActivateResultVo>) -> Unit)? = null
    var confirmPassword: String
        get() = confirmPasswordField.value ?: ""
        set(value) = confirmPasswordField.updateField(value)

    val isAccountValid
        get() = accountError == CamAddDefine.AccountRulesError.NONE

    val passwordStrength
        get() = credentialModel.passwordStrengthScore

    val isPasswordValid
        get() = passwordError == CamAddDefine.PasswordRulesError.NONE

    val isPasswordConsistent
        get() = password == confirmPassword

    /**
     * Checks run in order and the first failing rule wins, so an account that is both too short
     * and blacklisted reports INVALID_LENGTH.
     */
    val accountError: CamAddDefine.AccountRulesError
        get() = when {
            !credentialModel.isAccountLengthValid -> CamAddDefine.AccountRulesError.INVALID_LENGTH
            credentialModel.isAccountBlackListed -> CamAddDefine.AccountRulesError.BLACKLISTED
            credentialModel.isAccountSystemReserved -> CamAddDefine.AccountRulesError.SYS_RESERVED
            !credentialModel.isAccountCharValid -> CamAddDefine.AccountRulesError.INVALID_CHAR
            else -> CamAddDefine.AccountRulesError.NONE
        }

    /**
     * TOO_WEAK is reported only when length, characters, ASCII and account similarity all pass.
     */
    val passwordError: CamAddDefine.PasswordRulesError
        get() = when {
            !credentialModel.isPasswordLengthValid -> CamAddDefine.PasswordRulesError.INVALID_LENGTH
            !credentialModel.isPasswordCharValid -> CamAddDefine.PasswordRulesError.INVALID_CHAR
            !credentialModel.isPasswordAsciiOnly -> CamAddDefine.PasswordRulesError.NON_ASCII
            credentialModel.isPasswordSimilarToAccount -> CamAddDefine.PasswordRulesError.SIMILAR_TO_ACCOUNT
            !credentialModel.isPasswordStrengthPass -> CamAddDefine.PasswordRulesError.TOO_WEAK
            else -> CamAddDefine.PasswordRulesError.NONE
        }

    /**
     * Returns a function reference, so a binding can push edits straight into the backing
     * LiveData.
     */
    val observeConfirmPassword
        get() = confirmPasswordField::updateField
    
    /**
     * The confirm field is reset too, so isPasswordConsistent starts again from an empty pair.
     */
    override fun clearCredential() {
        super.clearCredential()
        confirmPassword = ""
    }

    open suspend fun sendActivateApi() {
        setLoading(true)

        LogUtility.i(tagName, "Requesting for camera activate")

        // A null result ends the flow here, with loading turned off and the start listener not
        // called.
        val encryptVo = withContext(Dispatchers.IO) { SynoUtils.safeFetchEncryptInfo() }
        if (encryptVo == null) {
            LogUtility.e(tagName, "Fail to fetch encryption info")
            setLoading(false)
        } else {
            // Start the activate flow.
            onActivateStartListener?.invoke()
            startActivateApi(account, password, needActivateCamera, encryptVo)

            // Runs after polling returns, and also when the start call gave no response.
            clearCredential()

            LogUtility.e(tagName, "Completed all activate jobs")

            setLoading(false)
        }
    }

    private suspend fun startActivateApi(
        account: String,
        password: String,
        camModelList: List<CamModel>,
        encryptVo: EncryptVo
    ) {
        val activateStartApiResult = CamAddApiManager.query(
            SVSCamAddApiBehavior.ACTIVATE_START,
            SynoCamActivateStartParam(account, password, camModelList, encryptVo)
        )

        // A null response skips polling, and the caller carries on with clearing credentials.
        val response = activateStartApiResult.response as SynoCamAddStartVo?
        // Get the returned process id if the response is not null.
        if (response != null) {
            val total = camModelList.size
            val pid = response.data.pid
            // After request start process api, then request get info api periodic.
            pollingActivateResult(total, pid)
        }
    }

    private suspend fun pollingActivateResult(total: Int, pid: Int) {
        var finishCount = 0

        LogUtility.i(tagName, "start polling activate result $pid")

        // A poll with no response leaves finishCount as it was, so the same request is sent again
        // after the next delay.
        while (finishCount < total) {
            // Wait for a while to prevent request the server constantly.
            delay(PollingInterval)

            // Each request sends the pid and the count of results already received.
            val getInfoApiResult = CamAddApiManager.query(
                SVSCamAddApiBehavior.ACTIVATE_GET_INFO,
                SynoCamAddGetInfoParam(pid, finishCount)
            )

            val getInfoApiResponse =
                getInfoApiResult.response as SynoCamActivateGetInfoVo?

            // Count activated camera results.
            if (getInfoApiResponse != null) {
                LogUtility.i(tagName, "retrieved ${getInfoApiResponse.data.camActivateCount} activate result")

                // Notify each activate result on the view model scope.
                getInfoApiResponse.data.resultList.forEach {
                    // Each callback runs in the viewModelScope context, and the loop waits for it
                    // before going to the next result.
                    withContext(viewModelScope.coroutineContext) {
                        onActivateSuccessListener?.invoke(it)
                    }
                }
                onPollingResultListener?.invoke(getInfoApiResponse.data.resultList)
                // The count is replaced with the server's value, not added to it. With three
                // cameras, polls that report 1 and then 3 end the loop after the second poll.
                finishCount = getInfoApiResponse.data.camActivateCount
            }
        }
    }

    companion object {
        /**
         * Delay in milliseconds before each poll, including the first.
         */
        private const val PollingInterval = 1000L
    }
}
