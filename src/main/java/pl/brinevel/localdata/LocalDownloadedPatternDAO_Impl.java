/*
 * Implements LocalDownloadedPatternDAO on a RoomDatabase for the LocalDownloadedPattern table,
 * whose ten columns hold eight strings and two blobs, with rows matched by productindex. The
 * constructor builds three reusable statement helpers once. insert, delete and clearAll use those
 * helpers inside a transaction that commits only if the statement runs without throwing. The read
 * methods acquire a pooled RoomSQLiteQuery, bind their argument, run it through DBUtil.query and
 * copy each row into a new LocalDownloadedPattern by looking up columns by name. Every read closes
 * its cursor in finally, and reads that acquired a query also release it there.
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

public final class LocalDownloadedPatternDAO_Impl implements LocalDownloadedPatternDAO {
  /**
   * Database that all statements run against and whose transactions wrap every write.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and reuses it for each insert call.
   */
  private final EntityInsertionAdapter<LocalDownloadedPattern> __insertionAdapterOfLocalDownloadedPattern;

  /**
   * Delete helper that matches a row by productindex alone, so only the Index field of the
   * argument matters.
   */
  private final EntityDeletionOrUpdateAdapter<LocalDownloadedPattern> __deletionAdapterOfLocalDownloadedPattern;

  /**
   * Pooled statement for clearAll; it must be acquired and released around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Only builds the helpers here; no SQL runs until a DAO method is called.
   */
  public LocalDownloadedPatternDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalDownloadedPattern = new EntityInsertionAdapter<LocalDownloadedPattern>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, inserting a productindex that already exists fails with a constraint
        // error and leaves the table unchanged, rather than replacing the row.
        return "INSERT OR ABORT INTO `LocalDownloadedPattern` (`productindex`,`productid`,`title`,`size`,`colorcount`,`fabric`,`imagepath`,`filepath`,`image`,`file`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalDownloadedPattern value) {
        // Placeholders are 1-based and follow the column order in createQuery, so productindex is
        // 1 and file is 10; reordering either side without the other stores values in the wrong
        // columns.
        if (value.Index == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.Index);
        }
        if (value.ProductId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ProductId);
        }
        if (value.Title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Title);
        }
        if (value.Size == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Size);
        }
        if (value.ColorCount == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ColorCount);
        }
        if (value.Fabric == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Fabric);
        }
        if (value.ImagePath == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.ImagePath);
        }
        if (value.FilePath == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.FilePath);
        }
        // The two byte arrays are bound as blobs; a null array becomes SQL NULL, the same as for
        // the string fields.
        if (value.Image == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.Image);
        }
        if (value.File == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.File);
        }
      }
    };
    this.__deletionAdapterOfLocalDownloadedPattern = new EntityDeletionOrUpdateAdapter<LocalDownloadedPattern>(__db) {
      @Override
      public String createQuery() {
        // When no row has this productindex the delete affects nothing and does not throw.
        return "DELETE FROM `LocalDownloadedPattern` WHERE `productindex` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalDownloadedPattern value) {
        if (value.Index == null) {
          // A null Index binds NULL, and productindex = NULL never matches in SQL, so nothing is
          // deleted.
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.Index);
        }
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so this lowercase name reaches the same table
        // as the quoted LocalDownloadedPattern above.
        final String _query = "DELETE FROM localdownloadedpattern";
        return _query;
      }
    };
  }

  /**
   * Writes one row inside its own transaction; a duplicate productindex makes the adapter throw,
   * so the transaction ends without setTransactionSuccessful and rolls back.
   */
  @Override
  public void insert(final LocalDownloadedPattern dto) {
    __db.assertNotSuspendingTransaction();
    // The transaction starts after the assertion, so a call made from a suspending transaction
    // fails before any write happens.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalDownloadedPattern.insert(dto);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is always closed; it commits only if
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose productindex equals dto.Index; the adapter's count of deleted rows is
   * discarded, so the caller cannot tell whether a row existed.
   */
  @Override
  public void delete(final LocalDownloadedPattern dto) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalDownloadedPattern.handle(dto);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in one transaction, so either every row is removed or, on failure, none are.
   */
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released only after it
    // ends, so it is not handed to another caller while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing returns the statement to the shared helper; _stmt must not be used after this
      // point.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  /**
   * Returns the row whose productindex equals index, or null when there is none; a null index
   * never matches because it is compared with SQL =.
   */
  @Override
  public LocalDownloadedPattern get(final String index) {
    final String _sql = "SELECT * FROM localdownloadedpattern WHERE productindex = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (index == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, index);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument skips cancellation support, and the null argument passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order of columns in SELECT * does not matter; a missing
      // column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "productindex");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colorcount");
      final int _cursorIndexOfFabric = CursorUtil.getColumnIndexOrThrow(_cursor, "fabric");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagepath");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final LocalDownloadedPattern _result;
      // LIMIT 1 allows at most one row, so a single moveToFirst is enough to read it.
      if(_cursor.moveToFirst()) {
        _result = new LocalDownloadedPattern();
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _result.Index = null;
        } else {
          _result.Index = _cursor.getString(_cursorIndexOfIndex);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.ProductId = null;
        } else {
          _result.ProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.Title = null;
        } else {
          _result.Title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _result.Size = null;
        } else {
          _result.Size = _cursor.getString(_cursorIndexOfSize);
        }
        if (_cursor.isNull(_cursorIndexOfColorCount)) {
          _result.ColorCount = null;
        } else {
          _result.ColorCount = _cursor.getString(_cursorIndexOfColorCount);
        }
        if (_cursor.isNull(_cursorIndexOfFabric)) {
          _result.Fabric = null;
        } else {
          _result.Fabric = _cursor.getString(_cursorIndexOfFabric);
        }
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _result.ImagePath = null;
        } else {
          _result.ImagePath = _cursor.getString(_cursorIndexOfImagePath);
        }
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _result.FilePath = null;
        } else {
          _result.FilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _result.Image = null;
        } else {
          _result.Image = _cursor.getBlob(_cursorIndexOfImage);
        }
        if (_cursor.isNull(_cursorIndexOfFile)) {
          _result.File = null;
        } else {
          _result.File = _cursor.getBlob(_cursorIndexOfFile);
        }
      } else {
        // An empty cursor gives null, not an empty object, so callers must check for null before
        // reading fields.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor closes before the query is released, on both normal return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row; an empty table gives an empty list, never null.
   */
  @Override
  public List<LocalDownloadedPattern> getAll() {
    final String _sql = "SELECT * FROM localdownloadedpattern";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "productindex");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colorcount");
      final int _cursorIndexOfFabric = CursorUtil.getColumnIndexOrThrow(_cursor, "fabric");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagepath");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      // The list is sized to the row count so it does not grow while rows are added.
      final List<LocalDownloadedPattern> _result = new ArrayList<LocalDownloadedPattern>(_cursor.getCount());
      // moveToNext starts before the first row, so the first call reaches row one and the loop
      // ends after the last.
      while(_cursor.moveToNext()) {
        final LocalDownloadedPattern _item;
        _item = new LocalDownloadedPattern();
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _item.Index = null;
        } else {
          _item.Index = _cursor.getString(_cursorIndexOfIndex);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.ProductId = null;
        } else {
          _item.ProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.Title = null;
        } else {
          _item.Title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _item.Size = null;
        } else {
          _item.Size = _cursor.getString(_cursorIndexOfSize);
        }
        if (_cursor.isNull(_cursorIndexOfColorCount)) {
          _item.ColorCount = null;
        } else {
          _item.ColorCount = _cursor.getString(_cursorIndexOfColorCount);
        }
        if (_cursor.isNull(_cursorIndexOfFabric)) {
          _item.Fabric = null;
        } else {
          _item.Fabric = _cursor.getString(_cursorIndexOfFabric);
        }
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _item.ImagePath = null;
        } else {
          _item.ImagePath = _cursor.getString(_cursorIndexOfImagePath);
        }
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _item.FilePath = null;
        } else {
          _item.FilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _item.Image = null;
        } else {
          _item.Image = _cursor.getBlob(_cursorIndexOfImage);
        }
        if (_cursor.isNull(_cursorIndexOfFile)) {
          _item.File = null;
        } else {
          _item.File = _cursor.getBlob(_cursorIndexOfFile);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows whose title contains search as a substring, in whatever order SQLite returns
   * them.
   */
  @Override
  public List<LocalDownloadedPattern> findAll(final String search) {
    // The argument is joined between two % wildcards, so search "rose" matches the title "Red Rose
    // Border". An empty search matches every non-null title, and % or _ inside search also act as
    // wildcards.
    final String _sql = "SELECT * FROM localdownloadedpattern WHERE title like '%'||?||'%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null search makes the whole pattern NULL, so LIKE matches no row and the list comes back
    // empty.
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "productindex");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfColorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "colorcount");
      final int _cursorIndexOfFabric = CursorUtil.getColumnIndexOrThrow(_cursor, "fabric");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagepath");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final List<LocalDownloadedPattern> _result = new ArrayList<LocalDownloadedPattern>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalDownloadedPattern _item;
        _item = new LocalDownloadedPattern();
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _item.Index = null;
        } else {
          _item.Index = _cursor.getString(_cursorIndexOfIndex);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.ProductId = null;
        } else {
          _item.ProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.Title = null;
        } else {
          _item.Title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _item.Size = null;
        } else {
          _item.Size = _cursor.getString(_cursorIndexOfSize);
        }
        if (_cursor.isNull(_cursorIndexOfColorCount)) {
          _item.ColorCount = null;
        } else {
          _item.ColorCount = _cursor.getString(_cursorIndexOfColorCount);
        }
        if (_cursor.isNull(_cursorIndexOfFabric)) {
          _item.Fabric = null;
        } else {
          _item.Fabric = _cursor.getString(_cursorIndexOfFabric);
        }
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _item.ImagePath = null;
        } else {
          _item.ImagePath = _cursor.getString(_cursorIndexOfImagePath);
        }
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _item.FilePath = null;
        } else {
          _item.FilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _item.Image = null;
        } else {
          _item.Image = _cursor.getBlob(_cursorIndexOfImage);
        }
        if (_cursor.isNull(_cursorIndexOfFile)) {
          _item.File = null;
        } else {
          _item.File = _cursor.getBlob(_cursorIndexOfFile);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns true when at least one row has this productindex; it reads no columns, so it avoids
   * loading the blob data.
   */
  @Override
  public boolean isAlreadyDownloaded(final String index) {
    // EXISTS makes the query return exactly one row holding 0 or 1.
    final String _sql = "SELECT EXISTS(SELECT * FROM localdownloadedpattern WHERE productindex = ?)";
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
      final boolean _result;
      // The else branch covers a cursor with no rows, which is treated as not downloaded.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query supplied by the caller and returns the integer in the first column of its first
   * row.
   */
  @Override
  public int checkpoint(final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    // The caller owns supportSQLiteQuery, so only the cursor is closed here and the query is not
    // released.
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // A query that returns no rows gives 0, which callers cannot tell apart from a real result
        // of 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns an empty list because every column maps directly to a string or a byte array, so no
   * type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
