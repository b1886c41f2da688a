/*
 * Maps the Info GetInfo reply onto Gson-filled fields. data starts as a fresh InfoVo, so reading
 * it needs no null check unless a reply writes null.
 */
package com.zalvono.svslib.core.vos.misc

import com.google.gson.annotations.SerializedName
import com.zalvono.svslib.core.vos.BasicVo

/** Reply of SYNO.SurveillanceStation.Info GetInfo: the server, its package version and the user's rights. */
class SrvInfoVo : BasicVo() {
    var data: InfoVo = InfoVo()

    class InfoVo {
        var cameraNumber = 0
        var isAdmin = false
        private var userPriv = 0
        var liscenseNumber = 0
        var maxCameraSupport = 0
        var path: String? = null
        private var serial: String? = null
        // SerializedName binds the JSON key DSModelName to this field, and getDsModelName may
        // return null.
        @SerializedName("DSModelName")
        private var dsModelName: String? = null
        var hostname: String? = null
        var timezone: String? = null
        var timezoneTZDB: String? = null
        var version: PkgVerVo? = null
        // The three allow flags start true and stay true until a reply sets them.
        var allowSnapshot = true
        var allowDeleteRec = true
        var allowManualRec = true
        // Binds the key isLicenseEnough to this field, and its getter returns this Int as is, not
        // a Boolean.
        @SerializedName("isLicenseEnough")
        private var licenseEnough = 0

        fun getUserPriv() = userPriv

        fun getSerial() = serial.orEmpty()

        fun getDsModelName() = dsModelName

        /** 1 when the licences cover the cameras, 0 when not. */
        fun isLicenseEnough() = licenseEnough

        class PkgVerVo {
            var major = ""
            var minor = ""
            var small = ""
            var build = ""
        }
    }
}
