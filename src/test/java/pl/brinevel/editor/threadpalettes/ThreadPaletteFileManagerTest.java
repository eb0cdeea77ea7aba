/*
 * Checks that palettes written by ThreadPaletteFileManager read back through loadThreadPalettes,
 * in a TemporaryFolder that JUnit creates before each test and deletes after. It runs without
 * Robolectric. palette() builds two DMC colours, and load() opens one file and expects exactly one
 * palette in it.
 */
package pl.brinevel.editor.threadpalettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.brinevel.framework.threads.ThreadColor;
import pl.brinevel.framework.threads.ThreadPalette;
import pl.brinevel.framework.threads.ThreadPaletteCollection;

public class ThreadPaletteFileManagerTest
{
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    private static ThreadPalette palette(String Title)
    {
        ThreadPalette Palette = new ThreadPalette(Title);
        Palette.getThreadColors().add(new ThreadColor("310", "DMC", (short) 0, (short) 0, (short) 0));
        // Different values for R, G and B let the test catch swapped channels.
        Palette.getThreadColors().add(new ThreadColor("B5200", "DMC", (short) 255, (short) 128, (short) 200));
        return Palette;
    }

    private static ThreadPalette load(File File) throws Exception
    {
        // try-with-resources closes the file even when an assertion inside fails.
        try (InputStream Stream = new FileInputStream(File))
        {
            ThreadPaletteCollection Palettes = ThreadPaletteFileManager.loadThreadPalettes(Stream);
            assertEquals(1, Palettes.getCount());
            return Palettes.get(0);
        }
    }

    @Test
    public void savedPaletteReadsBack() throws Exception
    {
        File File = new File(Folder.getRoot(), "p.nci");
        assertTrue(ThreadPaletteFileManager.saveThreadPalette(palette("Moja paleta"), File.getPath()));

        ThreadPalette Palette = load(File);
        assertEquals("Moja paleta", Palette.getPaletteName());
        assertEquals(2, Palette.getThreadColors().getCount());
        ThreadColor Color = Palette.getThreadColors().get(1);
        assertEquals("B5200", Color.getName());
        assertEquals("DMC", Color.getPaletteName());
        assertEquals(255, Color.getR());
        assertEquals(128, Color.getG());
        assertEquals(200, Color.getB());
    }

    @Test
    public void savedPalettesReadBackOnePerFile() throws Exception
    {
        ThreadPaletteCollection Palettes = new ThreadPaletteCollection();
        Palettes.add(palette("A"));
        Palettes.add(palette("B"));
        // The collection is written into the folder, one file per palette, named by its position:
        // 0.nci, then 1.nci.
        assertTrue(ThreadPaletteFileManager.saveThreadPalettes(Palettes, Folder.getRoot().getPath()));

        assertEquals("A", load(new File(Folder.getRoot(), "0.nci")).getPaletteName());
        assertEquals("B", load(new File(Folder.getRoot(), "1.nci")).getPaletteName());
    }

    @Test
    public void unwritablePathGivesFalse()
    {
        // The folder missing does not exist, so the file cannot be created; the save must report
        // false rather than throw.
        File File = new File(Folder.getRoot(), "missing/p.nci");
        assertFalse(ThreadPaletteFileManager.saveThreadPalette(palette("A"), File.getPath()));
    }
}
