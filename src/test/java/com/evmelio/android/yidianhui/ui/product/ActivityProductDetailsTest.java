/*
 * Drives the goods details screen against the local shop server. open starts the screen for a
 * goods id and waits until the title is filled or the off-shelf prompt shows. specDialog presses
 * add-to-cart and returns the spec popup once pending requests have finished. The tests cover the
 * fields, tabs and web page, the browse history, recommended goods, adding to the cart with and
 * without a login, the colour and other-spec dialogs with their stock limits and failing requests,
 * favourites, the bottom buttons and sharing. Each test reads server state back through ShopState
 * or the cart helper to check what an action stored.
 */
package com.evmelio.android.yidianhui.ui.product;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static com.evmelio.android.yidianhui.ui.product.ProductTestSupport.prompt;
import static com.evmelio.android.yidianhui.ui.product.ProductTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.main.MeiQiaActivity;
import com.evmelio.android.yidianhui.ui.personal.ActivityLogin;

import shopserver.ShopServer;
import shopserver.ShopState;

@RunWith(RobolectricTestRunner.class)
public class ActivityProductDetailsTest {

	/**
	 * Kept from startServer, so tests can turn failing requests on and off and read what the
	 * server stored.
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

	/**
	 * Returns the controller rather than the activity, so callers can drive pause and resume
	 * later.
	 */
	static ActivityController<ActivityProductDetails> open(String goodsId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class).putExtra("gc_id", goodsId);
		ActivityController<ActivityProductDetails> controller = Robolectric.buildActivity(ActivityProductDetails.class, intent)
				.setup();
		final TextView title = (TextView) controller.get().findViewById(R.id.details_title);
		// Either outcome ends the wait, so an id the server lacks, such as 999, also returns.
		waitFor(() -> title.length() > 0 || prompt("商品已经下架") != null);
		return controller;
	}

	private static String text(ActivityProductDetails details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheGoodsWithItsPromotionPicturesAndRecommendedGoods() throws Exception {
		ActivityProductDetails details = open("100").get();
		assertEquals("经典童话绘本", text(details, R.id.details_title));
		// Both prices carry the yuan sign and two decimals; the sales and stock lines wrap their
		// numbers in labels.
		assertEquals("￥39.00", text(details, R.id.details_money));
		assertEquals("￥45.00", text(details, R.id.goods_marketprice));
		assertEquals("销量12件", text(details, R.id.goods_salenum));
		assertEquals("库存 50件", text(details, R.id.goods_storage));
		// Goods 100 is in a time-limited sale, so its sale price and per-buyer limit are filled
		// in.
		assertEquals("￥31.20(限时抢购)", text(details, R.id.activity_price));
		assertEquals("最多购买数:2件", text(details, R.id.goods_upper_limit));
		// Goods without specs hide the property row.
		assertEquals(View.GONE, details.findViewById(R.id.select_property).getVisibility());
		// One indicator per promotion picture, two for goods 100.
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.focus_indicator_container)).getChildCount());
		AdapterView<?> recommended = (AdapterView<?>) details.findViewById(R.id.show_goods_grid);
		// The recommended grid's adapter holds four goods.
		assertEquals(4, recommended.getCount());

		details.findViewById(R.id.goods_commend_list).performClick();
		assertEquals(View.VISIBLE, recommended.getVisibility());
		WebView web = (WebView) details.findViewById(R.id.product_details_webview);
		// The web view stays hidden until the details tab is tapped, and the page it loads carries
		// the goods id.
		assertEquals(View.GONE, web.getVisibility());
		details.findViewById(R.id.product_details).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		String page = "http://shop.example/wap/tmpl/product_info.html?goods_id=100";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Fetching that same address returns a page that asks for op=goods_detail.
		HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
		InputStream in = conn.getInputStream();
		assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("op=goods_detail"));
		in.close();

		// Goods 102 has two specs, so the row lists both names, each followed by two spaces.
		assertEquals("选择  颜色  尺寸  ", text(open("102").get(), R.id.select_property));
	}

	@Test
	public void eachVisitPutsTheGoodsFirstInTheBrowseHistory() throws Exception {
		// login returns the member key, which builds the cleartext address checked below.
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		open("100");
		open("101");
		open("100");
		// Lets the three visits' requests finish before the history is read.
		ShopTestSupport.finishRequests();
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_goodsbrowse&op=addbrowse&gid=100&key=" + key));
		JSONArray browse = new JSONArray(ShopState.of(server, "browse"));
		// the seeded history held 102, 100, 103 and 101
		assertEquals(4, browse.length());
		// Traced from 102, 100, 103, 101: visiting 100 gives 100, 102, 103, 101; visiting 101
		// gives 101, 100, 102, 103; visiting 100 again gives 100, 101, 102, 103, still four
		// entries, since a repeat moves a goods instead of adding it twice.
		assertEquals("100", browse.getJSONObject(0).getString("goods_id"));
		assertEquals("101", browse.getJSONObject(1).getString("goods_id"));
		assertEquals("102", browse.getJSONObject(2).getString("goods_id"));
	}

	@Test
	public void goodsTheServerLacksAreOffTheShelf() throws Exception {
		// The server has no goods 999, so the details request ends in the off-shelf prompt.
		open("999");
		assertNotNull(prompt("商品已经下架"));
	}

	@Test
	public void recommendedGoodsOpenInANewScreenAndThisOneKeepsItsGoods() throws Exception {
		ActivityController<ActivityProductDetails> controller = open("100");
		ActivityProductDetails details = controller.get();
		final AdapterView<?> recommended = (AdapterView<?>) details.findViewById(R.id.show_goods_grid);
		details.findViewById(R.id.goods_commend_list).performClick();
		waitFor(() -> recommended.getChildCount() == 4);
		// Tapping the first recommended goods starts a new details screen for goods 109.
		recommended.performItemClick(recommended.getChildAt(0), 0, 0);
		assertEquals("109", started(details, ActivityProductDetails.class).getStringExtra("gc_id"));

		// Pausing and resuming must leave this screen on its own goods, goods 100, not the
		// recommended one.
		controller.pause().resume();
		ShopTestSupport.finishRequests();
		assertEquals("经典童话绘本", text(details, R.id.details_title));
	}

	@Test
	public void addToCartWithoutSpecsAsksToLogInThenAddsAndOffersTheCart() throws Exception {
		ActivityController<ActivityProductDetails> controller = open("100");
		ActivityProductDetails details = controller.get();
		// While logged out, add-to-cart shows a login prompt whose first button starts the login
		// screen.
		details.findViewById(R.id.add_shopping_cart).performClick();
		ProductTestSupport.tapFirstButton(prompt("请先登录"));
		started(details, ActivityLogin.class);

		ShopTestSupport.login(details, "newcomer", "123456");
		// Pause and resume stand for coming back from the login screen before the second tap.
		controller.pause().resume();
		details.findViewById(R.id.add_shopping_cart).performClick();
		waitFor(() -> prompt("加入购物车成功") != null);
		// The cart gains one line: goods 100 with a count of 1.
		assertEquals("[{\"cart_id\":\"5\",\"goods_id\":\"100\",\"goods_num\":\"1\"}]", ProductTestSupport.cart(server));
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_cart&op=cart_add"));
		ProductTestSupport.tapFirstButton(prompt("加入购物车成功"));
		// The success prompt's first button starts the main screen on tab 3 and finishes the
		// details screen.
		assertEquals(3, started(details, MainActivity.class).getIntExtra("current", -1));
		assertTrue(details.isFinishing());
	}

	/** the spec dialog the details screen's add-to-cart button opens */
	private static View specDialog(ActivityProductDetails details) throws Exception {
		details.findViewById(R.id.add_shopping_cart).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup must already be showing right after the tap, before any request has finished.
		assertTrue(popup.isShowing());
		// the lookup that the rows make for their first values has answered, so it can't overwrite a pick's answer
		ShopTestSupport.finishRequests();
		return popup.getContentView();
	}

	private static void waitForText(final View root, final int id, final String text) throws Exception {
		// Polls until the view under root shows exactly this text; contentEquals compares any
		// CharSequence by its characters, styled text included.
		waitFor(() -> text.contentEquals(((TextView) root.findViewById(id)).getText()));
	}

	@Test
	public void colourDialogAddsACountOfEachColourUpToItsStock() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		View dialog = specDialog(open("101").get());
		ListView colours = (ListView) dialog.findViewById(R.id.show_color_list);
		// 白色# has nothing after its '#': no colour, not listed
		assertEquals(3, colours.getCount());
		// Picking a colour loads that colour's own details; the first one shows a stock of 80.
		colours.getChildAt(0).performClick();
		waitForText(dialog, R.id.goods_storage, "库存80件");
		colours.getChildAt(0).findViewById(R.id.color_plus).performClick();
		colours.getChildAt(0).findViewById(R.id.color_plus).performClick();
		// Two of the first colour: 2 × 25.50 = 51.00.
		assertEquals("共2件", ((TextView) dialog.findViewById(R.id.all_num)).getText().toString());
		assertEquals("￥51.00", ((TextView) dialog.findViewById(R.id.select_all_money)).getText().toString());

		colours.getChildAt(1).performClick();
		waitForText(dialog, R.id.goods_money, "￥27.50");
		assertEquals("库存5件", ((TextView) dialog.findViewById(R.id.goods_storage)).getText().toString());
		// Six presses against a stock of 5 leave the count at x5.
		for (int i = 0; i < 6; i++) {
			colours.getChildAt(1).findViewById(R.id.color_plus).performClick();
		}
		ShopTestSupport.waitFor(() -> true);
		assertEquals("x5", ((TextView) colours.getChildAt(1).findViewById(R.id.color_num)).getText().toString());
		assertEquals("共7件", ((TextView) dialog.findViewById(R.id.all_num)).getText().toString());
		// Totals: 2 + 5 = 7 items and 51.00 + 5 × 27.50 = 188.50.
		assertEquals("￥188.50", ((TextView) dialog.findViewById(R.id.select_all_money)).getText().toString());

		dialog.findViewById(R.id.add_shopping_cart).performClick();
		waitFor(() -> prompt("加入购物车成功") != null);
		// Each colour is its own goods, so the add stores two cart lines: goods 101 with 2 and
		// goods 104 with 5.
		assertEquals("[{\"cart_id\":\"5\",\"goods_id\":\"101\",\"goods_num\":\"2\"},"
				+ "{\"cart_id\":\"6\",\"goods_id\":\"104\",\"goods_num\":\"5\"}]", ProductTestSupport.cart(server));
	}

	@Test
	public void otherSpecsDialogFindsTheGoodsOfTheChosenValuesAndAddsItAgainLater() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		ActivityProductDetails details = open("102").get();
		View dialog = specDialog(details);
		// The first values of goods 102 have a stock of 20.
		waitForText(dialog, R.id.goods_storage, "库存:20件");
		ShopTestSupport.findText(dialog, "蓝色").performClick();
		waitForText(dialog, R.id.goods_storage, "库存:0件");
		// Blue with the other group at its first value has a stock of 0, so add-to-cart is
		// disabled.
		assertEquals(false, dialog.findViewById(R.id.add_shopping_cart).isEnabled());
		ShopTestSupport.findText(dialog, "小号").performClick();
		waitForText(dialog, R.id.goods_storage, "库存:9件");
		// Plus raises the count from 1 to 2; 2 × 125.0 = 250.0, shown here with one decimal,
		// unlike the colour dialog's two.
		dialog.findViewById(R.id.add_button).performClick();
		assertEquals("共2件", ((TextView) dialog.findViewById(R.id.all_num)).getText().toString());
		assertEquals("￥250.0", ((TextView) dialog.findViewById(R.id.select_all_money)).getText().toString());
		dialog.findViewById(R.id.add_shopping_cart).performClick();
		waitFor(() -> prompt("加入购物车成功") != null);
		prompt("加入购物车成功").findViewById(R.id.my_dialog_button2).performClick();
		dialog.findViewById(R.id.dialog_close).performClick();
		// Lets outstanding requests finish before the dialog is opened again.
		ShopTestSupport.finishRequests();

		// the same goods' dialog again: its first values, goods 102
		dialog = specDialog(details);
		waitForText(dialog, R.id.goods_storage, "库存:20件");
		dialog.findViewById(R.id.add_shopping_cart).performClick();
		waitFor(() -> prompt("加入购物车成功") != null);
		// The blue, small pick stored goods 108 with 2, then the reopened dialog added 102 at its
		// first values.
		assertEquals("[{\"cart_id\":\"5\",\"goods_id\":\"108\",\"goods_num\":\"2\"},"
				+ "{\"cart_id\":\"6\",\"goods_id\":\"102\",\"goods_num\":\"1\"}]", ProductTestSupport.cart(server));
	}

	@Test
	public void goodsButtonsDoNothingWhileTheGoodsHasNotLoaded() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		// Every request fails while the screen loads, so the goods never arrive.
		server.setFailing(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class).putExtra("gc_id", "100");
		ActivityProductDetails details = Robolectric.buildActivity(ActivityProductDetails.class, intent).setup().get();
		ShopTestSupport.finishRequests();
		server.setFailing(false);
		// With no goods loaded, the add, favourite and spec buttons must leave the cart untouched.
		details.findViewById(R.id.add_shopping_cart).performClick();
		details.findViewById(R.id.favorites_add_btn).performClick();
		details.findViewById(R.id.select_property).performClick();
		ShopTestSupport.finishRequests();
		assertEquals("[]", ProductTestSupport.cart(server));
	}

	@Test
	public void colourDialogCountsARowOnlyOnceItsOwnDetailsHaveLoaded() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		View dialog = specDialog(open("101").get());
		ListView colours = (ListView) dialog.findViewById(R.id.show_color_list);
		// the first pick's details fail: plus counts nothing, and a second tap loads them
		server.setFailing(true);
		colours.getChildAt(0).performClick();
		ShopTestSupport.finishRequests();
		colours.getChildAt(0).findViewById(R.id.color_plus).performClick();
		// Still 0, because this row's details never loaded.
		assertEquals("共0件", ((TextView) dialog.findViewById(R.id.all_num)).getText().toString());
		server.setFailing(false);
		colours.getChildAt(0).performClick();
		waitForText(dialog, R.id.goods_storage, "库存80件");
		colours.getChildAt(0).findViewById(R.id.color_plus).performClick();
		assertEquals("共1件", ((TextView) dialog.findViewById(R.id.all_num)).getText().toString());

		// another row whose details fail is not counted at the first row's price
		server.setFailing(true);
		colours.getChildAt(1).performClick();
		ShopTestSupport.finishRequests();
		colours.getChildAt(1).findViewById(R.id.color_plus).performClick();
		// Row 2's failed load leaves the total at 1 instead of counting it at row 1's price.
		assertEquals("共1件", ((TextView) dialog.findViewById(R.id.all_num)).getText().toString());
		server.setFailing(false);
		colours.getChildAt(1).performClick();
		waitForText(dialog, R.id.goods_money, "￥27.50");
		colours.getChildAt(1).findViewById(R.id.color_plus).performClick();
		assertEquals("共2件", ((TextView) dialog.findViewById(R.id.all_num)).getText().toString());
		// One of each colour: 25.50 + 27.50 = 53.00.
		assertEquals("￥53.00", ((TextView) dialog.findViewById(R.id.select_all_money)).getText().toString());
	}

	@Test
	public void otherSpecsDialogKeepsTheChosenValuesWhenAGroupIsFoldedAndOpened() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		View dialog = specDialog(open("102").get());
		waitForText(dialog, R.id.goods_storage, "库存:20件");
		ShopTestSupport.findText(dialog, "蓝色").performClick();
		ShopTestSupport.finishRequests();
		ShopTestSupport.findText(dialog, "小号").performClick();
		waitForText(dialog, R.id.goods_storage, "库存:9件");
		ExpandableListView groups = (ExpandableListView) dialog.findViewById(R.id.goods_other_dialog_expand);
		// Collapsing and expanding rebuilds the group's rows; the blue check must survive that.
		groups.collapseGroup(0);
		groups.expandGroup(0);
		ShopTestSupport.finishRequests();
		assertTrue(((CheckBox) ShopTestSupport.findText(dialog, "蓝色")).isChecked());
		dialog.findViewById(R.id.add_shopping_cart).performClick();
		waitFor(() -> prompt("加入购物车成功") != null);
		// Only goods 108, the goods of blue and small, goes into the cart, once.
		assertEquals("[{\"cart_id\":\"5\",\"goods_id\":\"108\",\"goods_num\":\"1\"}]", ProductTestSupport.cart(server));
	}

	@Test
	public void favouriteAddsTheGoodsOnceAndShowsTheServersAnswer() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// the seeded favourites are goods 100 to 103
		ActivityProductDetails details = open("104").get();
		details.findViewById(R.id.favorites_add_btn).performClick();
		// The first add shows the success toast and appends goods 104 as the fifth favourite.
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("104", new JSONArray(ShopState.of(server, "favorites")).getJSONObject(4).getString("goods_id"));
		details.findViewById(R.id.favorites_add_btn).performClick();
		// A second add brings the server's already-collected message and leaves five favourites.
		waitFor(() -> "您已经收藏了该商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, new JSONArray(ShopState.of(server, "favorites")).length());
		// The favourite request must not have gone out over plain HTTP.
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_favorites&op=favorites_add"));
	}

	@Test
	public void serviceHomeAndClassesButtons() throws Exception {
		ActivityProductDetails details = open("100").get();
		// The service icon starts its own screen; the home and class buttons start the main screen
		// on tabs 0 and 1 and finish this one.
		details.findViewById(R.id.icon_service).performClick();
		started(details, MeiQiaActivity.class);
		details.findViewById(R.id.home).performClick();
		assertEquals(0, started(details, MainActivity.class).getIntExtra("current", -1));
		details.findViewById(R.id.fenlei).performClick();
		assertEquals(1, started(details, MainActivity.class).getIntExtra("current", -1));
		assertTrue(details.isFinishing());
	}

	@Test
	public void shareOpensTheBoardWithTheGoodsPictureNameAndLink() throws Exception {
		ActivityProductDetails details = open("100").get();
		details.findViewById(R.id.share).performClick();
		// The share board is an alert dialog; its first item puts the channel, the shop and goods
		// names, the picture and the link on separate lines.
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分享到", board.getTitle().toString());
		String item = board.getItems()[0].toString();
		assertTrue(item, item.startsWith("微信\n标题：示例商城官方旗舰店\n经典童话绘本\n图片：http://www.shop.example/images/goods1"));
		assertTrue(item, item.endsWith("链接：http://shop.example/wap/tmpl/product_detail.html?goods_id=100"));
	}
}
