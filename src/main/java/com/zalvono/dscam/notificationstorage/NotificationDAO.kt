/*
 * Stores and reads notification rows in Room, each row keyed by a NAS serial number and a user
 * account. The annotated queries do the database work. The default methods below them write a
 * debug log line and then call their matching query. Each rotation call removes at most one row,
 * and only when the pair already holds 100 or more. So rotating before every insert keeps each
 * pair at 100 rows or fewer, which is also the number getAll returns.
 */
package com.zalvono.dscam.notificationstorage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.google.gson.Gson
import com.zalvono.svslib.core.util.LogUtility

@Dao
interface NotificationDAO {
    /**
     * "limit 0, 100" means offset 0 and count 100, so this returns the 100 newest rows by
     * createdTime and skips older ones.
     */
    @Query("SELECT * FROM NotificationProfile where nasSerialNum = :nasSerial and userAccount = :userAccount order by createdTime desc limit 0, 100")
    fun getAll(nasSerial: String, userAccount: String): List<NotificationProfile>

    /**
     * A row whose primary key already exists is replaced rather than rejected; the returned Long
     * is the row id Room reports.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWithoutLog(profile: NotificationProfile): Long

    /**
     * Changes every row of the pair at once, whatever its id.
     */
    @Query("update NotificationProfile set isViewed = :isViewed where nasSerialNum = :nasSerial and userAccount = :userAccount")
    fun setIsViewed(nasSerial: String, userAccount: String, isViewed: Boolean)

    @Query("update NotificationProfile set isRead = :isRead where id = :id")
    fun setIsReadByIdWithoutLog(id: Int, isRead: Boolean)

    /**
     * Room expands the array into one bound parameter per element; an empty array matches no rows.
     */
    @Query("DELETE FROM NotificationProfile where id in (:notificationIds)")
    fun deleteByIdsWithoutLog(notificationIds: IntArray)

    /**
     * With rows of ids 5..104 for a pair (count 100), the row with id 5 is deleted and 99 remain;
     * with 99 rows nothing is deleted. The row removed is the one with the smallest id, not the
     * one with the oldest createdTime.
     */
    @Query("DELETE FROM NotificationProfile where (SELECT COUNT(*) FROM NotificationProfile WHERE nasSerialNum = :nasSerial and userAccount = :userAccount ) >= 100 and id = (SELECT min(id) FROM NotificationProfile WHERE nasSerialNum = :nasSerial and userAccount = :userAccount )")
    fun rotateWithoutLog(nasSerial: String, userAccount: String)

    @Query("SELECT COUNT(*) FROM NotificationProfile WHERE isViewed = :isViewed and nasSerialNum = :nasSerial and userAccount = :userAccount")
    fun getViewedStateCount(nasSerial: String, userAccount: String, isViewed: Boolean): Int

    companion object {
        const val TAG_NAME = "NotificationDatabase"
    }

    /**
     * The count of rows whose isViewed is false.
     */
    fun getUnViewedCount(nasSerial: String, userAccount: String): Int {
        return getViewedStateCount(nasSerial, userAccount, false)
    }

    fun insertWithLog(profile: NotificationProfile): Long {
        // Serializes the whole profile with a new Gson instance on every insert, so the log line
        // holds each field of the row.
        LogUtility.d(TAG_NAME, "Insert noti: ${Gson().toJson(profile)}")
        return insertWithoutLog(profile)
    }

    fun setAllViewed(nasSerial: String, userAccount: String) {
        LogUtility.d(TAG_NAME, "Set All noti viewed for $userAccount@$nasSerial")
        setIsViewed(nasSerial, userAccount, true)
    }

    fun rotateWithLog (nasSerial: String, userAccount: String) {
        LogUtility.d(TAG_NAME, "Rotate noti for $userAccount@$nasSerial")
        rotateWithoutLog(nasSerial, userAccount)
    }

    fun setIsReadByIdWithLog(id: Int, isRead: Boolean) {
        LogUtility.d(TAG_NAME, "Set noti which ID = $id ${if (isRead) "read" else "unread"}")
        setIsReadByIdWithoutLog(id, isRead)
    }

    fun deleteByIdsWithLog(notificationIds: IntArray) {
        LogUtility.d(TAG_NAME, "Delete noti which ID = ${Gson().toJson(notificationIds)}")
        deleteByIdsWithoutLog(notificationIds)
    }
}
