package pl.brinevel.common.patternfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.brinevel.MyPatternsTest;
import pl.brinevel.framework.patterns.Pattern;

/**
 * The file rules behind saving and opening patterns: what savePattern writes, loadZipPattern reads
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternFileManagerTest
{
    private static byte[] hkp(Pattern p)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        assertTrue(PatternFileManager.savePattern(p, os));
        return os.toByteArray();
    }

    @Test
    public void textLongerThanItsLengthByteKeepsTheFieldsAfterIt()
    {
        Pattern p = MyPatternsTest.pattern(4, 3, "DMC", "310", "B5200");
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < 300; i++)
            title.append(i == 254 ? 'ó' : 'a');
        p.setPatternTitle(title.toString());
        p.setPatternAuthor("Anna");

        Pattern back = PatternFileManager.loadZipPattern(new ByteArrayInputStream(hkp(p)));

        // 'ó' takes bytes 254 and 255, so it does not fit and the title keeps 254 characters.
        assertEquals(title.substring(0, 254), back.getPatternTitle());
        assertEquals("Anna", back.getPatternAuthor());
    }

    @Test
    public void zipWhoseEntriesGiveTheirSizeAfterTheDataOpens() throws Exception
    {
        // A deflated entry written to a stream carries its size in a data descriptor after the data.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(os);
        zos.putNextEntry(new ZipEntry("0.hkp"));
        zos.write(hkp(MyPatternsTest.pattern(4, 3, "DMC", "310", "B5200")));
        zos.closeEntry();
        zos.close();

        Pattern back = PatternFileManager.loadZipPattern(new ByteArrayInputStream(os.toByteArray()));

        assertEquals(4, back.getWidth());
        assertEquals(1, back.getVersionCount());
    }

    @Test
    public void fileCutShortInsideAPaddedNameGivesNull() throws Exception
    {
        // HKP1.0: 1 x 1 stitches, one colour whose 3-character number is padded to 20 bytes.
        ByteBuffer b = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        b.put("HKP1.0".getBytes()).putInt(1).putInt(1).putInt(1).put((byte) 3).put("310".getBytes());

        // On a thread of its own, so a load that never ends fails the test instead of hanging it.
        FutureTask<Pattern> load = new FutureTask<>(() -> PatternFileManager.loadZipPattern(new ByteArrayInputStream(b.array())));
        Thread t = new Thread(load);
        t.setDaemon(true);
        t.start();
        assertNull(load.get(20, TimeUnit.SECONDS));
    }
}
