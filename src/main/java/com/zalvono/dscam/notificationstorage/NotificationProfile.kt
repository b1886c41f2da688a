/*
 * Holds one notification row, built either field by field or from an SNSNotification plus server
 * serial and account. The secondary constructor pulls each value from the notification's extra
 * data through typed companion helpers. A missing or malformed item yields a default rather than
 * an exception. The companion also holds the table and column names used to store these rows.
 */
package com.zalvono.dscam.notificationstorage

import com.zalvono.dscam.sns.SNSNotification
import com.zalvono.dscam.sns.SNSUtils
import com.zalvono.svslib.core.util.LogUtility

/**
 * Entity for notification SQL column
 */
data class NotificationProfile(
    val nasSerial: String,
    val userAccount: String,
    val notificationGroup: String?,
    val eventId: Int,
    val snapshotId: Int,
    val hasEmbedImage : Boolean,
    val isHtml: Boolean,
    val camId: String,
    val notificationTime : Long,
    val message: String,
    val isViewed: Boolean) {


    /**
     * Declared in the class body, so it is not part of equals, hashCode, copy or toString; two
     * rows differing only in id compare equal. Stays 0 until assigned.
     */
    var id : Int = 0

    /**
     * Also outside the primary constructor, so equality ignores it; starts unread for every new
     * instance.
     */
    var isRead : Boolean = false

    companion object {

        /**
         * SQL table and column names for storing this entity; the EXTRA_ keys below are separate
         * lookup keys into notification extra data.
         */
        const val TABLE = "noti_table"
        const val ID = "id"
        const val NAS_SERIAL = "nas_serial"
        const val USER_ACCOUNT = "user_account"
        const val EVENT_ID = "event_id"
        const val SNAPSHOT_ID = "snapshot_id"
        const val EMBED_IMAGE = "embed_image"
        const val IS_HTML = "is_html"
        const val CAM_ID = "cam_id"
        const val NOTI_TIME = "noti_time"
        const val MESSAGE = "message"
        const val IS_READ = "is_read"
        const val IS_VIEWED = "is_viewed"
        const val NOTI_GROUP = "noti_group"

        private const val EXTRA_EVENT_ID = "event_id"
        private const val EXTRA_CAM_ID = "camid"
        private const val EXTRA_SNAPSHOT_ID = "snapshotid"
        private const val EXTRA_NOTI_TIME = "noti_time"
        private const val EXTRA_GROUP = "noti_group"

        private const val TAG = "NotificationProfile"

        // Parses the extra-data item for the key as Type; falls back to defaultValue when missing or unparsable
        private inline fun <reified Type : Any> getExtraValue(noti : SNSNotification, key : String, defaultValue: Type) : Type {
            val value = SNSUtils.getItemInExtraData(noti.extraData, key)
            value?.let {
                try {
                    // The reified Type picks the parser at runtime; a requested type other than
                    // Int, Long, Boolean or String returns defaultValue even when the item exists.
                    return when(Type::class) {
                        // A non-numeric item such as "abc" throws NumberFormatException here,
                        // which is caught below, logged, and replaced by defaultValue.
                        Int::class -> it.toInt() as Type
                        Long::class -> it.toLong() as Type
                        // toBoolean never throws: only "true", ignoring case, gives true, and any
                        // other text gives false.
                        Boolean::class -> it.toBoolean() as Type
                        String::class -> it as Type
                        else -> defaultValue
                    }
                } catch (ex : Exception) {
                    LogUtility.e(TAG, "noti: key=$key, value=$defaultValue exception", ex)
                }
            }
            return defaultValue
        }

        private fun getEmbedImage(noti: SNSNotification) : Boolean = getExtraValue(noti,
            EXTRA_CAM_ID,false)

        private fun getIsHtml(noti: SNSNotification) : Boolean = getExtraValue(noti,
            EXTRA_CAM_ID,false)

        private fun getSnapshotId(noti: SNSNotification) : Int = getExtraValue(noti,
            EXTRA_SNAPSHOT_ID,0)

        private fun getEventId(noti: SNSNotification) : Int = getExtraValue(noti,
            EXTRA_EVENT_ID, 0)


        /**
         * The default is the current time in seconds, matching the unit of the extra item; the
         * constructor multiplies by 1000.
         */
        private fun getTime(noti: SNSNotification) : Long = getExtraValue(noti,
            EXTRA_NOTI_TIME, System.currentTimeMillis() / 1000)

        private fun getMessage(noti: SNSNotification) : String  = SNSUtils.convertRawData( noti.rawData, noti.args)

        private fun getGroup(noti: SNSNotification) : String = getExtraValue(noti,
                EXTRA_GROUP, "")

        private fun getCamId(noti: SNSNotification) : String = getExtraValue(noti,
                EXTRA_CAM_ID,"")

    }


    /**
     * The extra-data time is in seconds and is stored in milliseconds, so an item "120" becomes
     * notificationTime 120000.
     */
    constructor(serial : String,
                account : String,
                snsNoti : SNSNotification,
                isViewed : Boolean
    ) : this (
        serial,
        account,
        getGroup(snsNoti),
        getEventId(snsNoti),
        getSnapshotId(snsNoti),
        getEmbedImage(snsNoti),
        getIsHtml(snsNoti),
        getCamId(snsNoti),
        getTime(snsNoti) * 1000L,
        getMessage(snsNoti) ?: "",
        isViewed)
}
