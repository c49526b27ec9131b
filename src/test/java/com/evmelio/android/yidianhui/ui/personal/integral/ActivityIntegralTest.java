/*
 * Opens the points screen with the intent that FragmentPersonalTest gets from a logged-in tap on
 * the wallet points tile. It checks that the screen shows the member's points from the local
 * server, 360. It then checks that the rule link opens a rule screen whose list has six entries,
 * the first asking 绘积分是什么？.
 */
package com.evmelio.android.yidianhui.ui.personal.integral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.personal.FragmentPersonalTest;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntegralTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	@Test
	public void showsThePointsAndOpensTheRules() throws Exception {
		ActivityIntegral points = Robolectric
				.buildActivity(ActivityIntegral.class, FragmentPersonalTest.clickTileLoggedIn(R.id.wallet_points_view))
				.setup().get();
		assertEquals("360", ((TextView) points.findViewById(R.id.integral_value)).getText().toString());

		points.findViewById(R.id.integral_rule).performClick();
		ActivityIntegralRule rules = Robolectric
				.buildActivity(ActivityIntegralRule.class, shadowOf(points).getNextStartedActivity()).setup().get();
		ListView list = (ListView) rules.findViewById(R.id.integral_rule);
		// getCount counts the adapter's items, so all six count even if not all rows are laid out.
		assertEquals(6, list.getCount());
		assertEquals("绘积分是什么？", ((TextView) list.getChildAt(0).findViewById(R.id.question)).getText().toString());
	}
}
