package com.zalvono.sylibx.switchaccount.core.manager.other.model

import com.zalvono.sylibx.login.model.AuthVo
import okhttp3.Cookie
import okhttp3.HttpUrl

/** The cookies of one stored connection, with the URLs they were taken for and the login's reply. */
class CookieData(
    val baseUrl: HttpUrl,
    val realUrl: HttpUrl,
    val cookies: MutableList<Cookie>,
    val authVo: AuthVo
) : Cloneable {
    /** The session cookie "id". */
    val idCookie: Cookie?
        get() = cookies.firstOrNull { it.name.equals("id", ignoreCase = true) }

    public override fun clone() = CookieData(baseUrl, realUrl, cookies.toMutableList(), authVo)
}
