/*
 * Drives the goods list screen, built from an intent with a class id and a keyword, either of
 * which may be null, against the local shop server. The tests check paging on scroll, filtering by
 * class or by keyword, the login-then-add-to-cart flow, and the empty-result view with its button
 * back home.
 */
package com.evmelio.android.yidianhui.ui.product;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static com.evmelio.android.yidianhui.ui.product.ProductTestSupport.prompt;
import static com.evmelio.android.yidianhui.ui.product.ProductTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.personal.ActivityLogin;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityProductListTest {

	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	private static ActivityProductList open(String gcId, String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductList.class)
				.putExtra("gc_id", gcId).putExtra("keyword", keyword);
		// Each call builds a new activity, so one test can open several lists side by side.
		return Robolectric.buildActivity(ActivityProductList.class, intent).setup().get();
	}

	private static AdapterView<?> grid(ActivityProductList list) {
		return (AdapterView<?>) list.findViewById(R.id.show_goods_grid);
	}

	@Test
	public void listsAllGoodsPageByPageAndATapOpensTheDetails() throws Exception {
		ActivityProductList list = open(null, null);
		final AdapterView<?> grid = grid(list);
		// The first page holds ten goods.
		waitFor(() -> grid.getCount() == 10 && grid.getChildCount() > 0);

		((ScrollView) list.findViewById(R.id.product_details_scroll)).scrollTo(0, 100000);
		list.onScrollChanged();
		waitFor(() -> grid.getCount() == 17);

		grid.getChildAt(1).performClick();
		// Position 1 is goods 101.
		assertEquals("101", started(list, ActivityProductDetails.class).getStringExtra("gc_id"));
	}

	@Test
	public void listsTheGoodsOfAClassOrOfAKeywordInTheirNameOrClass() throws Exception {
		// Class 111 with keyword 绘本 gives two goods, and the keyword 铅笔 alone gives four.
		final AdapterView<?> ofClass = grid(open("111", "绘本"));
		waitFor(() -> ofClass.getCount() == 2);
		final AdapterView<?> ofKeyword = grid(open(null, "铅笔"));
		waitFor(() -> ofKeyword.getCount() == 4);
		// a keyword finds the goods of the classes it names too: 图书's five
		final AdapterView<?> ofClassName = grid(open(null, "图书"));
		waitFor(() -> ofClassName.getCount() == 5);
	}

	@Test
	public void addToCartAsksToLogInThenAddsTheGoods() throws Exception {
		ActivityProductList list = open("111", "绘本");
		final AdapterView<?> grid = grid(list);
		// Waits for two laid-out rows, so getChildAt(0) has a view to click.
		waitFor(() -> grid.getChildCount() == 2);
		grid.getChildAt(0).findViewById(R.id.add_shopping_cart_btn).performClick();
		ProductTestSupport.tapFirstButton(prompt("请先登录"));
		started(list, ActivityLogin.class);

		// After logging in, the same button adds goods 100 without a prompt.
		ShopTestSupport.login(list, "newcomer", "123456");
		grid.getChildAt(0).findViewById(R.id.add_shopping_cart_btn).performClick();
		waitFor(() -> prompt("加入购物车成功") != null);
		assertEquals("[{\"cart_id\":\"5\",\"goods_id\":\"100\",\"goods_num\":\"1\"}]", ProductTestSupport.cart(server));
		ProductTestSupport.tapFirstButton(prompt("加入购物车成功"));
		// The success prompt's first button starts the main screen on tab 3.
		assertEquals(3, started(list, MainActivity.class).getIntExtra("current", -1));
	}

	@Test
	public void noGoodsShowsGoodsIsnullAndBackHomeGoesHome() throws Exception {
		// A keyword that matches nothing makes the goods_isnull view visible.
		ActivityProductList list = open(null, "没有这种商品");
		final View isnull = list.findViewById(R.id.goods_isnull);
		waitFor(() -> isnull.getVisibility() == View.VISIBLE);
		list.findViewById(R.id.back_home).performClick();
		// back_home starts the main screen on tab 0 and finishes the list.
		assertEquals(0, started(list, MainActivity.class).getIntExtra("current", -1));
		assertTrue(list.isFinishing());
	}
}
