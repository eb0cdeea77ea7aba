/*
 * Robolectric tests drive pattern generation from a picture, and some screens around it, end to
 * end. generate runs the whole chain in order. It PNG-encodes the picture and serves it from a
 * registered content URI as the answer to MainActivity's picture chooser. It then builds
 * GeneratePatternActivity from the intent MainActivity starts, fills in width and colour count,
 * clicks generate, and feeds the result back so the main PatternControl loads the pattern.
 * openGenerateActivity instead sets the static GeneratePatternActivity.Picture and opens the form
 * alone, so the size and enable rules can be checked through the static Params. thread snaps test
 * colours to the first thread palette, which keeps the expected cell colours exact.
 */
package pl.brinevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import pl.brinevel.common.patterndrawing.PatternSymbols;
import pl.brinevel.controls.PatternControl;
import pl.brinevel.editor.threadpalettes.ThreadPaletteManager;
import pl.brinevel.framework.PatternSizeUnit;
import pl.brinevel.framework.patterns.PaletteEntry;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.framework.threads.ThreadColor;
import pl.brinevel.framework.threads.ThreadColorCollection;

// Native graphics, so the picture keeps its pixels through PNG encoding and decoding.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GeneratePatternTest
{
	@Test
	public void pictureFromMenuBecomesPatternInMainView() throws Exception
	{
		// Four blocks in thread colours of the default palette, so dithering has no error to spread.
		int[] blocks = {thread(255, 255, 255), thread(0, 0, 0), thread(255, 0, 0), thread(0, 0, 255)};
		// The 40 x 20 picture is split into four 20 x 10 blocks indexed (y / 10) * 2 + x / 20. For
		// example, pixel (25, 12) gives 1 * 2 + 1 = 3, the blue-like block.
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 40; x++)
				picture.setPixel(x, y, blocks[(y / 10) * 2 + x / 20]);

		// A width of 20 and the picture's 2:1 ratio give a 20 x 10 pattern, so each cell covers 2
		// x 2 pixels of one block.
		Pattern p = generate(picture, "20", "4").getPattern();

		assertEquals(20, p.getWidth());
		assertEquals(10, p.getHeight());
		// The requested colour count of 4 is an upper bound on the palette size.
		assertTrue(p.getPaletteEntries().getCount() <= 4);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 20; x++)
			{
				ThreadColor c = p.getPaletteEntry(x, y).getThreadColor();
				// Halving the pixel formula gives block (y / 5) * 2 + x / 10. For example, cell
				// (12, 6) gives 1 * 2 + 1 = 3, the same block as pixel (25, 12).
				assertEquals("cell " + x + "," + y, blocks[(y / 5) * 2 + x / 10], Color.rgb(c.getR(), c.getG(), c.getB()));
			}
	}

	@Test
	public void fullyTransparentPictureGivesAnEmptyPattern() throws Exception
	{
		// The default merge reduction and Floyd-Steinberg dithering, with nothing opaque to count.
		Pattern p = generate(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), "20", "4").getPattern();

		// A freshly created ARGB_8888 bitmap is all zero alpha, so no colour survives into the
		// palette.
		assertEquals(0, p.getPaletteEntries().getCount());
		// With no palette entries, 0 is what a cell reads back as.
		assertEquals(0, p.get(5, 5));
	}

	@Test
	public void letterOAndDigitZeroLookDifferent()
	{
		// Symbols 26 and 29 are the letter O and the digit 0.
		ArrayList<Bitmap> symbols = new PatternSymbols(RuntimeEnvironment.getApplication(), 40, 40).getSymbols();
		// sameAs compares the pixels of the two 40 x 40 symbol bitmaps, so identical renderings
		// would fail here.
		assertFalse(symbols.get(26).sameAs(symbols.get(29)));
	}

	@Test
	public void sizeInCentimetresAndInchesGoesThroughFabricCount()
	{
		GeneratePatternActivity ga = openGenerateActivity();
		// Unit index 1 is the one the later asserts read back as PatternSizeUnit.Centimeter.
		spinner(ga, R.id.cmbJednostkaMiary).setSelection(1);
		spinner(ga, R.id.cmbRodzajKanwy).setSelection(3); // 14 ct
		// Spinner selection callbacks are posted to the main looper, so they must run before the
		// width is typed.
		idle();
		// Typing a width makes the form recompute the height from the picture's 2:1 ratio.
		text(ga, R.id.txtSzerokosc).setText("10");
		// The 40 x 20 picture keeps the height at half the width.
		assertEquals("5.00", text(ga, R.id.txtWysokosc).getText().toString());

		ga.findViewById(R.id.btnGeneruj).performClick();
		// Stitches come from size * fabric count / 2.54, rounded to nearest. Width is 10 * 14 /
		// 2.54 = 55.1, giving 55; height is 5 * 14 / 2.54 = 27.56, giving 28, which shows this is
		// rounding rather than truncation.
		assertEquals(55, GeneratePatternActivity.Params.Width); // 10 cm * 14 / 2.54
		assertEquals(28, GeneratePatternActivity.Params.Height);
		assertEquals(PatternSizeUnit.Centimeter, GeneratePatternActivity.Params.SizeUnit);
		assertEquals(14.0, GeneratePatternActivity.Params.FabricDensity, 0);

		// Switching to inches keeps the stitch counts: 55 stitches at 14 ct are 3.93 in.
		spinner(ga, R.id.cmbJednostkaMiary).setSelection(2);
		idle();
		// 55 / 14 = 3.928 is shown with two decimals.
		assertEquals("3.93", text(ga, R.id.txtSzerokosc).getText().toString());
		ga.findViewById(R.id.btnGeneruj).performClick();
		// The displayed 3.93 in would give 3.93 * 14 = 55.02, so the stored stitch counts survive
		// the unit switch unchanged.
		assertEquals(55, GeneratePatternActivity.Params.Width);
		assertEquals(28, GeneratePatternActivity.Params.Height);
	}

	@Test
	public void generateNeedsColourCountAndFabricCount()
	{
		GeneratePatternActivity ga = openGenerateActivity();
		View generate = ga.findViewById(R.id.btnGeneruj);
		// A colour count of zero must disable generate, and a positive one must enable it again.
		text(ga, R.id.txtLKolorow).setText("0");
		assertFalse(generate.isEnabled());
		text(ga, R.id.txtLKolorow).setText("4");
		assertTrue(generate.isEnabled());

		spinner(ga, R.id.cmbJednostkaMiary).setSelection(1);
		Spinner fabric = spinner(ga, R.id.cmbRodzajKanwy);
		// The last fabric entry takes a hand-typed count, so generate stays disabled until
		// txtOczekNaCal holds a number.
		fabric.setSelection(fabric.getCount() - 1); // other, typed by hand
		idle();
		assertFalse(generate.isEnabled());
		text(ga, R.id.txtOczekNaCal).setText("14");
		assertTrue(generate.isEnabled());
	}

	@Test
	public void tapMarksStitchedOnlyCellsOfStitchingColour() throws Exception
	{
		// Two thread colours split the picture at x = 10. With width 20 the pattern is 20 x 20,
		// one cell per pixel.
		int left = thread(255, 255, 255);
		int right = thread(0, 0, 0);
		Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				picture.setPixel(x, y, x < 10 ? left : right);
		PatternControl control = generate(picture, "20", "2");
		Pattern p = control.getPattern();

		// The palette strip icon of the left colour puts it in stitching mode.
		PaletteEntry leftEntry = p.getPaletteEntry(0, 0);
		// The strip's order is not assumed: the left colour's adapter position is looked up from
		// the palette list.
		int entry = p.getPaletteEntries().get(0) == leftEntry ? 0 : 1;
		// The control lives in MainActivity, so its context is the activity that holds the palette
		// strip.
		RecyclerView strip = ((Activity)control.getContext()).findViewById(R.id.rvPaleta);
		strip.findViewHolderForAdapterPosition(entry).itemView.findViewById(R.id.imvPRVIkona).performClick();
		assertTrue(leftEntry.getStitching());

		// The pattern is wider than the view, so the left edge shows left cells and the right edge
		// right cells.
		tap(control, 40, control.getHeight() / 2f);
		tap(control, control.getWidth() - 20, control.getHeight() / 2f);

		int stitched = 0;
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++)
				if (p.getStitchedItem(x, y))
				{
					stitched++;
					assertTrue(p.getPaletteEntry(x, y) == leftEntry);
				}
		// Exactly one stitched cell in total shows that the right-edge tap marked nothing.
		assertEquals(1, stitched);
	}

	/**
	 * Runs the menu path: picture chooser, GeneratePatternActivity, generator, main view.
	 */
	private static PatternControl generate(Bitmap picture, String width, String colours) throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		shadow.clickMenuItem(R.id.menu_new_pattern);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		// MainActivity must open a content chooser first; its intent is consumed here so the next
		// one read is the generator's.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		Uri uri = Uri.parse("content://pictures/picture.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality argument. Native graphics keep the exact pixels
		// through encode and decode.
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The shadow content resolver now returns these bytes when MainActivity opens the URI.
		shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Delivering the URI as the chooser result makes MainActivity start
		// GeneratePatternActivity for a result, which is read next.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		ShadowActivity.IntentForResult gen = shadow.getNextStartedActivityForResult();
		// Building from MainActivity's own intent gives the activity whatever extras MainActivity
		// attached.
		GeneratePatternActivity ga = Robolectric.buildActivity(GeneratePatternActivity.class, gen.intent).setup().get();
		idle();
		text(ga, R.id.txtSzerokosc).setText(width);
		text(ga, R.id.txtLKolorow).setText(colours);
		ga.findViewById(R.id.btnGeneruj).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(ga).getResultCode());
		// The generator's result intent is handed back unchanged to MainActivity's result handler.
		shadow.receiveResult(gen.intent, Activity.RESULT_OK, shadowOf(ga).getResultIntent());

		PatternControl control = main.findViewById(R.id.patternControl);
		// Loading finishes on a background thread and posts to the paused main looper, so the test
		// polls instead of asserting at once.
		MyPatternsTest.waitFor(() -> control.getPattern() != null);
		// One more idle runs UI work posted after the pattern is set, such as filling the palette
		// strip.
		idle();
		return control;
	}

	private static GeneratePatternActivity openGenerateActivity()
	{
		// The static picture must be set before the activity is built. Its 40 x 20 size gives the
		// 2:1 ratio the size test relies on.
		GeneratePatternActivity.Picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		GeneratePatternActivity ga = Robolectric.buildActivity(GeneratePatternActivity.class).setup().get();
		idle();
		return ga;
	}

	/**
	 * The default palette's thread nearest to the given colour, as a colour int.
	 */
	private static int thread(int r, int g, int b)
	{
		// The first palette of the manager is taken as the default that generation maps colours
		// to.
		ThreadColorCollection colors = ThreadPaletteManager.getInstance(RuntimeEnvironment.getApplication())
				.getThreadPalettes().get(0).getThreadColors();
		ThreadColor best = colors.get(0);
		// This is a linear nearest-neighbour scan; the strict less-than keeps the earliest thread
		// on ties.
		for (int i = 1; i < colors.getCount(); i++)
			if (distance(colors.get(i), r, g, b) < distance(best, r, g, b))
				best = colors.get(i);
		return rgb(best);
	}

	private static int distance(ThreadColor c, int r, int g, int b)
	{
		// Squared RGB distance is enough for comparison without a square root. For example, (255,
		// 0, 0) against (200, 10, 20) gives 3025 + 100 + 400 = 3525, and the maximum 3 * 255² fits
		// an int.
		return (c.getR() - r) * (c.getR() - r) + (c.getG() - g) * (c.getG() - g) + (c.getB() - b) * (c.getB() - b);
	}

	private static int rgb(ThreadColor c)
	{
		return Color.rgb(c.getR(), c.getG(), c.getB());
	}

	private static void tap(View view, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 10 ms apart, read as a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Spinner spinner(Activity a, int id)
	{
		return a.findViewById(id);
	}

	private static EditText text(Activity a, int id)
	{
		return a.findViewById(id);
	}

	private static void idle()
	{
		// This advances the paused main looper's clock by 100 ms and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
