/*
 * Implements LastPatternDAO on a RoomDatabase. The constructor builds three statements once: an
 * insert adapter that binds all thirteen columns, a delete adapter keyed on name, and a shared
 * delete-all statement. Writes run inside a transaction that commits only after
 * setTransactionSuccessful. get and checkpoint read through a cursor closed in a finally block.
 * Booleans are stored as 1 or 0 and null strings or arrays as SQL NULL, and get reverses that
 * mapping.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class LastPatternDAO_Impl implements LastPatternDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LastPattern> __insertionAdapterOfLastPattern;

  private final EntityDeletionOrUpdateAdapter<LastPattern> __deletionAdapterOfLastPattern;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public LastPatternDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLastPattern = new EntityInsertionAdapter<LastPattern>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception and leaves
        // existing rows untouched instead of replacing them.
        return "INSERT OR ABORT INTO `LastPattern` (`name`,`value`,`stitchingpaletteitems`,`stitchedpaletteitems`,`showmarker`,`markerx`,`markery`,`saveable`,`zoom`,`scrollx`,`scrolly`,`showstitcheditems`,`stitcheditems`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder indices are 1-based and follow the column list in the query, so adding or
      // reordering a column needs the query and these indices changed together.
      @Override
      public void bind(SupportSQLiteStatement stmt, LastPattern value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.value);
        }
        if (value.stitchingpaletteitems == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.stitchingpaletteitems);
        }
        if (value.stitchedpaletteitems == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.stitchedpaletteitems);
        }
        final int _tmp;
        // SQLite has no boolean type, so flags are written as 1 for true and 0 for false. get
        // reads any non-zero value as true.
        _tmp = value.showmarker ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.markerx);
        stmt.bindLong(7, value.markery);
        final int _tmp_1;
        _tmp_1 = value.saveable ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindDouble(9, value.zoom);
        stmt.bindLong(10, value.scrollx);
        stmt.bindLong(11, value.scrolly);
        final int _tmp_2;
        _tmp_2 = value.showstitcheditems ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        if (value.stitcheditems == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindBlob(13, value.stitcheditems);
        }
      }
    };
    this.__deletionAdapterOfLastPattern = new EntityDeletionOrUpdateAdapter<LastPattern>(__db) {
      @Override
      public String createQuery() {
        // Deletes by name only; the object's other fields are ignored. A null name matches no row,
        // because NULL = NULL is not true in SQL.
        return "DELETE FROM `LastPattern` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastPattern value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
      }
    };
    // The shared statement is compiled once and reused. Every acquire must be paired with a
    // release, which clearAll does in its finally block.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lastpattern";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LastPattern lastpattern) {
    // Guards against running this blocking call while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLastPattern.insert(lastpattern);
      // Marking success before endTransaction commits the insert. If insert throws, this line is
      // skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LastPattern lastpattern) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a name that is not stored changes nothing and raises no error.
      __deletionAdapterOfLastPattern.handle(lastpattern);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it goes back to the shared slot even when the delete throws.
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
  public LastPattern get(final String name) {
    // LIMIT 1 makes the query return at most one row.
    final String _sql = "SELECT * FROM lastpattern WHERE name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL, and name = NULL is never true in SQL, so get(null) returns
    // null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once. A missing column throws here instead of being
      // read from a wrong index.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfStitchingpaletteitems = CursorUtil.getColumnIndexOrThrow(_cursor, "stitchingpaletteitems");
      final int _cursorIndexOfStitchedpaletteitems = CursorUtil.getColumnIndexOrThrow(_cursor, "stitchedpaletteitems");
      final int _cursorIndexOfShowmarker = CursorUtil.getColumnIndexOrThrow(_cursor, "showmarker");
      final int _cursorIndexOfMarkerx = CursorUtil.getColumnIndexOrThrow(_cursor, "markerx");
      final int _cursorIndexOfMarkery = CursorUtil.getColumnIndexOrThrow(_cursor, "markery");
      final int _cursorIndexOfSaveable = CursorUtil.getColumnIndexOrThrow(_cursor, "saveable");
      final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
      final int _cursorIndexOfScrollx = CursorUtil.getColumnIndexOrThrow(_cursor, "scrollx");
      final int _cursorIndexOfScrolly = CursorUtil.getColumnIndexOrThrow(_cursor, "scrolly");
      final int _cursorIndexOfShowstitcheditems = CursorUtil.getColumnIndexOrThrow(_cursor, "showstitcheditems");
      final int _cursorIndexOfStitcheditems = CursorUtil.getColumnIndexOrThrow(_cursor, "stitcheditems");
      final LastPattern _result;
      // When no row matches, the result is null rather than an empty LastPattern, so callers must
      // check for null.
      if (_cursor.moveToFirst()) {
        _result = new LastPattern();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _result.value = null;
        } else {
          _result.value = _cursor.getBlob(_cursorIndexOfValue);
        }
        if (_cursor.isNull(_cursorIndexOfStitchingpaletteitems)) {
          _result.stitchingpaletteitems = null;
        } else {
          _result.stitchingpaletteitems = _cursor.getBlob(_cursorIndexOfStitchingpaletteitems);
        }
        if (_cursor.isNull(_cursorIndexOfStitchedpaletteitems)) {
          _result.stitchedpaletteitems = null;
        } else {
          _result.stitchedpaletteitems = _cursor.getBlob(_cursorIndexOfStitchedpaletteitems);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShowmarker);
        _result.showmarker = _tmp != 0;
        _result.markerx = _cursor.getInt(_cursorIndexOfMarkerx);
        _result.markery = _cursor.getInt(_cursorIndexOfMarkery);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSaveable);
        _result.saveable = _tmp_1 != 0;
        _result.zoom = _cursor.getDouble(_cursorIndexOfZoom);
        _result.scrollx = _cursor.getInt(_cursorIndexOfScrollx);
        _result.scrolly = _cursor.getInt(_cursorIndexOfScrolly);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowstitcheditems);
        _result.showstitcheditems = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfStitcheditems)) {
          _result.stitcheditems = null;
        } else {
          _result.stitcheditems = _cursor.getBlob(_cursorIndexOfStitcheditems);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every path, including
      // exceptions while reading columns.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int checkpoint(final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      final int _result;
      // Returns the first column of the first row as an int, or 0 when the query yields no rows.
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

  // Empty because every field is a primitive, String or byte array, and none of these needs a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
