package com.zalvono.dscam.models

import com.zalvono.dscam.synocam.SynoCamCapability

/**
 * An interface who provide hardware information of a camera: vendor, serial number,
 * device model and the model capability derived from the serial number.
 */
interface SynoCamHardwareInfoProvider : CamInfoProvider {

    override val vendor: String

    override val serialNumber: String

    /**
     * Recomputed from serialNumber on every read; an unknown serial number gives the UNKNOWN model.
     */
    val modelFromSn: SynoCamCapability
        get() = SynoCamCapability.getBySerialNum(serialNumber)

    var deviceModel: String
}
