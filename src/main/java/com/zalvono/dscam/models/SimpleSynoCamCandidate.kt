/*
 * Plain candidate holding a device's network address, identity and pairing details, which can be
 * passed between Android components as a Parcelable. writeToParcel and CREATOR must keep the same
 * field order.
 */
package com.zalvono.dscam.models

import android.os.Parcel
import android.os.Parcelable

class SimpleSynoCamCandidate(
    override val host: String,
    override val port: Int,
    override val isConnectionOverSSL: Boolean,
    override val serialNumber: String,
    override var deviceModel: String,
    override var isActivated: Boolean,
    override var wifiSSID: String,
    override var bleMac: String,
) : SynoCamCandidate(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(host)
        dest.writeInt(port)
        // Booleans are written as ints, 1 for true and 0 for false; reading treats any nonzero
        // value as true.
        dest.writeInt(if (isConnectionOverSSL) 1 else 0)
        dest.writeString(serialNumber)
        dest.writeString(deviceModel)
        dest.writeInt(if (isActivated) 1 else 0)
        dest.writeString(wifiSSID)
        dest.writeString(bleMac)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleSynoCamCandidate> = object : Parcelable.Creator<SimpleSynoCamCandidate> {
            // Reads fields back in exactly the order writeToParcel wrote them; the !! assertions
            // throw if a string field comes back null.
            override fun createFromParcel(parcel: Parcel) =
                SimpleSynoCamCandidate(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            override fun newArray(size: Int) = arrayOfNulls<SimpleSynoCamCandidate>(size)
        }
    }
}
