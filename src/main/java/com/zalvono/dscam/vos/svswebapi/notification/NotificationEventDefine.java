/*
 * Maps string identifiers for notification groups and event filters to Android string resources
 * for display, and summarizes how many filter entries are enabled. Each enum keeps a static
 * HashMap from its identifier to its constant. The map is filled on the first get() call and
 * reused after that. Identifiers not in the map fall back to a default constant instead of null.
 * Event labels are a resource string plus optional suffix fragments stored on each constant.
 * getEventSelectString uses neither enum and only reads enabled flags from a filter list.
 */
package com.zalvono.dscam.vos.svswebapi.notification;

import android.text.TextUtils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The three NOTIFY_*_FLAG constants are distinct bits (1, 2, 4), so they can be combined in one
 * int mask. For example, email plus mobile push is 0x01 | 0x04 = 0x05, and a channel is present
 * when mask & flag is non-zero.
 */
public class NotificationEventDefine {
    /**
     * notify email flag
     */
    static final int NOTIFY_EMAIL_FLAG = 0x01;

    /**
     * notify sms flag
     */
    static final int NOTIFY_SMS_FLAG = 0x02;

    /**
     * notify mobile push flag
     */
    static final int NOTIFY_MOBILE_FLAG = 0x04;


    // eventGrpType (for filter item group)
    public enum NotificationGroupType {
        /**
         * Besides matching its own title, this constant is what get() returns for any title not
         * found in the map, including null.
         */
        SS_GROUP_NONE           ("ss_common:common_all",                R.string.str_all),
        SS_GROUP_SYSTEM         ("ss_common:system",                    R.string.str_system),
        SS_GROUP_CAMERA         ("ss_common:common_camera",             R.string.str_camera),
        SS_GROUP_IOMODULE       ("ss_common:common_iomodule",           R.string.str_common_iomodule),
        SS_GROUP_IPSPEAKER      ("ip_speaker:ip_speaker_speaker",       R.string.str_ip_speaker_speaker),
        SS_GROUP_VS             ("ss_common:common_vs",                 R.string.str_common_vs),
        SS_GROUP_SERVER         ("ss_common:surveillance_server",       R.string.str_server),
        SS_GROUP_ACS_CTRL       ("axis_access_controller:access_control",  R.string.str_access_control),
        SS_GROUP_EXT_DEVICE     ("ss_common:external_device_capitalization",       R.string.str_external_device_capitalization),
        SS_GROUP_FACE           ("face_recognition:face_analytics",       R.string.str_face_analytics),
        SS_GROUP_VIDEO_ANALYTICS("video_analytics:video_analytics",       R.string.str_video_analytics),
        /* POS event group */
        SS_GROUP_POS            ("transactions:transactions",             R.string.str_transactions),

        /* Archive vault group */
        SS_GROUP_ARCHIVE        ("archive:archive_vault",               R.string.str_archive_vault),
        SS_GROUP_CLIENT         ("ss_client:clients",               R.string.str_clients),

        /**
         * Its title is the empty string, so initMap registers it under "" and get("") returns this
         * constant rather than SS_GROUP_NONE.
         */
        NOTIFICATION_GROUP_DEPRECATED("",   R.string.error_unknown),
        ;

        /**
         * Lookup key in titleMap; every title in this enum is distinct, so each constant gets its
         * own map entry.
         */
        String title;
        /**
         * String resource that getString() resolves and getResId() exposes for display.
         */
        int resId;

        NotificationGroupType(String title, int resId) {
            this.title = title;
            this.resId = resId;
        }

        /**
         * Filled lazily by initMap rather than in the constructor, because an enum constructor may
         * not use the enum's own non-constant static fields, which are initialized only after all
         * constants exist.
         */
        private static final HashMap<String, NotificationGroupType> titleMap = new HashMap<>();
        private static boolean isInited = false;

        /**
         * Looks up a constant by its title, building the map on first use. For example,
         * "ss_common:system" yields SS_GROUP_SYSTEM, while an unrecognized string such as "abc"
         * yields SS_GROUP_NONE.
         */
        public static NotificationGroupType get(String title) {
            initMap();
            NotificationGroupType type = titleMap.get(title);
            if (type == null) {
                type = SS_GROUP_NONE;
            }
            return type;
        }

