/*
 * Abstract Room database that hands out the notification DAO and holds its name constant.
 */
package com.zalvono.dscam.notificationstorage;

import androidx.room.RoomDatabase;

public abstract class NotificationDatabase extends RoomDatabase {

    public abstract NotificationDAO notificationDao();

    public static String DATABASE_NAME = "Notification";
}
