/*
 * Holds the account and password entered for a camera and sends them to the server through the
 * save-credentials API query. CamAuthFragment writes both LiveData fields through updateAccount
 * and updatePassword and reads them back through the observe references. saveCamCredentials first
 * fetches an encryption object on the IO dispatcher, then queries with the camera taken from
 * camModel, and keeps the loading flag set until it returns.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveCredentialParam
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import com.zalvono.svslib.ui.utils.updateField
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import com.zalvono.dscam.webapi.manager.query

class CamAuthViewModel(application: Application): CamViewModel(application) {
    private val accountField = MutableLiveData("")
    private val passwordField = MutableLiveData("")

    /**
     * These are bound references to LiveData.observe, so callers pass a LifecycleOwner and an
     * observer.
     */
    val observeAccount = accountField::observe
    val observePassword = passwordField::observe

    fun updateAccount(newValue: String) {
        accountField.updateField(newValue)
    }

    fun updatePassword(newValue: String) {
        passwordField.updateField(newValue)
    }

    suspend fun saveCamCredentials() {
        setLoading(true)
        val encryptVo: EncryptVo? = withContext(Dispatchers.IO) {
            CameraCredentialModel.fetchEncryptApi()
        }
        if (encryptVo == null) {
            setLoading(false)
            return
        }
        // Each early exit clears loading so the loading state does not stay on.
        val camListVo = camModel ?: run {
            setLoading(false)
            return
        }
        val result = SVSCamApiManager.query(
            SVSCamApiBehavior.SAVE_CREDENTIALS, SVSCamSaveCredentialParam(
                camListVo.id, accountField.value ?: "", passwordField.value ?: "", encryptVo)
        )
        val response = result.response as SVSCamListVo?
        if (response != null) {
            if (response.isSuccess) {
                LogUtility.i(tagName, "Successfully saved camera credentials")
                // After a successful save, this waits 5 seconds when ownerDsId is 0 and 10 seconds
                // otherwise, before loading is cleared.
                if (camListVo.ownerDsId == 0) {
                    delay(5.seconds)
                }
                else {
                    delay(10.seconds)
                }
            }
            else {
                LogUtility.e(tagName, "Failed to save camera credentials with code " + response.error?.code)
            }
        }
        setLoading(false)
    }
}
