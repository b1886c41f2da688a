/*
 * Holds shared Wi-Fi setup state for adding a camera: a loading flag, a searching flag that
 * observers read and subclasses write, and the access point picked for configuration. It also
 * checks whether a camera is reachable. The check runs on the IO dispatcher and sends an
 * auth-start request for that one camera. The first status the repository emits is taken as the
 * answer.
 */
package com.zalvono.dscam.camera.add.wireless

import com.zalvono.dscam.cameraadd.CamAddDefine
import com.zalvono.dscam.homemode.TwoSectionWifiViewModel
import com.zalvono.dscam.repositories.CamAuthStatusRepository
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.webapi.param.camera.auth.SVSCamAuthStartParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

open class SynoCamWifiConfigBaseViewModel: TwoSectionWifiViewModel(), LoadingViewModelInterface, TagName {
    override val isLoadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    protected val innerIsSearchingFlow = MutableStateFlow(false)
    val isSearchingFlow: StateFlow<Boolean> = innerIsSearchingFlow.asStateFlow()

    /**
     * This is true while wifiToConfig is null, because null is not UNKNOWN. Only a chosen access
     * point whose security is UNKNOWN gives false.
     */
    val isWifiToConfigSupported get() = wifiToConfig?.security != SecurityMode.UNKNOWN

    var wifiToConfig: ApInfo? = null
    private val testConnectionRepo: CamAuthStatusRepository by lazy {
        CamAuthStatusRepository()
    }

    protected suspend fun checkIfCameraReachable(wifiCamInfo: SynoCamBleInfo): Boolean {
        return withContext(Dispatchers.IO) {
            // Without encryption info no request can be built, so the camera counts as
            // unreachable.
            val encryptInfo = SynoUtils.safeFetchEncryptInfo() ?: return@withContext false
            LogUtility.v(tagName, "checkIfCameraReachable: ${wifiCamInfo.host}")
            val param = SVSCamAuthStartParam.fromCamInfoList(listOf(wifiCamInfo), encryptInfo)
            val result = testConnectionRepo.getAuthStatusFlow(param).first()
            // A missing response, or a response without a result, also counts as unreachable.
            if (result?.result != null) {
                CamAddDefine.CamAuthStatus.isReachable(result.result)
            } else {
                false
            }
        }
    }
}
