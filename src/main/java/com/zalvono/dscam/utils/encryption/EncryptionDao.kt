/*
 * Stores and reads encoded shared keys in a Room table, keyed by a NAS serial and user account
 * pair. Each SQL method is paired with a default "WithLog" method that calls it first and then
 * writes one log line, so callers choose whether an access is logged. Logged lines name the
 * account and serial but never the key value.
 */
package com.zalvono.dscam.utils.encryption

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zalvono.svslib.core.util.LogUtility

@Dao
interface EncryptionDao {

    companion object {
        const val TAG_NAME = "EncryptionDatabase"
    }

    /**
     * DISTINCT collapses rows holding the same key for a pair into one entry; no match gives an
     * empty list.
     */
    @Query("SELECT  DISTINCT ${EncryptionProfile.SHARED_KEY} FROM ${EncryptionProfile.TABLE} " +
            "WHERE ${EncryptionProfile.NAS_SERIAL} = :nasSerial AND ${EncryptionProfile.USER_ACCOUNT} = :userAccount")
    fun getEncodedSharedKeyWithoutLog(nasSerial: String, userAccount: String): List<String>

    fun getEncodedSharedKeyWithLog(nasSerial: String, userAccount: String): List<String> {
        val list = getEncodedSharedKeyWithoutLog(nasSerial, userAccount)
        if (list.isNotEmpty()) {
            LogUtility.d(TAG_NAME, "Query encryption data for $userAccount@$nasSerial, found ${list.size}")
        } else {
            LogUtility.d(TAG_NAME, "No encryption data for $userAccount@$nasSerial")
        }
        return list
    }

    /**
     * Changes every row that matches the pair and adds none, so a pair with no row stays absent
     * until inserted.
     */
    @Query("UPDATE ${EncryptionProfile.TABLE} SET ${EncryptionProfile.SHARED_KEY} = :encodedSharedKey " +
            "WHERE ( ${EncryptionProfile.NAS_SERIAL} = :nasSerial AND ${EncryptionProfile.USER_ACCOUNT} = :userAccount)")
    fun updateEncodedSharedKeyWithoutLog(encodedSharedKey: String, nasSerial: String, userAccount: String)

    fun updateEncodedSharedKeyWithLog(encodedSharedKey: String, nasSerial: String, userAccount: String) {
        updateEncodedSharedKeyWithoutLog(encodedSharedKey, nasSerial, userAccount)
        LogUtility.d(TAG_NAME, "Update shared key for $userAccount@$nasSerial")
    }

    /**
     * A row whose key conflicts with the new profile is removed and replaced, never rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWithoutLog(profile: EncryptionProfile)

    fun insertWithLog(profile: EncryptionProfile) {
        insertWithoutLog(profile)
        LogUtility.d(TAG_NAME, "Insert encryption for ${profile.userAccount}@${profile.nasSerial}")
    }

    @Query("DELETE FROM ${EncryptionProfile.TABLE} " +
            "WHERE ${EncryptionProfile.NAS_SERIAL} = :nasSerial AND ${EncryptionProfile.USER_ACCOUNT} = :userAccount")
    fun deleteEncodedSharedKeyWithoutLog(nasSerial: String, userAccount: String)

    fun deleteEncodedSharedKeyWithLog(nasSerial: String, userAccount: String) {
        deleteEncodedSharedKeyWithoutLog(nasSerial, userAccount)
        // Logged at error level, unlike the debug level used by the other wrappers.
        LogUtility.e(TAG_NAME, "Delete shared key for $userAccount@$nasSerial")
    }
}
