/*
 * Holds app-wide constants and small enums. It has a flag for event delete rights, a legacy error
 * table mapped onto the newer error-info classes, recording-type and device-status codes, device
 * status bit flags and intent extra keys. It also has privilege, source and camera status enums.
 * The ordinal-based enums convert to and from numbers by position, so their constant order is part
 * of their lookup format and must stay fixed.
 */
package com.zalvono.dscam.misc;

import com.zalvono.dscam.net.DSMApiErrorInfo;
import com.zalvono.dscam.net.ExceptionErrorInfo;
import com.zalvono.dscam.net.SVSApiErrorInfo;
import com.zalvono.dscam.net.WebApiErrorInfo;

public class Common {

    /**
     * Whether the user may delete or lock events on this server; the event list sets it each time
     * its menu is made, and its edit mode reads it.
     */
    public static boolean blCanDeleteEvent = false;

    /**
     * The older error table that the stream APIs and their callers use: each entry shows the
     * message of its entry in the current tables.
     */
    public enum ErrInfo {
        /**
         * Both this and ERROR_UNKONOWN wrap DSMApiErrorInfo.UNKNOWN, so they show the same message
         * while staying distinct constants.
         */
        WEBAPI_ERR_UNKNOWN(DSMApiErrorInfo.UNKNOWN),
        WEBAPI_ERR_BAD_REQUEST(DSMApiErrorInfo.BAD_REQUEST),
        WEBAPI_ERR_NO_SUCH_API(DSMApiErrorInfo.NO_SUCH_API),
        WEBAPI_ERR_NO_SUCH_METHOD(DSMApiErrorInfo.NO_SUCH_METHOD),
        WEBAPI_ERR_NOT_SUPPORTED_VERSION(DSMApiErrorInfo.NOT_SUPPORTED_VERSION),
        WEBAPI_ERR_NO_PERMISSION(DSMApiErrorInfo.NO_PERMISSION),
        WEBAPI_ERR_SESSION_TIMEOUT(DSMApiErrorInfo.SESSION_TIMEOUT),
        WEBAPI_ERR_SESSION_INTERRUPT(DSMApiErrorInfo.SESSION_INTERRUPT),
        WEBAPI_ERR_EXECUTE_FAILED(SVSApiErrorInfo.WEBAPI_ERR_EXECUTE_FAILED),
        WEBAPI_ERR_PARAM_INVALID(SVSApiErrorInfo.WEBAPI_ERR_PARAM_INVALID),
        WEBAPI_ERR_CAM_DISABLED(SVSApiErrorInfo.WEBAPI_ERR_CAM_DISABLED),
        WEBAPI_ERR_INSUFFICIENT_LICENSE(SVSApiErrorInfo.SVS_ERR_INSUFFICIENT_LICENSE),
        WEBAPI_ERR_SERVICE_DISABLED(SVSApiErrorInfo.SVS_ERR_PACKAGE_NOT_FOUND),
        ERR_NETWORK(ExceptionErrorInfo.ERR_NETWORK),
        ERROR_FAILED_CONNECTION(ExceptionErrorInfo.ERR_FAILED_CONNECTION),
        ERR_TIMOUT(ExceptionErrorInfo.ERR_TIMEOUT),
        ERR_NORUNNING_STATION(ExceptionErrorInfo.ERR_NORUNNING_STATION),
        ERR_SSL(ExceptionErrorInfo.ERR_SSL),
        ERROR_UNKONOWN(DSMApiErrorInfo.UNKNOWN);

        /**
         * Set once per constant; getStringResId and getInfo only read it, the former taking the
         * resource id straight from it.
         */
        private final WebApiErrorInfo info;

        ErrInfo(WebApiErrorInfo info) {
            this.info = info;
        }

        public int getStringResId() {
            return info.getResId();
        }

        public WebApiErrorInfo getInfo() {
            return info;
        }
    }

    /**
     * Recording type codes; no constant here has the value 5. These numbers differ from
     * CameraRecStatus ordinals: manual is 3 here but MANUAL is 5 there.
     */
    public static final int API_REC_CONTINUOUS   = 0;      // continuous
    public static final int API_REC_MOTION_DETECT        = 1;      // motion detection
    public static final int API_REC_CUSTOM_1     = 2;      // custom event
    public static final int API_REC_MANUAL       = 3;      // manual
    public static final int API_REC_EXTERNAL     = 4;      // external
    public static final int API_REC_EDGE         = 6;      // edge
    public static final int API_REC_CUSTOM_2     = 7;      // customized event
    public static final int API_REC_ACTION_RULE  = 8;      // action rule triggered
    public static final int API_REC_ADV_CONT     = 9;      // advanced continuous

    /**
     * Device status codes, one value per state; unlike the flags below, they are not combined.
     */
    public static final int DEV_STS_EMPTY = 0;
    public static final int DEV_STS_NORMAL = 1;
    public static final int DEV_STS_DELETED = 2;
    public static final int DEV_STS_DISCONNECTED = 3;
    public static final int DEV_STS_UNAVAILABLE = 4;
    public static final int DEV_STS_READY = 5;
    public static final int DEV_STS_INACCESSIBLE = 6;
    public static final int DEV_STS_DISABLED = 7;
    public static final int DEV_STS_UNRECOGNIZED = 8;
    public static final int DEV_STS_SETTING = 9;
    public static final int DEV_STS_SERVER_DISCONN = 10;
    public static final int DEV_STS_MIGRATING = 11;
    public static final int DEV_STS_OTHERS = 12;
    public static final int DEV_STS_REC_STORAGE_REMOVED = 13;
    public static final int DEV_STS_STOPPING = 14;
    public static final int DEV_STS_HOST_FAILED = 15;
    public static final int DEV_STS_UNAUTHORIZED = 16;
    public static final int DEV_STS_RTSP_ERROR = 17;
    public static final int DEV_STS_GET_NO_VIDEO = 18;

