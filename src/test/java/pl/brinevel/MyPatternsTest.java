/*
 * Tests drive MainActivity's save, "My patterns", stored-PDF and restart paths by answering its
 * startActivityForResult intents by hand instead of running chooser screens. Pattern files are
 * built in memory by pattern and patternFile and wrapped by stored. They reach MainActivity
 * through the static DownloadedPatternsActivity.dpattern, which must be set before receiveResult;
 * openFromMyPatterns keeps that order and then waits. waitFor polls the paused main looper until
 * background work lands. GeneratePatternTest and PaletteTest reuse these helpers. Stored rows sit
 * in the static MainActivity.localdb, which tests read and write directly between steps.
 */
package pl.brinevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pl.brinevel.common.patternfiles.PatternFileManager;
import pl.brinevel.controls.PatternControl;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.framework.patterns.RasterPatternLayer;
import pl.brinevel.framework.threads.ThreadColor;
import pl.brinevel.model.DownloadedPattern;

/**
 * Save, my patterns, PDF patterns and resume, driven through MainActivity's menu and results.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPatternsTest
{
	/** AsyncTasks run on real threads and post their results to the paused main looper. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// A 60-second limit keeps a never-true condition from hanging the run.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Running tasks due in the next 100 ms delivers results the background threads posted
			// to the main looper.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The short sleep gives the background thread real time to progress between looper
			// passes.
			Thread.sleep(20);
		}
	}

	/** A pattern whose first two columns are colour 1 and the rest colour 2. */
	public static Pattern pattern(int width, int height, String paletteName, String first, String second)
	{
		Pattern p = new Pattern(width, height);
		// Entry 1 is black and entry 2 is white; the later 1 and 2 cell values select these two
		// entries in the order they were added.
		p.getPaletteEntries().add(new ThreadColor(first, paletteName, (short)0, (short)0, (short)0));
		p.getPaletteEntries().add(new ThreadColor(second, paletteName, (short)255, (short)255, (short)255));
		RasterPatternLayer layer = new RasterPatternLayer("Layer", width, height);
		p.getLayers().add(layer);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				layer.set(x, y, x < 2 ? 1 : 2);
		return p;
	}

	static byte[] patternFile(String colorName)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// savePattern reports success as a boolean, which must be true here. The file is always 4
		// x 3 with DMC colour 3865 second.
		assertTrue(PatternFileManager.savePattern(pattern(4, 3, "DMC", colorName, "3865"), os));
		return os.toByteArray();
	}

	/** Picks "My patterns" in the menu and answers with dp, as DownloadedPatternsActivity does. */
	static void openFromMyPatterns(MainActivity activity, DownloadedPattern dp) throws InterruptedException
	{
		shadowOf(activity).clickMenuItem(R.id.menu_my_patterns);
		// The started intent is consumed so the same request can be answered and later reads see
		// the next one.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The chosen pattern travels through the static field, so it must be in place before the
		// result arrives.
		DownloadedPatternsActivity.dpattern = dp;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		PatternControl control = activity.findViewById(R.id.patternControl);
		// Matching the pattern number to dp.Index means a previously shown pattern cannot satisfy
		// the wait.
		waitFor(() -> control.getPattern() != null && control.getPattern().getPatternNumber().equals(dp.Index));
	}

	static DownloadedPattern stored(String index, byte[] file)
	{
		DownloadedPattern dp = new DownloadedPattern();
		dp.Index = index;
		// The title copies the index, so an unsaved pattern shows its number as its title.
		dp.Title = index;
		dp.File = file;
		return dp;
	}

	static Pattern shown(MainActivity activity)
	{
		return ((PatternControl)activity.findViewById(R.id.patternControl)).getPattern();
	}

	@Test
	public void saveThenReopenFromMyPatterns() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openFromMyPatterns(activity, stored("PAT_1", patternFile("666")));

		shadowOf(activity).clickMenuItem(R.id.menu_save);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		SavePatternActivity save = Robolectric.buildActivity(SavePatternActivity.class, request).setup().get();
		((EditText)save.findViewById(R.id.txtTytul)).setText("Roses");
		save.findViewById(R.id.btnZapisz).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		// The saved row stores its size as width, " x ", height, here "4 x 3".
		assertEquals("4 x 3", MainActivity.localdb.localDownloadedPatternDao().get("PAT_1").Size);

		// My patterns lists it; a click opens it with the same cells and palette.
		openFromMyPatterns(activity, stored("PAT_2", patternFile("321")));
		// The list activity reads its parent from this static field, so it must be set before
		// building.
		DownloadedPatternsActivity.parent = activity;
		DownloadedPatternsActivity list = Robolectric.buildActivity(DownloadedPatternsActivity.class).setup().get();
		RecyclerView rv = list.findViewById(R.id.rvPobraneWzory);
		// Measuring and laying out creates view holders, without which
		// findViewHolderForAdapterPosition returns null.
		rv.measure(0, 0);
		rv.layout(0, 0, 1000, 1000);
		// Only PAT_1 was saved, so the list has exactly one row.
		assertEquals(1, rv.getAdapter().getItemCount());
		// Clicking the row stores its pattern in DownloadedPatternsActivity.dpattern, read back
		// next.
		rv.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals("Roses", DownloadedPatternsActivity.dpattern.Title);
		openFromMyPatterns(activity, DownloadedPatternsActivity.dpattern);
		Pattern p = shown(activity);
		assertEquals("Roses", p.getPatternTitle());
		// The first colour name and cells (1, 2) and (2, 0) must match what patternFile("666")
		// wrote.
		assertEquals("666", p.getPaletteEntries().get(0).getThreadColor().getName());
		assertEquals(1, p.get(1, 2));
		assertEquals(2, p.get(2, 0));

		// An empty title saves under R.string.no_title.
		SavePatternActivity.Title = "";
		// With Title set statically to empty and no intent, the save click must replace the empty
		// title with R.string.no_title.
		save = Robolectric.buildActivity(SavePatternActivity.class).setup().get();
		save.findViewById(R.id.btnZapisz).performClick();
		assertEquals(activity.getString(R.string.no_title), SavePatternActivity.Title);
	}

	@Test
	public void progressComesBackAfterRestartAndResetClearsIt() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		DownloadedPattern dp = stored("W9", patternFile("666"));
		openFromMyPatterns(activity, dp);
		Pattern p = shown(activity);
		// Entry 0 is put in stitching mode, and cell (1, 1), which has colour 1, is marked
		// stitched.
		p.toggleStitching(0);
		p.toggleStitchedItem(1, 1);
		((PatternControl)activity.findViewById(R.id.patternControl)).setZoom(2.0);
		p.toggleShowMarker();
		p.setMarkerX(3);
		// Choosing no grid stores "none" under the "grid" parameter.
		shadowOf(activity).clickMenuItem(R.id.menu_no_grid);
		// Full teardown forces MainActivity to keep its progress before a new instance starts.
		controller.pause().stop().destroy();

		// A fresh activity with no intent must reload the last pattern on its own, so the test
		// waits for one to appear.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shown(restarted) != null);
		Pattern back = shown(restarted);
		assertTrue(back.getStitchedItem(1, 1));
		// Only the toggled cell comes back; its neighbour (2, 1) stays unmarked.
		assertFalse(back.getStitchedItem(2, 1));
		assertTrue(back.getShowMarker());
		assertEquals(3, back.getMarkerX());
		assertEquals(2.0, ((PatternControl)restarted.findViewById(R.id.patternControl)).getZoom(), 0.001);
		assertEquals("none", MainActivity.localdb.parametersDao().get("grid").value);

		// Another pattern in between: reopening W9 from my patterns brings its own progress back.
		openFromMyPatterns(restarted, stored("W10", patternFile("321")));
		assertFalse(shown(restarted).getStitchedItem(1, 1));
		openFromMyPatterns(restarted, dp);
		assertTrue(shown(restarted).getStitchedItem(1, 1));

		// Reset from my patterns' context menu clears the open pattern and its kept progress.
		MainActivity.localdb.localDownloadedPatternDao().insert(toLocal(dp));
		DownloadedPatternsActivity.parent = restarted;
		DownloadedPatternsActivity list = Robolectric.buildActivity(DownloadedPatternsActivity.class).setup().get();
		ContextMenuBuilder menu = contextMenu(list);
		// Item 1 is reset. It clears the shown pattern's marks and marker and deletes W9's row in
		// patternParametersDAO.
		menu.performItemAction(menu.getItem(1), 0);
		assertFalse(shown(restarted).getStitchedItem(1, 1));
		assertFalse(shown(restarted).getShowMarker());
		assertNull(MainActivity.localdb.patternParametersDAO().get("W9"));

		// Delete asks first, then removes the pattern from the list.
		menu.performItemAction(menu.getItem(0), 0);
		((androidx.appcompat.app.AlertDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the deletion and list refresh posted after the dialog click.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MainActivity.localdb.localDownloadedPatternDao().get("W9"));
		assertEquals(0, ((RecyclerView)list.findViewById(R.id.rvPobraneWzory)).getAdapter().getItemCount());
	}

	@Test
	public void storedPdfOpensPdfActivity() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ISO-8859-1 maps each character to one byte, giving a minimal file that starts with the
		// %PDF header.
		byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes("ISO-8859-1");
		shadowOf(activity).clickMenuItem(R.id.menu_my_patterns);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		DownloadedPatternsActivity.dpattern = stored("W5", pdf);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		// A PDF is not parsed as a pattern. MainActivity starts PdfActivity without expecting a
		// result and hands it the bytes through the static PdfActivity._Pdf.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(PdfActivity.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(pdf, PdfActivity._Pdf);
	}

	private static pl.brinevel.localdata.LocalDownloadedPattern toLocal(DownloadedPattern dp)
	{
		// The DAO insert takes this row type, so Index, Title and File are copied over from the
		// DownloadedPattern.
		pl.brinevel.localdata.LocalDownloadedPattern lp = new pl.brinevel.localdata.LocalDownloadedPattern();
		lp.Index = dp.Index;
		lp.Title = dp.Title;
		lp.File = dp.File;
		return lp;
	}

	private static ContextMenuBuilder contextMenu(DownloadedPatternsActivity list)
	{
		RecyclerView rv = list.findViewById(R.id.rvPobraneWzory);
		// Layout is needed so position 0 has a view holder to build the menu from.
		rv.measure(0, 0);
		rv.layout(0, 0, 1000, 1000);
		RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		((DownloadedPatternRecyclerViewAdapter.DownloadedPatternViewHolder)holder).onCreateContextMenu(menu, holder.itemView, null);
		return menu;
	}
}
