/*
 * Converts between Date and epoch milliseconds for Room; a null timestamp becomes the current
 * time, and a null Date is stored as 0.
 */
package com.zalvono.dscam.notificationstorage

import androidx.room.TypeConverter
import java.util.Date

class NotificationTypeConverters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date {
        return if (value != null) {
            Date(value)
        } else {
            Date()
        }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long {
        return date?.time ?: 0
    }
}
