/*
 * Reads and writes shared keys in encryption_table, keyed by the pair of nas_serial and
 * user_account, through Room. Inserts go through an insertion adapter, updates and deletes through
 * two reusable compiled statements made once in the constructor, and reads through a query built
 * on each call. Each write binds its arguments first and then runs inside its own transaction,
 * which commits only when no exception is thrown; pooled statements are released in finally so
 * later calls can reuse them. The WithLog methods forward to the interface's DefaultImpls, passing
 * this DAO.
 */
package com.zalvono.dscam.utils.encryption;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EncryptionDao_Impl implements EncryptionDao {
    /**
     * The database every statement here runs on; it owns the transactions and the compiled
     * statements.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<EncryptionProfile> __insertionAdapterOfEncryptionProfile;

    /**
     * A SharedSQLiteStatement keeps a compiled statement; acquire hands it out and release gives
     * it back, so each call must release what it acquired.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateEncodedSharedKeyWithoutLog;

    private final SharedSQLiteStatement __preparedStmtOfDeleteEncodedSharedKeyWithoutLog;

    public EncryptionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEncryptionProfile = new EntityInsertionAdapter<EncryptionProfile>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns a new id. A nonzero
                // id is inserted as given, and a clash replaces the stored row.
                return "INSERT OR REPLACE INTO `encryption_table` (`id`,`nas_serial`,`user_account`,`shared_key`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EncryptionProfile value) {
                // Parameter positions follow the column list in the query: id, nas_serial,
                // user_account, shared_key.
                stmt.bindLong(1, value.getId());
                // encryption_table declares these three columns NOT NULL with no default, so a
                // null field bound here makes the insert fail with a constraint error instead of
                // storing NULL.
                if (value.getNasSerial() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getNasSerial());
                }
                if (value.getUserAccount() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserAccount());
                }
                if (value.getSharedKey() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSharedKey());
                }
            }
        };
        this.__preparedStmtOfUpdateEncodedSharedKeyWithoutLog = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE encryption_table SET shared_key=? WHERE nas_serial=? AND user_account=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteEncodedSharedKeyWithoutLog = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM encryption_table WHERE nas_serial=? AND user_account=?";
                return _query;
            }
        };
    }

    @Override
    public void insertWithoutLog(EncryptionProfile encryptionProfile) {
        // Throws if called inside a suspending coroutine transaction; every method here runs this
        // check first.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEncryptionProfile.insert(encryptionProfile);
            // Reached only if insert returns, so an exception leaves the transaction unmarked and
            // endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateEncodedSharedKeyWithoutLog(String sharedKey, String nasSerial, String userAccount) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEncodedSharedKeyWithoutLog.acquire();
        int _argIndex = 1;
        if (sharedKey == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sharedKey);
        }
        _argIndex = 2;
        if (nasSerial == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, nasSerial);
        }
        _argIndex = 3;
        if (userAccount == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userAccount);
        }
        // Binding happens before the transaction opens, and the statement is released after
        // endTransaction in finally, whether or not the update threw.
        __db.beginTransaction();
        try {
            // The affected-row count is dropped, so updating a pair with no row is a silent no-op,
            // not an insert.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateEncodedSharedKeyWithoutLog.release(_stmt);
        }
    }

    @Override
    public void deleteEncodedSharedKeyWithoutLog(String nasSerial, String userAccount) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEncodedSharedKeyWithoutLog.acquire();
        int _argIndex = 1;
        if (nasSerial == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, nasSerial);
        }
        _argIndex = 2;
        if (userAccount == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userAccount);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteEncodedSharedKeyWithoutLog.release(_stmt);
        }
    }

    @Override
    public List<String> getEncodedSharedKeyWithoutLog(String nasSerial, String userAccount) {
        // DISTINCT folds repeated keys into one entry: rows (A, u, k1), (A, u, k1), (A, u, k2)
        // give k1 and k2, in no set order since there is no ORDER BY. An unknown pair or a null
        // argument yields an empty list, never null.
        final String _sql = "SELECT DISTINCT shared_key FROM encryption_table WHERE nas_serial=? AND user_account=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (nasSerial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, nasSerial);
        }
        _argIndex = 2;
        if (userAccount == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userAccount);
        }
        __db.assertNotSuspendingTransaction();
        // The false argument reads the cursor directly rather than copying it first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Capacity is the row count; getString(0) reads the single selected column.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query to Room's shared pool even if reading
            // throws, so _statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertWithLog(EncryptionProfile encryptionProfile) {
        // Forwards to DefaultImpls with this DAO as receiver; the other three WithLog methods do
        // the same.
        EncryptionDao.DefaultImpls.insertWithLog(EncryptionDao_Impl.this, encryptionProfile);
    }

    @Override
    public void updateEncodedSharedKeyWithLog(String sharedKey, String nasSerial,
            String userAccount) {
        EncryptionDao.DefaultImpls.updateEncodedSharedKeyWithLog(EncryptionDao_Impl.this, sharedKey, nasSerial, userAccount);
    }

    @Override
    public List<String> getEncodedSharedKeyWithLog(String nasSerial, String userAccount) {
        return EncryptionDao.DefaultImpls.getEncodedSharedKeyWithLog(EncryptionDao_Impl.this, nasSerial, userAccount);
    }

    @Override
    public void deleteEncodedSharedKeyWithLog(String nasSerial, String userAccount) {
        EncryptionDao.DefaultImpls.deleteEncodedSharedKeyWithLog(EncryptionDao_Impl.this, nasSerial, userAccount);
    }
}