        /**
         * Resolves resId to text through SynoUtils each time it is called.
         */
        public String getString() {
            return SynoUtils.getString(resId);
        }

        public int getResId() {
            return resId;
        }

        /**
         * The first call puts every constant into titleMap keyed by title and sets isInited, so
         * later calls return at once. If two titles were equal, the later constant in declaration
         * order would replace the earlier one.
         */
        private static void initMap() {
            if (isInited) {
                return;
            }
            for (NotificationGroupType type : NotificationGroupType.values()) {
                titleMap.put(type.title, type);
            }
            isInited = true;
        }
    }


    // eventType (for filter item)
    public enum NotificationEventType {
        @Deprecated SS_TEST_MAIL,
        @Deprecated SS_CAMERA_ADDED,
        @Deprecated SS_CAMERA_DELETED,
        SS_CAM_CONN_LOST            ("notifilter_cam_connection_lost",      R.string.noti_cam_conn_lost),
        SS_CAM_CONN_RESUMED         ("notifilter_cam_connection_resumed",   R.string.noti_cam_conn_resumed),
        SS_MOTION_DETECTION         ("notifilter_motion_detected",          R.string.noti_motion_detected),
        SS_CAM_APP_VMD_TRIGGERRED   ("notifilter_cam_app_vmd_triggered",    R.string.noti_acap_vmd_detected),
        SS_CAM_DI_TRIGGERRED        ("notifilter_cam_di_triggered",         R.string.noti_di_triggered),
        SS_CAM_EXT_DI_TRIGGERRED    ("notifilter_cam_ext_di_triggered",     R.string.noti_ext_di_triggered),
        @Deprecated SS_MD_DI_TRIG,
        SS_CAM_AUDIO_DETECTED       ("notifilter_cam_audio_detected",       R.string.noti_audio_detected),
        SS_CAM_TAMPERING_DETECTED   ("notifilter_cam_tampering_detected",   R.string.noti_tampering_detected),
        SS_CAM_PIR_DETECTED         ("notifilter_cam_pir_detected",         R.string.noti_pir_detected),
        SS_CAM_APP_TRIGGERRED       ("notifilter_cam_app_triggered",        R.string.noti_advanced_event_detected),
        SS_ROTATION_LIMIT_REACHED   ("notifilter_rotation_limit_reached",   R.string.noti_rotation_limit_reached),
        SS_STOP_REC_LIMIT_REACHED   ("notifilter_stop_rec_limit_reached",   R.string.noti_stop_rec_limit_reached),
        @Deprecated SS_VS_ADDED,
        @Deprecated SS_VS_DELETED,
        SS_VS_CONN_LOST             ("notifilter_vs_connection_lost",       R.string.noti_vs_conn_lost),
        SS_VS_CONN_RESUMED          ("notifilter_vs_connection_resumed",    R.string.noti_vs_conn_resumed),
        @Deprecated SS_SLAVE_DS_ADDED,
        @Deprecated SS_SLAVE_DS_DELETED,
        SS_SLAVE_DS_CONN_LOST       ("notifilter_slave_ds_connection_lost",     R.string.noti_rec_server_conn_lost),
        SS_SLAVE_DS_CONN_RESUMED    ("notifilter_slave_ds_connection_resumed",  R.string.noti_rec_server_conn_resumed),
        SS_FAILOVER_STARTED         ("notifilter_failover_start",           R.string.noti_failover_start),
        SS_FAILOVER_RECOVER_STARTED ("notifilter_failover_recover_start",   R.string.noti_failover_recover_start),
        SS_FAILOVER_RECOVER_STOPPED ("notifilter_failover_recover_stop",    R.string.noti_failover_recover_stop),
        SS_FAILOVER_FINISHED        ("notifilter_failover_finished",        R.string.noti_failover_finished),
        SS_DEVICE_ADDED             ("notifilter_add_device",               R.string.noti_device_added),
        SS_DEVICE_DELETED           ("notifilter_delete_device",            R.string.noti_device_deleted),
        @Deprecated SS_DEVICE_CONN_LOST,
        @Deprecated SS_DEVICE_CONN_RESUMED,
        SS_CAM_REC_FAILED           ("notifilter_recording_failed",         R.string.noti_recording_failed),
        SS_REC_STORAGE_REMOVED      ("notifilter_rec_storage_removed",      R.string.noti_rec_storage_removed),
        SS_REC_STORAGE_INSTALLED    ("notifilter_rec_storage_installed",    R.string.noti_rec_storage_installed),
        /* ext_device group */
        SS_EXT_EVENT_01             ("notifilter_ext_device_01",            R.string.noti_external_event, " 1"),
        SS_EXT_EVENT_02             ("notifilter_ext_device_02",            R.string.noti_external_event, " 2"),
        SS_EXT_EVENT_03             ("notifilter_ext_device_03",            R.string.noti_external_event, " 3"),
        SS_EXT_EVENT_04             ("notifilter_ext_device_04",            R.string.noti_external_event, " 4"),
        SS_EXT_EVENT_05             ("notifilter_ext_device_05",            R.string.noti_external_event, " 5"),
        SS_EXT_EVENT_06             ("notifilter_ext_device_06",            R.string.noti_external_event, " 6"),
        SS_EXT_EVENT_07             ("notifilter_ext_device_07",            R.string.noti_external_event, " 7"),
        SS_EXT_EVENT_08             ("notifilter_ext_device_08",            R.string.noti_external_event, " 8"),
        SS_EXT_EVENT_09             ("notifilter_ext_device_09",            R.string.noti_external_event, " 9"),
        SS_EXT_EVENT_10             ("notifilter_ext_device_10",            R.string.noti_external_event, " 10"),
        SS_SNAPSHOT_LIMIT_REACHED   ("notifilter_snapshot_limit_reached",   R.string.noti_snapshot_archive_limit_reached),
        /* acs_ctrler group */
        SS_DOOR_CONN_LOST           ("notifilter_door_conn_lost",            R.string.noti_door_conn_lost),
        SS_DOOR_CONN_RESUMED        ("notifilter_door_conn_resumed",            R.string.noti_door_conn_resumed),
        SS_DOOR_ACCESS_GRANTED      ("notifilter_door_access_granted",            R.string.noti_access_granted),
        SS_DOOR_ACCESS_DENIED       ("notifilter_door_access_denied",            R.string.noti_access_denied),
        SS_DOOR_ALARM_DETECTED      ("notifilter_door_alarm_detected",            R.string.noti_door_alarm_detected),
        SS_DOOR_TAMPERING_DETECTED  ("notifilter_door_tampering_detected",         R.string.noti_door_tampering_detected),
        SS_ACS_CTRLER_ALARM_LOGGED    ("notifilter_acs_ctrler_alarm_logged",        R.string.noti_controller_alarm_logged),
        SS_ACS_CTRLER_CASING_OPEN    ("notifilter_acs_ctrler_casing_open",          R.string.noti_controller_casing_open),
        SS_VS_FAN_FAILED            ("notifilter_vs_fan_failed",                R.string.noti_fan_failed),
        SS_VS_OVERHEAT              ("notifilter_vs_overheat",                  R.string.noti_overheat),
        /* iomodule group */
        SS_IOMODULE_DI_TRIGGERRED   ("notifilter_iomodule_di_triggered",        R.string.noti_di_triggered),
        SS_IOMODULE_CONN_LOST       ("notifilter_iomodule_conn_lost",           R.string.noti_iomodule_conn_lost),
        SS_IOMODULE_CONN_RESUMED    ("notifilter_iomodule_conn_resumed",        R.string.noti_iomodule_conn_recovered),
        // Home mode
        SS_HOME_MODE_ENTER          ("notifilter_home_mode_enter",                   R.string.noti_msg_home_mode_enter),
        SS_HOME_MODE_LEAVE          ("notifilter_home_mode_leave",                   R.string.noti_msg_home_mode_leave),

