/*
 * Runs the start screen of the app: it shows the open pattern and its palette strip, and it routes
 * the options menu to the other screens. Data goes to those screens through their static fields
 * before they start, and comes back the same way in onActivityResult, which then generates, saves
 * or opens a pattern. Every pattern goes on screen through showPattern. The open pattern, its
 * palette versions and its progress are written to the Room database in onPause and rebuilt by
 * loadLastPattern. Progress is also stored per pattern number, so reopening a stored pattern
 * restores it. Display settings live in a separate name/value table.
 */
package pl.brinevel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import pl.brinevel.common.patterndrawing.PreviewRenderer;
import pl.brinevel.common.patterndrawing.SymbolRenderer;
import pl.brinevel.common.patternfiles.PatternFileManager;
import pl.brinevel.controls.PatternControl;
import pl.brinevel.controls.PatternControlBusyListener;
import pl.brinevel.controls.PatternControlOnClickAccurateListener;
import pl.brinevel.controls.PatternControlOnClickListener;
import pl.brinevel.data.ZnajdzWzor;
import pl.brinevel.editor.patterngenerating.PatternGenerator;
import pl.brinevel.editor.patterngenerating.PatternGeneratorProgressListener;
import pl.brinevel.framework.BackstitchMode;
import pl.brinevel.framework.PatternRenderMode;
import pl.brinevel.framework.patterns.PaletteEntry;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.localdata.AppDatabase;
import pl.brinevel.localdata.LastPattern;
import pl.brinevel.localdata.LastPatternVersion;
import pl.brinevel.localdata.LocalDownloadedPattern;
import pl.brinevel.localdata.LocalParameter;
import pl.brinevel.localdata.PatternParameters;
import pl.brinevel.model.DownloadedPattern;

/**
 * Start screen: the pattern view with its palette strip, and a menu that leads to every other
 * screen. The open pattern and its progress are written when the screen pauses and read back at
 * the next start.
 */
public class MainActivity extends AppCompatActivity
{
	/**
	 * Replaced each time onCreate runs. Every database call in this class goes through it.
	 */
	public static AppDatabase localdb = null;
	/**
	 * Set by PaletteActivity when the pattern got another version; onResume rebuilds the view.
	 */
	public static boolean refreshPaletteNeeded = false;

	/**
	 * Name of the single LastPattern row and of all its LastPatternVersion rows. Saving deletes
	 * and reinserts under this name, so only one last pattern is ever kept.
	 */
	private static final String LAST_PATTERN = "last";
	/**
	 * Keys in the LocalParameter table. The render mode and backstitch values are enum constant
	 * names; the grid value is "light", "none" or "normal".
	 */
	private static final String PARAM_RENDER_MODE = "rendermode";
	private static final String PARAM_GRID = "grid";
	private static final String PARAM_BACKSTITCH = "backstitch";

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the returning screens apart
	 * by these and acts only on RESULT_OK.
	 */
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_GENERATE = 2;
	private static final int REQUEST_SAVE = 3;
	private static final int REQUEST_MY_PATTERNS = 4;
	private static final int REQUEST_SHOP = 5;
	private static final int REQUEST_SCAN = 6;

	private PatternControl patternControl = null;
	private RecyclerView rvPaleta = null;
	private ProgressBar pbBusy = null;
	private ProgressBar pbGenerate = null;
	private SymbolRenderer paletteRenderer = null;
	private PaletaRecyclerViewAdapter paletteAdapter = null;

