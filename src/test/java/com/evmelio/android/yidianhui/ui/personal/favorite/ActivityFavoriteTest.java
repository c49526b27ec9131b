/*
 * Tests the favourites screen against the local server. The tests cover the list of favourite
 * goods, opening and deleting an entry, the learn tab, a touch during pull-to-refresh, paging by
 * the footer, and the logged-out toast. Row counts come from the adapter less a header and a
 * footer, so data row n sits at list position n + 1. The touch, pull and loadMore helpers are
 * public so other list tests can drive the same refresh list. Pages hold five goods, so the paging
 * test sees 5, then 10, then the remaining 13.
 */
package com.evmelio.android.yidianhui.ui.personal.favorite;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.product.ActivityProductDetails;

@RunWith(RobolectricTestRunner.class)
public class ActivityFavoriteTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** The personal tab's intent */
	private static ActivityFavorite open() {
		return Robolectric.buildActivity(ActivityFavorite.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityFavorite.class)).setup().get();
	}

	/** The list's rows, less its header and footer */
	private static int rows(ListView list) {
		// An empty list gives 0, as the logged-out test checks.
		return list.getAdapter().getCount() - 2;
	}

	@Test
	public void listsOpensAndRemovesFavourites() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityFavorite favorite = open();
		final ListView list = (ListView) favorite.findViewById(R.id.favorite_product_xrefreshlistview);
		// Also waits for more than four laid-out children, so rows can be reached through
		// getChildAt as well as through the adapter.
		waitFor(() -> rows(list) == 4 && list.getChildCount() > 4);
		View root = favorite.getWindow().getDecorView();
		assertNotNull(findText(root, "经典童话绘本"));
		assertNotNull(findText(root, "￥25.50"));

		// a row opens the goods' details (the list's row 1 is the first favourite)
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Position 2 is the second favourite, and its details intent carries gc_id 101.
		Intent details = shadowOf(favorite).getNextStartedActivity();
		assertEquals(ActivityProductDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("gc_id"));

		// delete asks first, then the server and the list lose it
		list.getChildAt(2).findViewById(R.id.favorite_product_delete).performClick();
		// Delete first shows a confirmation dialog, and button1 on it confirms.
		assertEquals("确定取消收藏该商品吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_textview)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_button1).performClick();
		waitFor(() -> rows(list) == 3);
		ShopTestSupport.finishRequests();
		assertNull(findText(root, "儿童彩色铅笔"));
		// A freshly opened screen must also show three rows, which shows the removal reached the
		// server and not only the first list.
		ListView reopened = (ListView) open().findViewById(R.id.favorite_product_xrefreshlistview);
		waitFor(() -> rows(reopened) == 3);

		// the learn tab is an empty page
		favorite.findViewById(R.id.favorite_viewpager_textview_learn).performClick();
		// The learn tab moves the pager to page 1 and turns its own background opaque white.
		assertEquals(1, ((ViewPager) favorite.findViewById(R.id.favorite_viewpager)).getCurrentItem());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) favorite.findViewById(R.id.favorite_viewpager_textview_learn)
				.getBackground()).getColor());
	}

	/** A finger at height y of the list: down, move or up */
	public static void touch(ListView list, int action, int y) {
		// Builds one event at x 50 with the same down and event time and no meta state.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}

	/** Pulls the list down from its top and lets go, which refreshes it */
	public static void pull(ListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// Moves from y 20 to 380 in 19 steps of 20, then lifts at 400, a drag of 390 pixels from
		// the down at 10.
		for (int y = 20; y < 400; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 400);
	}

	/** Taps the list's footer, which loads the next page, and waits until its progress bar goes */
	public static void loadMore(ListView list) throws Exception {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the adapter's last item, and HeaderViewListAdapter returns the footer's
		// own view for it, so the click reaches the real footer.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.performClick();
		// The footer's progress bar going from view is taken as the page having arrived.
		waitFor(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aRefreshEmptiesTheListAtOnceSoATouchWhileItLoadsIsSafe() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		final ListView list = (ListView) open().findViewById(R.id.favorite_product_xrefreshlistview);
		waitFor(() -> rows(list) == 4 && list.getChildCount() > 4);

		pull(list);
		// This tap lands while the pulled refresh is loading. The test passes if it raises nothing
		// and the list refills to four rows.
		touch(list, MotionEvent.ACTION_DOWN, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		waitFor(() -> rows(list) == 4);
	}

	@Test
	public void afterADeleteTheNextPagesFollowPageOne() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// Adds goods 104 to 113, ten more beside the four seeded favourites, 14 in all.
		for (int goods = 104; goods <= 113; goods++) {
			ShopTestSupport.call(key, "act=member_favorites&op=favorites_add", "goods_id=" + goods);
		}
		final ListView list = (ListView) open().findViewById(R.id.favorite_product_xrefreshlistview);
		// The first page holds five of the 14.
		waitFor(() -> rows(list) == 5);
		loadMore(list);
		assertEquals(10, rows(list));

		// Row 1 after the header is the first favourite.
		list.getChildAt(1).findViewById(R.id.favorite_product_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_button1).performClick();
		// The delete reloads page one, so rows drop back to 5 from 10.
		waitFor(() -> rows(list) == 5);
		ShopTestSupport.finishRequests();
		loadMore(list);
		assertEquals(10, rows(list));
		loadMore(list);
		// After page two, the third page brings the last 3 of the remaining 13.
		assertEquals(13, rows(list));
	}

	@Test
	public void loggedOutMemberIsTold() throws Exception {
		ActivityFavorite favorite = open();
		// Without a login, the screen toasts 请登录 and leaves the list empty.
		waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows((ListView) favorite.findViewById(R.id.favorite_product_xrefreshlistview)));
	}
}
