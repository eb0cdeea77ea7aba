/*
 * Checks that resizing a Pattern keeps stitched flags at their cell and that trimEntry drops a
 * backstitch lying outside the pattern.
 */
package pl.brinevel.framework.patterns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternTest
{
    @Test
    public void stitchedCellsStayInPlaceWhenThePatternGrows()
    {
        Pattern p = new Pattern(2, 2);
        // Cells are row-major with the width as stride: (1,1) at width 2 is index 3. At width 3,
        // index 3 is (0,1), so a true (1,1) proves the array was remapped.
        p.StitchedItems[1 * 2 + 1] = true;

        p.setWidth(3);
        p.setHeight(3);

        assertTrue(p.getStitchedItem(1, 1));
        assertFalse(p.getStitchedItem(2, 2));
    }

    @Test
    public void backstitchPassingOutsideACornerIsTrimmedAway()
    {
        // From left of the 10 x 10 pattern to below it, missing its bottom left corner.
        ContoursEntry e = new ContoursEntry();
        e.setX1(-2);
        e.setY1(9);
        e.setX2(2);
        e.setY2(13);

        assertNull(ContoursEntry.trimEntry(e, 0, 0, 10, 10));
    }
}
