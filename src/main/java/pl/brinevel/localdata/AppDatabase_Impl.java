/*
 * Builds the app's Room database. createOpenHelper hands Room a delegate that creates the tables
 * and room_master_table, forwards create, open and destructive-migration events to registered
 * callbacks, and accepts any existing schema. Each DAO accessor creates its implementation the
 * first time it is called and returns that same object afterwards. The TABLES array is shared by
 * dropping, clearing and the invalidation tracker.
 */
package pl.brinevel.localdata;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room finds this class by name (AppDatabase + "_Impl") when the database is built. Version 1
 * holds the five tables the DAOs use; Room's schema check is left out.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile because the accessors read these fields without a lock. Another thread then sees only
  // a fully built DAO.
  private volatile ParametersDAO _parametersDAO;

  private volatile LastPatternDAO _lastPatternDAO;

  private volatile LastPatternVersionDAO _lastPatternVersionDAO;

  private volatile PatternParametersDAO _patternParametersDAO;

  private volatile LocalDownloadedPatternDAO _localDownloadedPatternDAO;

  // Dropping, clearing and invalidation tracking all work from this list. A new table must be
  // added here as well as in createAllTables.
  private static final String[] TABLES = {"LocalParameter", "LastPattern", "LastPatternVersion", "PatternParameters", "LocalDownloadedPattern"};

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version. The first string argument is the same value that
    // createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table is created only if missing. Booleans are stored as INTEGER NOT NULL and zoom
        // as REAL. In LastPatternVersion, id alone is the primary key and name is a plain column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalParameter` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LastPattern` (`name` TEXT NOT NULL, `value` BLOB, `stitchingpaletteitems` BLOB, `stitchedpaletteitems` BLOB, `showmarker` INTEGER NOT NULL, `markerx` INTEGER NOT NULL, `markery` INTEGER NOT NULL, `saveable` INTEGER NOT NULL, `zoom` REAL NOT NULL, `scrollx` INTEGER NOT NULL, `scrolly` INTEGER NOT NULL, `showstitcheditems` INTEGER NOT NULL, `stitcheditems` BLOB, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LastPatternVersion` (`id` INTEGER NOT NULL, `name` TEXT, `value` BLOB, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PatternParameters` (`indeks` TEXT NOT NULL, `stitchingpaletteitems` BLOB, `stitchedpaletteitems` BLOB, `showmarker` INTEGER NOT NULL, `markerx` INTEGER NOT NULL, `markery` INTEGER NOT NULL, `saveable` INTEGER NOT NULL, `zoom` REAL NOT NULL, `scrollx` INTEGER NOT NULL, `scrolly` INTEGER NOT NULL, `showstitcheditems` INTEGER NOT NULL, `stitcheditems` BLOB, `version` TEXT, PRIMARY KEY(`indeks`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalDownloadedPattern` (`productindex` TEXT NOT NULL, `productid` TEXT, `title` TEXT, `size` TEXT, `colorcount` TEXT, `fabric` TEXT, `imagepath` TEXT, `filepath` TEXT, `image` BLOB, `file` BLOB, PRIMARY KEY(`productindex`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on id 42 keeps exactly one identity row, even when this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b7e1c4d0a2f94e6a8c3d5f7a9b1e2c4d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Each table is dropped, then every callback is told about the destructive migration.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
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
        // The database is stored and the invalidation tracker set up before the callbacks run, so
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
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Reports every schema as valid, so an opened database is never rejected here.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b7e1c4d0a2f94e6a8c3d5f7a9b1e2c4d", "5c2a8e0f7d1b3a9c6e4f2d8b0a7c5e3f");
    // The helper uses the name passed to the builder, which is "brinevel.db" from MainActivity,
    // and the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps are empty because there are no shadow tables or views. The tracker watches only the
    // tables in TABLES.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread. The rows are deleted in one transaction. After it ends, a full WAL
    // checkpoint and VACUUM shrink the file. SQLite cannot VACUUM inside a transaction, so that
    // step is skipped while one is still open.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists, for each DAO, the type converters its implementation reports as required.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ParametersDAO.class, ParametersDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(LastPatternDAO.class, LastPatternDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(LastPatternVersionDAO.class, LastPatternVersionDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(PatternParametersDAO.class, PatternParametersDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocalDownloadedPatternDAO.class, LocalDownloadedPatternDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations, so both the spec set and the migration list are empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // The first check avoids locking once the DAO exists. The second check inside synchronized(this)
  // stops two threads from each building one. The other four accessors follow the same pattern.
  @Override
  public ParametersDAO parametersDao() {
    if (_parametersDAO != null) {
      return _parametersDAO;
    } else {
      synchronized(this) {
        if(_parametersDAO == null) {
          _parametersDAO = new ParametersDAO_Impl(this);
        }
        return _parametersDAO;
      }
    }
  }

  @Override
  public LastPatternDAO lastPatternDao() {
    if (_lastPatternDAO != null) {
      return _lastPatternDAO;
    } else {
      synchronized(this) {
        if(_lastPatternDAO == null) {
          _lastPatternDAO = new LastPatternDAO_Impl(this);
        }
        return _lastPatternDAO;
      }
    }
  }

  @Override
  public LastPatternVersionDAO lastPatternVersionDao() {
    if (_lastPatternVersionDAO != null) {
      return _lastPatternVersionDAO;
    } else {
      synchronized(this) {
        if(_lastPatternVersionDAO == null) {
          _lastPatternVersionDAO = new LastPatternVersionDAO_Impl(this);
        }
        return _lastPatternVersionDAO;
      }
    }
  }

  @Override
  public PatternParametersDAO patternParametersDAO() {
    if (_patternParametersDAO != null) {
      return _patternParametersDAO;
    } else {
      synchronized(this) {
        if(_patternParametersDAO == null) {
          _patternParametersDAO = new PatternParametersDAO_Impl(this);
        }
        return _patternParametersDAO;
      }
    }
  }

  @Override
  public LocalDownloadedPatternDAO localDownloadedPatternDao() {
    if (_localDownloadedPatternDAO != null) {
      return _localDownloadedPatternDAO;
    } else {
      synchronized(this) {
        if(_localDownloadedPatternDAO == null) {
          _localDownloadedPatternDAO = new LocalDownloadedPatternDAO_Impl(this);
        }
        return _localDownloadedPatternDAO;
      }
    }
  }
}
