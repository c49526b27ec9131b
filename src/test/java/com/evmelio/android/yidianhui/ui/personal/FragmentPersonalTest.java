/*
 * Tests the personal tab against the test server, logged out and logged in. openTab() builds
 * MainActivity on tab 4 and keeps its controller so a test can pause and resume it. loginAndOpen()
 * logs buyer in first and waits for the name to show. click() returns the intent a click started,
 * or null when it started none. clickTileLoggedIn lets other tests get an intent exactly as this
 * tab starts it. The tests cover the logged-out prompts, summary figures and badges, each tile's
 * target, and logout, including the later refusal of the ended key.
 */
package com.evmelio.android.yidianhui.ui.personal;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.personal.address.ActivityAddressManage;
import com.evmelio.android.yidianhui.ui.personal.favorite.ActivityFavorite;
import com.evmelio.android.yidianhui.ui.personal.integral.ActivityIntegral;
import com.evmelio.android.yidianhui.ui.personal.looklook.ActivityLookLook;
import com.evmelio.android.yidianhui.ui.personal.order.ActivityOrder;
import com.evmelio.android.yidianhui.ui.personal.order.ActivityVoucherList;
import com.evmelio.android.yidianhui.ui.personal.wallet.ActivityBalance;
import com.evmelio.android.yidianhui.ui.product.FragmentShoppingCart;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;

import shopserver.ShopServer;

/** The personal tab (MainActivity's tab 4). */
@RunWith(RobolectricTestRunner.class)
public class FragmentPersonalTest {

	private ShopServer server;

	/**
	 * Kept so the logout test can pause and resume the activity to make the tab reload.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		server = ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	private void openTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 4);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private Intent click(int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity consumes the recorded intent, so each click returns only what it
		// started itself.
		return shadowOf(main).getNextStartedActivity();
	}

	private void loginAndOpen() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		openTab();
		// The name appears only after the member summary has loaded, so reads after this see
		// server data.
		waitFor(() -> text(R.id.personal_name).equals("buyer"));
	}

	/** Logs buyer in and opens the tab until the summary has loaded; clicks the tile and gives the started intent */
	public static Intent clickTileLoggedIn(int tile) throws Exception {
		// A new instance provides the fields that openTab and click use outside a JUnit run.
		FragmentPersonalTest test = new FragmentPersonalTest();
		test.loginAndOpen();
		return test.click(tile);
	}

	@Test
	public void loggedOutShowsLoginAndTheTilesAskForIt() {
		openTab();
		assertEquals("登录", text(R.id.personal_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_register).getVisibility());
		// Without a login, points show 0.
		assertEquals("0", text(R.id.wallet_points));

		for (int tile : new int[] { R.id.personal_favorite_btn, R.id.personal_all_order, R.id.wallet_points_view,
				R.id.personal_center_logout }) {
			ShadowToast.reset();
			// Each of these tiles, logout included, starts nothing and shows the login prompt as a
			// toast.
			assertNull(click(tile));
			assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(ActivityLogin.class.getName(), click(R.id.personal_name).getComponent().getClassName());
		assertEquals(ActivityRegisterNext.class.getName(),
				click(R.id.personal_register).getComponent().getClassName());
	}

	@Test
	public void loggedInShowsTheMembersSummary() throws Exception {
		loginAndOpen();
		assertEquals(View.GONE, main.findViewById(R.id.personal_register).getVisibility());
		// 128.50 and 360 are the seeded buyer's deposit and points.
		assertEquals("128.50", text(R.id.wallet_pre_deposit));
		assertEquals("360", text(R.id.wallet_points));
		// The unread count arrives separately from the summary, so it is waited for.
		waitFor(() -> "2".equals(text(R.id.notify_count)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.notify_count).getVisibility());
		// the member's picture (40 px) replaces the default avatar (120 px)
		ImageView avatar = (ImageView) main.findViewById(R.id.personal_center_user_avatar);
		waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 40);
	}

