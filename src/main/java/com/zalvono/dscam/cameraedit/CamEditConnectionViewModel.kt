/*
 * Holds the editable connection settings of one camera as LiveData, fills them from the camera
 * model and a status query, and saves them back through a SAVE_CONNECTION call. initData seeds the
 * name, host, port and HTTPS fields, then fetchCamInfo fills the account and RTSP port before the
 * base initData runs. The UI changes values through the update methods and observes them through
 * the observe properties. requestChangeConnection reads the current getters, builds the save
 * parameters and, on a response, writes host, port and SSL back onto the camera model.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.tasks.ApiResponse
import com.zalvono.dscam.tasks.camera.SrvCameraStatusTask
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveConnectionParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.isValidHost
import com.zalvono.svslib.core.util.isValidPort
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zalvono.dscam.webapi.manager.query

class CamEditConnectionViewModel(application: Application, private var launcher: ActivityResultLauncher<Intent>) : CamViewModel(application), TagName {
    companion object {
        /**
         * Fallback RTSP port, used when the server reports no customized media port and when the
         * RTSP port is -1 at save time.
         */
        private const val DefaultRtspPort = 554
    }

    class Factory(
        private val application: Application,
        private val launcher: ActivityResultLauncher<Intent>,
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Builds a CamEditConnectionViewModel from the stored application and launcher, whatever
         * modelClass is.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return CamEditConnectionViewModel(application, launcher) as T
        }
    }

    private val hostField = MutableLiveData<String>()
    private val nameField = MutableLiveData<String>()
    /**
     * Starts at -1, so port reads -1 until initData or updatePort sets a value.
     */
    private val portField = MutableLiveData(-1)
    /**
     * Recomputed on every read from the current host and port getters.
     */
    val isHostPortValid: Boolean get() = (host.isValidHost() && port.isValidPort())

    private val rtspPortField = MutableLiveData(DefaultRtspPort)
    /**
     * A plain flag, not LiveData: fetchCamInfo sets it from the server, updateRtspPort can only
     * turn it on, and requestChangeConnection sends it as is.
     */
    var rtspPortEnable = false
    private val isHttpsField = MutableLiveData<Boolean>()
    private val accountField = MutableLiveData<String>()
    /**
     * Starts empty and is never filled from the server, so it stays empty unless updatePassword is
     * called.
     */
    private val passwordField = MutableLiveData("")

    /**
     * Each getter falls back to an empty string, 0 or false while its LiveData holds null.
     */
    val host get() = hostField.value.orEmpty()
    val port get() = portField.value ?: 0
    val rtspPort get() = rtspPortField.value ?: 0
    val isHttps get() = isHttpsField.value ?: false
    val account get() = accountField.value.orEmpty()
    val password get() = passwordField.value.orEmpty()

    /**
     * Bound observe references let callers watch each field without reaching the mutable LiveData.
     */
    val observeHost get() = hostField::observe
    val observePort get() = portField::observe
    val observeRtspPort get() = rtspPortField::observe
    val observeIsHttps get() = isHttpsField::observe
    val observeAccount get() = accountField::observe
    val observePassword get() = passwordField::observe
    val observeName get() = nameField::observe

    /**
     * The steps run in order inside one coroutine, so the base initData and its callback run only
     * after fetchCamInfo returns.
     */
    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        viewModelScope.launch {
            nameField.updateField(camModel.name)
            hostField.updateField(camModel.host)
            portField.updateField(camModel.port)
            isHttpsField.updateField(camModel.isConnectionOverSSL)
            fetchCamInfo()
            super.initData(camModel, bundle, callBack)
        }
    }

    /**
     * This view model outlives an activity recreated on rotation, so each activity hands over its
     * own launcher while it is being created.
     */
    fun attach(launcher: ActivityResultLauncher<Intent>) {
        this.launcher = launcher
    }

    override fun onGoto(intent: Intent) {
        launcher.launch(intent)
    }

    fun updateHost(host: String) {
        hostField.updateField(host)
    }

    fun updatePort(port: Int) {
        portField.updateField(port)
    }

    fun updateRtspPort(port: Int) {
        // Any change of the RTSP port turns the custom RTSP port on
        if (rtspPortField.value != port) rtspPortEnable = true
        rtspPortField.updateField(port)
    }

    fun updateIsHttps(isHttps: Boolean) {
        isHttpsField.updateField(isHttps)
    }

    fun updateAccount(account: String) {
        accountField.updateField(account)
    }

    fun updatePassword(password: String) {
        passwordField.updateField(password)
    }

    suspend fun requestChangeConnection(): Boolean {
        setLoading(true)
        // The encryption info is fetched on the IO dispatcher, and a null result ends loading and
        // reports failure.
        val vo: EncryptVo = withContext(Dispatchers.IO) {
            CameraCredentialModel.fetchEncryptApi()
        } ?: run {
            setLoading(false)
            return false
        }

        val model = camModel ?: run {
            setLoading(false)
            return false
        }
        // For wireless models, account, password and encryption info are sent as null.
        val isWireless = SynoCamCapability.get(model.deviceModel).isWireless
        // An RTSP port of -1 is sent as 554.
        val param = SVSCamSaveConnectionParam(
            camId = model.camIdOnHost, host = host, port = port,
            isHttps = isHttps,
            rtspPortEnable = rtspPortEnable, rtspPort = if (rtspPort == -1) DefaultRtspPort else rtspPort,
            account = if (isWireless) null else account,
            password = if (isWireless) null else password,
            encryptInfo = if (isWireless) null else vo
        )

        // A null response skips the block below and returns false.
        val result = (SVSCamApiManager.query(SVSCamApiBehavior.SAVE_CONNECTION, param) as ApiResponse<SVSCamListVo?>).response
        // The local model takes the new host, port and SSL flag on any non-null response, even one
        // that is not isSuccess.
        result?.let {
            model.host = host
            model.port = port
            model.isConnectionOverSSL = isHttps
            setLoading(false)
            if (it.isSuccess) {
                LogUtility.i(tagName, "Successfully saved camera connection setting to SVS.")
                return true
            }

            LogUtility.e(tagName, "Failed to change camera connection setting.")
        }
        // Reached when the response is null or not isSuccess.
        setLoading(false)
        return false
    }

    private suspend fun fetchCamInfo() {
        // A null response or an empty camera list ends the call early and leaves the account and
        // RTSP fields unchanged.
        val vo = SrvCameraStatusTask(checkNotNull(camModel)).query().response ?: return
        val info = vo.data?.cameras?.getOrNull(0) ?: return

        accountField.updateField(info.detailInfo?.camUserName.orEmpty())

        //Ignore rtspport if rtspport enable is disabled
        val rtspPortEnable = info.detailInfo?.customizedMediaPortEnabled ?: false
        val port = info.detailInfo?.customizedMediaPort ?: DefaultRtspPort
        this.rtspPortEnable = rtspPortEnable
        rtspPortField.updateField(if (rtspPortEnable) port else DefaultRtspPort)
    }
}