	/**
	 * Null until a pattern is generated, opened or restored. It is assigned only in showPattern.
	 */
	private Pattern pattern = null;
	/**
	 * Shows the Save menu item. It is true for generated patterns and the user's own "PAT_"
	 * patterns, and false for patterns from the shop.
	 */
	private boolean saveable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The activities call the DAOs on the main thread.
		localdb = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "brinevel.db")
				.allowMainThreadQueries()
				.build();

		pbBusy = findViewById(R.id.pbBusy);
		pbGenerate = findViewById(R.id.pbGenerate);
		patternControl = findViewById(R.id.patternControl);
		// Shows the spinner while the pattern control is working and hides it when the control
		// reports that it is ready.
		patternControl.setBusyListener(new PatternControlBusyListener()
		{
			@Override
			public void OnReady()
			{
				pbBusy.setVisibility(View.GONE);
			}

			@Override
			public void OnBusy()
			{
				pbBusy.setVisibility(View.VISIBLE);
			}
		});
		// Receives whole cell coordinates. With no colour in stitching mode, a tap changes
		// nothing.
		patternControl.setOnClickListener(new PatternControlOnClickListener()
		{
			@Override
			public void OnClick(int x, int y)
			{
				// Cells toggle only while a colour is in stitching mode.
				if (pattern != null && pattern.getStitching())
				{
					pattern.toggleStitchedItem(x, y);
					patternControl.refresh();
				}
			}
		});
		// Receives fractional coordinates, so the marker can sit inside a cell. It moves only
		// while the pattern shows it.
		patternControl.setOnClickAccurateListener(new PatternControlOnClickAccurateListener()
		{
			@Override
			public void OnClick(double x, double y)
			{
				if (pattern != null && pattern.getShowMarker())
					patternControl.setMarkerPosition(x, y);
			}
		});

		// Horizontal strip of palette symbols, each drawn at 96 x 96 pixels.
		rvPaleta = findViewById(R.id.rvPaleta);
		rvPaleta.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		paletteRenderer = new SymbolRenderer(this);
		paletteRenderer.setSymbolSize(96, 96);

		// A setting is null if it was never saved, and then the control keeps its default. The
		// saved names are written by onOptionsItemSelected from the enum constants.
		String renderMode = getParameter(PARAM_RENDER_MODE);
		if (renderMode != null)
			setRenderMode(PatternRenderMode.valueOf(renderMode));
		String grid = getParameter(PARAM_GRID);
		if (grid != null)
			setGrid(grid);
		String backstitch = getParameter(PARAM_BACKSTITCH);
		if (backstitch != null)
			patternControl.setBackstitchMode(BackstitchMode.valueOf(backstitch));

		// This runs after the settings are applied, so the palette renderer already has its render
		// mode when showPattern builds the adapter around it.
		loadLastPattern();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is cleared before use. Calling showPattern again with the same pattern builds a
		// new adapter, so the palette strip reflects the other version.
		if (refreshPaletteNeeded)
		{
			refreshPaletteNeeded = false;
			showPattern(pattern);
		}
		else if (paletteAdapter != null)
		{
			// Colours may have been marked stitched on the palette screen.
			paletteAdapter.refresh();
		}
	}

	@Override
	protected void onPause()
	{
		// Runs on every pause, including when a menu item opens another screen. The state is
		// therefore stored before that screen reads or changes anything.
		super.onPause();
		saveLastPattern();
	}

	/**
	 * Redraws the view and the palette strip after a colour changed its stitching state.
	 */
	public void refreshPattern()
	{
		// Redraws the pattern view and the palette symbols. The adapter refreshes only if a
		// pattern is open.
		patternControl.refreshRendering();
		paletteRenderer.refresh();
		if (paletteAdapter != null)
			paletteAdapter.refresh();
	}

	/**
	 * Deletes the progress kept for the pattern and clears it in the open pattern if it is that one.
	 */
	public void resetPattern(DownloadedPattern dp)
	{
		// Only indeks is set because the delete matches the row by its primary key, which is
		// indeks in the PatternParameters table.
		PatternParameters pp = new PatternParameters();
		pp.indeks = dp.Index;
		localdb.patternParametersDAO().delete(pp);

		// Stitched cells are cleared in place. toggleStitching flips the state, so it is called
		// only for entries that are currently stitching. The marker is hidden and moved back to 0,
		// 0. The next onPause then writes this cleared progress again.
		if (pattern != null && dp.Index != null && dp.Index.equals(pattern.getPatternNumber()))
		{
			Arrays.fill(pattern.StitchedItems, false);
			for (int i = 0; i < pattern.getPaletteEntries().getCount(); i++)
			{
				PaletteEntry entry = pattern.getPaletteEntries().get(i);
				if (entry.getStitching())
					pattern.toggleStitching(i);
				entry.setStitched(false);
			}
			if (pattern.getShowMarker())
				pattern.toggleShowMarker();
			pattern.setMarkerX(0);
			pattern.setMarkerY(0);
			refreshPattern();
		}
	}

	private void showPattern(Pattern p)
	{
		// A new adapter is built on each call. A null pattern leaves the palette strip empty.
		pattern = p;
		patternControl.setPattern(p);
		paletteRenderer.setPattern(p);
		paletteAdapter = p == null ? null : new PaletaRecyclerViewAdapter(this, p, paletteRenderer);
		rvPaleta.setAdapter(paletteAdapter);
	}

	private void setRenderMode(PatternRenderMode mode)
	{
		// The view and the palette renderer get the same mode, so the symbols in the strip match
		// the cells.
		patternControl.setRenderMode(mode);
		paletteRenderer.setRenderMode(mode);
		if (paletteAdapter != null)
			paletteAdapter.refresh();
	}

	private void setGrid(String grid)
	{
		// Any value other than "light" or "none" gives the normal grid, including values from
		// older settings.
		if (grid.equals("light"))
			patternControl.setGridLight();
		else if (grid.equals("none"))
			patternControl.setNoGrid();
		else
			patternControl.setGridNormal();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Render and backstitch items get their enum's ordinal as item id and the submenu's id as
		// group id. onOptionsItemSelected maps them back with values()[id]. Only names are saved,
		// so reordering the constants does not affect stored settings.
		getMenuInflater().inflate(R.menu.main, menu);
		SubMenu renderModes = menu.findItem(R.id.menu_render_mode).getSubMenu();
		for (PatternRenderMode mode : PatternRenderMode.values())
			renderModes.add(R.id.menu_render_mode, mode.ordinal(), 0, mode.name());
		SubMenu backstitchModes = menu.findItem(R.id.menu_backstitch).getSubMenu();
		for (BackstitchMode mode : BackstitchMode.values())
			backstitchModes.add(R.id.menu_backstitch, mode.ordinal(), 0, mode.name());
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Save is visible only for an open, saveable pattern. Palette and Preview stay visible but
		// are disabled with no pattern, because both pass the pattern on.
		menu.findItem(R.id.menu_save).setVisible(pattern != null && saveable);
		boolean open = pattern != null;
		menu.findItem(R.id.menu_palette).setEnabled(open);
		menu.findItem(R.id.menu_preview).setEnabled(open);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Groups are checked first because items in these submenus have ordinals, not resource
		// ids, as their ids.
		if (item.getGroupId() == R.id.menu_render_mode)
		{
			PatternRenderMode mode = PatternRenderMode.values()[id];
			setRenderMode(mode);
			setParameter(PARAM_RENDER_MODE, mode.name());
		}
		else if (item.getGroupId() == R.id.menu_backstitch)
		{
			BackstitchMode mode = BackstitchMode.values()[id];
			patternControl.setBackstitchMode(mode);
			setParameter(PARAM_BACKSTITCH, mode.name());
		}
		else if (id == R.id.menu_grid_normal || id == R.id.menu_grid_light || id == R.id.menu_no_grid)
		{
			// Turns the item id into the string that setGrid reads and that is stored. For
			// example, menu_no_grid gives "none".
			String grid = id == R.id.menu_grid_light ? "light" : id == R.id.menu_no_grid ? "none" : "normal";
			setGrid(grid);
			setParameter(PARAM_GRID, grid);
		}
		else if (id == R.id.menu_new_pattern)
		{
			// Lets the user pick any image. The result arrives under REQUEST_PICTURE.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICTURE);
		}
		else if (id == R.id.menu_palette)
		{
			// The palette screen gets the pattern and the current render mode through static
			// setters before it starts.
			PaletteActivity.SetPattern(pattern);
			PaletteActivity.SetRenderMode(patternControl.getRenderMode());
			PaletteActivity.Init(this);
			startActivity(new Intent(this, PaletteActivity.class));
		}
		else if (id == R.id.menu_preview)
		{
			PatternPreviewActivity.SetPattern(pattern);
			PatternPreviewActivity.Init();
			startActivity(new Intent(this, PatternPreviewActivity.class));
		}
		else if (id == R.id.menu_save)
		{
			// The title goes out and comes back through the same static field. savePattern reads
			// it on RESULT_OK.
			SavePatternActivity.Title = pattern.getPatternTitle();
			startActivityForResult(new Intent(this, SavePatternActivity.class), REQUEST_SAVE);
		}
		else if (id == R.id.menu_my_patterns)
		{
			DownloadedPatternsActivity.parent = this;
			startActivityForResult(new Intent(this, DownloadedPatternsActivity.class), REQUEST_MY_PATTERNS);
		}
		else if (id == R.id.menu_free_patterns || id == R.id.menu_shop)
		{
			// One screen serves both free patterns and the shop, told apart by this flag.
			BuyPatternActivity.FreePatterns = id == R.id.menu_free_patterns;
			startActivityForResult(new Intent(this, BuyPatternActivity.class), REQUEST_SHOP);
		}
		else if (id == R.id.menu_scan)
		{
			startActivityForResult(new Intent(this, ScanCodeActivity.class), REQUEST_SCAN);
		}
		else if (id == R.id.menu_show_stitched)
		{
			patternControl.toggleStitchedItems();
		}
		else if (id == R.id.menu_marker)
		{
			patternControl.toggleMarker();
		}
		else if (id == R.id.menu_help)
		{
			startActivity(new Intent(this, HelpActivity.class));
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result does nothing for every request, so the open pattern stays.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == REQUEST_PICTURE)
		{
			try
			{
				// Any exception, such as missing data or an unreadable stream, leaves Picture
				// null. decodeStream also returns null for data it cannot decode. In both cases
				// the generator screen is not started.
				InputStream is = getContentResolver().openInputStream(data.getData());
				GeneratePatternActivity.Picture = BitmapFactory.decodeStream(is);
				is.close();
			}
			catch (Exception ex)
			{
				GeneratePatternActivity.Picture = null;
			}
			if (GeneratePatternActivity.Picture != null)
				startActivityForResult(new Intent(this, GeneratePatternActivity.class), REQUEST_GENERATE);
		}
		else if (requestCode == REQUEST_GENERATE)
		{
			// Uses the parameters the generator screen left in GeneratePatternActivity.Params.
			generatePattern();
		}
		else if (requestCode == REQUEST_SAVE)
		{
			savePattern(SavePatternActivity.Title);
		}
		else if (requestCode == REQUEST_MY_PATTERNS)
		{
			// savePattern gives a pattern without a number the index "PAT_" plus the current time
			// in milliseconds. That prefix is what marks a stored pattern as the user's own.
			DownloadedPattern dp = DownloadedPatternsActivity.dpattern;
			// Only the user's own saved patterns can be saved again.
			openPattern(dp, dp.Index != null && dp.Index.startsWith("PAT_"));
		}
		else if (requestCode == REQUEST_SHOP)
		{
			openPattern(BuyPatternDetailsActivity.dpattern, false);
		}
		else if (requestCode == REQUEST_SCAN)
		{
			// The scanned text and the app's language code go to ZnajdzWzor. On a result the
			// details screen opens under REQUEST_SHOP, so accepting there opens the pattern as a
			// shop pattern with saving off.
			ZnajdzWzor zw = new ZnajdzWzor(getResources().getString(R.string.language_code));
			zw.setListener(new ZnajdzWzor.CompleteListener()
			{
				@Override
				public void OnComplete(DownloadedPattern Result)
				{
					if (Result != null)
					{
						BuyPatternDetailsActivity.dpattern = Result;
						startActivityForResult(new Intent(MainActivity.this, BuyPatternDetailsActivity.class), REQUEST_SHOP);
					}
					else
					{
						Toast.makeText(MainActivity.this, R.string.pattern_not_found, Toast.LENGTH_SHORT).show();
					}
				}
			});
			zw.Execute(ScanCodeActivity.ScanResult);
		}
	}

	private void generatePattern()
	{
		// The progress bar is reset to 0 and shown at start. Percent is cut to an int, so 42.7
		// shows as 42. The bar is hidden again at the end.
		PatternGenerator.Generate(GeneratePatternActivity.Params, new PatternGeneratorProgressListener()
		{
			@Override
			public void OnStart()
			{
				pbGenerate.setProgress(0);
				pbGenerate.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnProgress(double percent)
			{
				pbGenerate.setProgress((int)percent);
			}

			@Override
			public void OnEnd(Pattern Wynik)
			{
				pbGenerate.setVisibility(View.GONE);
				// A failed generation keeps the current pattern.
				if (Wynik != null)
				{
					saveable = true;
					showPattern(Wynik);
				}
			}
		});
	}

	private void savePattern(String title)
	{
		// The title is set on the pattern before serialising, so it is stored in the file as well
		// as in the row.
		pattern.setPatternTitle(title);
		String number = pattern.getPatternNumber();
		if (number == null || number.trim().equals(""))
		{
			number = "PAT_" + System.currentTimeMillis();
			pattern.setPatternNumber(number);
		}

		// The row holds the size as "width x height" text, the palette size, a 300 x 300 PNG
		// preview and the whole pattern file. Deleting before inserting replaces an earlier save
		// with the same index.
		LocalDownloadedPattern lp = new LocalDownloadedPattern();
		lp.Index = number;
		lp.Title = title;
		lp.Size = pattern.getWidth() + " x " + pattern.getHeight();
		lp.ColorCount = String.valueOf(pattern.getPaletteEntries().getCount());
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		PreviewRenderer.renderPreview(pattern, 300, 300).compress(Bitmap.CompressFormat.PNG, 100, image);
		lp.Image = image.toByteArray();
		lp.File = toBytes(pattern);
		localdb.localDownloadedPatternDao().delete(lp);
		localdb.localDownloadedPatternDao().insert(lp);
	}

	/**
	 * Opens a stored or downloaded pattern with its own progress; a PDF file opens in PdfActivity.
	 */
	private void openPattern(DownloadedPattern dp, boolean canSave)
	{
		// Data starting with the bytes "%PDF" goes to the PDF viewer instead of being read as a
		// pattern.
		if (dp == null || dp.File == null)
			return;
		if (dp.File.length >= 4 && dp.File[0] == '%' && dp.File[1] == 'P' && dp.File[2] == 'D' && dp.File[3] == 'F')
		{
			PdfActivity._Pdf = dp.File;
			startActivity(new Intent(this, PdfActivity.class));
			return;
		}
		// Any other data is read as a zip pattern. If that fails, the method returns and the open
		// pattern and saveable stay unchanged.
		Pattern p = PatternFileManager.loadZipPattern(new ByteArrayInputStream(dp.File));
		if (p == null)
			return;
		p.setPatternNumber(dp.Index);
		p.setPatternTitle(dp.Title);
		// The progress stored under this index is restored. The stored version is a number that
		// selects the palette version before the progress is applied.
		PatternParameters pp = localdb.patternParametersDAO().get(dp.Index);
		if (pp != null)
		{
			if (pp.version != null)
				p.setVersion(Integer.parseInt(pp.version));
			applyProgress(p, pp);
		}
		saveable = canSave;
		showPattern(p);
	}

	private void loadLastPattern()
	{
		// The method returns quietly when there is no row or the stored pattern cannot be read.
		LastPattern lp = localdb.lastPatternDao().get(LAST_PATTERN);
		if (lp == null || lp.value == null)
			return;
		Pattern p = PatternFileManager.loadZipPattern(new ByteArrayInputStream(lp.value));
		if (p == null)
			return;
		// Rows are placed by id, which saveLastPattern writes as 0 to count - 1. Ids 0, 1 and 2
		// fill sorted[0..2], so versions are added back in their saved order.
		List<LastPatternVersion> versions = localdb.lastPatternVersionDao().get(LAST_PATTERN);
		LastPatternVersion[] sorted = new LastPatternVersion[versions.size()];
		for (LastPatternVersion v : versions)
			sorted[v.id] = v;
		for (LastPatternVersion v : sorted)
			p.addVersion(PatternFileManager.loadZipPattern(new ByteArrayInputStream(v.value)));

		// The LastPattern columns are copied into a PatternParameters so that applyProgress serves
		// both this path and openPattern.
		PatternParameters pp = new PatternParameters();
		pp.stitcheditems = lp.stitcheditems;
		pp.stitchedpaletteitems = lp.stitchedpaletteitems;
		pp.stitchingpaletteitems = lp.stitchingpaletteitems;
		pp.showmarker = lp.showmarker;
		pp.markerx = lp.markerx;
		pp.markery = lp.markery;
		pp.showstitcheditems = lp.showstitcheditems;
		pp.zoom = lp.zoom;
		pp.scrollx = lp.scrollx;
		pp.scrolly = lp.scrolly;
		applyProgress(p, pp);
		saveable = lp.saveable;
		showPattern(p);
	}

	private void saveLastPattern()
	{
		// With no pattern open, nothing is written and the earlier last pattern stays stored.
		if (pattern == null)
			return;
		PatternParameters pp = getProgress();

		LastPattern lp = new LastPattern();
		lp.name = LAST_PATTERN;
		lp.value = toBytes(pattern);
		lp.stitcheditems = pp.stitcheditems;
		lp.stitchedpaletteitems = pp.stitchedpaletteitems;
		lp.stitchingpaletteitems = pp.stitchingpaletteitems;
		lp.showmarker = pp.showmarker;
		lp.markerx = pp.markerx;
		lp.markery = pp.markery;
		lp.showstitcheditems = pp.showstitcheditems;
		lp.zoom = pp.zoom;
		lp.scrollx = pp.scrollx;
		lp.scrolly = pp.scrolly;
		lp.saveable = saveable;
		// The delete matches on the name key, so the insert replaces the single last-pattern row.
		localdb.lastPatternDao().delete(lp);
		localdb.lastPatternDao().insert(lp);

		// clearAll removes all version rows, and the current versions are written back with id
		// equal to their index.
		localdb.lastPatternVersionDao().clearAll();
		for (int i = 0; i < pattern.getVersionCount(); i++)
		{
			LastPatternVersion v = new LastPatternVersion();
			v.id = i;
			v.name = LAST_PATTERN;
			v.value = toBytes(pattern.getVersion(i));
			localdb.lastPatternVersionDao().insert(v);
		}

		// Per-pattern progress is kept only for numbered patterns. version becomes the index of
		// the first version whose palette name matches the open pattern. For example, with
		// versions of palettes A and B and palette B open, it is "1". It stays null if none match.
		String number = pattern.getPatternNumber();
		if (number != null && !number.trim().equals(""))
		{
			pp.indeks = number;
			String palette = ChangePaletteActivity.getPaletteName(pattern);
			for (int i = 0; i < pattern.getVersionCount() && pp.version == null; i++)
			{
				if (ChangePaletteActivity.getPaletteName(pattern.getVersion(i)).equals(palette))
					pp.version = String.valueOf(i);
			}
			localdb.patternParametersDAO().delete(pp);
			localdb.patternParametersDAO().insert(pp);
		}
		localdb.checkpoint();
	}

	/**
	 * The open pattern's progress, one byte per palette entry and per cell.
	 */
	private PatternParameters getProgress()
	{
		// Each palette entry and each cell becomes one byte, 1 for true and 0 for false. Zoom and
		// scroll are read from the view, not the pattern.
		PatternParameters pp = new PatternParameters();
		int count = pattern.getPaletteEntries().getCount();
		pp.stitchedpaletteitems = new byte[count];
		pp.stitchingpaletteitems = new byte[count];
		for (int i = 0; i < count; i++)
		{
			PaletteEntry entry = pattern.getPaletteEntries().get(i);
			pp.stitchedpaletteitems[i] = (byte)(entry.getStitched() ? 1 : 0);
			pp.stitchingpaletteitems[i] = (byte)(entry.getStitching() ? 1 : 0);
		}
		pp.stitcheditems = new byte[pattern.StitchedItems.length];
		for (int i = 0; i < pp.stitcheditems.length; i++)
			pp.stitcheditems[i] = (byte)(pattern.StitchedItems[i] ? 1 : 0);
		pp.showmarker = pattern.getShowMarker();
		pp.markerx = pattern.getMarkerX();
		pp.markery = pattern.getMarkerY();
		pp.showstitcheditems = pattern.ShowStitchedItems;
		pp.saveable = saveable;
		pp.zoom = patternControl.getZoom();
		pp.scrollx = patternControl.getPatternScrollX();
		pp.scrolly = patternControl.getPatternScrollY();
		return pp;
	}

	private static void applyProgress(Pattern p, PatternParameters pp)
	{
		// Both callers pass a pattern just read from bytes. Stitching and the marker are switched
		// on only where stored as set, because toggleStitching and toggleShowMarker flip state.
		// Palette arrays may be shorter or null, and entries past their end keep their state.
		int count = p.getPaletteEntries().getCount();
		for (int i = 0; i < count; i++)
		{
			PaletteEntry entry = p.getPaletteEntries().get(i);
			if (pp.stitchedpaletteitems != null && i < pp.stitchedpaletteitems.length)
				entry.setStitched(pp.stitchedpaletteitems[i] != 0);
			if (pp.stitchingpaletteitems != null && i < pp.stitchingpaletteitems.length && pp.stitchingpaletteitems[i] != 0)
				p.toggleStitching(i);
		}
		// Cell progress is applied only when the lengths match exactly. A 3000-byte array against
		// a 2500-cell pattern is ignored.
		if (pp.stitcheditems != null && pp.stitcheditems.length == p.StitchedItems.length)
		{
			for (int i = 0; i < pp.stitcheditems.length; i++)
				p.StitchedItems[i] = pp.stitcheditems[i] != 0;
		}
		if (pp.showmarker)
			p.toggleShowMarker();
		p.setMarkerX(pp.markerx);
		p.setMarkerY(pp.markery);
		p.ShowStitchedItems = pp.showstitcheditems;
		p.Zoom = pp.zoom;
		p.ScrollX = pp.scrollx;
		p.ScrollY = pp.scrolly;
	}

	private static byte[] toBytes(Pattern p)
	{
		// Serialises to memory for the database blobs. loadZipPattern reads the result back.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PatternFileManager.savePattern(p, os);
		return os.toByteArray();
	}

	private String getParameter(String name)
	{
		// Returns null when no row exists under that name.
		LocalParameter parameter = localdb.parametersDao().get(name);
		return parameter == null ? null : parameter.value;
	}

	private void setParameter(String name, String value)
	{
		// Deleting by name before inserting replaces the existing value.
		LocalParameter parameter = new LocalParameter();
		parameter.name = name;
		parameter.value = value;
		localdb.parametersDao().delete(parameter);
		localdb.parametersDao().insert(parameter);
	}
}
