/*
 * Builds the Room database that holds the single noti_table. createOpenHelper supplies the
 * callbacks Room runs while opening the file: it creates the tables, drops them on a destructive
 * migration and, on open, checks that the stored table matches the expected columns.
 * createInvalidationTracker registers noti_table for change tracking. notificationDao lazily
 * creates one shared NotificationDAO_Impl bound to this database.
 */
package com.zalvono.dscam.notificationstorage;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDatabase_Impl extends NotificationDatabase {
  // Volatile, so the unlocked read in notificationDao sees a fully built DAO published by another
  // thread.
  private volatile NotificationDAO _notificationDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. These Delegate callbacks run against the raw database while it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `noti_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_read` INTEGER NOT NULL, `nas_serial` TEXT NOT NULL, `user_account` TEXT NOT NULL, `noti_group` TEXT, `event_id` INTEGER NOT NULL, `snapshot_id` INTEGER NOT NULL, `embed_image` INTEGER NOT NULL, `is_html` INTEGER NOT NULL, `cam_id` TEXT NOT NULL, `noti_time` INTEGER NOT NULL, `message` TEXT NOT NULL, `is_viewed` INTEGER NOT NULL)");
        // Room's bookkeeping table. Its row with id 42 stores the schema identity hash, which
        // RoomOpenHelper compares with the first hash string passed below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9b9231f890fa36303f8f702c691d4973')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `noti_table`");
        // The callback list is optional, so a null list is skipped.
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
        // mDatabase and the invalidation tracker are set before the user callbacks run, so those
        // callbacks can already use the database.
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
        // Removes any FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, type, NOT NULL flag, primary-key position (1 for
        // id, 0 for the rest) and no default value.
        final HashMap<String, TableInfo.Column> _columnsNotiTable = new HashMap<String, TableInfo.Column>(13);
        _columnsNotiTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("is_read", new TableInfo.Column("is_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("nas_serial", new TableInfo.Column("nas_serial", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("user_account", new TableInfo.Column("user_account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("noti_group", new TableInfo.Column("noti_group", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("snapshot_id", new TableInfo.Column("snapshot_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("embed_image", new TableInfo.Column("embed_image", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("is_html", new TableInfo.Column("is_html", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("cam_id", new TableInfo.Column("cam_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("noti_time", new TableInfo.Column("noti_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotiTable.put("is_viewed", new TableInfo.Column("is_viewed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotiTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotiTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotiTable = new TableInfo("noti_table", _columnsNotiTable, _foreignKeysNotiTable, _indicesNotiTable);
        final TableInfo _existingNotiTable = TableInfo.read(_db, "noti_table");
        // Any difference from the live table in columns, foreign keys or indices fails validation,
        // and the message shows both the expected and the found schema.
        if (! _infoNotiTable.equals(_existingNotiTable)) {
          return new RoomOpenHelper.ValidationResult(false, "noti_table(com.zalvono.DScam.notificationstorage.NotificationProfile).\n"
                  + " Expected:\n" + _infoNotiTable + "\n"
                  + " Found:\n" + _existingNotiTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9b9231f890fa36303f8f702c691d4973", "501137adbe1f15df444d3b2c34bbf206");
    // Opens the file named in the configuration through whatever SQLite helper factory the
    // configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only noti_table is observed; there are no FTS shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "noti_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread because the delete and the vacuum block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `noti_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete, a full WAL checkpoint and then VACUUM shrink the file. VACUUM is skipped
      // while an outer transaction is still open, since SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NotificationDAO notificationDao() {
    // Double-checked locking: the fast path skips synchronizing once the DAO exists, and the
    // second check inside the lock stops two threads from each creating one.
    if (_notificationDAO != null) {
      return _notificationDAO;
    } else {
      synchronized(this) {
        if(_notificationDAO == null) {
          _notificationDAO = new NotificationDAO_Impl(this);
        }
        return _notificationDAO;
      }
    }
  }
}
