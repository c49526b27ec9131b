/*
 * Opens the balance screen with the intent that the logged-in personal tab's balance tile starts,
 * built by FragmentPersonalTest.clickTileLoggedIn, and checks that the pre-deposit from that tab
 * is shown with the yuan sign and two decimals.
 */
package com.evmelio.android.yidianhui.ui.personal.wallet;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.personal.FragmentPersonalTest;

@RunWith(RobolectricTestRunner.class)
public class ActivityBalanceTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	@Test
	public void showsThePreDepositTheTabGives() throws Exception {
		// No wait comes before the read, so the amount is already set once setup() returns.
		ActivityBalance balance = Robolectric
				.buildActivity(ActivityBalance.class, FragmentPersonalTest.clickTileLoggedIn(R.id.wallet_account_balance_view))
				.setup().get();
		assertEquals("￥128.50", ((TextView) balance.findViewById(R.id.wallet_balance_money)).getText().toString());
	}
}
