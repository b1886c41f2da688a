/*
 * Loads a camera into the shared CamViewModel before loading the child fragment, then returns the
 * loaded camera's id in the completion result.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.zalvono.dscam.cameraedit.CamViewModel
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.ui.component.activity.SVSCancelableActivity

abstract class SVSCamCancelableBaseActivity : SVSCancelableActivity() {
    protected open val viewModel: CamViewModel by viewModels()

    override val loadingProvider: CamViewModel
        get() = viewModel
    /**
     * Turned off so the child fragment loads only once the camera has loaded, through onCamLoaded.
     */
    override val autoLoadChildFragment: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.loadCam(savedInstanceState, intent) { onCamLoaded(this) }
    }

    protected open fun onCamLoaded(bundle: Bundle) {
        loadChildFragment(bundle)
    }

    override fun createCompleteResult(): Intent {
        val intent = super.createCompleteResult()
        val key = SVSCamSimpleIdParam.CamParamKey.CAMID.key
        // With no camera loaded the extra is still set, as an empty list; otherwise it holds the
        // one id.
        val list = viewModel.camModel?.let { arrayListOf(it.id) } ?: arrayListOf()
        intent.putIntegerArrayListExtra(key, list)
        return intent
    }
}
