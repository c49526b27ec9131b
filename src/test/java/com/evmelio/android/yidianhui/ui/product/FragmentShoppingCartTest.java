/*
 * Exercises the cart tab of MainActivity (extra current set to 3) against the shop server, both
 * logged out and logged in as the seeded member buyer, whose cart holds four rows. The public
 * helpers are shared with other tests; openLoadedCart logs in, opens the tab and waits for the
 * rows. The tests follow the sum and count labels through selection, quantity changes, a reload on
 * resume and deletions. They also check that the cart's calls do not reach the server in
 * cleartext.
 */
package com.evmelio.android.yidianhui.ui.product;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.index.FragmentIndex;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentShoppingCartTest {

	/**
	 * Per-test server handle, used to make it fail and to ask which paths arrived in cleartext.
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

	/** MainActivity on the cart tab, as the tab bar and "去购物车" open it */
	public static MainActivity openCart() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 3);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Opens the logged-in member's cart once its rows have loaded */
	public static MainActivity openLoadedCart(int rows) throws Exception {
		// Logging in stores the token that the cart requests send as key. Without it, the tab
		// shows the login prompt and the empty view instead of rows.
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		MainActivity main = openCart();
		ListView list = cartList(main);
		// The adapter count shows that the rows arrived, and more than one laid-out child shows
		// that the list has drawn them, which callers then reach with getChildAt.
		waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 1);
		return main;
	}

	public static ListView cartList(MainActivity main) {
		// The list sits inside the shopping_cart_list container under the framework id
		// android.R.id.list, so the lookup is scoped to that container.
		return (ListView) ((ViewGroup) main.findViewById(R.id.shopping_cart_list)).findViewById(android.R.id.list);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static Class<?> shownTab(MainActivity main) {
		// The class of the fragment currently in real_tabcontent tells which tab is shown.
		return main.getSupportFragmentManager().findFragmentById(R.id.real_tabcontent).getClass();
	}

	/** Clicks the button of the latest dialog that shows this text */
	public static void clickDialogButton(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails early if the latest dialog was already dismissed, rather than clicking a button of
		// a closed dialog.
		assertTrue(dialog.isShowing());
		findText(dialog.getWindow().getDecorView(), button).performClick();
	}

	@Test
	public void loggedOutMemberIsAskedToLogInAndSeesRecommendedGoods() throws Exception {
		MainActivity main = openCart();
		// With no login, the cart shows a prompt dialog together with the cart_null view.
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请先登录"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cart_null).getVisibility());

		// "猜你喜欢": the 17 goods of the catalogue, three a page
		ViewPager pager = (ViewPager) main.findViewById(R.id.shopping_cart_youwant_pager);
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		// 17 goods at three a page need six pages: five full pages hold 15, leaving 2 for a sixth.
		// The indicator group holds one radio button per page.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, ((RadioGroup) main.findViewById(R.id.youwant_lines)).getChildCount());
		assertNotNull(findText(pager, "经典童话绘本"));
		assertNotNull(findText(pager, "￥35.00"));

		clickDialogButton("取消");
		// Cancelling the prompt switches to the index tab with the tab bar visible.
		assertEquals(FragmentIndex.class, shownTab(main));
		assertEquals(View.VISIBLE, main.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void showsTheCartAllSelectedAndTheSelectionChangesTheSum() throws Exception {
		MainActivity main = openLoadedCart(4);
		ListView list = cartList(main);
		assertEquals("经典童话绘本", ((TextView) list.getChildAt(0).findViewById(R.id.cart_title)).getText().toString());
		// The first row is 3 at 35.00, which is 105.00 of the 297.50 total.
		assertEquals("￥35.00 x 3", ((TextView) list.getChildAt(0).findViewById(R.id.goods_num)).getText().toString());
		assertEquals("￥297.50", text(main, R.id.select_all_money));
		assertEquals("购物车(4)", text(main, R.id.select_goods_num));
		CheckBox selectAll = (CheckBox) main.findViewById(R.id.cart_select_all);
		assertTrue(selectAll.isChecked());

		list.getChildAt(0).findViewById(R.id.shopping_cart_select).performClick();
		// Unselecting the first row takes off its 105.00: 297.50 - 105.00 = 192.50. The count
		// drops to 3 and select-all unchecks.
		assertEquals("￥192.50", text(main, R.id.select_all_money));
		assertEquals("购物车(3)", text(main, R.id.select_goods_num));
		assertFalse(selectAll.isChecked());

		// Select-all toggles. The first tap reselects every row, back to 297.50; the second clears
		// all rows, to 0.00 and a count of 0.
		selectAll.performClick();
		assertEquals("￥297.50", text(main, R.id.select_all_money));
		selectAll.performClick();
		assertEquals("￥0.00", text(main, R.id.select_all_money));
		assertEquals("购物车(0)", text(main, R.id.select_goods_num));

		// back goes home with the tab bar
		main.findViewById(R.id.back).performClick();
		assertEquals(FragmentIndex.class, shownTab(main));
		assertEquals(View.VISIBLE, main.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void plusAndMinusChangeTheQuantityOnTheServer() throws Exception {
		MainActivity main = openLoadedCart(4);
		cartList(main).getChildAt(0).findViewById(R.id.add_button).performClick();
		// Plus on the first row goes to the server, and the sum changes only when the answer
		// comes: 297.50 + 35.00 = 332.50 at a quantity of 4.
		waitFor(() -> "￥332.50".equals(text(main, R.id.select_all_money)));
		assertEquals("￥35.00 x 4", ((TextView) cartList(main).getChildAt(0).findViewById(R.id.goods_num)).getText().toString());

		cartList(main).getChildAt(1).findViewById(R.id.sub_button).performClick();
		// one is the least: nothing is sent
		assertEquals("￥332.50", text(main, R.id.select_all_money));
		// Minus on the first row takes 4 back to 3 and returns the sum to 297.50.
		cartList(main).getChildAt(0).findViewById(R.id.sub_button).performClick();
		waitFor(() -> "￥297.50".equals(text(main, R.id.select_all_money)));

		// the server kept it: a new cart screen shows it too
		ShopTestSupport.finishRequests();
		// The token stored at login is the key in the list and recommendation URLs, so the
		// cleartext checks use the exact paths the cart sent.
		String key = PreferenceManagerUtils.getString(main, "token");
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_cart&op=cart_list&key=" + key));
		assertFalse(server.sentInCleartext("/mobile/index.php?act=goods&op=goods_commend&key=" + key));
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_cart&op=cart_edit_quantity"));
		// A second MainActivity loads the cart from the server again, and its sum only matches if
		// the server stored the new quantity.
		MainActivity again = openCart();
		waitFor(() -> "￥297.50".equals(text(again, R.id.select_all_money)));
	}

	@Test
	public void plusCountsOnFromATypedQuantity() throws Exception {
		MainActivity main = openLoadedCart(4);
		View row = cartList(main).getChildAt(0);
		((EditText) row.findViewById(R.id.edit_text)).setText("6");
		// Plus counts on from the typed 6, not the stored 3: 192.50 for the other rows plus 7 x
		// 35.00 = 245.00 gives 437.50.
		row.findViewById(R.id.add_button).performClick();
		// Waiting for any change from 297.50 rather than for the target makes a wrong sum fail on
		// the assertion below instead of timing out.
		waitFor(() -> !"￥297.50".equals(text(main, R.id.select_all_money)));
		assertEquals("￥437.50", text(main, R.id.select_all_money));
		assertEquals("￥35.00 x 7", ((TextView) cartList(main).getChildAt(0).findViewById(R.id.goods_num)).getText().toString());
	}

	@Test
	public void aFailedQuantityChangeClosesItsLoadingDialog() throws Exception {
		MainActivity main = openLoadedCart(4);
		// Failing is turned on only after the rows have loaded, so just the quantity call fails.
		server.setFailing(true);
		cartList(main).getChildAt(0).findViewById(R.id.add_button).performClick();
		ShopTestSupport.finishRequests();
		// Any dialog still showing with the progress text view would be a loading dialog left
		// open.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing() && dialog.findViewById(R.id.x_progress_dialog_text) != null);
		}
	}

	@Test
	public void theCartLoadedAgainSelectsItsRowsOnly() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 3);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		waitFor(() -> cartList(main).getAdapter().getCount() == 4 && cartList(main).getChildCount() > 1);
		// another device of the member removes the first row; back in the app, the cart loads again
		ShopTestSupport.call(PreferenceManagerUtils.getString(main, "token"), "act=member_cart&op=cart_del", "cart_id=1");
		// Pausing and then resuming makes the screen load the cart again.
		controller.pause().resume();
		waitFor(() -> cartList(main).getAdapter().getCount() == 3 && "购物车(3)".equals(text(main, R.id.select_goods_num)));
		// 192.50 is the total without the 3 x 35.00 row, and select-all still checked means the
		// three remaining rows are all selected.
		assertEquals("￥192.50", text(main, R.id.select_all_money));
		assertTrue(((CheckBox) main.findViewById(R.id.cart_select_all)).isChecked());
	}

	@Test
	public void deletesOneRowThenTheSelectedRowsThenShowsTheEmptyCart() throws Exception {
		MainActivity main = openLoadedCart(4);
		// The per-row delete asks for confirmation; confirming removes the first row and takes its
		// 105.00 off 297.50.
		cartList(main).getChildAt(0).findViewById(R.id.cart_del).performClick();
		clickDialogButton("确定");
		waitFor(() -> cartList(main).getAdapter().getCount() == 3);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("￥192.50", text(main, R.id.select_all_money));

		// cart_del_all deletes the selected rows, here the three left, after its own confirmation.
		// An empty cart hides the list layout and shows cart_null.
		main.findViewById(R.id.cart_del_all).performClick();
		clickDialogButton("确定");
		waitFor(() -> main.findViewById(R.id.cart_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.shopping_cart_list_layout).getVisibility());
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_cart&op=cart_del"));

		// The button on the empty cart view starts the goods list screen.
		main.findViewById(R.id.guang_guang).performClick();
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityProductList.class.getName(), goods.getComponent().getClassName());
	}
}
