/*
 * Declares the Room database, exposing one accessor per DAO and a helper that forces a
 * write-ahead-log checkpoint.
 */
package pl.brinevel.localdata;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;

public abstract class AppDatabase extends RoomDatabase {

    public abstract ParametersDAO parametersDao();
    public abstract LastPatternDAO lastPatternDao();
    public abstract LastPatternVersionDAO lastPatternVersionDao();
    public abstract PatternParametersDAO patternParametersDAO();
    public abstract LocalDownloadedPatternDAO localDownloadedPatternDao();

    /**
     * Sends a full SQLite WAL checkpoint through each DAO in turn; this copies write-ahead log
     * pages into the main database file. Each call returns the busy flag from the first result
     * column, and all five results are discarded.
     */
    public void checkpoint(){
        parametersDao().checkpoint(new SimpleSQLiteQuery("pragma wal_checkpoint(full)"));
        lastPatternDao().checkpoint(new SimpleSQLiteQuery("pragma wal_checkpoint(full)"));
        lastPatternVersionDao().checkpoint(new SimpleSQLiteQuery("pragma wal_checkpoint(full)"));
        patternParametersDAO().checkpoint(new SimpleSQLiteQuery("pragma wal_checkpoint(full)"));
        localDownloadedPatternDao().checkpoint(new SimpleSQLiteQuery("pragma wal_checkpoint(full)"));
    }

}
