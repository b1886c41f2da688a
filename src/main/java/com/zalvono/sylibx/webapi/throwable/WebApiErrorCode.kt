package com.zalvono.sylibx.webapi.throwable

import android.content.Context
import com.zalvono.dscam.R

/** WebAPI error codes of the server's JSON replies ({success:false, error:{code}}). */
enum class WebApiErrorCode(val code: Int, private val resId: Int) {
    WEBAPI_ERR_UNKNOWN(100, R.string.error_connect_fail_network),
    WEBAPI_ERR_NO_SUCH_API(102, R.string.error_connect_fail_network),
    WEBAPI_ERR_NO_PERMISSION(105, R.string.error__login__no_privilege),
    WEBAPI_ERR_SESSION_TIMEOUT(106, R.string.error__login__session_timeout),
    WEBAPI_ERR_SESSION_INTERRUPTED(107, R.string.error__login__session_timeout),
    WEBAPI_ERR_BEE_OS_NOT_SUPPORT(160, R.string.error__login__bee_not_support),
    WEBAPI_AUTH_ERR_INVALID(400, R.string.error__login__wrong_account_password),
    WEBAPI_AUTH_ERR_DISABLED(401, R.string.error__login__no_privilege),
    WEBAPI_AUTH_ERR_DENIED(402, R.string.error__login__no_privilege),
    WEBAPI_AUTH_ERR_OTP_REQUIRED(403, R.string.error__login__otp_required),
    WEBAPI_AUTH_ERR_OTP_INVALID(404, R.string.error__login__otp_incorrect),
    WEBAPI_AUTH_ERR_OTP_ENFORCED(406, R.string.error__login__otp_enforced),
    WEBAPI_AUTH_ERR_BLOCKED(407, R.string.error__login__max_tries),
    WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID(409, R.string.error__login__auth_port_invalid);

    fun toString(context: Context): String = context.getString(resId)

    companion object {
        @JvmStatic
        fun fromCode(code: Int): WebApiErrorCode = values().firstOrNull { it.code == code } ?: WEBAPI_ERR_UNKNOWN

        /** The OTP codes: the account asks for a one-time code, or the one given was wrong. */
        @JvmStatic
        fun isOtpError(code: WebApiErrorCode) = code == WEBAPI_AUTH_ERR_OTP_REQUIRED ||
            code == WEBAPI_AUTH_ERR_OTP_INVALID || code == WEBAPI_AUTH_ERR_OTP_ENFORCED
    }
}
