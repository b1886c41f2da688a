/*
 * Implements NotificationDAO over Room for one table, noti_table, whose rows are notifications
 * scoped by a NAS serial and user account pair. The constructor prepares an insertion adapter and
 * three reusable statements, all tied to the shared RoomDatabase. Write methods acquire a
 * statement, bind arguments by position, run it inside a transaction and release it afterwards.
 * Read methods bind into a pooled RoomSQLiteQuery, read the cursor and then release both. The
 * WithLog and view-count methods hold no SQL here and hand off to the interface's default bodies,
 * passing this instance.
 */
package com.zalvono.dscam.notificationstorage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDAO_Impl implements NotificationDAO {
  // Database shared by every statement below; every transaction begins and ends on it.
  private final RoomDatabase __db;

  // Binds a NotificationProfile into the 13-column insert; only insertWithoutLog uses it.
  private final EntityInsertionAdapter<NotificationProfile> __insertionAdapterOfNotificationProfile;

  // Reusable compiled statements. acquire hands out the cached statement when it is free, so each
  // caller must release it in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfRotateWithoutLog;

  private final SharedSQLiteStatement __preparedStmtOfSetIsReadByIdWithoutLog;

  private final SharedSQLiteStatement __preparedStmtOfSetIsViewed;

  public NotificationDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationProfile = new EntityInsertionAdapter<NotificationProfile>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so the AUTOINCREMENT key assigns the next id
        // for that profile, while a nonzero id is inserted as given. INSERT OR ABORT fails the
        // statement on a key or NOT NULL conflict.
        return "INSERT OR ABORT INTO `noti_table` (`id`,`is_read`,`nas_serial`,`user_account`,`noti_group`,`event_id`,`snapshot_id`,`embed_image`,`is_html`,`cam_id`,`noti_time`,`message`,`is_viewed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationProfile value) {
        // Placeholder order must match the column list above, with id first and is_viewed
        // thirteenth.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // Booleans are stored as 1 or 0, which matches the != 0 reads in getAll.
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // A null string is bound as SQL NULL. The table declares nas_serial, user_account, cam_id
        // and message NOT NULL, so only a null noti_group gets through without aborting the
        // insert.
        if (value.getNasSerial() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNasSerial());
        }
        if (value.getUserAccount() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserAccount());
        }
        if (value.getNotificationGroup() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNotificationGroup());
        }
        stmt.bindLong(6, value.getEventId());
        stmt.bindLong(7, value.getSnapshotId());
        final int _tmp_1;
        _tmp_1 = value.getHasEmbedImage() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isHtml() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        if (value.getCamId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCamId());
        }
        stmt.bindLong(11, value.getNotificationTime());
        if (value.getMessage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMessage());
        }
        final int _tmp_3;
        _tmp_3 = value.isViewed() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
      }
    };
    this.__preparedStmtOfRotateWithoutLog = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the 100 rows with the highest ids for one serial/account pair and deletes that
        // pair's older rows; other pairs are untouched. For example, with ids 1 to 105 for a pair,
        // ids 1 to 5 are removed. The serial and account are needed twice, once for the outer
        // filter and once for the subquery, so four arguments are bound.
        final String _query = "DELETE FROM noti_table WHERE nas_serial=? AND user_account=? AND id NOT IN (SELECT id FROM noti_table WHERE nas_serial=? AND user_account=? ORDER BY id DESC LIMIT 100)";
        return _query;
      }
    };
    this.__preparedStmtOfSetIsReadByIdWithoutLog = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE noti_table SET is_read=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetIsViewed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates every row of the pair at once, not a single notification.
        final String _query = "UPDATE noti_table SET is_viewed=? WHERE nas_serial=? AND user_account=? ";
        return _query;
      }
    };
  }

  @Override
  public long insertWithoutLog(final NotificationProfile profile) {
    // Room's guard before blocking database work; it throws when called from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. If the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the transaction back.
      long _result = __insertionAdapterOfNotificationProfile.insertAndReturnId(profile);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void rotateWithoutLog(final String nasSerial, final String userAccount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRotateWithoutLog.acquire();
    int _argIndex = 1;
    // A null argument binds SQL NULL, and nas_serial=NULL is never true, so the delete then
    // removes nothing.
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
    // Arguments 3 and 4 repeat 1 and 2 for the subquery.
    _argIndex = 3;
    if (nasSerial == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, nasSerial);
    }
    _argIndex = 4;
    if (userAccount == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userAccount);
    }
    // The statement is bound before the transaction opens. release comes after endTransaction in
    // the finally block, so the cached statement is freed even when execution throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRotateWithoutLog.release(_stmt);
    }
  }

  @Override
  public void setIsReadByIdWithoutLog(final int id, final boolean isRead) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetIsReadByIdWithoutLog.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRead ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // Matches at most one row because id is the primary key; an unknown id changes nothing.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetIsReadByIdWithoutLog.release(_stmt);
    }
  }

  @Override
  public void setIsViewed(final String nasSerial, final String userAccount, final boolean isViewed) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetIsViewed.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isViewed ? 1 : 0;
    // is_viewed is the first placeholder, ahead of the two WHERE arguments.
    _stmt.bindLong(_argIndex, _tmp);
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
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetIsViewed.release(_stmt);
    }
  }

  @Override
  public int getViewedStateCount(final String nasSerial, final String userAccount,
      final boolean isViewed) {
    // Counts the pair's rows whose is_viewed equals the given flag, stored as 1 or 0.
    final String _sql = "SELECT COUNT(*) FROM noti_table WHERE nas_serial=? AND user_account=? AND is_viewed=?";
    // Pooled query object sized for three arguments; it must be released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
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
    _argIndex = 3;
    final int _tmp;
    _tmp = isViewed ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    // Runs without a cancellation signal and without copying the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even when nothing matches, so the 0 branch is only a fallback.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NotificationProfile> getAll(final String nasSerial, final String userAccount) {
    // Orders by id descending, the same order rotateWithoutLog uses to choose the rows it keeps.
    final String _sql = "SELECT * FROM noti_table WHERE nas_serial=? AND user_account=? ORDER BY id DESC";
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
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfNasSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "nas_serial");
      final int _cursorIndexOfUserAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_account");
      final int _cursorIndexOfNotificationGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "noti_group");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshot_id");
      final int _cursorIndexOfHasEmbedImage = CursorUtil.getColumnIndexOrThrow(_cursor, "embed_image");
      final int _cursorIndexOfIsHtml = CursorUtil.getColumnIndexOrThrow(_cursor, "is_html");
      final int _cursorIndexOfCamId = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_id");
      final int _cursorIndexOfNotificationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "noti_time");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfIsViewed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_viewed");
      // getCount only sizes the list; rows are added as the loop advances.
      final List<NotificationProfile> _result = new ArrayList<NotificationProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationProfile _item;
        final String _tmpNasSerial;
        _tmpNasSerial = _cursor.getString(_cursorIndexOfNasSerial);
        final String _tmpUserAccount;
        _tmpUserAccount = _cursor.getString(_cursorIndexOfUserAccount);
        final String _tmpNotificationGroup;
        _tmpNotificationGroup = _cursor.getString(_cursorIndexOfNotificationGroup);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final int _tmpSnapshotId;
        _tmpSnapshotId = _cursor.getInt(_cursorIndexOfSnapshotId);
        final boolean _tmpHasEmbedImage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasEmbedImage);
        _tmpHasEmbedImage = _tmp != 0;
        final boolean _tmpIsHtml;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHtml);
        _tmpIsHtml = _tmp_1 != 0;
        final String _tmpCamId;
        _tmpCamId = _cursor.getString(_cursorIndexOfCamId);
        final long _tmpNotificationTime;
        _tmpNotificationTime = _cursor.getLong(_cursorIndexOfNotificationTime);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final boolean _tmpIsViewed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsViewed);
        _tmpIsViewed = _tmp_2 != 0;
        // id and is_read are not constructor parameters, so they are set on the built profile
        // afterwards.
        _item = new NotificationProfile(_tmpNasSerial,_tmpUserAccount,_tmpNotificationGroup,_tmpEventId,_tmpSnapshotId,_tmpHasEmbedImage,_tmpIsHtml,_tmpCamId,_tmpNotificationTime,_tmpMessage,_tmpIsViewed);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpIsRead;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_3 != 0;
        _item.setRead(_tmpIsRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIdsWithoutLog(final int[] ids) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id. For example, ids {4, 9} give DELETE FROM noti_table WHERE id
    // IN (?,?), with 4 bound to index 1 and 9 to index 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM noti_table WHERE id IN (");
    // A null array throws here, before any SQL is compiled.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call because the placeholder count depends on the array length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The logging variants and view helpers below hold no SQL here. Each forwards to the matching
  // default body in NotificationDAO.DefaultImpls, with this DAO as the receiver.
  @Override
  public long insertWithLog(NotificationProfile profile) {
    return NotificationDAO.DefaultImpls.insertWithLog(NotificationDAO_Impl.this, profile);
  }

  @Override
  public void rotateWithLog(String nasSerial, String userAccount) {
    NotificationDAO.DefaultImpls.rotateWithLog(NotificationDAO_Impl.this, nasSerial, userAccount);
  }

  @Override
  public void setIsReadByIdWithLog(int id, boolean isRead) {
    NotificationDAO.DefaultImpls.setIsReadByIdWithLog(NotificationDAO_Impl.this, id, isRead);
  }

  @Override
  public void setAllViewed(String sn, String userAccount) {
    NotificationDAO.DefaultImpls.setAllViewed(NotificationDAO_Impl.this, sn, userAccount);
  }

  @Override
  public void deleteByIdsWithLog(int[] ids) {
    NotificationDAO.DefaultImpls.deleteByIdsWithLog(NotificationDAO_Impl.this, ids);
  }

  @Override
  public int getUnViewedCount(String sn, String userAccount) {
    return NotificationDAO.DefaultImpls.getUnViewedCount(NotificationDAO_Impl.this, sn, userAccount);
  }
}
