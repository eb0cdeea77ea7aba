/*
 * Shows the patterns stored in the local database as a centered, wrapping grid, filtered by a
 * submitted search query. The picked pattern goes back to the caller through the static dpattern
 * with RESULT_OK. MainActivity.localdb must be set before this activity starts, and the static
 * parent is used for reset. UstawWzory rebuilds the list and adapter each time it runs: in
 * onCreate, after a search is submitted, and after a delete.
 */
package pl.brinevel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

import pl.brinevel.localdata.AppDatabase;
import pl.brinevel.localdata.LocalDownloadedPattern;
import pl.brinevel.localdata.LocalDownloadedPatternDAO;
import pl.brinevel.model.DownloadedPattern;

public class DownloadedPatternsActivity extends AppCompatActivity {

    private RecyclerView rvPobraneWzory = null;
    private View noPatterns = null;
    private DownloadedPatternRecyclerViewAdapter adapter = null;
    private AppDatabase localdb = null;
    private LocalDownloadedPatternDAO dao = null;

    /**
     * Set by the caller. Reset does nothing while it is null.
     */
    public static MainActivity parent = null;
    /**
     * Holds the item last tapped, deleted or reset. The caller reads it after receiving RESULT_OK,
     * which only a plain tap produces.
     */
    public static DownloadedPattern dpattern = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_patterns);

        // Reuses MainActivity's static database, which must already exist, or the DAO lookup
        // fails.
        localdb = MainActivity.localdb;
        dao = localdb.localDownloadedPatternDao();

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        // Items flow in rows and wrap, and each row is centered horizontally.
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);

        noPatterns = findViewById(R.id.noPatternsDPView);

        rvPobraneWzory = (RecyclerView)findViewById(R.id.rvPobraneWzory);
        rvPobraneWzory.setLayoutManager(layoutManager);
        UstawWzory("");

        Button btnZamknij = (Button)findViewById(R.id.btnDPZamknij);
        btnZamknij.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.downloaded_patterns, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.downloaded_patterns_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                TextSearched(query);
                // Clears and collapses the search box once the query has been applied.
                searchView.setQuery("", false);
                searchView.setIconified(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone does nothing, so filtering only happens on submit.
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void TextSearched(String query) {
        UstawWzory(query);
    }

    /**
     * Builds view models from the DAO rows for the query. If the DAO throws, the list keeps
     * whatever was copied before the failure.
     */
    private void UstawWzory(String search) {
        final ArrayList<DownloadedPattern> list = new ArrayList<DownloadedPattern>();

        try {
                List<LocalDownloadedPattern> plist;
                plist = dao.findAll(search);
                // Walks the rows backwards, so the DAO order is reversed: rows a, b, c are shown
                // as c, b, a.
                for (int i = (plist.size() - 1); i >= 0; i--) {
                    LocalDownloadedPattern lpattern = plist.get(i);
                    DownloadedPattern pattern = new DownloadedPattern();
                    pattern.Title = lpattern.Title;
                    pattern.ProductId = lpattern.ProductId;
                    pattern.Index = lpattern.Index;
                    pattern.Size = lpattern.Size;
                    pattern.ColorCount = lpattern.ColorCount;
                    pattern.ImagePath = lpattern.ImagePath;
                    pattern.FilePath = lpattern.FilePath;

                    pattern.Image = lpattern.Image;
                    pattern.File = lpattern.File;

                    list.add(pattern);
                }

            }
        catch (Exception ex){
        }

        // Shows the grid when at least one pattern was loaded and the empty view otherwise.
        if (list.size() > 0)
            showPatterns();
        else
            showNoPatterns();

        // A fresh adapter is built on each call. Its listeners are set before setAdapter, so every
        // holder it creates receives the delete and reset listeners.
        adapter = new DownloadedPatternRecyclerViewAdapter(list, true);
        adapter.setItemClickListener(new DownloadedPatternRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void OnItemClick(DownloadedPattern item) {
                dpattern = item;
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        adapter.setItemDeleteListener(new DownloadedPatternRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void OnItemClick(DownloadedPattern item) {
                dpattern = item;
                // The yes button deletes the static dpattern, which was just set to this item. No
                // does nothing.
                new AlertDialog.Builder(DownloadedPatternsActivity.this, R.style.AbakanDialogTheme)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_pattern_delete_title)
                        .setMessage(R.string.dialog_pattern_delete_message)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePattern(dpattern);
                            }

                        })
                        .setNegativeButton(R.string.dialog_no, null)
                        .show();
            }
        });

        adapter.setItemResetListener(new DownloadedPatternRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void OnItemClick(DownloadedPattern item) {
                dpattern = item;
                resetPattern(dpattern);
            }
        });

        rvPobraneWzory.setAdapter(adapter);
    }

    private void showPatterns() {
        rvPobraneWzory.setVisibility(View.VISIBLE);
        noPatterns.setVisibility(View.GONE);
    }

    private void showNoPatterns() {
        rvPobraneWzory.setVisibility(View.GONE);
        noPatterns.setVisibility(View.VISIBLE);
    }

    private void deletePattern(DownloadedPattern pattern) {
        // Only Index is copied into the entity handed to dao.delete.
        LocalDownloadedPattern lpattern = new LocalDownloadedPattern();
        lpattern.Index = pattern.Index;
        dao.delete(lpattern);

        // Reloads with an empty query, so any active search filter is dropped after a delete.
        UstawWzory("");
    }

    private void resetPattern(DownloadedPattern pattern) {
        // Reset is left to MainActivity, and this list is not reloaded afterwards.
        if (parent != null)
            parent.resetPattern(pattern);
    }
}
