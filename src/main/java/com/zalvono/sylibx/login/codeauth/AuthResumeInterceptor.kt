package com.zalvono.sylibx.login.codeauth

import com.zalvono.svslib.core.net.SVSConnectionManager
import com.zalvono.sylibx.login.util.SessionRenewInterceptor

/** Renews the session of a web (code) login, which keeps no password: resumes it with the device id of its noise. */
class AuthResumeInterceptor(
    connectionManager: SVSConnectionManager,
    account: String,
    private val noise: NoiseData,
    authCookieName: String,
    sidErrorCodes: List<Int>
) : SessionRenewInterceptor(connectionManager, account, authCookieName, sidErrorCodes) {
    override fun credentials() = mapOf("device_id" to noise.did)
}