        @Deprecated SS_IVA_EVENT_DETECTION,
        /**
         * The last argument calls SynoUtils.getString when the enum class is initialized, so that
         * part of the label is resolved once and kept, while the intercom resource is resolved
         * again on each getString() call.
         */
        SS_INTERCOM_DOORBELL           ("notifilter_intercom_doorbell",             R.string.str_common_intercom, " - ", SynoUtils.getString(R.string.noti_doorbell_detected)),
        SS_INTERCOM_ACCESS             ("notifilter_intercom_access",               R.string.str_common_intercom, " - ", SynoUtils.getString(R.string.noti_door_access_detected)),
        SS_INTERCOM_REX                ("notifilter_intercom_rex",                  R.string.str_common_intercom, " - ", SynoUtils.getString(R.string.noti_rex_detected)),
        SS_INTERCOM_LOCK               ("notifilter_intercom_lock",                 R.string.str_common_intercom, " - ", SynoUtils.getString(R.string.noti_door_lock_detected)),
        SS_INTERCOM_UNLOCK             ("notifilter_intercom_unlock",               R.string.str_common_intercom, " - ", SynoUtils.getString(R.string.noti_door_unlock_detected)),


        /* POS event group */
        SS_POS_NEW_TRANSACTION("notifilter_pos_new_transaction", R.string.noti_new_transaction),
        SS_POS_USER_DEFINED_1("notifilter_pos_user_defined1", R.string.noti_camera_model_u_define, " 1"),
        SS_POS_USER_DEFINED_2("notifilter_pos_user_defined2", R.string.noti_camera_model_u_define, " 2"),
        SS_POS_USER_DEFINED_3("notifilter_pos_user_defined3", R.string.noti_camera_model_u_define, " 3"),
        SS_POS_USER_DEFINED_4("notifilter_pos_user_defined4", R.string.noti_camera_model_u_define, " 4"),
        SS_POS_USER_DEFINED_5("notifilter_pos_user_defined5", R.string.noti_camera_model_u_define, " 5"),

