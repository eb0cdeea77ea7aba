package pl.brinevel.framework.patterns;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.brinevel.framework.threads.ThreadColor;

@RunWith(RobolectricTestRunner.class)
public class RasterPatternLayerTest
{
    // PatternGenerator drops palette entries whose count is still 0 after set(), so set() has to
    // keep the counts of the top visible cells current.
    @Test
    public void setCountsOnlyTopVisibleCells()
    {
        Pattern P = new Pattern(3, 1);
        P.getPaletteEntries().add(new ThreadColor("310", "DMC", (short) 0, (short) 0, (short) 0));
        P.getPaletteEntries().add(new ThreadColor("B5200", "DMC", (short) 255, (short) 255, (short) 255));
        RasterPatternLayer Bottom = new RasterPatternLayer("Bottom", 3, 1);
        P.getLayers().add(Bottom);
        RasterPatternLayer Top = new RasterPatternLayer("Top", 1, 0, 1, 1);
        P.getLayers().add(Top);

        Top.set(0, 0, 2);
        for (int x = 0; x < 3; x++)
            Bottom.set(x, 0, 1);

        assertEquals(2, P.getPaletteEntries().get(0).getCount());
        assertEquals(1, P.getPaletteEntries().get(1).getCount());
    }
}
