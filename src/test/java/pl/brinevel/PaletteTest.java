/*
 * Tests the palette screen, the palette-version change and the preview, each starting from
 * MainActivity with a pattern opened through MyPatternsTest.openFromMyPatterns. zip packs one or
 * more pattern versions into a single file as uncompressed .hkp entries in order. startFromMenu
 * clicks a menu item and builds whichever activity MainActivity then started. runTasksInline runs
 * before every test, so AsyncTasks execute synchronously on the calling thread.
 */
package pl.brinevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.brinevel.common.patternfiles.PatternFileManager;
import pl.brinevel.framework.patterns.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PaletteTest
{
    @Before
    public void runTasksInline()
    {
        // PatternControl hands the pattern to its renderer in an AsyncTask.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void paletteListsCountsAndMarksStitched() throws Exception
    {
        // In the 3 x 2 pattern, colour 310 fills columns 0 and 1, which gives 2 * 2 = 4 stitches.
        ActivityController<MainActivity> main = openInMain(zip(MyPatternsTest.pattern(3, 2, "DMC", "310", "B5200")));
        Activity palette = startFromMenu(main.get(), R.id.menu_palette, PaletteActivity.class);

        ListView lsv = palette.findViewById(R.id.lsvContent);
        // getView builds row 0 straight from the adapter, so no list layout is needed.
        View row = lsv.getAdapter().getView(0, null, lsv);
        assertEquals("310", ((TextView) row.findViewById(R.id.txtNazwa)).getText().toString());
        assertEquals("Stitches: 4", ((TextView) row.findViewById(R.id.txtLOczek)).getText().toString());
        assertEquals("Skeins: 1", ((TextView) row.findViewById(R.id.txtLMotkow)).getText().toString());

        // Ticking the row's checkbox must set Stitched on the same entry object the main view
        // holds.
        row.findViewById(R.id.chkWlaczona).performClick();
        assertTrue(MyPatternsTest.shown(main.get()).getPaletteEntries().get(0).getStitched());
    }

    @Test
    public void changedVersionReachesMainView() throws Exception
    {
        // The first version's palette has no name, so it gets no button: the second button is
        // the third version.
        ActivityController<MainActivity> main = openInMain(zip(MyPatternsTest.pattern(3, 2, "", "1", "2"),
                MyPatternsTest.pattern(3, 2, "DMC", "310", "B5200"), MyPatternsTest.pattern(3, 2, "Anchor", "403", "1")));
        Activity palette = startFromMenu(main.get(), R.id.menu_palette, PaletteActivity.class);

        // Changing the palette starts ChangePaletteActivity for a result; its intent is answered
        // by hand below.
        palette.findViewById(R.id.btnZmienPalete).performClick();
        Intent request = shadowOf(palette).getNextStartedActivityForResult().intent;
        Activity change = Robolectric.buildActivity(ChangePaletteActivity.class, request).setup().get();
        ((RadioGroup) change.findViewById(R.id.rgNowaPaleta)).getChildAt(1).performClick();
        change.findViewById(R.id.btnZmien).performClick();
        // The result goes back to the palette screen, which is expected to set
        // MainActivity.refreshPaletteNeeded.
        shadowOf(palette).receiveResult(request, Activity.RESULT_OK, new Intent());

        // Pausing and resuming lets MainActivity act on the flag; after the looper drains, the
        // flag must be cleared.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.refreshPaletteNeeded);
        // Both the shown pattern and the palette strip must now carry Anchor 403 as the first
        // colour.
        assertEquals("403", MyPatternsTest.shown(main.get()).getPaletteEntries().get(0).getThreadColor().getName());
        RecyclerView rv = main.get().findViewById(R.id.rvPaleta);
        // The holder is created and bound by hand, so the strip's text can be read without laying
        // it out.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, 0);
        assertEquals("403", ((TextView) holder.itemView.findViewById(R.id.txtPRVNazwa)).getText().toString());
    }

    @Test
    public void previewShowsSizeAndColourCount() throws Exception
    {
        ActivityController<MainActivity> main = openInMain(zip(MyPatternsTest.pattern(3, 2, "DMC", "310", "B5200")));
        Activity preview = startFromMenu(main.get(), R.id.menu_preview, PatternPreviewActivity.class);

        // Size is shown as width x height with no spaces, and the colour count is the number of
        // palette entries, here 2.
        assertEquals("Size: 3x2", ((TextView) preview.findViewById(R.id.txtWymiary)).getText().toString());
        assertEquals("Colours: 2", ((TextView) preview.findViewById(R.id.txtLKolorow)).getText().toString());
        for (int id : new int[] {R.id.txtTytul, R.id.txtNumer, R.id.txtWymiary, R.id.txtLKolorow, R.id.txtKolorkanwy})
            assertEquals("one view per row", 1, ((ViewGroup) preview.findViewById(id).getParent()).getChildCount());

        shadowOf(main.get()).clickMenuItem(R.id.menu_help);
        // The help menu item must start HelpActivity.
        assertEquals(HelpActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the file as a pattern chosen in "My patterns" that has no stored row.
     */
    private static ActivityController<MainActivity> openInMain(byte[] file) throws Exception
    {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MyPatternsTest.openFromMyPatterns(main.get(), MyPatternsTest.stored("PAT_1", file));
        return main;
    }

    private static <T extends Activity> T startFromMenu(MainActivity main, int itemId, Class<T> screen)
    {
        shadowOf(main).clickMenuItem(itemId);
        // The started intent is consumed here, so each call builds the screen from its own menu
        // click.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * One HKP file per version, stored uncompressed.
     */
    private static byte[] zip(Pattern... versions) throws Exception
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(os);
        for (int i = 0; i < versions.length; i++)
        {
            ByteArrayOutputStream hkp = new ByteArrayOutputStream();
            PatternFileManager.savePattern(versions[i], hkp);
            byte[] bytes = hkp.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(bytes);
            // Entries are named 0.hkp, 1.hkp and so on, in the order the versions are passed.
            ZipEntry entry = new ZipEntry(i + ".hkp");
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // throws a ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(bytes.length);
            entry.setCrc(crc.getValue());
            zos.putNextEntry(entry);
            zos.write(bytes);
            zos.closeEntry();
        }
        // Closing writes the central directory, without which the bytes are not a readable ZIP.
        zos.close();
        return os.toByteArray();
    }
}
