package com.zalvono.sylibx.login.model

/** What identifies one connection: the address the user typed, the account and the scheme. */
interface ConnectionInfoProvider {
    val userInputAddress: String
    val account: String
    val isHttps: Boolean
}