        /* Archive vault */
        SS_ARCHIVE_DAILY_REPORT("notifilter_arch_daily_archived_recordings", R.string.noti_arch_daily_archived_recordings),
        SS_ARCHIVE_SERVER_DISCONN("notifilter_archive_server_disconn", R.string.noti_arch_disconnected),
        SS_ARCHIVE_SERVER_RESUME("notifilter_archive_server_resume", R.string.noti_arch_back_to_normal),
        SS_ARCHIVE_ROTATE_FILE("notifilter_archive_rotate_file", R.string.noti_rotate_file),
        SS_ARCHIVE_NO_SPACE("notifilter_archive_no_space", R.string.noti_no_space),
        SS_ARCHIVE_TASK_COMPLETED("notifilter_archive_file_complete", R.string.noti_archiving_task_completed),
        SS_ARCHIVE_STOP_REC_LIMIT_REACHED("notifilter_archive_stop_rec_limit_reached", R.string.noti_stop_archiving_limit_reached),

        SS_IPSPEAKER_CONN_LOST("notifilter_ipspeaker_conn_lost", R.string.noti_ip_speaker_connection_lost),
        SS_IPSPEAKER_CONN_RESUMED("notifilter_ipspeaker_conn_resumed", R.string.noti_ip_speaker_connection_resumed),
        /* Client */
        SS_CLIENT_CONN_LOST("notifilter_client_conn_lost", R.string.noti_conn_lost),
        SS_CLIENT_LOGOUT("notifilter_client_logout", R.string.noti_logout),
        SS_ARCHIVING_TASK_TOO_SLOW  ("notifilter_arch_task_too_slow",       R.string.noti_arch_task_too_slow),

        // Video analytics
        SS_IVA_RULE_TRIGGERED("notifilter_iva_rule_triggered", R.string.noti_iva_rule_triggered),
        SS_IVA_PEOPLE_REACH_LIMIT("notifilter_iva_people_reach_limit", R.string.noti_iva_people_reach_limit),
        SS_IVA_ROTATE_DETECTION_RESULTS("notifilter_iva_rotate_detection_results", R.string.noti_iva_rotate_detection_results),
        SS_IVA_NO_SPACE("notifilter_iva_no_space", R.string.noti_iva_no_space),
        SS_IVA_TAMPERING("notifilter_iva_tampering", R.string.noti_tampering_detected),
        SS_ACTION_RULE("notifilter_action_rule", R.string.action_rule),

        /**
         * Has an empty key, so isDeprecated() is true for it and initMap skips it; it is reachable
         * only as the fallback that get() returns for unknown keys.
         */
        NOTIFICATION_EVENT_NOT_FOUND("", R.string.error_unknown),

