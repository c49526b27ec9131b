/*
 * Exercises the group-buy list against the local shop server, which is kept in a field so the test
 * can read back the cart it stores. The single test logs in, waits for all eleven goods, opens the
 * first row's details, adds that row straight to the cart, then asks the activity to add goods
 * that have specs. It checks which spec popup opens for each, using popup() to find the latest
 * window that is still showing.
 */
package com.evmelio.android.yidianhui.ui.product;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static com.evmelio.android.yidianhui.ui.product.ProductTestSupport.prompt;
import static com.evmelio.android.yidianhui.ui.product.ProductTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.index.bean.SpecialAndGoodsItemBean;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityGroupPurchaseTest {

	/**
	 * Returned by startServer, so the test can read the stored cart and check whether a request
	 * went out in cleartext.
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

	private static View popup() {
		// Robolectric keeps the latest popup window the app created; one that is no longer showing
		// reads as null, so the waits below keep polling.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	@Test
	public void listsTheGroupBuysGoodsAndAddsThemThroughTheSpecDialogs() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		final ActivityGroupPurchase group = Robolectric.buildActivity(ActivityGroupPurchase.class).setup().get();
		final ListView list = (ListView) group.findViewById(R.id.group_purchase_list);
		// Needs both counts: the adapter holds all eleven goods and the ListView has laid out
		// rows, because getChildAt(0) needs a drawn row.
		waitFor(() -> list.getCount() == 11 && list.getChildCount() > 0);
		View first = list.getChildAt(0);
		assertEquals("经典童话绘本", ((TextView) first.findViewById(R.id.goods_title)).getText().toString());
		first.performClick();
		// The details screen gets the goods id under the extra gc_id.
		assertEquals("100", started(group, ActivityProductDetails.class).getStringExtra("gc_id"));

		first.findViewById(R.id.add_shopping_cart_btn).performClick();
		waitFor(() -> prompt("加入购物车成功") != null);
		// The cart must hold exactly one line, goods 100 with a count of 1, under the cart id 5
		// that the server assigns.
		assertEquals("[{\"cart_id\":\"5\",\"goods_id\":\"100\",\"goods_num\":\"1\"}]", ProductTestSupport.cart(server));
		// The add-to-cart call must not have gone out over plain HTTP.
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_cart&op=cart_add"));

		// goods 101 has a colour spec, goods 102 two specs
		group.clickAddShopCart((SpecialAndGoodsItemBean.GoodsChildren) list.getItemAtPosition(9));
		waitFor(() -> popup() != null && popup().findViewById(R.id.show_color_list) != null);
		// Closes the colour popup, so the next wait can only pass once the other-spec popup is
		// showing.
		popup().findViewById(R.id.dialog_close).performClick();
		group.clickAddShopCart((SpecialAndGoodsItemBean.GoodsChildren) list.getItemAtPosition(10));
		waitFor(() -> popup() != null && popup().findViewById(R.id.goods_other_dialog_expand) != null);
		// findText finds a view by its text inside the popup; the size group's name shows that the
		// second spec is listed.
		assertNotNull(ShopTestSupport.findText(popup(), "尺寸"));
	}
}