    /**
     * Single-bit flags, combined with | and tested with &; for example, 0x12 means DISABLING and
     * DELETING at once.
     */
    public static final int DEV_STATUS_FLAG_NONE = 0x00000000;
    public static final int DEV_STATUS_FLAG_UNRECOGNIZED = 0x00000001;
    public static final int DEV_STATUS_FLAG_DISABLING = 0x00000002;
    public static final int DEV_STATUS_FLAG_ENABLING = 0x00000004;
    public static final int DEV_STATUS_FLAG_RESTARTING = 0x00000008;
    public static final int DEV_STATUS_FLAG_DELETING = 0x00000010;
    public static final int DEV_STATUS_FLAG_CONFIGURING = 0x00000020;
    public static final int DEV_STATUS_FLAG_HW_RESTARTING = 0x00000040;

    public static final String INTENT_BUNDLE_KEY_RELOGIN = "relogin";
    public static final String INTENT_BUNDLE_KEY_LOGIN_REDIRECT = "login_redirect";
    public static final String INTENT_BUNDLE_KEY_CONNECT_FROM_TUNNEL = "connect_from_tunnel";
    public static final String INTENT_BUNDLE_KEY_LIVEVIEW_CAMERAS = "liveview_cameras";

    public static final String SNAPSHOT_FOLDER_NAME = "DScam";

    public static final String EVENT_ID = "event_id";

    public enum PrivAuth {
        PRIV_AUTH_NO_ACCESS(0),
        PRIV_AUTH_ADMIN(1),
        PRIV_AUTH_MANAGER(1 << 1),
        PRIV_AUTH_VIEWER(1 << 2),
        /**
         * 0xff sets every bit of the low byte, covering the three single-bit roles above.
         */
        PRIV_AUTH_ALL(0xff);

        private final int value;

        PrivAuth(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches the whole value only, so a combination such as 3 (admin and manager) or any
         * unknown number returns PRIV_AUTH_NO_ACCESS rather than a combined role.
         */
        public static PrivAuth fromValue(int value) {
            for (PrivAuth privAuth : values()) {
                if (privAuth.getValue() == value) {
                    return privAuth;
                }
            }
            return PRIV_AUTH_NO_ACCESS;
        }
    }

    public enum SourceType {
        ALL,
        SERVER_HEADER,
        SERVER,
        GROUP_HEADER,
        GROUP
    }

    /**
     * Privilege bits of a camera, tested as (privilege & ordinal()): LIVEVIEW is bit 1, PLAYBACK 2.
     */
    public enum CameraPriv {
        /**
         * Its ordinal is 0, so privilege & ordinal() is always 0 for this constant.
         */
        CAM_AUTH_NO_ACCESS,
        CAM_AUTH_LIVEVIEW,
        CAM_AUTH_PLAYBACK
    }

    /**
     * Camera status of the older camera list, by type code (the order of CamDefine.LegacyCamStatus).
     */
    public enum CameraStatus {
        NORMAL, SETTING, DISCONNECTED, UNAUTHORIZED, RESOLUTION_ERROR, DISABLED, UNKNOWN, DELETED, STOPPING,
        CONNECTION_ERROR, UNSUPPORT_MPEG4, TRANSITION, OTHERS;

        public int getType() {
            return ordinal();
        }

        public static CameraStatus fromType(int type) {
            // Thirteen constants give valid types 0 to 12: 12 gives OTHERS, while 13 or -1 falls
            // back to UNKNOWN.
            return (type >= 0 && type < values().length) ? values()[type] : UNKNOWN;
        }

        /** The status text, from LegacyCamStatus (the same statuses in the same order). */
        public int getResId() {
            // Indexes LegacyCamStatus by this constant's ordinal, so both enums must keep the same
            // order. LegacyCamStatus must also have at least as many constants, or the wrong text
            // shows or the index throws.
            return com.zalvono.svslib.core.define.CamDefine.LegacyCamStatus.values()[ordinal()].getResId();
        }
    }

    /**
     * Recording status of the older camera list, by value (the order of CamDefine.CamRecStatus).
     */
    public enum CameraRecStatus {
        NOT_REC_NOW, CONTINUOUS, MOTION_DETECTION, CUSTOM_1, CUSTOM_2, MANUAL, EXTERNAL_REC, ANALYTICS, EDGE,
        ACTIONRULE, CONTINUOUS_ADVANCED, POS_EVENT, IVA_EVENT;

        public int getValue() {
            return ordinal();
        }

        public static CameraRecStatus fromValue(int value) {
            // Valid values are 0 to 12; anything else, such as 13 or -1, maps to NOT_REC_NOW.
            return (value >= 0 && value < values().length) ? values()[value] : NOT_REC_NOW;
        }
    }
}
