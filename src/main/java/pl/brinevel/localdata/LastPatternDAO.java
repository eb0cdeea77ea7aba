/*
 * Declares the LastPattern operations: insert, delete, delete all, lookup by name, and a raw query
 * returning an int.
 */
package pl.brinevel.localdata;

import androidx.sqlite.db.SupportSQLiteQuery;

public interface LastPatternDAO {
    void insert(LastPattern pattern);

    void delete(LastPattern pattern);

    void clearAll();

    LastPattern get(String name);

    int checkpoint(SupportSQLiteQuery supportSQLiteQuery);
}
