/*
 * Drives MainActivity's menu into the pattern shop, the details screen and the QR scan under
 * Robolectric, with the catalogue served over HTTP by the server that BackendTest.startBackend
 * starts. Robolectric records started activities instead of launching them. So each test takes the
 * recorded intent, builds the next activity from it, and hands results back with receiveResult.
 * The screens pass data through static fields: BuyPatternActivity.FreePatterns,
 * BuyPatternDetailsActivity.dpattern, ScanCodeActivity.ScanResult and MainActivity.localdb.
 */
package pl.brinevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import pl.brinevel.data.BackendTest;

/**
 * The pattern shop and the QR scan against the backend stand-in, driven from MainActivity's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest
{
	@BeforeClass
	public static void startBackend() throws IOException
	{
		// The property is set only when unset, so this class shares one server with BackendTest in
		// a run, and that server's catalogue fixes the titles and counts asserted below.
		BackendTest.startBackend();
	}

	/** Picks a shop menu item in MainActivity and builds the shop from the intent it started. */
	private static BuyPatternActivity openShop(MainActivity main, int menuId, Intent[] request)
	{
		shadowOf(main).clickMenuItem(menuId);
		// receiveResult later finds the request code by this intent, which is why it is returned
		// to the caller in request[0].
		request[0] = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BuyPatternActivity.class, request[0]).setup().get();
	}

	private static RecyclerView patterns(BuyPatternActivity shop, int count) throws InterruptedException
	{
		RecyclerView rv = shop.findViewById(R.id.rvBPWzory);
		// Requiring exactly count items keeps a longer list that is still showing from passing the
		// check.
		MyPatternsTest.waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() == count);
		// Robolectric does no layout pass by itself, and RecyclerView binds view holders only
		// while laying out. Without these calls findViewHolderForAdapterPosition would give null.
		rv.measure(0, 0);
		rv.layout(0, 0, 1000, 1000);
		return rv;
	}

	private static String title(RecyclerView rv, int position)
	{
		// A position not bound by the layout in patterns() gives null here and a
		// NullPointerException.
		return ((TextView)rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtDPRVNazwa)).getText().toString();
	}

	@Test
	public void shopListsCategoriesAndPatternsAndNarrowsThem() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BuyPatternActivity shop = openShop(main, R.id.menu_shop, new Intent[1]);
		// Opened from menu_shop the flag must be false; menu_free_patterns sets it true.
		assertFalse(BuyPatternActivity.FreePatterns);
		MenuBuilder menu = (MenuBuilder)((NavigationView)shop.findViewById(R.id.buy_pattern_nav_view)).getMenu();
		// The tree is flattened into the menu: children follow their parent, and each subcategory
		// stays hidden until its parent is expanded.
		MyPatternsTest.waitFor(() -> menu.size() == 4);
		assertEquals("Animals", menu.getItem(0).getTitle());
		assertEquals("Cats", menu.getItem(1).getTitle());
		assertEquals("Birds", menu.getItem(2).getTitle());
		assertEquals("Flowers", menu.getItem(3).getTitle());
		assertTrue(menu.getItem(0).isVisible());
		assertFalse(menu.getItem(1).isVisible());
		assertTrue(menu.getItem(3).isVisible());
		// With no category picked, all five catalogue patterns show.
		patterns(shop, 5);

		// Animals expands; its leaf Cats narrows the list.
		menu.performItemAction(menu.getItem(0), 0);
		assertTrue(menu.getItem(1).isVisible());
		menu.performItemAction(menu.getItem(1), 0);
		RecyclerView rv = patterns(shop, 2);
		assertEquals("Red Cat", title(rv, 0));
		assertEquals("Sleeping Cat", title(rv, 1));

		// Search from the toolbar's SearchView, then one with no match.
		SearchView search = (SearchView)((Toolbar)shop.findViewById(R.id.toolbarBuyPattern)).getMenu()
				.findItem(R.id.buy_pattern_search).getActionView();
		// Passing true submits the query as the search key would. The server matches it against
		// title and index, ignoring case.
		search.setQuery("bird", true);
		assertEquals("Blue Bird", title(patterns(shop, 1), 0));
		search.setQuery("nothing like it", true);
		// An empty result swaps the list for the no-patterns view.
		MyPatternsTest.waitFor(() -> shop.findViewById(R.id.noPatternsBPView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shop.findViewById(R.id.rvBPWzory).getVisibility());
	}

	@Test
	public void freePatternDownloadsAndOpensUnsaveable() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent[] shopRequest = new Intent[1];
		// Only the three unpriced patterns come back.
		BuyPatternActivity shop = openShop(main, R.id.menu_free_patterns, shopRequest);
		assertTrue(BuyPatternActivity.FreePatterns);
		RecyclerView rv = patterns(shop, 3);
		assertEquals("Red Cat", title(rv, 0));
		rv.findViewHolderForAdapterPosition(0).itemView.performClick();
		ShadowActivity.IntentForResult details = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(BuyPatternDetailsActivity.class.getName(), details.intent.getComponent().getClassName());

		BuyPatternDetailsActivity screen = Robolectric.buildActivity(BuyPatternDetailsActivity.class, details.intent).setup().get();
		// The download must store, under the index W001, exactly the bytes the server sent from
		// its files folder.
		screen.findViewById(R.id.btnBPDPobierz).performClick();
		MyPatternsTest.waitFor(() -> MainActivity.localdb.localDownloadedPatternDao().get("W001") != null);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/w001.hkp")),
				MainActivity.localdb.localDownloadedPatternDao().get("W001").File);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming posts work to the main looper; idling runs it so the result code is set
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// The result is carried back by hand. The shop must pass it on and finish, then
		// MainActivity receives it against its original shop request.
		shadowOf(shop).receiveResult(details.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		assertTrue(shop.isFinishing());
		shadowOf(main).receiveResult(shopRequest[0], Activity.RESULT_OK, shadowOf(shop).getResultIntent());
		MyPatternsTest.waitFor(() -> MyPatternsTest.shown(main) != null);
		assertEquals("W001", MyPatternsTest.shown(main).getPatternNumber());
		// Filling a new MenuBuilder through both callbacks shows what MainActivity decides; a
		// downloaded free pattern must not offer menu_save.
		Menu options = new MenuBuilder(main);
		main.onCreateOptionsMenu(options);
		main.onPrepareOptionsMenu(options);
		assertFalse(options.findItem(R.id.menu_save).isVisible());
	}

	@Test
	public void detailsOpenedWithoutAPatternStayInert()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		// The field is static and may hold a pattern from another test. Clearing it, with no
		// intent, leaves the screen nothing to show, so Download must neither throw nor finish.
		BuyPatternDetailsActivity.dpattern = null;
		BuyPatternDetailsActivity screen = Robolectric.buildActivity(BuyPatternDetailsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		screen.findViewById(R.id.btnBPDPobierz).performClick();
		assertFalse(screen.isFinishing());
	}

	@Test
	public void scanScreenKeepsOneCameraAcrossRestarts()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<ScanCodeActivity> scan = Robolectric.buildActivity(ScanCodeActivity.class).setup();
		// The holder would hold a second callback if restarting registered it again.
		scan.pause().stop().restart().resume();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView)scan.get().findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		assertEquals(1, holder.getCallbacks().size());
	}

	@Test
	public void scannedPricedPatternOpensUnboughtAndUnknownCodeToasts() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_scan);
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		// The result intent below is empty, so the scanned code reaches MainActivity only through
		// this static field.
		ScanCodeActivity.ScanResult = "W002";
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent());
		// The lookup goes to the server first, so the details request appears later; peeking
		// leaves it queued.
		MyPatternsTest.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BuyPatternDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("W002", BuyPatternDetailsActivity.dpattern.Index);

		// Billing answers nothing here: the price is unknown and Buy downloads nothing.
		BuyPatternDetailsActivity screen = Robolectric.buildActivity(BuyPatternDetailsActivity.class, details).setup().get();
		TextView price = screen.findViewById(R.id.txtBPRVCena);
		MyPatternsTest.waitFor(() -> price.getText().toString().equals(screen.getString(R.string.download_pattern_price) + ": ?"));
		screen.findViewById(R.id.btnBPDPobierz).performClick();
		// Nothing can be waited for when checking that nothing happens. The looper is drained,
		// background work gets 200 ms, and the looper is drained again before checking.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MainActivity.localdb.localDownloadedPatternDao().get("W002"));

		ScanCodeActivity.ScanResult = "W999";
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent());
		MyPatternsTest.waitFor(() -> main.getString(R.string.pattern_not_found).equals(ShadowToast.getTextOfLatestToast()));
		// An unknown code only toasts and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}
}
