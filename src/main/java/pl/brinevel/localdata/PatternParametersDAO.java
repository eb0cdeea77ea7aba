/*
 * Room DAO for PatternParameters rows keyed by indeks. The REPLACE insert overwrites an existing
 * row, so saving the same indeks again updates it in place. get returns null when no row exists.
 */
package pl.brinevel.localdata;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

@Dao
public interface PatternParametersDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(PatternParameters pp);

    @Delete
    public void delete(PatternParameters pp);

    @Query("DELETE FROM patternparameters")
    public void clearAll();

    @Query("SELECT * FROM patternparameters WHERE indeks = :indeks LIMIT 1")
    public PatternParameters get(String indeks);

    @RawQuery
    int checkpoint(SupportSQLiteQuery supportSQLiteQuery);
}
