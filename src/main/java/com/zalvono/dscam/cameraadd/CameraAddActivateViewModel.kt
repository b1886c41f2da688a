/*
 * Keeps the cameras that still need activation in step with a shared selection flow and writes the
 * entered credentials back into it. The selection lives only in the replay cache of the injected
 * MutableSharedFlow. Both listeners read that cache, may change models in place, and emit it
 * again. needActivateCameraFlow then filters it to models that need activation and are
 * connectable. needActivateCamera copies that list as CamModel for the base class.
 */
package com.zalvono.dscam.cameraadd

import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraedit.CamActivateBaseViewModel
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamActivateGetInfoVo.SVSCamActivateGetInfoVos.SVSCamActivateResultVo
import com.zalvono.svslib.core.define.TagName
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class CameraAddActivateViewModel(
    private val selectedCamFlow: MutableSharedFlow<Map<Int, CamAddModel>>,
) : CamActivateBaseViewModel(), TagName {

    /**
     * When activation starts, each selected model that needs activation and is connectable gets
     * the current account and password. The map is then emitted again, keyed by id, because the
     * models are changed in place.
     */
    override var onActivateStartListener: (() -> Unit)? = {
        selectedCamMap.values.onEach { model ->
            if (model.needActivation && model.isConnectable) {
                model.account = account
                model.password = password
            }
        }.also {
            selectedCamFlow.tryEmit(it.associateBy { it.id })
        }
    }

    /**
     * The polling results are not read here; only the cached selection map is emitted again.
     */
    override var onPollingResultListener: ((List<SVSCamActivateResultVo>) -> Unit)? = {
        selectedCamFlow.tryEmit(selectedCamMap)
    }

    /**
     * Starting eagerly keeps the value current even with no collectors. It is an empty list until
     * selectedCamFlow first emits.
     */
    val needActivateCameraFlow: StateFlow<ArrayList<CamAddModel>> = selectedCamFlow
        .map { map -> ArrayList(map.values.filter { it.needActivation && it.isConnectable }) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, arrayListOf())

    val needActivateCameraSize: Int get() = needActivateCamera.size

    override val needActivateCamera: ArrayList<CamModel>
        get() = ArrayList<CamModel>().apply {
            needActivateCameraFlow.value.forEach { model ->
                add(model)
            }
        }

    /**
     * Takes the latest replayed map, or an empty map if nothing is cached.
     */
    private val selectedCamMap get() = selectedCamFlow.replayCache.getOrNull(0) ?: mapOf()
}
