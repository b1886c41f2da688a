package com.zalvono.sylibx.login.interfaces

import com.zalvono.sylibx.login.model.LoginData

/** The end of a logout; the stored session is dropped whether or not the server answered. */
fun interface LogoutHandler {
    fun onLogoutFinish(loginData: LoginData?, isSuccess: Boolean)
}
