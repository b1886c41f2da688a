package com.zalvono.sylibx.login.model

import android.os.Parcel
import android.os.Parcelable

/** The reply of SYNO.API.Auth login: the session id, and the device id when the device is trusted. */
class AuthVo(val sid: String, val did: String? = null) : Parcelable {
    private constructor(parcel: Parcel) : this(parcel.readString().orEmpty(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sid)
        dest.writeString(did)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AuthVo> {
        override fun createFromParcel(parcel: Parcel) = AuthVo(parcel)
        override fun newArray(size: Int) = arrayOfNulls<AuthVo>(size)
    }
}
