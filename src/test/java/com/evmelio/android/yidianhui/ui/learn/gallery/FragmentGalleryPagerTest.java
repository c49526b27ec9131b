/*
 * Runs the picture gallery's grid page under Robolectric against the test shop server, which a
 * @Before method starts fresh for each test. Each test opens the page either as the gallery's
 * first tab or alone for one class id, then waits for the grid to fill. The tests check the first
 * page of sets, the extra passed on a tap, paging at the grid's end until the server reports no
 * more, the retry after a failed load, and a class with no sets. The server's failing switch lets
 * a test tell whether another call was made, because a call made while it is set would show the
 * error.
 */
package com.evmelio.android.yidianhui.ui.learn.gallery;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureBean;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentGalleryPagerTest {

	/**
	 * Kept so a test can make the server fail its answers after the page has loaded.
	 */
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** The first tab's page of ActivityGallery, which shows the sets of all classes */
	private static View openGallery() {
		ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
		// The first fragment the activity's manager holds is taken as the first tab's page.
		return gallery.getSupportFragmentManager().getFragments().get(0).getView();
	}

	/** The page of one class, hosted as ActivityPictorial adds it (that screen needs the class list call) */
	private static View openClass(String classId) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its view exists when the next line reads it.
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new FragmentGalleryPager(classId)).commitNow();
		return host.getSupportFragmentManager().getFragments().get(0).getView();
	}

	private static GridView grid(View page) throws Exception {
		final GridView grid = (GridView) page.findViewById(R.id.show_goods_grid);
		// The grid fills only after the server's answer arrives, so this waits for a first item
		// instead of asserting at once.
		waitFor(() -> grid.getCount() > 0);
		return grid;
	}

	/** Waits for any further answer to arrive and be shown */
	private static void settle() throws Exception {
		// The sleep gives a request that is still running time to answer, and idling the main
		// looper then runs whatever that answer posted to the UI.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the grid to its end, as a finger would */
	private static void scrollToEnd(GridView grid) {
		// Scrolling back by a whole height first puts the grid at its top, so each call starts
		// from the same place.
		grid.scrollListBy(-grid.getHeight());
		// Half-height steps, at most 20 of them, until the last item is on screen; the cap ends
		// the loop if the grid cannot scroll further.
		for (int i = 0; i < 20 && grid.getLastVisiblePosition() < grid.getCount() - 1; i++) {
			grid.scrollListBy(grid.getHeight() / 2);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheFirstPageAndATapOpensTheSet() throws Exception {
		View page = openGallery();
		GridView grid = grid(page);
		// Twelve items make one page; the paging test below expects four more after it.
		assertEquals(12, grid.getCount());
		// The login view doubles as the error and retry line, so GONE here means the load did not
		// fail.
		assertEquals(View.GONE, page.findViewById(R.id.login).getVisibility());
		// Child 1 is the second cell, whose set carries id "2" in the checks below.
		TextView title = (TextView) grid.getChildAt(1).findViewById(R.id.goods_item_title);
		assertTrue(title.isShown());
		assertEquals("海报作品02", title.getText().toString());

		// A tap on the second cell should start the two-level gallery with that set as an extra.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		Intent started = shadowOf((android.app.Activity) page.getContext()).getNextStartedActivity();
		assertEquals(ActivityTwoLevelGallery.class.getName(), started.getComponent().getClassName());
		// the extra crosses to the other screen as a parcel
		Parcel parcel = Parcel.obtain();
		// Writing the extras out and reading them back makes the set go through serialization, as
		// it would between two screens.
		started.getExtras().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		PictureBean.PictureListChildren children = (PictureBean.PictureListChildren) parcel
				.readBundle(PictureBean.class.getClassLoader()).getSerializable("children");
		assertEquals("2", children.picture_id);
		assertEquals("海报作品02", children.picture_title);
	}

	@Test
	public void theEndOfTheGridLoadsTheNextPageWhileTheServerHasMore() throws Exception {
		View page = openGallery();
		GridView grid = grid(page);
		// settle makes sure no second page was asked for before the scroll, so the count is still
		// 12.
		settle();
		assertEquals(12, grid.getCount());

		scrollToEnd(grid);
		// 12 from the first page plus 4 from the second gives 16.
		waitFor(() -> grid.getCount() == 16);

		// the last page said hasmore false: no further call (it would fail now and say so)
		server.setFailing(true);
		scrollToEnd(grid);
		settle();
		assertEquals(16, grid.getCount());
		assertEquals(View.GONE, page.findViewById(R.id.login).getVisibility());
	}

	@Test
	public void failedLoadShowsItAndATapLoadsAgain() throws Exception {
		// Failing is turned on before the page opens, so its very first load fails.
		server.setFailing(true);
		View page = openGallery();
		final TextView login = (TextView) page.findViewById(R.id.login);
		waitFor(() -> "加载失败".contentEquals(login.getText()));
		assertEquals(View.VISIBLE, login.getVisibility());

		server.setFailing(false);
		// After the server recovers, a tap on the error line loads again and the grid gets its
		// first page.
		login.performClick();
		assertEquals(12, grid(page).getCount());
		assertEquals(View.GONE, login.getVisibility());
	}

	@Test
	public void aClassShowsOnlyItsSetsAndAnEmptyClassSaysSo() throws Exception {
		// Class "2" holds two sets, so the grid shows only those and not the twelve of the whole
		// gallery.
		GridView grid = grid(openClass("2"));
		assertEquals(2, grid.getCount());
		assertEquals("字体作品01", ((PictureBean.PictureListChildren) grid.getItemAtPosition(0)).picture_title);

		final View empty = openClass("9");
		waitFor(() -> empty.findViewById(R.id.isnull).getVisibility() == View.VISIBLE);
		// The empty marker shows and the error line stays hidden, which tells an empty class apart
		// from a failed load.
		assertEquals(View.GONE, empty.findViewById(R.id.login).getVisibility());
	}
}
