package com.zalvono.dscam.net;

import android.util.SparseArray;

import com.zalvono.string.R;
import com.zalvono.svslib.core.util.SVSStringUtils;

/**
 * Maps DSM WebAPI error codes to message resources. Codes not listed, such as 122 or 123, resolve
 * to UNKNOWN (100).
 */
@SuppressWarnings("unused")
public enum DSMApiErrorInfo implements WebApiErrorInfo {

    UNKNOWN(100, R.string.error_system), // Unknown error
    BAD_REQUEST(101, R.string.error_connect_fail), // Invalid parameter
    /**
     * Codes 102, 124, 160 and 402 all show the same no-privilege message.
     */
    NO_SUCH_API(102, com.zalvono.string.R.string.error__login__no_privilege), // The requested API does not exist
    NO_SUCH_METHOD(103, R.string.error_system), // The requested method does not exist
    NOT_SUPPORTED_VERSION(104, R.string.error_system), // The requested version does not support the functionality
    NO_PERMISSION(105, com.zalvono.dscam.R.string.error_no_privilege), // The logged in session does not have permission
    /**
     * A session timeout shows the network-not-available message, not a session message.
     */
    SESSION_TIMEOUT(106, com.zalvono.dscam.R.string.error_network_not_available), // Session timeout
    SESSION_INTERRUPT(107, R.string.error_system), // Session interrupted
    HANDLE_UPLOAD(108, R.string.error_system), // Failed to upload the file
    PROCESS_RELAY(109, R.string.error_system), // Failed to process data relay
    PROCESS_ENTRY(110, R.string.error_system),
    PROCESS_LIB(111, R.string.error_system),
    COMPOUND_STOP(112, R.string.error_system), // The compound request queue has been stopped because one of the stopWhenError is true and an error has occurred.
    COMPOUND_REJECT(113, R.string.error_system), // The compound request is rejected because it exceed the amount of compound request.
    NO_REQUIRED_PARAM(114, com.zalvono.string.R.string.error_invalid), // A required parameter is missing
    NOT_ALLOW_UPLOAD(115, com.zalvono.string.R.string.error_invalid), // Not allowed to upload a file.
    NOT_ALLOW_DEMO(116, R.string.error_system),
    INTERNAL_ERROR(117, R.string.error_system),
    PROCESS_NAME_ERROR(118, R.string.error_system), // A processes name is NULL or out of the maximum length
    SID_NOT_FOUND(119, com.zalvono.dscam.R.string.error_no_privilege), // The session id is not found
    REQUEST_PARAMETER_INVALID(120, R.string.error_system), // Parameters of request are invalid.
    NO_MATCH_LIB_ENTRY(121, R.string.error_system), // If Modify/Delete/Clone/Backup cannot match an entry.
    NO_FILE_STATION_PERMISSION(124, com.zalvono.string.R.string.error__login__no_privilege), // The logged in session does not have File Station permission
    RELAY_ERR_DISABLED(125, com.zalvono.string.R.string.error_tunnel_disabled),
    NO_APP_PRIVILEGE(160, com.zalvono.string.R.string.error__login__no_privilege), // The app does not have the permission
    WEBAPI_AUTH_ERR_INVALID(400, com.zalvono.string.R.string.error__login__wrong_account_password__action), // The login account is invalid
    WEBAPI_AUTH_ERR_DISABLED(401, com.zalvono.dscam.R.string.error_expired), // The account is disabled
    WEBAPI_AUTH_ERR_PRIVILEGE(402, com.zalvono.string.R.string.error__login__no_privilege), // Permission denied
    WEBAPI_AUTH_ERR_OTP_REQUIRE(403, com.zalvono.dscam.R.string.enter_otp_code), // One time password not specified
    WEBAPI_AUTH_ERR_OTP_INVALID(404, com.zalvono.dscam.R.string.error_otp_incorrect), // One time password authenticate failed
    WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID(405, com.zalvono.dscam.R.string.error_auth_port_invalid), // App portal port is not allowed to access DSM's API
    WEBAPI_AUTH_ERR_OTP_ENFORCED(406, com.zalvono.string.R.string.error__login__otp_enforced__action),// One time password is enforced to be enabled
    WEBAPI_AUTH_ERR_MAX_TRIES(407, com.zalvono.string.R.string.error_max_tries), // Maximum number of tries for login attempts is reached.
    WEBAPI_LDAP_ERR_PWD_EXPIRED_CANT_CHANGE(408, com.zalvono.string.R.string.error_pwd_expired),
    WEBAPI_LDAP_ERR_PWD_EXPIRED(409, com.zalvono.string.R.string.error_pwd_expired),
    WEBAPI_LDAP_ERR_PWD_MUST_CHANGE(410, com.zalvono.string.R.string.error_pwd_must_change),
    WEBAPI_LDAP_ERR_ACCOUNT_LOCKED(411, com.zalvono.string.R.string.error_account_locked), //The account is locked when the account tries to login too many times with an incorrect password.
    WEBAPI_LICENSE_ERR_REACH_LIMIT(412, com.zalvono.dscam.R.string.cam_add_license_reach_limit_message),
    
    VO_EMPTY_VO(1000, R.string.error_system);

    // Make sure the members must be put before the static map.
    private static final SparseArray<WebApiErrorInfo> sApiMap = new SparseArray<>();

    static {
        // Enum constants are fully built before this static block runs, so values() is complete
        // here. A duplicate code would overwrite the earlier entry.
        for (WebApiErrorInfo e : values()) {
            sApiMap.put(e.getErrorCode(), e);
        }
    }

    private final int errorCode;
    private final int resId;

    DSMApiErrorInfo(int errorCode, int resId) {
        this.errorCode = errorCode;
        this.resId = resId;
    }

    /**
     * The string resource is resolved on every call, so the text follows the current locale.
     */
    @Override
    public String toString() {
        return name() + ": " + SVSStringUtils.getString(resId);
    }


    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public int getResId() {
        return resId;
    }

    @Override
    public WebApiException getException() {
        return WebApiException.get(this);
    }

    /**
     * This is a binary-search lookup on the SparseArray. Any unmapped code, negative ones
     * included, returns UNKNOWN rather than null.
     */
    public static WebApiErrorInfo getErrorInfo(int errorCode) {
        return sApiMap.get(errorCode, UNKNOWN);
    }
}
