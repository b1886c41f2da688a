/*
 * Room database of EncryptionProfile rows at schema version 1, reached through encryptionDao();
 * DATABASE_NAME holds a name for it.
 */
package com.zalvono.dscam.utils.encryption;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {EncryptionProfile.class}, version = 1)
public abstract class EncryptionDatabase extends RoomDatabase {
    public static String DATABASE_NAME = "Encryption";
    public abstract EncryptionDao encryptionDao();
}
