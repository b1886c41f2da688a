package com.zalvono.dscam.net;

import android.util.SparseArray;

import com.zalvono.dscam.R;
import com.zalvono.svslib.core.util.SVSStringUtils;

/**
 * SVS-specific codes. Several overlap DSM codes with different meanings: 401 is
 * WEBAPI_ERR_PARAM_INVALID here but WEBAPI_AUTH_ERR_DISABLED in DSMApiErrorInfo.
 */
public enum SVSApiErrorInfo implements WebApiErrorInfo {
    /*
     * 400 - 499
     * Common errors
     */
    WEBAPI_ERR_EXECUTE_FAILED(400, R.string.error_operation_failed),
    WEBAPI_ERR_PARAM_INVALID(401, R.string.error_unknow),
    WEBAPI_ERR_CAM_DISABLED(402, R.string.error_unknow),
    // Not a manager account
    WEBAPI_ERR_MANAGER_ONLY(403, R.string.error_no_privilege),
    WEBAPI_ERROR_RELATED_SERVER_CONN_FAILED(406, R.string.related_servers_conn_failed),
    // Password is invalid.
    WEBAPI_ERR_ERROR_PASSWORD(479, R.string.err_pass),
    // 533: The client is blocked.
    WEBAPI_ERR_CLIENT_BLOCKED(533, R.string.error_client_blocked),
    // The range export with empty events list.
    WEBAPI_ERR_RANGE_EXPORT_EMPTY_EVENT(550, R.string.range_download_empty_tip),
    /*
     * 580: Cannot set Enable when more than one camera has the same SN as this camera.
     */
    WEBAPI_ERR_ENABLE_INVALID_SYNOCAM_SINGLE(580, R.string.error_synocam_enable_duplicate_sn),
    /*
     * 581: Cannot set Enable when more than one camera has the same SN as one of the selected cameras.
     */
    WEBAPI_ERR_ENABLE_INVALID_SYNOCAM_MULTI(581, R.string.error_synocam_enable_duplicate_sn),

    // string resource used for special case, error code set 0
    SVS_ERR_FAILOVER_STANDBY_MODE(R.string.error_login_cms_failover_standby),
    /**
     * These constants all have code 0, so only the last put, SVS_ERR_INSUFFICIENT_LICENSE, is
     * found by getErrorInfo(0). Refer to the others by constant.
     */
    SVS_ERR_UNSUPPORTED_SVS_VERSION(R.string.error_login_svs_version),
    SVS_ERR_PACKAGE_NOT_FOUND(R.string.error_package_not_found),
    SVS_ERR_INSUFFICIENT_LICENSE(R.string.error_insufficient_license);

    private final int errorCode;
    private final int resId;

    // Make sure the members must be put before the static map.
    private static final SparseArray<WebApiErrorInfo> sApiMap = new SparseArray<>();

    static {
        for (WebApiErrorInfo e : values()) {
            sApiMap.put(e.getErrorCode(), e);
        }
    }

    SVSApiErrorInfo(int errorCode, int resId) {
        this.errorCode = errorCode;
        this.resId = resId;
    }

    SVSApiErrorInfo(int resId) {
        this.errorCode = 0;
        this.resId = resId;
    }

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

    /**
     * The DSM fallback is computed on every call, even on a hit. A code mapped in neither table
     * ends at DSM UNKNOWN.
     */
    public static WebApiErrorInfo getErrorInfo(int errorCode) {
        return sApiMap.get(errorCode,
                DSMApiErrorInfo.getErrorInfo(errorCode));
    }

    @Override
    public WebApiException getException() {
        return WebApiException.get(this);
    }
}
