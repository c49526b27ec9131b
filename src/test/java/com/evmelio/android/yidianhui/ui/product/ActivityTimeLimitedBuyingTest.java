/*
 * Drives the time-limited sale screen under Robolectric against the shop server that
 * ShopTestSupport starts before each test and drains after it. One test opens the screen and
 * checks that the first page is listed without duplicates and that the banner shows. It then taps
 * two sessions and waits for each session's own goods. The other test tears the screen down and
 * checks that its countdown leaves nothing queued on the main looper.
 */
package com.evmelio.android.yidianhui.ui.product;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.product.bean.TimeLimitedBuyBean;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class ActivityTimeLimitedBuyingTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	@Test
	public void eachSessionListsItsGroupBuysOnceWithTheBannerAndTheCountdown() throws Exception {
		ActivityTimeLimitedBuying sale = Robolectric.buildActivity(ActivityTimeLimitedBuying.class).setup().get();
		ListView list = ((PullToRefreshListView) sale.findViewById(R.id.timer_goods_list)).getRefreshableView();
		ShopTestSupport.finishRequests();
		// opening loads the first page twice (onCreate, onResume): the list holds it once
		Set<String> goods = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			goods.add(((TimeLimitedBuyBean.TimeLimitedBuyChildren) list.getItemAtPosition(i)).goods_id);
		}
		assertTrue(list.getCount() > 0);
		assertEquals(list.getCount(), goods.size());
		assertEquals(View.VISIBLE, sale.findViewById(R.id.buying_banner).getVisibility());

		// a request just handed to the client's pool runs on no thread yet, and finishRequests may return
		// before it starts: wait for the session's goods, then for any load still running
		sale.findViewById(R.id.ten_points).performClick();
		// The first tapped session has 7 goods and the second has 4. Asserting the count again
		// after finishRequests catches a late load that would still change it.
		waitFor(() -> list.getCount() == 7);
		ShopTestSupport.finishRequests();
		assertEquals(7, list.getCount());
		sale.findViewById(R.id.twenty_two_points).performClick();
		waitFor(() -> list.getCount() == 4);
		ShopTestSupport.finishRequests();
		assertEquals(4, list.getCount());
		// Advancing the main looper by one second lets a posted countdown update run before the
		// timer is read. The check accepts either a hidden timer or the fixed prefix followed by
		// two-digit hours, minutes and seconds.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TextView timer = (TextView) sale.findViewById(R.id.timer);
		assertTrue(timer.getVisibility() == View.GONE || timer.getText().toString().matches("距离本场开始 \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void closingTheScreenStopsItsCountdown() throws Exception {
		ActivityController<ActivityTimeLimitedBuying> controller = Robolectric.buildActivity(ActivityTimeLimitedBuying.class).setup();
		ShopTestSupport.finishRequests();
		controller.pause().stop().destroy();
		// Runs whatever teardown left posted. A countdown still rescheduling itself would leave a
		// task due later, and the next scheduled time would then not be zero.
		shadowOf(Looper.getMainLooper()).idle();
		// no tick of the countdown waits on the main looper
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
