/*
 * Runs MainActivity through setup and checks that the static MainActivity.localdb database exists.
 * It also checks that the layout holds a PatternControl as patternControl and a RecyclerView as
 * rvPaleta.
 */
package pl.brinevel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.brinevel.controls.PatternControl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startsWithPatternViewAndPaletteStrip()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(MainActivity.localdb);
		assertTrue(activity.findViewById(R.id.patternControl) instanceof PatternControl);
		assertTrue(activity.findViewById(R.id.rvPaleta) instanceof RecyclerView);
	}
}
