/*
 * Shows a browsable catalogue of downloadable patterns in a grid, with a navigation drawer of
 * categories and a toolbar search. Categories are fetched once in onCreate and turned into a flat
 * drawer menu, where each level of subcategories is a menu group that is shown or hidden on click.
 * Choosing a leaf category or submitting a search reloads the grid through LoadPatterns with the
 * other filter left empty. LoadPatterns switches three views between progress, results and an
 * empty message. Tapping a pattern hands it to the details screen through a static field and
 * starts that screen for a result; an OK result from it is passed on to this activity's caller
 * before finishing.
 */
package pl.brinevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import pl.brinevel.data.PobierzKategorie;
import pl.brinevel.data.PobierzWzory;
import pl.brinevel.model.DownloadedPattern;
import pl.brinevel.model.DownloadedPatternCategory;

public class BuyPatternActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static flag passed as the third argument to every pattern fetch; being static, it is shared
     * by all instances and holds whatever value was last assigned before a load runs.
     */
    public static boolean FreePatterns = true;
    private View progressBar = null;
    private View noPatterns = null;
    /**
     * Pattern grid; its adapter is replaced wholesale on each non-empty load.
     */
    private RecyclerView wzoryView = null;
    private DownloadedPatternRecyclerViewAdapter adapter = null;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pattern);
        Toolbar toolbar = findViewById(R.id.toolbarBuyPattern);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progressBarBPView);
        noPatterns = findViewById(R.id.noPatternsBPView);
        wzoryView = (RecyclerView) findViewById(R.id.rvBPWzory);
        // A row-direction flexbox with centred justification wraps the pattern cards onto as many
        // rows as needed and centres each row, including a short last row.
        FlexboxLayoutManager flml = new FlexboxLayoutManager(this);
        flml.setFlexDirection(FlexDirection.ROW);
        flml.setJustifyContent(JustifyContent.CENTER);
        wzoryView.setLayoutManager(flml);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.buy_pattern_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.buy_pattern_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Categories and the first pattern list are requested one after the other, with both
        // pattern filters empty for the first list.
        UstawKategorie();
        //wczytujemy wzory dostępne
        LoadPatterns("", "");
        Button btnZamknij = (Button) findViewById(R.id.btnBuyPatternZamknij);
        btnZamknij.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing returns RESULT_CANCELED so the caller can tell it apart from a completed
                // download, which sends RESULT_OK from onActivityResult.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Category items carry their own click listeners set in UstawOnClick; this method only
        // reports the event as consumed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buy_pattern, menu);
        // The search item's action view must be an appcompat SearchView, or the cast fails.
        final MenuItem searchItem = menu.findItem(R.id.buy_pattern_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // After a submit the query is cleared and the view collapsed, so the next search
                // starts from an empty field; typing alone triggers nothing because
                // onQueryTextChange only consumes the event.
                TextSearched(query);
                searchView.setQuery("", false);
                searchView.setIconified(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    //ustawiamy kategorie wzorow
    private void UstawKategorie() {

        // The resource language code is passed to the loader, so the categories requested follow
        // the app's current language resources.
        PobierzKategorie pk = new PobierzKategorie(getResources().getString(R.string.language_code));
        pk.setListener(new PobierzKategorie.CompleteListener() {
            @Override
            public void OnComplete(ArrayList<DownloadedPatternCategory> kategorie) {
                // A null list leaves the drawer menu as inflated; an empty list adds nothing.
                if (kategorie != null) {
                    GenerujMenuKategorii(kategorie);
                }
            }
        });
        pk.Execute();
    }

    //tworzymy structure menu navigationview
    private void GenerujMenuKategorii(ArrayList<DownloadedPatternCategory> kategorie) {
        // Top-level categories go in group 0; every item gets id 0 and order 0, so items are told
        // apart only by the click listener attached to each.
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < kategorie.size(); i++) {
            DownloadedPatternCategory k = kategorie.get(i);
            MenuItem mi = menu.add(0, 0, 0, k.Title);
            // A category with children starts with the collapsed icon; a leaf gets the plain
            // category icon.
            if (k.Subcategories.size() > 0) {
                mi.setIcon(R.drawable.ic_downloaded_pattern_category_collapsed);
            } else {
                mi.setIcon(R.drawable.ic_download_pattern_category);
            }
            UstawOnClick(menu, mi, k);
            // Children are appended right after their parent, depth first, so the flat menu reads
            // as a tree: A with children A1 and A2 yields A, A1, A1's children, A2, A2's children,
            // then the next top-level item.
            DodajPodmenu(menu, k, 1);
        }
    }


    //dodajemy podkategorie
    private void DodajPodmenu(Menu menu, DownloadedPatternCategory kategoria, int Level) {
        for (int i = 0; i < kategoria.Subcategories.size(); i++) {
            DownloadedPatternCategory k = kategoria.Subcategories.get(i);
            // Every child of one category shares that category's subcategory group id, so the
            // whole level can be shown or hidden with one setGroupVisible call.
            MenuItem mi = menu.add(kategoria.getSubcategoriesGroupId(), 0, 0, k.Title);
            if (k.Subcategories.size() > 0) {
                mi.setIcon(R.drawable.ic_downloaded_pattern_category_collapsed);
            } else {
                mi.setIcon(R.drawable.ic_download_pattern_category);
            }
            UstawOnClick(menu, mi, k);
            DodajPodmenu(menu, k, Level + 1);
        }
        // The group's initial visibility follows the category's Visible flag; leaf categories skip
        // this because they own no group.
        if (kategoria.Subcategories.size() > 0) {
            menu.setGroupVisible(kategoria.getSubcategoriesGroupId(), kategoria.Visible);
        }
    }
    //ustawiamy obsluge klikniecia w kategorie
    private void UstawOnClick(Menu menu, MenuItem itm, DownloadedPatternCategory kategoria) {
        // Copied into locals so the anonymous listener captures this item's own category and menu.
        DownloadedPatternCategory k = kategoria;
        Menu m = menu;
        itm.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean zamknij = true;
                // Parents toggle their child group and icon and keep the drawer open. Each group
                // is toggled separately, so hiding a parent does not hide deeper groups that were
                // expanded earlier.
                if (k.Subcategories.size() > 0) {
                    k.Visible = !k.Visible;
                    m.setGroupVisible(k.getSubcategoriesGroupId(), k.Visible);
                    if (k.Visible) {
                        menuItem.setIcon(R.drawable.ic_downloaded_pattern_category_expanded);
                        zamknij = false;
                    } else {
                        menuItem.setIcon(R.drawable.ic_downloaded_pattern_category_collapsed);
                        zamknij = false;
                    }
                } else {
                    // Leaf categories reload the grid filtered by their Code and close the drawer.
                    CategorySelected(k);
                    zamknij = true;

                }
                if (zamknij) {
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.buy_pattern_drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                }

                return true;
            }
        });
    }

    //wybrana kategoria
    private void CategorySelected(DownloadedPatternCategory kat) {
        LoadPatterns(kat.Code, "");
    }

    //wpisany szukany tekst
    private void TextSearched(String text) {
        // A search drops the category filter: the list is reloaded with only the typed text.
        LoadPatterns("", text);
    }

    //wczytujemy wzory
    private void LoadPatterns(String category, String search) {
        //najpierw pokazujemy progressbar
        showProgress();
        // Progress is shown before the request, so the old grid stays hidden until the callback
        // swaps in results or the empty message.
        PobierzWzory pw = new PobierzWzory(getResources().getString(R.string.language_code));
        pw.setListener(new PobierzWzory.CompleteListener() {
            @Override
            public void OnComplete(ArrayList<DownloadedPattern> wzory) {
                // dalej records whether a non-empty result was shown; null and empty results both
                // end in the no-patterns view.
                boolean dalej = false;
                if (wzory != null) {
                    if (wzory.size() > 0) {
                        adapter = new DownloadedPatternRecyclerViewAdapter(wzory, false);
                        adapter.setItemClickListener(new DownloadedPatternRecyclerViewAdapter.ItemClickListener() {
                            @Override
                            public void OnItemClick(DownloadedPattern item) {
                                // The selected pattern travels through a static field that the
                                // details screen reads in its onCreate, so it must be set before
                                // the activity starts.
                                BuyPatternDetailsActivity.dpattern = item;
                                Intent intent = new Intent(BuyPatternActivity.this, BuyPatternDetailsActivity.class);
                                // Request code 0 is the one onActivityResult checks before passing
                                // success upward.
                                startActivityForResult(intent, 0);
                            }
                        });
                        wzoryView.setAdapter(adapter);
                        dalej = true;
                        showPatterns();
                    }
                }
                if (!dalej) {
                    showNoPatterns();
                }
            }
        });
        // At every call site at least one of category and search is the empty string, so the two
        // filters are never sent together.
        pw.Execute(category, search, FreePatterns);
    }

    /**
     * After each of these three helpers exactly one of the three views is visible.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        wzoryView.setVisibility(View.GONE);
        noPatterns.setVisibility(View.GONE);
    }

    private void showPatterns() {
        progressBar.setVisibility(View.GONE);
        wzoryView.setVisibility(View.VISIBLE);
        noPatterns.setVisibility(View.GONE);
    }

    private void showNoPatterns() {
        progressBar.setVisibility(View.GONE);
        wzoryView.setVisibility(View.GONE);
        noPatterns.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results act here: a pattern saved on the details screen ends it with RESULT_OK,
        // and this screen then finishes with RESULT_OK too; a cancelled details screen leaves the
        // catalogue open.
        if (resultCode == RESULT_OK) {
            data.getData();
            if (requestCode == 0) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }
}