	@Test
	public void orderBadgesCountBuyersOrdersPerState() throws Exception {
		// seeded: orders 1 and 2 unpaid (10), 3 paid (20), 4 sent (30), 5 finished (40), 6 cancelled (0)
		loginAndOpen();
		// Waits on the last badge so that all counts are present. With the seeded orders, the two
		// unpaid ones give 2, one paid gives 1 to send, one sent gives 1 to receive, one finished
		// gives 1 for service, and the cancelled one counts in none.
		waitFor(() -> main.findViewById(R.id.order_service_notify_count).getVisibility() == View.VISIBLE);
		assertEquals("2", text(R.id.order_wait_to_pay_notify_count));
		assertEquals("1", text(R.id.order_wait_to_send_notify_count));
		assertEquals("1", text(R.id.order_wait_to_receive_notify_count));
		assertEquals("1", text(R.id.order_service_notify_count));
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		loginAndOpen();
		Object[][] tiles = { { R.id.personal_center_message, ActivityMessage.class },
				{ R.id.personal_center_user_avatar, ActivityMyAccount.class },
				{ R.id.personal_favorite_btn, ActivityFavorite.class },
				{ R.id.personal_looklook_btn, ActivityLookLook.class },
				{ R.id.address_manage, ActivityAddressManage.class },
				{ R.id.wallet_coupon_view, ActivityVoucherList.class },
				{ R.id.wallet_points_view, ActivityIntegral.class } };
		for (Object[] tile : tiles) {
			assertEquals(((Class<?>) tile[1]).getName(), click((Integer) tile[0]).getComponent().getClassName());
		}
		int[] orders = { R.id.personal_all_order, R.id.order_wait_to_pay_btn, R.id.order_wait_to_send_btn,
				R.id.order_wait_to_receive_btn, R.id.order_service_btn };
		// Each order tile's index is its order_intent_type extra: 0 for all orders, through 4 for
		// service.
		for (int state = 0; state < orders.length; state++) {
			Intent order = click(orders[state]);
			assertEquals(ActivityOrder.class.getName(), order.getComponent().getClassName());
			assertEquals(state, order.getIntExtra("order_intent_type", -1));
		}
		Intent balance = click(R.id.wallet_account_balance_view);
		assertEquals(ActivityBalance.class.getName(), balance.getComponent().getClassName());
		// The shown balance text is passed on in the "balance" extra.
		assertEquals("128.50", balance.getStringExtra("balance"));

		main.findViewById(R.id.personal_cart_btn).performClick();
		// Commits the tab switch before the fragment is looked up in the content container.
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(FragmentShoppingCart.class,
				main.getSupportFragmentManager().findFragmentById(R.id.real_tabcontent).getClass());
	}

	@Test
	public void logoutEndsTheKeyAndShowsTheLoggedOutStateOnTheTabsAndAtTheNextStart() throws Exception {
		// from the home tab, which shows the unread messages, to this tab
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// Without the "current" extra the activity opens on the home tab, which shows the unread
		// badge.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		waitFor(() -> main.findViewById(R.id.notify_count).getVisibility() == View.VISIBLE);
		ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
		tabs.getChildAt(4).performClick();
		waitFor(() -> text(R.id.personal_name).equals("buyer"));
		// Saved so it can be put back after logout to check that the server refuses it.
		String key = PreferenceManagerUtils.getString(main, "token");
		waitFor(() -> main.findViewById(R.id.notify_count).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.personal_center_logout).performClick();
		// Confirms the logout dialog through its confirm-labelled button.
		ShopTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> text(R.id.personal_name).equals("登录"));
		assertEquals("", PreferenceManagerUtils.getString(main, "token"));
		assertEquals(View.GONE, main.findViewById(R.id.notify_count).getVisibility());
		assertEquals("0", text(R.id.wallet_pre_deposit));
		// Neither the summary nor the logout request may have gone over clear text.
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_index"));
		assertFalse(server.sentInCleartext("/mobile/index.php?act=logout"));
		// Back on the home tab, once requests finish, the unread badge stays hidden.
		tabs.getChildAt(0).performClick();
		ShopTestSupport.finishRequests();
		assertEquals(View.GONE, main.findViewById(R.id.notify_count).getVisibility());
		// A new start screen starts nothing on its own and shows both buttons, so the logged-out
		// state holds at the next start.
		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(launcher.findViewById(R.id.login_btn).isShown());
		assertTrue(launcher.findViewById(R.id.register_btn).isShown());
		tabs.getChildAt(4).performClick();

		// the ended key is refused: the tab says so, forgets it and stays logged out
		PreferenceManagerUtils.putString(main, "token", key);
		ShadowToast.reset();
		// Pausing and resuming makes the tab load again with the restored key.
		controller.pause().resume();
		waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> PreferenceManagerUtils.getString(main, "token").isEmpty());
		// After forgetting the key, the tab shows the logged-out name.
		assertEquals("登录", text(R.id.personal_name));
	}
}
