/*
 * Implements ParametersDAO on a RoomDatabase for the LocalParameter table of name and value
 * strings keyed by name. The constructor builds the insert, delete and clear statement helpers
 * once, and each write method uses one of them inside a transaction that commits only when the
 * statement succeeds. get binds the name to a pooled query, copies at most one row into a new
 * LocalParameter, and releases the cursor and query in finally. checkpoint runs a query supplied
 * by the caller and returns the first integer it produces.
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

import java.util.Collections;
import java.util.List;

public final class ParametersDAO_Impl implements ParametersDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalParameter> __insertionAdapterOfLocalParameter;

  private final EntityDeletionOrUpdateAdapter<LocalParameter> __deletionAdapterOfLocalParameter;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public ParametersDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalParameter = new EntityInsertionAdapter<LocalParameter>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert with an existing name throw a constraint error, so updating a
        // value requires deleting the old row first.
        return "INSERT OR ABORT INTO `LocalParameter` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalParameter value) {
        // Position 1 is name and position 2 is value, matching the column list above; a null field
        // is stored as SQL NULL.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
      }
    };
    this.__deletionAdapterOfLocalParameter = new EntityDeletionOrUpdateAdapter<LocalParameter>(__db) {
      @Override
      public String createQuery() {
        // Only the name identifies the row to delete; the value carried by dto is ignored.
        return "DELETE FROM `LocalParameter` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalParameter value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM localparameter";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LocalParameter dto) {
    __db.assertNotSuspendingTransaction();
    // The adapter runs inside a transaction, so a failed insert rolls back and endTransaction in
    // finally still closes it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalParameter.insert(dto);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LocalParameter dto) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalParameter.handle(dto);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is held from before the transaction begins until after it ends, then
    // released so the next clearAll can reuse it.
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

  /**
   * A null name binds NULL, which matches no row under =, so the method returns null.
   */
  @Override
  public LocalParameter get(final String name) {
    final String _sql = "SELECT * FROM localparameter WHERE name = ? LIMIT 1";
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
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final LocalParameter _result;
      // LIMIT 1 allows at most one row; with no row the result is null, not an empty
      // LocalParameter.
      if(_cursor.moveToFirst()) {
        _result = new LocalParameter();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _result.value = null;
        } else {
          _result.value = _cursor.getString(_cursorIndexOfValue);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The caller keeps ownership of supportSQLiteQuery, so only the cursor is closed. A query with
   * no rows returns 0.
   */
  @Override
  public int checkpoint(final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
