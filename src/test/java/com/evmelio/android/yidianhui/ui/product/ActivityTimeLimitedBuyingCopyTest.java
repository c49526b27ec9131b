/*
 * Drives the time-limited buying screen against the local shop server. Its pull-to-refresh list
 * shows running group buys by default and upcoming ones after the right tab is tapped. The tests
 * page through the running goods until none are left, switch tabs while the first page is loading,
 * recover from a further page that fails, and open banner entries according to their type.
 */
package com.evmelio.android.yidianhui.ui.product;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static com.evmelio.android.yidianhui.ui.product.ProductTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;
import com.zbar.lib.ActivityWebContent;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTimeLimitedBuyingCopyTest {

	/**
	 * Kept from startServer, so a test can make requests fail and then succeed again.
	 */
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	@Test
	public void runningGroupBuysPageByPageWhileThereAreMoreThenTheUpcomingOnes() throws Exception {
		ActivityTimeLimitedBuyingCopy sale = Robolectric.buildActivity(ActivityTimeLimitedBuyingCopy.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) sale.findViewById(R.id.timer_goods_list);
		final ListView list = pull.getRefreshableView();
		// The first page holds ten running goods.
		waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0);
		View first = list.getChildAt(0);
		assertEquals("经典童话绘本", ((TextView) first.findViewById(R.id.timer_goods_title)).getText().toString());
		assertEquals("￥31.20", ((TextView) first.findViewById(R.id.timer_goods_promotion_price)).getText().toString());
		// The row's buy button opens goods 100's details.
		first.findViewById(R.id.timer_btn).performClick();
		assertEquals("100", started(sale, ActivityProductDetails.class).getStringExtra("gc_id"));

		// A pull-up asks for the next page, which adds one goods: 11.
		ProductTestSupport.pullUp(pull);
		waitFor(() -> list.getCount() == 11);
		// no more pages: a pull asks for none
		ProductTestSupport.pullUp(pull);
		ShopTestSupport.finishRequests();
		// The second pull sent no request, so the count stays 11 and the list stays shown.
		assertEquals(11, list.getCount());
		assertEquals(View.VISIBLE, pull.getVisibility());

		sale.findViewById(R.id.buying_right_btn).performClick();
		// The upcoming tab replaces the rows with its two goods.
		waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
		// Upcoming rows show a not-yet-open label and their start time instead of a buy button.
		assertEquals("未开抢", ((TextView) list.getChildAt(0).findViewById(R.id.timer_btn)).getText().toString());
		assertEquals("明天10:00抢购", ((TextView) list.getChildAt(0).findViewById(R.id.timer_remark)).getText().toString());
		// the rows were recycled from buyable ones: a tap opens nothing, and no count is kept
		assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.buying_count)).getText().toString());
		list.getChildAt(0).performClick();
		assertNull(shadowOf(sale).getNextStartedActivity());
	}

	@Test
	public void theOtherTabTappedWhileTheListLoadsShowsItsOwnGoodsOnly() throws Exception {
		ActivityTimeLimitedBuyingCopy sale = Robolectric.buildActivity(ActivityTimeLimitedBuyingCopy.class).setup().get();
		// The tab is tapped before the first page answers; only the upcoming two goods show, so
		// the late running page is not mixed in.
		sale.findViewById(R.id.buying_right_btn).performClick();
		ShopTestSupport.finishRequests();
		assertEquals(2, ((PullToRefreshListView) sale.findViewById(R.id.timer_goods_list)).getRefreshableView().getCount());
	}

	@Test
	public void aFurtherPageThatFailsLeavesTheListAndAPullAsksForItAgain() throws Exception {
		ActivityTimeLimitedBuyingCopy sale = Robolectric.buildActivity(ActivityTimeLimitedBuyingCopy.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) sale.findViewById(R.id.timer_goods_list);
		final ListView list = pull.getRefreshableView();
		waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0);
		server.setFailing(true);
		ProductTestSupport.pullUp(pull);
		ShopTestSupport.finishRequests();
		// A failed page leaves the list shown and scrolled back to 0, so another pull can start.
		assertEquals(View.VISIBLE, pull.getVisibility());
		assertEquals(0, pull.getScrollY());
		server.setFailing(false);
		// With requests working again, the same pull loads the missed page.
		ProductTestSupport.pullUp(pull);
		waitFor(() -> list.getCount() == 11);
	}

	@Test
	public void bannerOfSpecial8OpensByItsType() throws Exception {
		ActivityTimeLimitedBuyingCopy sale = Robolectric.buildActivity(ActivityTimeLimitedBuyingCopy.class).setup().get();
		final AdapterView<?> banner = (AdapterView<?>) sale.findViewById(R.id.buying_banner);
		waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0);
		// Two banner entries give two indicator dots.
		assertEquals(2, ((ViewGroup) sale.findViewById(R.id.focus_indicator_container)).getChildCount());

		// Both clicks pass child 0's view, so only the position picks the entry: entry 0 opens a
		// special page in the web screen and entry 1 opens goods 100's details.
		banner.performItemClick(banner.getChildAt(0), 0, 0);
		assertEquals("http://www.mall.example/mobile//index.php?act=index&op=special&special_id=1",
				started(sale, ActivityWebContent.class).getStringExtra("webUrl"));
		banner.performItemClick(banner.getChildAt(0), 1, 1);
		assertEquals("100", started(sale, ActivityProductDetails.class).getStringExtra("gc_id"));
	}
}
