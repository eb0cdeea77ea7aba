/*
 * Stores and loads PatternParameters rows in a Room database, keyed by the `indeks` column. The
 * constructor builds three reusable statements: an insert binding all thirteen columns, a delete
 * by `indeks`, and a delete of every row. `insert`, `delete` and `clearAll` each run their
 * statement in a transaction of their own. `get` maps at most one row back into a
 * PatternParameters object, and `checkpoint` runs a caller-supplied query and returns the first
 * integer it yields.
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
public final class PatternParametersDAO_Impl implements PatternParametersDAO {
  // Database that every statement, query and transaction in this class runs against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PatternParameters> __insertionAdapterOfPatternParameters;

  private final EntityDeletionOrUpdateAdapter<PatternParameters> __deletionAdapterOfPatternParameters;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public PatternParametersDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR ABORT, a row that breaks a table constraint makes SQLite abort the statement
    // and the insert throw; an existing row is never replaced.
    this.__insertionAdapterOfPatternParameters = new EntityInsertionAdapter<PatternParameters>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `PatternParameters` (`indeks`,`stitchingpaletteitems`,`stitchedpaletteitems`,`showmarker`,`markerx`,`markery`,`saveable`,`zoom`,`scrollx`,`scrolly`,`showstitcheditems`,`stitcheditems`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PatternParameters value) {
        if (value.indeks == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.indeks);
        }
        if (value.stitchingpaletteitems == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.stitchingpaletteitems);
        }
        if (value.stitchedpaletteitems == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.stitchedpaletteitems);
        }
        final int _tmp;
        _tmp = value.showmarker ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.markerx);
        stmt.bindLong(6, value.markery);
        final int _tmp_1;
        _tmp_1 = value.saveable ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // Zoom is the only fractional column and is bound as a double.
        stmt.bindDouble(8, value.zoom);
        stmt.bindLong(9, value.scrollx);
        stmt.bindLong(10, value.scrolly);
        final int _tmp_2;
        _tmp_2 = value.showstitcheditems ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        if (value.stitcheditems == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindBlob(12, value.stitcheditems);
        }
        if (value.version == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.version);
        }
      }
    };
    // Matches rows by `indeks` alone, so the other fields of the passed object play no part. A
    // null `indeks` binds NULL, and `= NULL` is never true in SQL, so that delete removes nothing.
    this.__deletionAdapterOfPatternParameters = new EntityDeletionOrUpdateAdapter<PatternParameters>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PatternParameters` WHERE `indeks` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PatternParameters value) {
        if (value.indeks == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.indeks);
        }
      }
    };
    // A single shared statement that clearAll borrows with acquire and hands back with release.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM patternparameters";
        return _query;
      }
    };
  }

  // setTransactionSuccessful comes just before endTransaction, so the row is committed only when
  // the insert did not throw; an exception skips it and endTransaction rolls back.
  @Override
  public void insert(final PatternParameters patternparameters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPatternParameters.insert(patternparameters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PatternParameters patternparameters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, and this method discards it.
      __deletionAdapterOfPatternParameters.handle(patternparameters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block, so it
    // goes back to the shared slot even when the delete throws.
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
  public PatternParameters get(final String index) {
    // LIMIT 1 keeps at most one row. A null index binds NULL, which matches no row, so the method
    // returns null.
    final String _sql = "SELECT * FROM patternparameters WHERE indeks = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (index == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, index);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before reading, and a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfIndeks = CursorUtil.getColumnIndexOrThrow(_cursor, "indeks");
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
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final PatternParameters _result;
      // moveToFirst is false on an empty result, which makes get return null rather than an empty
      // object.
      if(_cursor.moveToFirst()) {
        _result = new PatternParameters();
        if (_cursor.isNull(_cursorIndexOfIndeks)) {
          _result.indeks = null;
        } else {
          _result.indeks = _cursor.getString(_cursorIndexOfIndeks);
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
        // Booleans come back as integers, and any nonzero value counts as true, e.g. a stored 2
        // yields true.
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
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _result.version = null;
        } else {
          _result.version = _cursor.getString(_cursorIndexOfVersion);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The finally block closes the cursor and releases the pooled query on both the return path
      // and the exception path.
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

  // Returns an empty list, so the entity needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
