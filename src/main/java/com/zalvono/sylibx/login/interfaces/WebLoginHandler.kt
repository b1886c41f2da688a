package com.zalvono.sylibx.login.interfaces

/** The result of checking a server before login: 0 when it can be reached, else a check result code. */
fun interface WebLoginHandler {
    fun onCheckSupportWebLoginResult(resultCode: Int)
}
