/*
 * Holds one saved login: the address as typed, the account, an optional password, the scheme flag,
 * a service and noise data. It can be built from a LoginData, from a host and port pair, or
 * directly, and it turns back into LoginData with toLoginData. Identity depends only on the
 * address, the account and isHttps. That is why CookieManager uses hashCode() as its map key.
 */
package com.zalvono.sylibx.switchaccount.core.history.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.model.ConnectionInfoProvider
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

/**
 * Gson writes the annotated fields under their m-prefixed keys. noise has no annotation, so it is
 * keyed by its property name.
 */
class HistoryRecord(
    @SerializedName("mUserInputAddress") override val userInputAddress: String,
    @SerializedName("mAccount") override val account: String,
    @SerializedName("mPassword") var password: String?,
    @SerializedName("mIsHttps") override val isHttps: Boolean,
    @SerializedName("mService") val service: LoginCommon.SynoService?,
    val noise: NoiseData?
) : Cloneable, ConnectionInfoProvider {
    constructor(loginData: LoginData, service: LoginCommon.SynoService?) : this(
        userInputAddress = loginData.userInputAddress,
        account = loginData.account,
        password = loginData.password,
        // Prefer the scheme of the resolved base URL, fall back to the login flag
        isHttps = loginData.baseUrl?.isHttps ?: loginData.isHttps,
        service = service,
        noise = loginData.noise
    )

    /**
     * The older form: the host as typed and the port the login reached make the address; name is
     * not kept.
     */
    constructor(host: String, account: String, name: String, port: Int, password: String?, isHttps: Boolean, service: LoginCommon.SynoService?) :
        this(if (port > 0) "$host:$port" else host, account, password, isHttps, service, null)

    /** The address as the user typed it (the older history API's name). */
    val displayAddress: String get() = userInputAddress

    /**
     * Case is ignored for address and account: "NAS:5001"/"Admin" equals "nas:5001"/"admin" if
     * isHttps matches. Password, service and noise are never compared.
     */
    override fun equals(other: Any?) = when {
        other === this -> true
        other !is HistoryRecord -> false
        else -> EqualsBuilder()
            .append(userInputAddress.lowercase(), other.userInputAddress.lowercase())
            .append(account.lowercase(), other.account.lowercase())
            .append(isHttps, other.isHttps)
            .isEquals
    }

    /**
     * The hash is built from the same three normalized values as equals, so equal records always
     * hash alike and land on the same CookieManager key.
     */
    override fun hashCode() = HashCodeBuilder(17, 31)
        .append(userInputAddress.lowercase())
        .append(account.lowercase())
        .append(isHttps)
        .toHashCode()

    /**
     * The new record receives the same service and noise references rather than new objects.
     */
    public override fun clone() = HistoryRecord(userInputAddress, account, password, isHttps, service, noise)

    /**
     * Throws when account or address is empty. service is not carried into the LoginData.
     */
    fun toLoginData() = when {
        TextUtils.isEmpty(account) || TextUtils.isEmpty(userInputAddress) -> throw RuntimeException("HistoryRecord content is null")
        else -> LoginData(
            userInputAddress = userInputAddress,
            account = account,
            isHttps = isHttps,
            password = password,
            noise = noise
        )
    }
}
