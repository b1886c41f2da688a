/*
 * Base for camera screens: on creation the shared CamViewModel loads the camera from saved state
 * or the launching intent, and only then does the callback load the child fragment, since
 * automatic child loading is off. On finish, the result carries the loaded camera's id as a
 * one-element list, or an empty list when none was loaded.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.zalvono.dscam.cameraedit.CamViewModel
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

abstract class SVSCamBaseActivity : SVSBaseActivity() {

    open val viewModel: CamViewModel by viewModels<CamViewModel>()

    override val autoLoadChildFragment: Boolean = false
    override val loadingProvider: CamViewModel
        get() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadCam(savedInstanceState, intent) {
            onCamLoaded(this)
        }
    }

    protected open fun onCamLoaded(bundle: Bundle) {
        loadChildFragment(bundle)
    }

    protected open fun createFinishResultIntent(): Intent {
        return Intent().apply {
            putIntegerArrayListExtra(
                SVSCamSimpleIdParam.CamParamKey.CAMID.key,
                viewModel.camModel?.let { arrayListOf(it.id) } ?: arrayListOf()
            )
        }
    }

    override fun finish() {
        // The result must be set before super.finish() so the caller receives it.
        setResult(RESULT_OK, createFinishResultIntent())
        super.finish()
    }
}
