package com.zalvono.sylibx.login.model

import android.os.Parcel
import android.os.Parcelable
import com.zalvono.sylibx.login.codeauth.NoiseData
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * One login: what the user typed (address, account, password, HTTPS), the base URL the address
 * resolved to, and the one-time code and trust choice of a pending two-step login.
 */
class LoginData @JvmOverloads constructor(
    override var userInputAddress: String,
    override var account: String,
    var password: String? = null,
    override var isHttps: Boolean = false,
    var baseUrl: HttpUrl? = null,
    var noise: NoiseData? = null,
    var otpCode: String? = null,
    var isTrustDevice: Boolean = false
) : ConnectionInfoProvider, Parcelable {

    /** A login that can be made again without asking the user: it keeps a password or a noise. */
    val isRecoverable: Boolean
        get() = noise != null || !password.isNullOrEmpty()

    private constructor(parcel: Parcel) : this(
        userInputAddress = parcel.readString().orEmpty(),
        account = parcel.readString().orEmpty(),
        password = parcel.readString(),
        isHttps = parcel.readInt() != 0,
        baseUrl = parcel.readString()?.toHttpUrlOrNull(),
        noise = parcel.readString()?.let { NoiseData(it) },
        otpCode = parcel.readString(),
        isTrustDevice = parcel.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userInputAddress)
        dest.writeString(account)
        dest.writeString(password)
        dest.writeInt(if (isHttps) 1 else 0)
        dest.writeString(baseUrl?.toString())
        dest.writeString(noise?.did)
        dest.writeString(otpCode)
        dest.writeInt(if (isTrustDevice) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LoginData> {
        override fun createFromParcel(parcel: Parcel) = LoginData(parcel)
        override fun newArray(size: Int) = arrayOfNulls<LoginData>(size)
    }
}
