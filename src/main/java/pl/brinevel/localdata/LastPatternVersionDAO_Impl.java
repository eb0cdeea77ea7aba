/*
 * Implements LastPatternVersionDAO on a RoomDatabase. The constructor builds reusable insert,
 * delete and delete-all statements once. Each write runs in its own transaction, and reads go
 * through a cursor closed in finally. Rows are deleted by id, while get collects every row with a
 * given name into a list.
 */
package pl.brinevel.localdata;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LastPatternVersionDAO_Impl implements LastPatternVersionDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LastPatternVersion> __insertionAdapterOfLastPatternVersion;

  private final EntityDeletionOrUpdateAdapter<LastPatternVersion> __deletionAdapterOfLastPatternVersion;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public LastPatternVersionDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLastPatternVersion = new EntityInsertionAdapter<LastPatternVersion>(__db) {
      @Override
      public String createQuery() {
        // The id column is bound from the object like the other columns, so the caller supplies
        // it, including the default 0. Under OR ABORT, a conflicting id throws instead of
        // replacing the stored row.
        return "INSERT OR ABORT INTO `LastPatternVersion` (`id`,`name`,`value`) VALUES (?,?,?)";
      }

      // Indices 1 to 3 follow the id, name, value column order of the insert query.
      @Override
      public void bind(SupportSQLiteStatement stmt, LastPatternVersion value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.value);
        }
      }
    };
    this.__deletionAdapterOfLastPatternVersion = new EntityDeletionOrUpdateAdapter<LastPatternVersion>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id only; the name and value of the passed object are not used.
        return "DELETE FROM `LastPatternVersion` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastPatternVersion value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LastPatternVersion";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LastPatternVersion lastpatternversion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLastPatternVersion.insert(lastpatternversion);
      // The row is committed only if this line runs. An exception from insert skips it, and
      // endTransaction then rolls the row back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LastPatternVersion lastpatternversion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLastPatternVersion.handle(lastpatternversion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it, so the shared statement is
    // returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public List<LastPatternVersion> get(final String name) {
    // With no ORDER BY, list order is whatever SQLite returns and should not be relied on. A null
    // name binds NULL and yields an empty list.
    final String _sql = "SELECT * FROM lastpatternversion WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Sized from the cursor's row count. With no matching rows, this empty list is returned
      // rather than null.
      final List<LastPatternVersion> _result = new ArrayList<LastPatternVersion>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row, including the
      // first, exactly once.
      while (_cursor.moveToNext()) {
        final LastPatternVersion _item;
        _item = new LastPatternVersion();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _item.value = null;
        } else {
          _item.value = _cursor.getBlob(_cursorIndexOfValue);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int checkpoint(final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    // Returns the first column of the first result row, or 0 if there is no row. For
    // wal_checkpoint, that column is the busy flag.
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Empty since id, name and value are int, String and byte array, and none of these needs a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
