/*
 * Backs a camera video-settings editor by holding each image and exposure setting in its own
 * LiveData field, and pushing edits to the camera model and uploading them. Views subscribe
 * through the observe references and write through the update functions. An observer registered in
 * init compares each new field value with the shared camModel and, on a difference, writes the
 * model and uploads only the matching parameter flag. applyModelFields copies the model back into
 * the fields. loadCam snapshots the model's settings so that restoreCamSettings can write them
 * back and save them all in one call.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceFragmentCompat
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamSaveOptParam
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.ui.utils.updateField
import kotlin.ranges.IntRange

class CamEditVideoViewModel(application: Application) : CamAdjustBaseViewModel(application) {

    /**
     * Page
     */
    var page = CamEditVideoPage.COLOR

    /**
     * Each page carries the preference fragment class that renders it, and page selects which one
     * createCurrentFragment builds.
     */
    enum class CamEditVideoPage(private val fragmentClass: Class<out PreferenceFragmentCompat>) {
        COLOR(CamEditColorFragment::class.java),
        LIGHT(CamEditLightFragment::class.java);

        /**
         * Reflection creates a fresh fragment on every read, so the fragment class needs a public
         * no-argument constructor, and callers must not expect the same instance twice.
         */
        val fragment: PreferenceFragmentCompat
            get() = fragmentClass.newInstance()

        companion object {

            // Maps a stored integer to a page, passing COLOR as the fallback argument to
            // Common.getEnum.
            fun get(type: Int): CamEditVideoPage {
                return Common.getEnum(type, COLOR)
            }
        }
    }

    /**
     * Observable fields
     */
    private val brightnessField = MutableLiveData<Int>(0)
    private val contrastField = MutableLiveData<Int>(0)
    private val saturationField = MutableLiveData<Int>(0)
    private val sharpnessField = MutableLiveData<Int>(0)
    private val blueBalanceField = MutableLiveData<Int>(0)
    private val redBalanceField = MutableLiveData<Int>(0)
    private val isWhiteBalanceEnabledField = MutableLiveData<Boolean>(false)
    private val deNoiseLevelField = MutableLiveData<Int>(0)
    /**
     * Shutter and gain are held as ranges whose first and last map onto the model's min and max
     * properties.
     */
    private val shutterField = MutableLiveData<IntRange>(0..0)
    private val gainField = MutableLiveData<IntRange>(0..0)
    private val isHdrField = MutableLiveData<Boolean>(false)
    /**
     * Starts at UNKNOWN; its ordinal is what gets written to the model's integer exposureControl.
     */
    private val expoCtrlField = MutableLiveData<CamEditDefine.CamExposureMode>(CamEditDefine.CamExposureMode.UNKNOWN)


    /**
     * Observable functions
     */
    val observeBrightness = brightnessField::observe
    /**
     * Exposing the observe method references lets views subscribe while only this class can change
     * the mutable fields.
     */
    val observeContrast = contrastField::observe
    val observeSaturation = saturationField::observe
    val observeSharpness = sharpnessField::observe
    val observeBlueBalance = blueBalanceField::observe
    val observeRedBalance = redBalanceField::observe
    val observeIsWhiteBalanceEnabled = isWhiteBalanceEnabledField::observe
    val observeDeNoiseLevel = deNoiseLevelField::observe
    val observeShutter = shutterField::observe
    val observeGain = gainField::observe
    val observeIsHdr = isHdrField::observe
    val observeExpoCtrl = expoCtrlField::observe

    /**
     * Getter
     */
    val gain: IntRange
        get() = gainField.value ?: 0..48
    /**
     * Falls back to UNKNOWN when the field holds null, so callers such as resetGain and
     * resetShutter always get a mode.
     */
    val expoCtrl: CamEditDefine.CamExposureMode
        get() = expoCtrlField.value ?: CamEditDefine.CamExposureMode.UNKNOWN

    /**
     * Field Upload Settings
     */
    init {
        // observeForever also delivers the field's current value right away, so this runs once at
        // registration. The camModel guard turns it into a no-op while there is no model. The same
        // compare, write and upload pattern repeats for every field below.
        brightnessField.observeForever {
            camModel?.let { model ->
                val original = model.brightness
                if (it == null || it != original) {
                    model.brightness = it
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.BRIGHTNESS))
                }
            }
        }

        contrastField.observeForever {
            camModel?.let { model ->
                val original = model.contrast
                if (it == null || it != original) {
                    model.contrast = it
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.CONTRAST))
                }
            }
        }

        saturationField.observeForever {
            camModel?.let { model ->
                val original = model.saturation
                if (it == null || it != original) {
                    model.saturation = it
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.SATURATION))
                }
            }
        }

        sharpnessField.observeForever {
            camModel?.let { model ->
                val original = model.sharpness
                if (it == null || it != original) {
                    model.sharpness = it
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.SHARPNESS))
                }
            }
        }

        blueBalanceField.observeForever {
            camModel?.let { model ->
                val original = model.blueBalance
                if (it == null || it != original) {
                    model.blueBalance = it
                    // Blue and red balance have no flag of their own and upload under the white
                    // balance flag.
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.WHITE_BALANCE))
                }
            }
        }

        redBalanceField.observeForever {
            camModel?.let { model ->
                val original = model.redBalance
                if (it == null || it != original) {
                    model.redBalance = it
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.WHITE_BALANCE))
                }
            }
        }

        // White balance mode: 1 = enabled, 2 = disabled
        isWhiteBalanceEnabledField.observeForever {
            camModel?.let { model ->
                val original = model.whiteBalanceMode == 1
                // The model stores an integer mode, so it is reduced to a Boolean before
                // comparing; for example, mode 2 gives false, and toggling to true writes 1 and
                // uploads.
                if (it != original) {
                    model.whiteBalanceMode = if (it) 1 else 2
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.WHITE_BALANCE))
                }
            }
        }

        deNoiseLevelField.observeForever {
            camModel?.let { model ->
                val original = model.deNoiseLevel
                if (it == null || it != original) {
                    model.deNoiseLevel = it
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.DENOISE))
                }
            }
        }

        shutterField.observeForever {
            camModel?.let { model ->
                val original = model.shutterMin..model.shutterMax
                // IntRange equality compares first and last, so with a model of shutterMin 3 and
                // shutterMax 10, a new range of 3..12 differs, both bounds are written and one
                // exposure upload follows.
                if (it != original) {
                    model.shutterMin = it.first
                    model.shutterMax = it.last
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.EXPOSURE_CONTROL))
                }
            }
        }

        gainField.observeForever {
            camModel?.let { model ->
                val original = model.gainMin..model.gainMax
                if (it != original) {
                    model.gainMin = it.first
                    model.gainMax = it.last
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.EXPOSURE_CONTROL))
                }
            }
        }

        isHdrField.observeForever {
            camModel?.let { model ->
                val original = model.isHdr
                if (it != original) {
                    model.isHdr = it
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.HDR))
                }
            }
        }

        expoCtrlField.observeForever {
            camModel?.let { model ->
                if (it.ordinal != model.exposureControl) {
                    model.exposureControl = it.ordinal
                    uploadCamSettings(SVSCamSaveOptParam(model, CamDefine.CamParamCheckFlag.EXPOSURE_CONTROL))
                }
            }
        }
    }

    /**
     * Update functions
     */
    fun updateBrightness(brightness: Int) = updateField(brightnessField, brightness)
    /**
     * Every setter routes through updateField, so writes reach the observers in init and can
     * trigger an upload.
     */
    fun updateContrast(contrast: Int) = updateField(contrastField, contrast)
    fun updateSaturation(saturation: Int) = updateField(saturationField, saturation)
    fun updateSharpness(sharpness: Int) = updateField(sharpnessField, sharpness)
    fun updateBlueBalance(blueBalance: Int) = updateField(blueBalanceField, blueBalance)
    fun updateRedBalance(redBalance: Int) = updateField(redBalanceField, redBalance)
    fun updateWhiteBalanceEnabled(isWhiteBalanceEnabled: Boolean) =
        updateField(isWhiteBalanceEnabledField, isWhiteBalanceEnabled)

    fun updateDeNoiseLevel(deNoiseLevel: Int) = updateField(deNoiseLevelField, deNoiseLevel)
    fun updateShutter(shutter: IntRange) = updateField(shutterField, shutter)
    fun updateGain(gain: IntRange) = updateField(gainField, gain)
    fun updateIsHdr(isHdr: Boolean) = updateField(isHdrField, isHdr)
    fun updateExpoCtrl(expoCtrl: CamEditDefine.CamExposureMode) = updateField(expoCtrlField, expoCtrl)

    /**
     * Reset-able functions
     */
    fun resetGain() {
        // Converts the current mode to its ordinal and back with get before matching.
        val exposureMode = CamEditDefine.CamExposureMode.get(expoCtrl.ordinal)
        when (exposureMode) {
            // Manual exposure resets gain to 0..0; every other mode gets 0..48, the same range the
            // gain getter returns when the field is null. Assigning value runs the gain observer,
            // which uploads if the model differs.
            CamEditDefine.CamExposureMode.MANUAL -> gainField.value = 0..0
            else -> gainField.value = 0..48
        }
    }

    fun resetShutter() {
        val exposureMode = CamEditDefine.CamExposureMode.get(expoCtrl.ordinal)
        when (exposureMode) {
            // Each auto mode takes its shutter range from its own settings enum, spanning the
            // denominator of the first entry to that of the last.
            CamEditDefine.CamExposureMode.AUTO_FIFTY -> {
                val settings = CamEditDefine.Shutter50HzSettings.values()
                shutterField.value = settings.first().denominator..settings.last().denominator
            }

            CamEditDefine.CamExposureMode.AUTO_SIXTY -> {
                val settings = CamEditDefine.Shutter60HzSettings.values()
                shutterField.value = settings.first().denominator..settings.last().denominator
            }

            CamEditDefine.CamExposureMode.OUTDOOR -> {
                val settings = CamEditDefine.ShutterOutDoorSettings.values()
                shutterField.value = settings.first().denominator..settings.last().denominator
            }

            else -> {
                // Any mode not listed above, MANUAL and UNKNOWN included, reuses the outdoor
                // shutter table.
                val settings = CamEditDefine.ShutterOutDoorSettings.values()
                shutterField.value = settings.first().denominator..settings.last().denominator
            }
        }
    }

    /**
     * Builds a new fragment for the current page on each call.
     */
    fun createCurrentFragment(): PreferenceFragmentCompat {
        return page.fragment
    }

    /**
     * Field Synchronization
     */
    override fun applyModelFields() {
        // The base class syncs its own fields first; then every field here is refreshed from the
        // model. The observers compare against that same model, so values copied from it cause no
        // upload.
        super.applyModelFields()
        camModel?.let { model ->
            updateBrightness(model.brightness)
            updateContrast(model.contrast)
            updateSaturation(model.saturation)
            updateSharpness(model.sharpness)
            updateBlueBalance(model.blueBalance)
            updateRedBalance(model.redBalance)
            updateWhiteBalanceEnabled(model.whiteBalanceMode == 1)
            updateDeNoiseLevel(model.deNoiseLevel)
            // The stored integer is converted back to the enum through get, the reverse of the
            // ordinal written by the expoCtrl observer.
            updateExpoCtrl(CamEditDefine.CamExposureMode.get(model.exposureControl))
            updateGain(model.gainMin..model.gainMax)
            updateShutter(model.shutterMin..model.shutterMax)
            updateIsHdr(model.isHdr)
        }
    }

    /**
     * Camera Edit Settings
     */
    private var originCamSettings: Map<String, Any?>? = null

    /**
     * Runs after the base class has loaded the camera, so the snapshot below captures the settings
     * as they were before any edit on this screen.
     */
    override fun loadCam(savedInstanceState: Bundle?, intent: Intent, callBack: ((Bundle) -> Unit)?) {
        super.loadCam(savedInstanceState, intent, callBack)
        // Stays null when there is no model, and restoreCamSettings then skips writing the model
        // fields back.
        originCamSettings = camModel?.let { model ->
            mapOf(
                "brightness" to model.brightness,
                "contrast" to model.contrast,
                "saturation" to model.saturation,
                "sharpness" to model.sharpness,
                "blueBalance" to model.blueBalance,
                "redBalance" to model.redBalance,
                "whiteBalanceMode" to model.whiteBalanceMode,
                "deNoiseLevel" to model.deNoiseLevel,
                "expoCtrl" to model.exposureControl,
                "gainMin" to model.gainMin,
                "gainMax" to model.gainMax,
                "shutterMin" to model.shutterMin,
                "shutterMax" to model.shutterMax,
                "isHdr" to model.isHdr
            )
        }
    }

    /**
     * Restore Camera Settings
     */
    suspend fun restoreCamSettings(): Unit = camModel?.let { model ->
        originCamSettings?.let { cameraSetting ->
            model.brightness = cameraSetting["brightness"] as Int
            // Values go straight into the model rather than through the fields, so no observer
            // fires and nothing uploads per field. The casts rely on the Int and Boolean types
            // that loadCam stored under each key.
            model.contrast = cameraSetting["contrast"] as Int
            model.saturation = cameraSetting["saturation"] as Int
            model.sharpness = cameraSetting["sharpness"] as Int
            model.blueBalance = cameraSetting["blueBalance"] as Int
            model.redBalance = cameraSetting["redBalance"] as Int
            model.whiteBalanceMode = cameraSetting["whiteBalanceMode"] as Int
            model.deNoiseLevel = cameraSetting["deNoiseLevel"] as Int
            model.exposureControl = cameraSetting["expoCtrl"] as Int
            model.gainMin = cameraSetting["gainMin"] as Int
            model.gainMax = cameraSetting["gainMax"] as Int
            model.shutterMin = cameraSetting["shutterMin"] as Int
            model.shutterMax = cameraSetting["shutterMax"] as Int
            model.isHdr = cameraSetting["isHdr"] as Boolean
        }
        // A single save carries all eight parameter flags, and the loading state wraps it. This
        // save also runs when there is no snapshot, sending the model as it stands. When camModel
        // is null, the run block returns Unit and nothing is saved.
        setLoading(true)
        saveCamSettings(
            SVSCamSaveOptParam(
                model,
                CamDefine.CamParamCheckFlag.BRIGHTNESS,
                CamDefine.CamParamCheckFlag.CONTRAST,
                CamDefine.CamParamCheckFlag.SATURATION,
                CamDefine.CamParamCheckFlag.SHARPNESS,
                CamDefine.CamParamCheckFlag.WHITE_BALANCE,
                CamDefine.CamParamCheckFlag.DENOISE,
                CamDefine.CamParamCheckFlag.EXPOSURE_CONTROL,
                CamDefine.CamParamCheckFlag.HDR
            )
        )
        setLoading(false)
    } ?: run {

    }
}
