/*
 * Loads the help document named by R.string.help_path from assets into HelpActivity's PDFView.
 * onRender copies the page count, width and height into an array, which must read one page of 595
 * x 842 points.
 */
package pl.brinevel;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.github.barteksc.pdfviewer.PDFView;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest
{
    @Test
    public void opensBundledHelpDocument()
    {
        HelpActivity Activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        PDFView Pdfv = Activity.findViewById(R.id.pdfView);

        // one A4 page; its /MediaBox is inherited from /Pages
        float[] Reported = new float[3];
        Pdfv.fromAsset(Activity.getString(R.string.help_path))
                .onRender((Pages, Width, Height) ->
                {
                    Reported[0] = Pages;
                    Reported[1] = Width;
                    Reported[2] = Height;
                })
                .load();
        // The delta of 0 demands exact values. The array is read right after load(), so it stays
        // all zero unless onRender has already run.
        assertArrayEquals(new float[] {1, 595, 842}, Reported, 0);
    }
}
