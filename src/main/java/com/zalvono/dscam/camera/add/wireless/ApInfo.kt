package com.zalvono.dscam.camera.add.wireless

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException

/**
 * An access point a camera can join: its SSID, security mode, signal (dBm) and the password the
 * user typed for it.
 */
data class ApInfo(
    override val ssid: String,
    override val security: SecurityMode,
    val signal: Int,
    var password: String
) : ApDisplayInfo, Parcelable {

    /** A network typed in by hand, whose signal is not known. */
    constructor(ssid: String, security: SecurityMode, password: String) : this(ssid, security, 0, password)

    override val rssi: Int
        get() = signal

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ssid)
        dest.writeString(security.name)
        dest.writeInt(signal)
        dest.writeString(password)
    }

    companion object {
        private const val SSID = "ssid"
        private const val SECURITY = "security"
        private const val SIGNAL = "signal"

        @JvmField
        val CREATOR: Parcelable.Creator<ApInfo> = object : Parcelable.Creator<ApInfo> {
            override fun createFromParcel(parcel: Parcel) = ApInfo(
                parcel.readString()!!,
                SecurityMode.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ApInfo>(size)
        }

        /**
         * Reads the networks a camera reports: a JSON array of {"ssid", "security" (the wire value
         * of a SecurityMode), "signal"}. Entries without an SSID are skipped. A list still being
         * read gives the entries complete so far.
         */
        fun parseList(json: String): List<ApInfo> {
            val array = try {
                JSONArray(json)
            } catch (e: JSONException) {
                if (!json.contains('}')) return emptyList()
                JSONArray(json.substringBeforeLast('}') + "}]")
            }
            return (0 until array.length()).map { array.getJSONObject(it) }
                .filter { it.optString(SSID).isNotEmpty() }
                .map { ApInfo(it.getString(SSID), SecurityMode[it.optString(SECURITY)], it.optInt(SIGNAL), "") }
        }
    }
}

/**
 * Keeps one entry per SSID: the one with the stronger signal.
 */
fun putBetterSignalAp(apMap: MutableMap<String, ApInfo>, apInfo: ApInfo) {
    val current = apMap[apInfo.ssid]
    if (current == null || current.signal < apInfo.signal) {
        apMap[apInfo.ssid] = apInfo
    }
}
