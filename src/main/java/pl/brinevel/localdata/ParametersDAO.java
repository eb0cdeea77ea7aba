/*
 * Room DAO for LocalParameter rows keyed by name. ABORT insert fails on an existing name, so a
 * value is replaced by deleting the row and inserting it again. get returns null for a missing
 * name.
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
public interface ParametersDAO {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    public void insert(LocalParameter dto);

    @Delete
    public void delete(LocalParameter dto);

    @Query("DELETE FROM localparameter")
    public void clearAll();

    @Query("SELECT * FROM localparameter WHERE name = :name LIMIT 1")
    public LocalParameter get(String name);

    @RawQuery
    int checkpoint(SupportSQLiteQuery supportSQLiteQuery);
}
