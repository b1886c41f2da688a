package com.zalvono.dscam.cameraedit.detection

import android.app.Application
import android.util.Size
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.cameraedit.CamViewModel
import kotlinx.coroutines.launch

/**
 * Shared state of the motion, audio and tampering detection pages: the threshold and sensitivity
 * the camera uses, and the live detection score with whether it reaches the threshold. Subclasses
 * say which fields they have, read them from the server in fetchData and send them in save.
 */
abstract class CamDetectionBaseViewModel(application: Application) : CamViewModel(application) {

    /** The detection whose events this page shows. */
    abstract val alertMode: CamEditDefine.EventAlertMode
    open val hasThresholdField: Boolean = false
    open val hasSensitivityField: Boolean = false
    open val defaultThreshold: Int = 50
    open val defaultSensitivity: Int = 50

    protected val thresholdField = MutableLiveData<Int>()
    protected val sensitivityField = MutableLiveData<Int>()
    private val detectionScoreField = MutableLiveData(0)

    /** True while the live score reaches the threshold (always, for pages without a threshold). */
    private val isDetectionTriggerField: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        val update = { _: Int? ->
            value = (detectionScoreField.value ?: 0) >= (thresholdField.value ?: 0)
        }
        addSource(detectionScoreField, update)
        addSource(thresholdField, update)
    }

    val observeThresholdField = thresholdField::observe
    val observeSensitivityField = sensitivityField::observe
    val observeDetectionScore = detectionScoreField::observe
    val observeIsDetectionTrigger = isDetectionTriggerField::observe

    val threshold: Int get() = thresholdField.value ?: defaultThreshold
    val sensitivity: Int get() = sensitivityField.value ?: defaultSensitivity

    /** The detection grid of this camera (the property form of getCamDetectMatrix). */
    @get:JvmName("camDetectMatrixSize")
    protected val camDetectMatrix: Size get() = getCamDetectMatrix()

    private var isFetched = false

    /** Reads the current settings of the camera into the fields. */
    protected abstract suspend fun fetchData(camId: Int)

    /** Sends the current settings to the server. */
    abstract fun save()

    /**
     * Called by the activity once the camera is loaded; reads its settings the first time only, so
     * a recreated activity keeps the values being edited.
     */
    open fun init(context: FragmentActivity) {
        if (isFetched) return
        val camId = camModel?.id ?: return
        isFetched = true
        viewModelScope.launch {
            setLoading(true)
            fetchData(camId)
            setLoading(false)
        }
    }

    fun updateThresholdField(value: Int) {
        if (thresholdField.value == value) return
        thresholdField.value = value
        save()
    }

    fun updateSensitivityField(value: Int) {
        if (sensitivityField.value == value) return
        sensitivityField.value = value
        save()
    }

    /** Puts the page's fields back to their defaults and saves them. */
    fun resetToDefault() {
        if (hasThresholdField) thresholdField.value = defaultThreshold
        if (hasSensitivityField) sensitivityField.value = defaultSensitivity
        save()
    }
}
