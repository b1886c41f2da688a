/*
 * Keeps the camera's mirror, flip, rotation and privacy-mask switch in LiveData fields, and sends
 * each user change to the camera model and the server. Setters such as inverseMirror or
 * rotateClockwise only write a field. Observers registered in init compare the new value with
 * camModel, copy it over, remap the privacy mask regions when their source is SVS, and upload only
 * the changed parameters. applyModelFields works the other way, copying camModel into the fields;
 * since the values then already match, the observers skip the upload. While camModel is null,
 * field changes reach neither the model nor the server.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zalvono.dscam.camera.edit.privacymask.EditPrivacyMaskInterface
import com.zalvono.dscam.synoplayer.overlay.PrivacyMaskOverlayArea
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamPrivacyMaskSaveParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamSaveOptParam
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.model.AbsCamModel
import com.zalvono.svslib.ui.bind.observeWithoutInitialTrigger
import com.zalvono.svslib.ui.utils.update
import com.zalvono.svslib.ui.utils.updateField

class CamAdjustViewModel(application: Application) : CamAdjustBaseViewModel(application), EditPrivacyMaskInterface {

    /**
     * Each field starts with a non-null value, which inverseMirror, inverseFlip and the
     * privacyMaskMode getter rely on when they read value!!.
     */
    private val isMirrorField = MutableLiveData(false)
    private val isFlipField = MutableLiveData(false)
    /**
     * Counts quarter turns from 0 to 3, kept in that range by the modulo in the rotate methods.
     */
    private val rotationField = MutableLiveData(0)
    private val isCamAdjustingField = MutableLiveData(false)
    private val isPrivacyMaskEnabledField = MutableLiveData(false)
    private val privacyMaskModeField = MutableLiveData(CamEditDefine.PrivacyMaskMode.Removable)
    /**
     * Updated after each remap of SVS mask regions, and exposed through observePrivacyMaskEdit as
     * the signal that the stored regions changed.
     */
    private val privacyMaskEditField = MutableLiveData(0)

    val observeIsMirror get() = isMirrorField::observe
    val observeIsFlip get() = isFlipField::observe
    val observeCamAdjusting get() = isCamAdjustingField::observe
    val observeIsPrivacyMaskEnabled get() = isPrivacyMaskEnabledField::observeWithoutInitialTrigger
    val observePrivacyMaskMode get() = privacyMaskModeField::observe

    val rotation: Int get() = rotationField.value ?: 0
    val privacyMaskMode: CamEditDefine.PrivacyMaskMode get() = privacyMaskModeField.value!!

    val observePrivacyMaskEdit get() = privacyMaskEditField::observeWithoutInitialTrigger

    init {
        // The inequality check below keeps a value copied in by applyModelFields from being
        // uploaded again.
        isMirrorField.observeForever { newIsMirror ->
            camModel?.apply {
                if (newIsMirror != isMirror) {
                    isMirror = newIsMirror
                    if (privacyMaskSource == CamDefine.PrivacyMaskSource.SVS) {
                        // Inside apply, rotation is the model's current rotation, so at a quarter
                        // turn of 1 or 3 a mirror of the picture becomes a flip of the stored mask
                        // points.
                        privacyMaskRegions = privacyMaskRegions.map {
                            // rotation 0 or 2 keeps the horizontal axis
                            when (rotation) {
                                0, 2 -> {
                                    AbsCamModel.PrivacyMaskRegion(it.points.transformMirror())
                                }
                                else -> {
                                    AbsCamModel.PrivacyMaskRegion(it.points.transformFlip())
                                }
                            }
                        }
                        // In the SVS case the mask flag is sent with the mirror flag, so the
                        // remapped regions are saved together with the mirror; other sources save
                        // only the mirror.
                        uploadCamSettings(
                            SVSCamSaveOptParam(
                                this,
                                CamDefine.CamParamCheckFlag.VIDEO_MIRROR,
                                CamDefine.CamParamCheckFlag.PRIVACY_MASK
                            )
                        )
                        privacyMaskEditField.update()
                    }
                    else {
                        uploadCamSettings(
                            SVSCamSaveOptParam(
                                this,
                                CamDefine.CamParamCheckFlag.VIDEO_MIRROR
                            )
                        )
                    }
                }
            }
        }
        isFlipField.observeForever { newIsFlip ->
            camModel?.apply {
                if (newIsFlip != isFlip) {
                    isFlip = newIsFlip
                    if (privacyMaskSource == CamDefine.PrivacyMaskSource.SVS) {
                        // At rotation 1 or 3 a vertical flip of the picture becomes a mirror of
                        // the stored points, the reverse of the mirror observer above.
                        privacyMaskRegions = privacyMaskRegions.map {
                            // rotation 0 or 2 keeps the vertical axis
                            when (rotation) {
                                0, 2 -> {
                                    AbsCamModel.PrivacyMaskRegion(it.points.transformFlip())
                                }
                                else -> {
                                    AbsCamModel.PrivacyMaskRegion(it.points.transformMirror())
                                }
                            }
                        }
                        uploadCamSettings(
                            SVSCamSaveOptParam(
                                this,
                                CamDefine.CamParamCheckFlag.VIDEO_FLIP,
                                CamDefine.CamParamCheckFlag.PRIVACY_MASK
                            )
                        )
                        privacyMaskEditField.update()
                    }
                    else {
                        uploadCamSettings(
                            SVSCamSaveOptParam(
                                this,
                                CamDefine.CamParamCheckFlag.VIDEO_FLIP
                            )
                        )
                    }
                }
            }
        }
        rotationField.observeForever { newRotation ->
            camModel?.apply {
                if (newRotation != rotation) {
                    // diff is taken before the model is overwritten, and it is a signed step, not
                    // always plus or minus one. Rotating clockwise from 3 gives 0 and a diff of
                    // -3; rotating anticlockwise from 0 gives 3 and a diff of 3.
                    val diff = newRotation - rotation
                    rotation = newRotation
                    if (privacyMaskSource == CamDefine.PrivacyMaskSource.SVS) {
                        privacyMaskRegions = privacyMaskRegions.map {
                            AbsCamModel.PrivacyMaskRegion(it.points.transformWithRotation(diff))
                        }
                        uploadCamSettings(
                            SVSCamSaveOptParam(
                                this,
                                CamDefine.CamParamCheckFlag.VIDEO_ROTATE,
                                CamDefine.CamParamCheckFlag.PRIVACY_MASK
                            )
                        )
                        privacyMaskEditField.update()
                    }
                    else {
                        uploadCamSettings(
                            SVSCamSaveOptParam(
                                this,
                                CamDefine.CamParamCheckFlag.VIDEO_ROTATE
                            )
                        )
                    }
                }
            }
        }
        isPrivacyMaskEnabledField.observeForever { newIsEnabled ->
            camModel?.apply {
                if (newIsEnabled != isPrivacyMaskEnabled) {
                    isPrivacyMaskEnabled = newIsEnabled
                    // Turning the mask on with no regions adds one default area and marks the
                    // source as SVS, so the first enable starts with a region the SVS remapping
                    // code handles.
                    if (isPrivacyMaskEnabled && privacyMaskRegions.isEmpty()) {
                        // use default
                        privacyMaskRegions =
                            listOf(PrivacyMaskOverlayArea.getDefaultArea().toPrivacyMaskRegion())
                        privacyMaskSource = CamDefine.PrivacyMaskSource.SVS
                    }
                    // Unlike the other observers, this saves the whole privacy mask parameter
                    // rather than named check flags, and it does so for any source.
                    uploadCamSettings(SVSCamPrivacyMaskSaveParam(this))
                }
            }
        }
    }

    override suspend fun onResumeLoad(isFirstResumeLoad: Boolean) {
        // Settings are requested before the base class's resume work runs.
        fetchCamSettings()
        super.onResumeLoad(isFirstResumeLoad)
    }

    /**
     * Copies camModel into the fields; each observer then finds its value equal to the model's and
     * does nothing.
     */
    override fun applyModelFields() {
        super.applyModelFields()
        camModel?.apply {
            isMirrorField.value = isMirror
            isFlipField.value = isFlip
            rotationField.value = rotation
            isPrivacyMaskEnabledField.value = isPrivacyMaskEnabled
            // A null source leaves the current mode unchanged, which is Removable at the start.
            privacyMaskSource?.let {
                privacyMaskModeField.value = CamEditDefine.PrivacyMaskMode.get(it)
            }
        }
    }

    fun inverseMirror() {
        isMirrorField.updateField(!isMirrorField.value!!)
    }

    fun inverseFlip() {
        isFlipField.updateField(!isFlipField.value!!)
    }

    fun rotateClockwise() {
        // (r + 1) % 4 wraps 3 back to 0.
        rotationField.value = (rotation + 1) % 4
    }

    fun rotateAntiClockwise() {
        // Adding 3 instead of subtracting 1 keeps the result non-negative, so 0 becomes 3 rather
        // than -1.
        rotationField.value = (rotation + 3) % 4
    }

    fun updateCamAdjusting(isAdjusting: Boolean) {
        // Only stores the flag for observeCamAdjusting; no observer here sends it to the camera.
        isCamAdjustingField.updateField(isAdjusting)
    }

    fun updateIsPrivacyMaskEnabled(isEnabled: Boolean) {
        // The change reaches the server through the observer on isPrivacyMaskEnabledField, and
        // only when it differs from the model.
        isPrivacyMaskEnabledField.updateField(isEnabled)
    }
}