        // Face analytics
        SS_FACE_BLOCKED_LIST_DETECTED("notifilter_face_blocked_list_detected", R.string.noti_face_blocked_list_detected),
        SS_FACE_ALLOWED_LIST_DETECTED("notifilter_face_allowed_list_detected", R.string.noti_face_allowed_list_detected),
        SS_FACE_VIP_LIST_DETECTED("notifilter_face_vip_list_detected", R.string.noti_face_vip_list_detected),
        SS_FACE_RECOGNIZED_FACE_DETECTED("notifilter_face_recognized_face_detected", R.string.noti_face_recognized_face_detected),
        SS_FACE_UNIDENTIFIED_FACE_DETECTED("notifilter_face_unidentified_face_detected", R.string.noti_face_unidentified_face_detected),
        SS_FACE_ROTATE_DETECTION_RESULTS("notifilter_face_rotate_detection_results", R.string.noti_iva_rotate_detection_results),
        SS_FACE_NO_SPACE("notifilter_face_no_space", R.string.noti_iva_no_space),
        ;

        /**
         * Filter key used for lookup; empty for the deprecated constants and for
         * NOTIFICATION_EVENT_NOT_FOUND.
         */
        String key;
        int resId;
        /**
         * Suffix fragments that getString() appends to the resource text; the no-argument
         * constructor leaves this null.
         */
        String[] args;

        /**
         * Gives deprecated constants an empty key and the generic error resource; args is not
         * assigned here.
         */
        NotificationEventType() {
            key = "";
            resId = R.string.error;
        }

        /**
         * When no suffixes are passed, args is an empty array rather than null, so getString()
         * returns just the resource text.
         */
        NotificationEventType(String key, int resId, String... args) {
            this.key = key;
            this.resId = resId;
            this.args = args;
        }

        private static final HashMap<String, NotificationEventType> keyMap = new HashMap<>();
        private static boolean isInited = false;

        /**
         * Returns the constant registered for key, building the map first if needed.
         * "notifilter_motion_detected" gives SS_MOTION_DETECTION. "" or any unregistered key gives
         * NOTIFICATION_EVENT_NOT_FOUND, because empty keys are never put in the map.
         */
        public static NotificationEventType get(String key) {
            initMap();
            NotificationEventType type = keyMap.get(key);
            if (type == null) {
                type = NOTIFICATION_EVENT_NOT_FOUND;
            }
            return type;
        }

        public String getKey() {
            return key;
        }

        /**
         * For example, SS_POS_USER_DEFINED_2 returns the user-defined resource text followed by "
         * 2". An intercom constant returns the intercom text, then " - ", then its detection text.
         */
        public String getString() {
            return SynoUtils.getString(resId) + TextUtils.join("", args);
        }

        public boolean isDeprecated() {
            return TextUtils.isEmpty(key);
        }

        /**
         * Registers only constants with a non-empty key, then sets isInited so later get() calls
         * skip the loop.
         */
        private static void initMap() {
            if (isInited) {
                return;
            }
            for (NotificationEventType type : NotificationEventType.values()) {
                if (!type.isDeprecated())
                    keyMap.put(type.key, type);
            }
            isInited = true;
        }
    }

    /**
     * Builds the subtitle for an event filter list by counting the entries whose isEnabled() is
     * true.
     */
    public static String getEventSelectString(List<SVSNotificationFilterGetVo.NotificationFilterListVo> eventList) {
        // sub-title
        int eventEnableNum = 0;
        for (SVSNotificationFilterGetVo.NotificationFilterListVo events : eventList) {
            if (events.isEnabled()) {
                eventEnableNum++;
            }
        }
        // When every entry is enabled, the "all enabled" text is returned; an empty list also
        // takes this branch because 0 equals size 0.
        if (eventEnableNum == eventList.size()) {
            return SynoUtils.getString(R.string.noti_all_enabled);
        } else {
            // Otherwise formats the subtitle with the total count first and the enabled count
            // second, so a list of 10 with 7 enabled passes "10" and "7".
            return SynoUtils.getString(R.string.noti_event_sub_title,
                    String.valueOf(eventList.size()),
                    String.valueOf(eventEnableNum));
        }
    }
}
