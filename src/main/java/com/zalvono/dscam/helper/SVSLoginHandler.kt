/*
 * Supplies a default for each LoginHandler callback that this interface overrides, and each
 * default only writes a log line. None of them throws or changes state. As a result the validation
 * steps accept any result, and the success, failure, cancel, OTP and suggested-connection events
 * do nothing beyond logging unless an implementer overrides them. The exceptions passed to
 * onLoginFail and onOtpError are not written to the log.
 */
package com.zalvono.dscam.helper

import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.throwable.WebApiException

interface SVSLoginHandler : LoginHandler, TagName {

    override suspend fun validateAfterAuthenticated(
        connectionManager: ConnectionManager,
        loginData: LoginData
    ) {
        LogUtility.d(tagName, "Validate authentication result.")
    }

    override fun validateQueryAll(
        allAPIs: Map<String, ApiVo>,
        loginData: LoginData
    ) {
        LogUtility.d(tagName, "Validate Query All result.")
    }

    override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
        LogUtility.i(tagName, "Login succeeded.")
    }

    override fun onLoginFail(exception: Exception, loginData: LoginData) {
        LogUtility.e(tagName, "Login failed.")
    }

    override fun onLoginCancel() {
        LogUtility.d(tagName, "Login canceled.")
    }

    override fun onOtpError(
        exception: WebApiException,
        loginData: LoginData,
        isSupportTrustDevice: Boolean
    ) {
        LogUtility.e(tagName, "OTP error.")
    }

    override fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String) {
        LogUtility.d(tagName, "Suggest connection.")
    }
}
