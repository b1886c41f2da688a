/*
 * Concrete Room database behind EncryptionDatabase, holding encryption_table. createOpenHelper
 * supplies the callback that creates the schema on first open, checks that a stored table still
 * has the expected columns, and relays create, open and destructive-migration events to registered
 * callbacks. The invalidation tracker watches encryption_table so observers learn of writes,
 * clearAllTables empties and compacts the file, and encryptionDao() hands out one lazily built DAO
 * per database.
 */
package com.zalvono.dscam.utils.encryption;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class EncryptionDatabase_Impl extends EncryptionDatabase {
    /**
     * volatile so that a DAO written under the lock is seen fully built by threads that read it
     * without locking.
     */
    private volatile EncryptionDao _encryptionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries schema version 1, matching the version in @Database.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These column types and NOT NULL flags must stay in step with the columns
                // expected in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `encryption_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nas_serial` TEXT NOT NULL, `user_account` TEXT NOT NULL, `shared_key` TEXT NOT NULL)");
                // room_master_table holds one row with the identity hash, which Room checks on
                // open to detect a schema that differs from this code's.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '637cc8f837e15b0e204e81965b0bd51f')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs when Room rebuilds the file destructively; after the table is dropped, each
                // registered callback is told through onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `encryption_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set before the registered callbacks
                // are told, so those callbacks see an initialized database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Before any migration, Room's sync triggers for full-text tables are dropped;
                // this schema declares no such table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsEncryptionTable = new HashMap<String, TableInfo.Column>(4);
                // Column arguments: name, SQL type, not-null flag, position in the primary key (1
                // for id, 0 for the others), and default value.
                _columnsEncryptionTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEncryptionTable.put("nas_serial", new TableInfo.Column("nas_serial", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEncryptionTable.put("user_account", new TableInfo.Column("user_account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEncryptionTable.put("shared_key", new TableInfo.Column("shared_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptionTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEncryptionTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEncryptionTable = new TableInfo("encryption_table", _columnsEncryptionTable, _foreignKeysEncryptionTable, _indicesEncryptionTable);
                final TableInfo _existingEncryptionTable = TableInfo.read(_db, "encryption_table");
                // On a mismatch the result is invalid and carries both table descriptions, which
                // Room reports as expected versus found.
                if (! _infoEncryptionTable.equals(_existingEncryptionTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "encryption_table(com.zalvono.DScam.utils.encryption.EncryptionProfile).\n"
                            + " Expected:\n" + _infoEncryptionTable + "\n"
                            + " Found:\n" + _existingEncryptionTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "637cc8f837e15b0e204e81965b0bd51f", "3e6ff84fa9e358fea8b78a75eee9f6ef");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the builder configuration opens the file under configuration.name,
        // using the callback above.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Both maps are empty because this schema has no full-text shadow tables and no views;
        // only encryption_table is observed.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "encryption_table");
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming are blocking file work, so calling this on the main thread
        // throws.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The delete runs in a transaction, so a failure leaves every row in place.
            _db.execSQL("DELETE FROM `encryption_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full WAL checkpoint moves pending pages into the main file before VACUUM
            // rebuilds it; VACUUM is skipped while an outer transaction is still open, since
            // SQLite refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public EncryptionDao encryptionDao() {
        // Double-checked locking: the unlocked read serves the common case, and the second null
        // check under the lock stops two threads from each building a DAO.
        if (_encryptionDao != null) {
            return _encryptionDao;
        } else {
            synchronized(this) {
                if(_encryptionDao == null) {
                    _encryptionDao = new EncryptionDao_Impl(this);
                }
                return _encryptionDao;
            }
        }
    }
}
