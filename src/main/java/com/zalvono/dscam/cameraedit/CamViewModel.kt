package com.zalvono.dscam.cameraedit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Size
import androidx.annotation.CallSuper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.activities.PageForwardHelper
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

open class CamViewModel(application: Application) : AndroidViewModel(application), PageForwardHelper, LoadingViewModelInterface, TagName {
    var camModel: CamModel? = null
    override val isLoadingState = MutableStateFlow(false)

    private var isFirstResumeLoad = true

    /**
     * The view model outlives activity recreation, so camModel is usually already set when
     * savedInstanceState is non-null; after process death it is not, and the camera is loaded again.
     */
    open fun loadCam(savedInstanceState: Bundle?, intent: Intent, callBack: (Bundle.() -> Unit)? = null) {
        //if activity recreate, don't do load cam again
        if (savedInstanceState != null && camModel != null) return

        intent.extras?.let { bundle ->
            setLoading(true)

            // getInt gives 0 when "camId" is absent. If no camera matches, camModel is left as it
            // was.
            val cameraId = bundle.getInt("camId")
            CameraDataManager.getInstance().getCameraById(cameraId)?.let { camera ->
                camModel = camera
                initData(camera, bundle, callBack)
            } ?: setLoading(false)
        }
    }

    fun loadWhenResume() {
        viewModelScope.launch {
            setLoading(true)
            onResumeLoad(isFirstResumeLoad)
            // Cleared only after the first onResumeLoad finishes, so later resumes get false.
            isFirstResumeLoad = false

            setLoading(false)
        }
    }

    /**
     * called on every resume while loading is shown; isFirstResumeLoad is true only the first time
     */
    protected open suspend fun onResumeLoad(isFirstResumeLoad: Boolean) {}

    /**
     * called once the camera is found; clears loading and invokes callBack with the bundle
     */
    @CallSuper
    protected open fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        setLoading(false)
        if(callBack != null) callBack(bundle)
    }

    /**
     * detection area, detection preference
     *
     * @return Size(width, height) for detect area
     */
    fun getCamDetectMatrix(): Size {
        val matrixWidthPlainCam = 32
        val matrixHeightPlainCam = 18
        val matrixSizeFishEyeCam = 24

        // Fisheye cameras use a square 24x24 grid. Others use 32x18, a 16:9 grid.
        return when {
            camModel?.isFishEye() == true -> Size(matrixSizeFishEyeCam, matrixSizeFishEyeCam)
            else -> Size(matrixWidthPlainCam, matrixHeightPlainCam)
        }
    }

    override fun createIntent(target: Class<out Activity>): Intent {
        val intent = super.createIntent(target)
        // Lets the target activity's loadCam look up the same camera through the "camId" extra.
        intent.putExtra("camId", camModel?.id)
        return intent
    }
}
