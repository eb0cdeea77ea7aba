/*
 * Declares the LastPatternVersion operations. Unlike LastPatternDAO, get returns every row with
 * the given name as a list.
 */
package pl.brinevel.localdata;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

public interface LastPatternVersionDAO {
    void insert(LastPatternVersion pattern);

    void delete(LastPatternVersion pattern);

    void clearAll();

    List<LastPatternVersion> get(String name);

    int checkpoint(SupportSQLiteQuery supportSQLiteQuery);
}
