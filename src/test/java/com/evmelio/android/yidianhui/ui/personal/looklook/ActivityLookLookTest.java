/*
 * Robolectric tests for the browsing-history screen, run against the shop server that
 * ShopTestSupport starts before each test and drains after it. Each test logs in as the seeded
 * buyer and builds the activity from a plain intent. Because the list fills asynchronously, each
 * test then polls with waitFor until the adapter reports the expected row count. The tests cover
 * the order of the history, opening an entry, the delete dialog, a touch during a refresh, and
 * paging after a delete.
 */
package com.evmelio.android.yidianhui.ui.personal.looklook;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.personal.favorite.ActivityFavoriteTest;
import com.evmelio.android.yidianhui.ui.product.ActivityProductDetails;

@RunWith(RobolectricTestRunner.class)
public class ActivityLookLookTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	/**
	 * Requests a test left pending are completed here, so they cannot land in the next test.
	 */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** The title of the list's row (row 1 is the first entry) */
	private static String title(ListView list, int row) {
		// Only laid-out rows have a child view; a row not yet laid out gives null here, so callers
		// first wait for enough children.
		return ((TextView) list.getChildAt(row).findViewById(R.id.history_product_title)).getText().toString();
	}

	/** Opens the screen with the personal tab's intent */
	private static ActivityLookLook open() {
		// setup() runs the activity's create, start and resume steps, so whatever the screen does
		// on creation has run when this returns.
		return Robolectric.buildActivity(ActivityLookLook.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityLookLook.class)).setup().get();
	}

	@Test
	public void listsLatestFirstOpensAndDeletes() throws Exception {
		// The login comes before open() so the history the screen asks for is the buyer's, which
		// the asserts below expect.
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityLookLook looklook = open();
		final ListView list = (ListView) looklook.findViewById(R.id.looklook_product_xrefreshlistview);
		// Both counts are awaited: the adapter count shows the data arrived, and the child count
		// shows that rows up to 4 are laid out for title().
		waitFor(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 4);
		assertEquals("双肩书包", title(list, 1));
		assertEquals("经典童话绘本", title(list, 2));
		assertEquals("儿童彩色铅笔", title(list, 4));

		// A click on row 1 must start the details screen with that entry's goods id as the gc_id
		// extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent details = shadowOf(looklook).getNextStartedActivity();
		assertEquals(ActivityProductDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("102", details.getStringExtra("gc_id"));

		// Delete asks first: the dialog's text is checked, then its first button confirms.
		list.getChildAt(1).findViewById(R.id.history_product_delete).performClick();
		assertEquals("确定删除该条历史吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_textview)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_button1).performClick();
		// The list goes from 6 rows to 5, and the entry that was row 2 moves up to row 1.
		waitFor(() -> list.getAdapter().getCount() == 5);
		// No request is left pending when row 1 is read.
		ShopTestSupport.finishRequests();
		assertEquals("经典童话绘本", title(list, 1));
	}

	@Test
	public void aRefreshEmptiesTheListAtOnceSoATouchWhileItLoadsIsSafe() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		final ListView list = (ListView) open().findViewById(R.id.looklook_product_xrefreshlistview);
		waitFor(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 4);

		// The pull starts a refresh, and the touch lands while it loads; the test passes if
		// nothing throws and the six rows come back.
		ActivityFavoriteTest.pull(list);
		ActivityFavoriteTest.touch(list, MotionEvent.ACTION_DOWN, 300);
		ActivityFavoriteTest.touch(list, MotionEvent.ACTION_UP, 300);
		waitFor(() -> list.getAdapter().getCount() == 6);
	}

	@Test
	public void afterADeleteTheNextPagesFollowPageOne() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// Ten more goods, ids 104 to 113, go into the history before the screen opens, so it spans
		// several pages.
		for (int goods = 104; goods <= 113; goods++) {
			ShopTestSupport.call(key, "act=member_goodsbrowse&op=addbrowse", "gid=" + goods);
		}
		final ListView list = (ListView) open().findViewById(R.id.looklook_product_xrefreshlistview);
		waitFor(() -> list.getAdapter().getCount() == 7);
		// One load-more takes the adapter from 7 rows to 12.
		ActivityFavoriteTest.loadMore(list);
		assertEquals(12, list.getAdapter().getCount());

		list.getChildAt(1).findViewById(R.id.history_product_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_button1).performClick();
		// 7, not 12 - 1 = 11: a delete reloads page one instead of removing a single row.
		waitFor(() -> list.getAdapter().getCount() == 7);
		ShopTestSupport.finishRequests();
		// The next page must follow the reloaded page one, giving 12 again and then 15, rather
		// than carrying on from the page count reached before the delete.
		ActivityFavoriteTest.loadMore(list);
		assertEquals(12, list.getAdapter().getCount());
		ActivityFavoriteTest.loadMore(list);
		assertEquals(15, list.getAdapter().getCount());
	}
}
