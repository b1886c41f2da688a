/*
 * Keeps a camera's on-screen display settings (text, position, format flags, date format and time
 * format) as five restorable live fields and writes each change back to the camera model. Values
 * come in through the update helpers or the flag methods. The forever-observers registered in init
 * copy any value that differs from camModel into the model, then upload an SVSCamOSDSaveParam
 * built from it. applyModelFields fills the fields from the model and calls apply on each one, and
 * reset restores the fields and then waits for the save job.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import com.zalvono.dscam.cameraedit.CamEditDefine.OsdPosition
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamOSDSaveParam
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.utils.updateField

class CamOverlayViewModel(application: Application) : CamAdjustBaseViewModel(application) {
    private val osdTextField = RestorableLiveData("")
    private val osdPositionField = RestorableLiveData(OsdPosition.BOTTOM_LEFT)
    /**
     * Bit mask of the OsdFormatFlags values: the flag methods set bits with or and clear them with
     * and-not, and the two isOsd properties test them with and.
     */
    private val osdFormatField = RestorableLiveData(0)
    private val osdDateFormatField = RestorableLiveData(0)
    private val osdTimeFormatField = RestorableLiveData(0)

    /**
     * True if any of fields is changed.
     */
    val isDirty: Boolean
        get() = fieldList.any { it.isDirty() }

    /**
     * True if OSD text is enabled.
     */
    val isOsdTextEnabled: Boolean
        get() = (osdFormatField.value!! and CamEditDefine.OsdFormatFlags.FORMAT_FLAG_TEXT.value) != 0

    /**
     * True if OSD date or time is enabled.
     */
    val isOsdTimeEnabled: Boolean
        get() = (osdFormatField.value!! and (CamEditDefine.OsdFormatFlags.FORMAT_FLAG_DATE.value or CamEditDefine.OsdFormatFlags.FORMAT_FLAG_TIME.value)) != 0

    // Observable fields
    val observeOsdTextField get() = osdTextField::observe
    val observeOsdPosition get() = osdPositionField::observe
    val observeOsdFormat get() = osdFormatField::observe
    val observeOsdDateFormat get() = osdDateFormatField::observe
    val observeOsdTimeFormat get() = osdTimeFormatField::observe

    /**
     * A new list is built on each access, and isDirty and reset only cover the fields named here,
     * so any added field must be listed.
     */
    private val fieldList
        get() = listOf(
            osdTextField, osdPositionField, osdFormatField, osdDateFormatField, osdTimeFormatField
        )

    /**
     * These observers fire for values loaded in applyModelFields too, and there the value already
     * equals the model's, so the comparison skips the upload.
     */
    init {
        osdPositionField.observeForever { position ->
            camModel?.run {
                // The model keeps position as an ordinal, so the comparison maps it through
                // OsdPosition.get and the write stores position.ordinal.
                if (position != OsdPosition.get(osdPosition)) {
                    osdPosition = position.ordinal
                    // The parameter is built from the whole model, so a change to one field sends
                    // every OSD setting.
                    uploadCamSettings(SVSCamOSDSaveParam(this))
                }
            }
        }
        osdTextField.observeForever { text ->
            camModel?.run {
                if (text != osdText) {
                    osdText = text
                    uploadCamSettings(SVSCamOSDSaveParam(this))
                }
            }
        }
        osdFormatField.observeForever { format ->
            camModel?.run {
                if (format != osdFormat) {
                    osdFormat = format
                    uploadCamSettings(SVSCamOSDSaveParam(this))
                }
            }
        }
        osdDateFormatField.observeForever { dFormat ->
            camModel?.run {
                if (dFormat != osdDateFormat) {
                    osdDateFormat = dFormat
                    uploadCamSettings(SVSCamOSDSaveParam(this))
                }
            }
        }
        osdTimeFormatField.observeForever { tFormat ->
            camModel?.run {
                if (tFormat != osdTimeFormat) {
                    osdTimeFormat = tFormat
                    uploadCamSettings(SVSCamOSDSaveParam(this))
                }
            }
        }
    }

    /**
     * Restore to saved values.
     */
    suspend fun reset() {
        fieldList.forEach {
            it.restore()
        }
        // Restoring can trigger observer uploads, and this waits for the save job before reset
        // returns.
        joinSavingJob()
    }

    /**
     * Add specified osd format flag.
     *
     * @param osdFormatFlag The value of osd format flag.
     * @see CamEditDefine.OsdFormatFlags.FORMAT_FLAG_TEXT
     * @see CamEditDefine.OsdFormatFlags.FORMAT_FLAG_DATE
     * @see CamEditDefine.OsdFormatFlags.FORMAT_FLAG_TIME
     */
    fun addOsdFormatFlag(osdFormatFlag: Int) {
        // For example, mask 0b001 with flag 0b100 becomes 0b101; setting a bit that is already on
        // leaves the mask equal to the model, so no upload follows.
        osdFormatField.value = osdFormatField.value!! or osdFormatFlag
    }

    /**
     * Remove specified osd format flag.
     *
     * @param osdFormatFlag The value of osd format flag.
     * @see CamEditDefine.OsdFormatFlags.FORMAT_FLAG_TEXT
     * @see CamEditDefine.OsdFormatFlags.FORMAT_FLAG_DATE
     * @see CamEditDefine.OsdFormatFlags.FORMAT_FLAG_TIME
     */
    fun removeOsdFormatFlag(osdFormatFlag: Int) {
        // For example, mask 0b101 with flag 0b100 becomes 0b101 and 0b011, which is 0b001.
        osdFormatField.value = osdFormatField.value!! and osdFormatFlag.inv()
    }

    fun updateOsdText(osdText: String) = updateField(osdTextField, osdText)
    fun updateOsdPosition(osdPosition: OsdPosition) = updateField(osdPositionField, osdPosition)
    fun updateOsdDateFormat(osdDateFormat: Int) = updateField(osdDateFormatField, osdDateFormat)
    fun updateOsdTimeFormat(osdTimeFormat: Int) = updateField(osdTimeFormatField, osdTimeFormat)

    override fun applyModelFields() {
        super.applyModelFields()
        // If camModel is null, every field keeps its current value and is not applied.
        camModel?.run {
            osdTextField.value = osdText
            osdTextField.apply()
            osdPositionField.value = OsdPosition.get(osdPosition)
            osdPositionField.apply()
            osdFormatField.value = osdFormat
            osdFormatField.apply()
            osdDateFormatField.value = osdDateFormat
            osdDateFormatField.apply()
            osdTimeFormatField.value = osdTimeFormat
            osdTimeFormatField.apply()
        }
    }
}
