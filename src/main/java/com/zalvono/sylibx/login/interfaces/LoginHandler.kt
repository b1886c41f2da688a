package com.zalvono.sylibx.login.interfaces

import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.throwable.WebApiException

/** The steps and outcomes of one login; the validate steps refuse a server by throwing. */
interface LoginHandler {
    @Throws(IllegalAccessException::class)
    fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData)

    suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData)

    fun onLoginSuccess(authVo: AuthVo, loginData: LoginData)

    fun onLoginFail(exception: Exception, loginData: LoginData)

    fun onLoginCancel()

    /** The server asks for a one-time code, or the one given was wrong. */
    fun onOtpError(exception: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean)

    /** The server suggests another address to reach it. */
    fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String)
}
