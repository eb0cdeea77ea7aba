/*
 * Declares operations on stored downloaded patterns. These cover insert, delete and delete-all,
 * lookup and an existence check by Index, a full listing, a search by string, and a raw query
 * returning an int.
 */
package pl.brinevel.localdata;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

public interface LocalDownloadedPatternDAO {

    void insert(LocalDownloadedPattern pattern);

    void delete(LocalDownloadedPattern pattern);

    void clearAll();

    LocalDownloadedPattern get(String index);

    boolean isAlreadyDownloaded(String index);

    List<LocalDownloadedPattern> getAll();

    List<LocalDownloadedPattern> findAll(String search);

    int checkpoint(SupportSQLiteQuery supportSQLiteQuery);

}
