/*
 * Runs PobierzKategorie, PobierzWzory and ZnajdzWzor against the BackendStub HTTP server, checking
 * how catalogue rows come back as categories and patterns. Each test collects results through
 * setListener into a list, calls Execute, then deliver() so results posted to the main looper
 * arrive before the asserts.
 */
package pl.brinevel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.brinevel.model.DownloadedPattern;
import pl.brinevel.model.DownloadedPatternCategory;
import pl.brinevel.stubs.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class BackendTest
{
    @BeforeClass
    public static void startBackend() throws IOException
    {
        // Constants reads the property once per sandbox, so one stub serves the whole run
        if (System.getProperty("brinevel.backend") == null)
            System.setProperty("brinevel.backend", BackendStub.start(0).url());
    }

    @Before
    public void runTasksInline()
    {
        // AsyncTask background work then runs synchronously on the calling thread; the results
        // still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void deliver()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryPathsBecomeATree()
    {
        List<DownloadedPatternCategory> Got = new ArrayList<>();
        PobierzKategorie Pk = new PobierzKategorie("en");
        Pk.setListener(Got::addAll);
        Pk.Execute();
        deliver();

        assertEquals(2, Got.size());
        DownloadedPatternCategory Animals = Got.get(0);
        assertEquals("Animals", Animals.Title);
        // Subcategory codes keep the full path, so Birds is "Animals/Birds", second in catalogue
        // order.
        assertEquals("Animals/Birds", Animals.Subcategories.get(1).Code);
        assertEquals("Flowers", Got.get(1).Title);
    }

    private static String indices(List<DownloadedPattern> Patterns)
    {
        StringBuilder Sb = new StringBuilder();
        for (DownloadedPattern P : Patterns) Sb.append(P.Index).append(' ');
        return Sb.toString().trim();
    }

    @Test
    public void patternsFollowCategorySearchAndFreeFlag()
    {
        List<DownloadedPattern> Got = new ArrayList<>();
        PobierzWzory Pw = new PobierzWzory("en");
        Pw.setListener(Got::addAll);

        // A category also covers its subcategories; with the free flag only unpriced patterns come
        // back, here W001 and W003.
        Pw.Execute("Animals", "", true);
        deliver();
        assertEquals("W001 W003", indices(Got));

        Got.clear();
        Pw.Execute("", "ROSE", false);
        deliver();
        assertEquals("W004", indices(Got));
        DownloadedPattern Rose = Got.get(0);
        assertEquals("pattern_w004", Rose.PriceCode);
        // The server builds file links from the request's Host header, so the link shares the
        // address of the operation URL.
        assertEquals(System.getProperty("brinevel.backend").replace("cross_stitch.php", "files/w004.hkp"), Rose.FilePath);
    }

    @Test
    public void findsOnePatternByIndexOrNull()
    {
        List<DownloadedPattern> Got = new ArrayList<>();
        ZnajdzWzor Zw = new ZnajdzWzor("en");
        Zw.setListener(Got::add);
        Zw.Execute("W002");
        deliver();
        Zw.Execute("W999");
        deliver();

        // A miss still calls the listener, with null, giving two entries.
        assertEquals(2, Got.size());
        assertEquals("Sleeping Cat", Got.get(0).Title);
        assertNull(Got.get(1));
    }
}
