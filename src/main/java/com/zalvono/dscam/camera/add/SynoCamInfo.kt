/*
 * Describes a camera candidate that Moshi can serialize through a generated adapter. It is built
 * either from defaults and JSON fields or from a LAN finder result. When no model name has been
 * stored, the model derived from the serial number is used.
 */
package com.zalvono.dscam.camera.add

import android.content.Context
import com.squareup.moshi.JsonClass
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.svslib.synocamfinder.SynoCamFindResult

@JsonClass(generateAdapter = true)
class SynoCamInfo(override var host: String = "",
                  override var port: Int = -1,
                  override var isConnectionOverSSL: Boolean = false,
                  override val serialNumber: String = "") : SynoCamCandidate() {

    /** A camera that answered the LAN finder. */
    constructor(result: SynoCamFindResult, context: Context) :
        this(result.ipv4, result.port, result.isHttps, result.serialNumber) {
        // The secondary constructor body runs after the property initializers, so these values
        // replace the defaults, such as isActivated = true.
        isActivated = result.isActivated
        deviceModel = result.modelName
        wifiSSID = result.wiFiSSID
    }

    var mac = ""
    override var isActivated = true
    override var wifiSSID = ""

    private var deviceModelValue = ""
    /**
     * An empty stored value falls back to modelFromSn.modelName.
     */
    override var deviceModel
        get() = if (deviceModelValue.isEmpty()) modelFromSn.modelName else deviceModelValue
        set(value) {
            deviceModelValue = value
        }

    /**
     * True once host or port differs from its constructor default of "" or -1.
     */
    val hasEdited
        get() = host.isNotEmpty() || port != -1
}
