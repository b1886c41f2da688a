package com.zalvono.dscam.camera.add.wireless

import android.os.Parcel
import android.os.Parcelable
import com.zalvono.dscam.cameraedit.CamEditDefine

/**
 * The IP settings a camera gets with its Wi-Fi: DHCP, or a static address with its mask, gateway
 * and DNS servers.
 */
data class NetworkConfiguration(
    val ipMode: CamEditDefine.SynocamIpMode,
    val ipAddress: String = "",
    val subnetMask: String = "",
    val defaultGw: String = "",
    val primaryDns: String = "",
    val secondaryDns: String = ""
) : Parcelable {

    /** The address mode, read as whether DHCP is used. */
    val dhcp: CamEditDefine.SynocamIpMode
        get() = ipMode

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ipMode.name)
        dest.writeString(ipAddress)
        dest.writeString(subnetMask)
        dest.writeString(defaultGw)
        dest.writeString(primaryDns)
        dest.writeString(secondaryDns)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NetworkConfiguration> = object : Parcelable.Creator<NetworkConfiguration> {
            override fun createFromParcel(parcel: Parcel) = NetworkConfiguration(
                CamEditDefine.SynocamIpMode.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<NetworkConfiguration>(size)
        }
    }
}
