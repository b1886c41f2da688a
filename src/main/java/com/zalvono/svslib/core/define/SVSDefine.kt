/*
 * Gathers shared constants: DS type names, the id of the local DS, and the enums for add-on
 * services, camera privileges, privilege operations and privilege authority. CamPrivType and
 * PrivAuth set explicit integer values. AddonService and PRIV_OPER rely only on declaration order.
 * PrivAuth alone converts back from an integer, through Common.getEnum.
 */
package com.zalvono.svslib.core.define

import com.zalvono.svslib.core.util.Common

object SVSDefine {
    // DS types
    const val LIVECAM = "LiveCam"
    const val DSCAM = "DS cam"

    /**
     * CamDataManager.getCamOnRec compares a DS id with this to choose between a lookup by local
     * camera id and one by owner DS and recording-server camera id.
     */
    const val LOCAL_DS_ID = 0

    // Add-on Services
    enum class AddonService {
        SERVICE_UNDEFINED,
        SERVICE_DEVICE_PACK,
        SERVICE_CMS,
        SERVICE_VS,
        SERVICE_JOYSTICK,
        SERVICE_ACSCTRL,
        SERVICE_LOCAL_DISPLAY,
        SERVICE_TRANSACTIONS,
        SERVICE_TIME_LAPSE,
        SERVICE_IP_SPEAKER,
        SERVICE_DUAL_AUTH,
        SERVICE_ARCHIVE_VAULT,
        SERVICE_LIVEVIEW_MULTICAST,
        SERVICE_YOUTUBE_LIVE,
        SERVICE_FAILOVER,
        SERVICE_CLIENT_MANAGEMENT,
        SERVICE_IOMODULE,
        SERVICE_EDGE_RECORDING,
        /**
         * SERVICE_CNT has ordinal 18, which equals the number of entries declared before it, so a
         * new service must be inserted above it.
         */
        SERVICE_CNT
    }

    // Camera privilege types
    enum class CamPrivType(val value: Int) {
        CAM_PRIV_NONE(0x0000),
        CAM_PRIV_LIVEVIEW(0x0001),
        CAM_PRIV_PLAYBACK(0x0002),
        CAM_PRIV_LENS(0x0004),
        CAM_PRIV_AUDIO(0x0008),
        CAM_PRIV_DIGIOUT(0x0010);
    }

    // Privilege operation id
    enum class PRIV_OPER {
        PRIV_MANUAL_RECORD,
        PRIV_LIVEVIEW_SNAPSHOT,
        PRIV_REC_PLAYBACK,
        PRIV_REC_DOWNLOAD,
        PRIV_REC_LOCK,
        PRIV_REC_DELETE,
        PRIV_EDGE_DELETE,
        PRIV_LOG_DOWNLOAD,
        PRIV_LOG_SHOW,
        PRIV_REC_SNAPSHOT,
        PRIV_SNAPSHOT_VIEW,
        PRIV_SNAPSHOT_EDIT,
        PRIV_SNAPSHOT_DOWNLOAD,
        PRIV_SNAPSHOT_LOCK,
        PRIV_SNAPSHOT_DELETE,
        PRIV_REC_EXPORT,
        PRIV_REC_MOUNT,
        PRIV_CAMERA_EDIT,
        PRIV_CAMERA_ADD_DEL,
        PRIV_EMAP_EDIT,
        PRIV_EMAP_ADD_DEL,
        PRIV_IOMODULE_EDIT,
        PRIV_IOMODULE_ADD_DEL,
        PRIV_LOG_CLEAR,
        PRIV_REC_TRUNC,
        PRIV_LAYOUT_EDIT,
        PRIV_LAYOUT_ADD_DEL,
        PRIV_HOME_MODE_SWITCH,
        PRIV_HOME_MODE_EDIT,
        PRIV_HOME_MODE_MOBILE_BIND,
        PRIV_IVA_EDIT,
        PRIV_IVA_ADD_DEL,
        PRIV_ARCH_REC_PLAY,
        PRIV_DOOR_VIEW,
        PRIV_DOOR_EDIT_CONTROLLER,
        PRIV_DOOR_ADD_DEL_CONTROLLER,
        PRIV_DOOR_ENABLE_DISABLE_CONTOLLER,
        PRIV_DOOR_EDIT_CARDHOLDER_ACCESSRULE,
        PRIV_DOOR_ADD_DEL_CARDHOLDER_ACCESSRULE,
        PRIV_DOOR_IMPORT_CARDHOLDER,
        PRIV_DOOR_BLOCK_CARDHOLDER,
        PRIV_DOOR_ACK_LOG,
        PRIV_DOOR_DOWNLOAD_LOGS,
        PRIV_DOOR_CLEAR_LOGS,
        PRIV_DOOR_SAVE_ADV_SETTINGS,
        PRIV_INTERCOM_MANUAL_LOCK,
        PRIV_INTERCOM_MANUAL_UNLOCK,
        PRIV_INTERCOM_MANUAL_ACCESS,
        PRIV_INTERCOM_DOWNLOAD_LOG,
        PRIV_INTERCOM_CLEAR_LOG,
        PRIV_TRANS_DEVICE_VIEW,
        PRIV_TRANS_DEVICE_EDIT_DEVICE,
        PRIV_TRANS_DEVICE_ADD_DEL,
        PRIV_TRANS_DEVICE_ENABLE,
        PRIV_TRANS_DEVICE_EDIT_ARCHIVE_SETTING,
        PRIV_TRANS_DEVICE_LOCK,
        PRIV_TRANS_DEVICE_DEL_HISTORY,
        PRIV_TRANS_DEVICE_DOWNLOAD_HISTORY,
        PRIV_IPSPEAKER_EDIT_SPEAKER,
        PRIV_IPSPEAKER_ADD_DEL_SPEAKER,
        PRIV_IPSPEAKER_ENABLE_DISABLE_SPEAKER,
        PRIV_TIMELAPSE_EDIT_TASK,
        PRIV_TIMELAPSE_ADD_DEL_TASK,
        PRIV_VIEW_DVA_RESULT,
        PRIV_LOCK_UNLOCK_DVA_RESULT,
        PRIV_DOWNLOAD_DVA_RESULT,
        PRIV_DEL_DVA_RESULT,
        PRIV_LIVECAM_PAIR,
        PRIV_FACE_VIEW_DETECTED_INFO,
        PRIV_FACE_ADJUST_DETECTED_INFO,
        PRIV_FACE_ADD_DEL_REGISTERED_FACE,
        PRIV_FACE_EDIT_REGISTERED_FACE,
        PRIV_FACE_EDIT_TASK,
        PRIV_FACE_ADD_DEL_TASK,
        PRIV_ACTIONRULE_MANUAL_TRIGGER,
        PRIV_CAMERA_REMOVE_MASK,
        PRIV_TOTAL_NUM
    }

    // Privilege authority
    enum class PrivAuth(val value: Int) {
        PRIV_AUTH_NO_ACCESS(0),
        PRIV_AUTH_ADMIN(1),
        PRIV_AUTH_MANAGER(2),
        PRIV_AUTH_VIEWER(4),
        PRIV_AUTH_ALL(0xFF);

        companion object {
            /**
             * Converts a raw authority integer by passing PRIV_AUTH_NO_ACCESS to Common.getEnum as
             * the second argument.
             */
            fun get(type: Int): PrivAuth {
                return Common.getEnum(
                    type,
                    PRIV_AUTH_NO_ACCESS
                )
            }
        }
    }
}
