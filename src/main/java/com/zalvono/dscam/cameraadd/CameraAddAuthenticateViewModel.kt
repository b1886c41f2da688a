/*
 * Takes the cameras awaiting authentication from the shared selection flow and sends them the
 * typed credentials. needAuthCameraFlow filters each selection map that is emitted, and its
 * current value feeds sendAuthApi. That call fetches encryption info on the IO dispatcher, copies
 * the account and password into each camera model, then collects the repository's status flow and
 * passes each result to onAuthFinishListener. Loading is on from the start of the call until the
 * status flow completes or the encryption info is missing.
 */
package com.zalvono.dscam.cameraadd

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.repositories.CamAuthStatusRepository
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamAuthGetInfoVo.SVSCamAuthGetInfoVos.SVSCamAuthResultVo
import com.zalvono.dscam.webapi.param.camera.auth.SVSCamAuthStartParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext

/**
 * Credentials for the selected cameras that are already activated but still need an account and
 * password; [sendAuthApi] tries them on those cameras (AUTH_START, then AUTH_GET_INFO polled).
 */
class CameraAddAuthenticateViewModel(
    private val selectedCamFlow: MutableSharedFlow<Map<Int, CamAddModel>>,
) : CameraCredentialBaseViewModel(), LoadingViewModelInterface, TagName {

    override val isLoadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /** Told of each camera's result; the owner updates the selection from it. */
    var onAuthFinishListener: ((SVSCamAuthResultVo?) -> Unit)? = null

    private val authStatusRepo by lazy { CamAuthStatusRepository() }

    /**
     * A camera is kept only if it needs authentication, needs no activation and is connectable.
     * Eagerly starts collecting at once in viewModelScope, so the value stays current before any
     * fragment collects; it starts as an empty list.
     */
    val needAuthCameraFlow: StateFlow<List<CamAddModel>> = selectedCamFlow
        .map { map -> map.values.filter { it.needAuth && !it.needActivation && it.isConnectable } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val needAuthCamera: List<CamAddModel> get() = needAuthCameraFlow.value

    val needAuthCameraSize: Int get() = needAuthCamera.size

    private val haveAuthSucceededField = MutableLiveData(false)
    val haveAuthSucceeded: Boolean get() = haveAuthSucceededField.value ?: false
    val observeHaveAuthSucceeded get() = haveAuthSucceededField::observe

    fun updateHaveAuthSucceeded(haveAuthSucceeded: Boolean) {
        haveAuthSucceededField.value = haveAuthSucceeded
    }

    /**
     * If no camera needs authentication, no request is sent, but loading is still switched on and
     * off.
     */
    suspend fun sendAuthApi() {
        setLoading(true)
        val encryptVo = withContext(Dispatchers.IO) { SynoUtils.safeFetchEncryptInfo() }
        if (encryptVo == null) {
            LogUtility.e(tagName, "Fail to fetch encryption info")
        } else {
            // onEach changes the shared CamAddModel objects in place, so the selection map keeps
            // the credentials that were sent.
            val cameras = needAuthCamera.onEach {
                it.account = account
                it.password = password
            }
            if (cameras.isNotEmpty()) {
                authStatusRepo.getAuthStatusFlow(SVSCamAuthStartParam.fromCamAddModelList(cameras, encryptVo))
                    .collect { onAuthFinishListener?.invoke(it) }
            }
        }
        setLoading(false)
    }
}
