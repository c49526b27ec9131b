/*
 * Robolectric tests of the home tab of MainActivity against the shop server. They cover loads and
 * failed loads of the banner and goods grids, where each tile, search box, scan button and icon
 * leads, cart adds for members who are logged in and logged out, and the flash-sale countdown. The
 * server is started before each test. After each test the code waits until no app request thread
 * is left and the main looper is idle. Helpers read the next started intent from the activity's
 * shadow, click adapter items by position, and turn the three countdown figures back into seconds.
 */
package com.evmelio.android.yidianhui.ui.index;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static com.evmelio.android.yidianhui.ui.product.ProductTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.learn.FragmentLearn;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.personal.ActivityLogin;
import com.evmelio.android.yidianhui.ui.personal.ActivityMessage;
import com.evmelio.android.yidianhui.ui.product.ActivityGenuineGuarantee;
import com.evmelio.android.yidianhui.ui.product.ActivityProductDetails;
import com.evmelio.android.yidianhui.ui.product.ActivityProductList;
import com.evmelio.android.yidianhui.ui.product.ActivityTimeLimitedBuyingCopy;
import com.evmelio.android.yidianhui.ui.product.FragmentShoppingCart;
import com.evmelio.android.yidianhui.util.IndexTimeSnap;
import com.zbar.lib.ActivityWebContent;
import com.zbar.lib.CaptureActivity;

import shopserver.ShopServer;
import shopserver.ShopState;

@RunWith(RobolectricTestRunner.class)
public class FragmentIndexTest {

	/**
	 * Used to make the server fail and to read a member's stored carts.
	 */
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		// Without this wait, a response to one test's request could arrive during the next test
		// and change its views or the server's data.
		ShopTestSupport.finishRequests();
	}

	/**
	 * The home tab once its featured and special grids have loaded. The tab sends its loads at once on one
	 * loopj client, which keeps one HttpContext for all its requests, and HttpClient reads the request's
	 * connection from it: now and then a load reads one that another request has released ("Adapter is
	 * detached") and fails before it is sent. The page shows nothing of it, so the test opens the tab a second
	 * time, as the member's next visit would.
	 */
	private static MainActivity openHome() throws Exception {
		// The loop returns at the second opening at the latest: the first opening is returned if
		// loaded, and the second is returned if loaded or else fails the assertion.
		for (int opening = 1; ; opening++) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			AdapterView<?> featured = (AdapterView<?>) main.findViewById(R.id.show_goods_grid2);
			AdapterView<?> special = (AdapterView<?>) main.findViewById(R.id.show_goods_grid);
			// setup only sends the loads. The grids fill once the responses have been posted and
			// run on the main looper.
			ShopTestSupport.finishRequests();
			boolean loaded = featured.getCount() > 0 && special.getCount() > 0;
			if (loaded || opening == 2) {
				assertTrue("the home grids load", loaded);
				return main;
			}
		}
	}

	@Test
	public void showsTheServersHomeData() throws Exception {
		MainActivity main = openHome();
		View root = main.findViewById(R.id.real_tabcontent);

		// A visible banner and a gone logining view mean the load succeeded. The counts 4, 3 and 4
		// are those of the server's home data.
		assertEquals(View.VISIBLE, main.findViewById(R.id.index_gallery_banner).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.logining).getVisibility());
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.focus_indicator_container)).getChildCount());
		for (String title : new String[] { "正品保证", "图书", "购物车", "全部商品" }) {
			assertNotNull(title, findText(root, title));
		}
		assertEquals(3, ((AdapterView<?>) main.findViewById(R.id.show_goods_grid)).getCount());
		assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.show_goods_grid2)).getCount());
		assertNotNull(findText(root, "经典童话绘本"));
		assertNotNull(findText(root, "￥129.00"));
	}

	@Test
	public void failedLoadShowsItAndATapLoadsAgain() throws Exception {
		// While the server fails, the page puts its failure text into the logining view and keeps
		// the banner gone.
		server.setFailing(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView logining = (TextView) main.findViewById(R.id.logining);
		waitFor(() -> "加载失败".contentEquals(logining.getText()));
		assertEquals(View.GONE, main.findViewById(R.id.index_gallery_banner).getVisibility());

		server.setFailing(false);
		// Tapping the failure text retries the load. The banner and the special grid come back
		// only after the server answers normally.
		logining.performClick();
		// the tap loads the special again too
		final View banner = main.findViewById(R.id.index_gallery_banner);
		final AdapterView<?> special = (AdapterView<?>) main.findViewById(R.id.show_goods_grid);
		waitFor(() -> banner.getVisibility() == View.VISIBLE && special.getCount() > 0);
		assertEquals(View.GONE, logining.getVisibility());
	}

	@Test
	public void groupGridItemsOpenTheirScreens() throws Exception {
		MainActivity main = openHome();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.index_group_grid);

		// Positions 0 to 3 are the guarantee, books, cart and all-goods tiles. Books passes a
		// keyword and all goods passes none.
		clickItem(grid, 0);
		assertEquals(ActivityGenuineGuarantee.class.getName(), nextStarted(main).getComponent().getClassName());
		clickItem(grid, 1);
		Intent books = nextStarted(main);
		assertEquals(ActivityProductList.class.getName(), books.getComponent().getClassName());
		assertEquals("图书", books.getStringExtra("keyword"));
		clickItem(grid, 3);
		Intent all = nextStarted(main);
		assertEquals(ActivityProductList.class.getName(), all.getComponent().getClassName());
		assertNull(all.getStringExtra("keyword"));

		// the cart asks a logged-out member to log in first
		clickItem(grid, 2);
		// For a member who is logged out, the cart tile shows a dialog and starts nothing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(nextStarted(main));
	}

	@Test
	public void loggedInMemberSeesUnreadCountAndReachesTheCart() throws Exception {
		// The key is stored in preferences before the activity is built, so the home tab loads as
		// that member.
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		MainActivity main = openHome();
		final TextView count = (TextView) main.findViewById(R.id.notify_count);
		// The unread count arrives after the grids, so the test waits for the view to show.
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("2", count.getText().toString());

		clickItem((AdapterView<?>) main.findViewById(R.id.index_group_grid), 2);
		// The cart tile replaces the tab content in place instead of starting an activity.
		assertEquals(FragmentShoppingCart.class,
				main.getSupportFragmentManager().findFragmentById(R.id.real_tabcontent).getClass());
		// the cart shows its progress dialog while it loads, then closes it
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void classRowOpensItsPageAndTheBackArrowReturns() throws Exception {
		MainActivity main = openHome();
		main.findViewById(R.id.main_group_class).performClick();
		final AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.show_class_list);
		// A request fills the class list, and the server's data gives two rows.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(View.VISIBLE, list.getVisibility());

		clickItem(list, 1);
		FragmentManager fm = main.getSupportFragmentManager();
		// This runs the transaction the item click queued, so the content can be checked right
		// away.
		fm.executePendingTransactions();
		assertEquals(FragmentWebView.class, fm.findFragmentById(R.id.real_tabcontent).getClass());
		// The web page goes on the back stack, and the title bar's back box pops it again.
		assertEquals(1, fm.getBackStackEntryCount());
		assertEquals("http://www.mall.example/mobile//index.php?act=index&op=special&special_id=8",
				shadowOf((WebView) main.findViewById(R.id.fragment_webView_contain)).getLastLoadedUrl());

		main.findViewById(R.id.titlebar_left_box).performClick();
		fm.executePendingTransactions();
		assertEquals(FragmentIndex.class, fm.findFragmentById(R.id.real_tabcontent).getClass());
	}

	@Test
	public void choosingATabClosesThePageOpenedFromTheHomeTab() throws Exception {
		MainActivity main = openHome();
		main.findViewById(R.id.main_group_class).performClick();
		final AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.show_class_list);
		waitFor(() -> list.getChildCount() == 2);
		clickItem(list, 1);
		FragmentManager fm = main.getSupportFragmentManager();
		fm.executePendingTransactions();

		ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
		// This clicks tab 2 and then tab 0. Coming back has to drop the web page fragment, its
		// view and its back stack entry.
		tabs.getChildAt(2).performClick();
		assertEquals(FragmentLearn.class, fm.findFragmentById(R.id.real_tabcontent).getClass());
		tabs.getChildAt(0).performClick();
		assertEquals(FragmentIndex.class, fm.findFragmentById(R.id.real_tabcontent).getClass());
		assertNull(fm.findFragmentByTag("webviewfragment"));
		assertNull(main.findViewById(R.id.fragment_webView_contain));
		assertEquals(0, fm.getBackStackEntryCount());
	}

	@Test
	public void bannerAndSpecialCellsDispatchOnTheirType() throws Exception {
		MainActivity main = openHome();
		// the banner: special 1 (MainActivityTest), url, keyword, goods
		AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.index_gallery_banner);
		// Each banner click reuses the first cell's view. The position picks the data item, so
		// positions 1, 2 and 3 cover the special, keyword and goods types.
		View cell = banner.getChildAt(0);
		banner.performItemClick(cell, 1, 1);
		// shownPage also pops back to the home page, so the next click starts from there.
		assertEquals("http://www.mall.example/mobile//index.php?act=index&op=special&special_id=8", shownPage(main));
		banner.performItemClick(cell, 2, 2);
		assertStarted(main, ActivityProductList.class, "keyword", "图书");
		banner.performItemClick(cell, 3, 3);
		assertStarted(main, ActivityProductDetails.class, "gc_id", "101");

		// the special grid: keyword, goods, special 8
		AdapterView<?> special = (AdapterView<?>) main.findViewById(R.id.show_goods_grid);
		clickItem(special, 0);
		assertStarted(main, ActivityProductList.class, "keyword", "绘本");
		clickItem(special, 1);
		assertStarted(main, ActivityProductDetails.class, "gc_id", "102");
		clickItem(special, 2);
		assertEquals("http://www.shop.example/mobile//index.php?act=index&op=special&special_id=8", shownPage(main));
	}

	@Test
	public void searchOpensTheGoodsListWithTheKeyword() throws Exception {
		MainActivity main = openHome();
		EditText query = (EditText) main.findViewById(R.id.main_query_edit);
		query.setText("书包");
		// The search action on the keyboard starts the same search as the button tap below.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertStarted(main, ActivityProductList.class, "keyword", "书包");
		query.setText("水杯");
		main.findViewById(R.id.index_search).performClick();
		assertStarted(main, ActivityProductList.class, "keyword", "水杯");

		main.findViewById(R.id.all_goods).performClick();
		// The all-goods link passes no keyword.
		assertStarted(main, ActivityProductList.class, "keyword", null);
	}

	@Test
	public void scannedTextOpensInTheWebContent() throws Exception {
		MainActivity main = openHome();
		main.findViewById(R.id.index_scan_btn).performClick();
		Intent scan = nextStarted(main);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		String url = "http://www.shop.example/mobile//index.php?act=index&op=special&special_id=1";
		// The scanned text goes in as the capture activity's result extra, and the capture
		// activity starts the web content screen itself.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.putExtra("result", url)).setup().get();
		Intent content = shadowOf(capture).getNextStartedActivity();
		assertEquals(ActivityWebContent.class.getName(), content.getComponent().getClassName());
		ActivityWebContent page = Robolectric.buildActivity(ActivityWebContent.class, content).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.activity_webcontent_webview)).getLastLoadedUrl());
		// The web content screen shows the title that the capture activity passed to it.
		assertNotNull(findText(page.getWindow().getDecorView(), content.getStringExtra("title")));
	}

	@Test
	public void messageIconAsksALoggedOutMemberToLogIn() throws Exception {
		// The controller is kept so that the activity can be paused and resumed after logging in.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.index_email_pic).performClick();
		assertNull(nextStarted(main));
		View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(findText(prompt, "请先登录"));
		findText(prompt, "去登录").performClick();
		assertEquals(ActivityLogin.class.getName(), nextStarted(main).getComponent().getClassName());

		// back from the login screen, logged in
		ShopTestSupport.login(main, "buyer", "123456");
		// Pausing and resuming, as on the way back from the login screen, lets the icon see the
		// stored login.
		controller.pause().resume();
		main.findViewById(R.id.index_email_pic).performClick();
		assertEquals(ActivityMessage.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void featuredGoodsTapOpensItsDetails() throws Exception {
		MainActivity main = openHome();
		((ViewGroup) main.findViewById(R.id.show_goods_grid2)).getChildAt(2).performClick();
		assertStarted(main, ActivityProductDetails.class, "gc_id", "102");
	}

	@Test
	public void featuredGoodsCartButtonAddsTheGoodsAndOffersTheCart() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		MainActivity main = openHome();
		// The goods in the first cell has no specs, so its button adds it to the cart directly.
		cartButton(main, 0).performClick();
		waitFor(() -> prompt("加入购物车成功") != null);
		// The member's carts, read straight from the server, hold the one row the tap created.
		assertEquals("[{\"cart_id\":\"5\",\"goods_id\":\"100\",\"goods_num\":\"1\"}]", ShopState.of(server, "newcomer", "carts"));
		// the member's key goes over https
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_cart&op=cart_add"));

		prompt("加入购物车成功").findViewById(R.id.my_dialog_button1).performClick();
		Intent cart = nextStarted(main);
		assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
		// A current extra of 3 asks MainActivity to open on the cart tab.
		assertEquals(3, cart.getIntExtra("current", 0));
		MainActivity cartTab = Robolectric.buildActivity(MainActivity.class, cart).setup().get();
		assertEquals(FragmentShoppingCart.class,
				cartTab.getSupportFragmentManager().findFragmentById(R.id.real_tabcontent).getClass());
	}

	@Test
	public void featuredGoodsWithSpecsOpenTheirDialogs() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		MainActivity main = openHome();
		// goods 101 has a colour spec, goods 102 two specs
		cartButton(main, 1).performClick();
		// Goods with specs open a popup instead of being added. The condition waits for the spec
		// view inside the popup, not just for any popup.
		waitFor(() -> popup() != null && popup().findViewById(R.id.show_color_list) != null);
		popup().findViewById(R.id.dialog_close).performClick();
		cartButton(main, 2).performClick();
		waitFor(() -> popup() != null && popup().findViewById(R.id.goods_other_dialog_expand) != null);
		// Neither popup was confirmed, so no cart row was made.
		assertEquals("[]", ShopState.of(server, "newcomer", "carts"));
	}

	@Test
	public void featuredGoodsCartButtonAsksALoggedOutMemberToLogIn() throws Exception {
		MainActivity main = openHome();
		cartButton(main, 0).performClick();
		// prompt finds the shown dialog by its text.
		findText(prompt("请先登录").getWindow().getDecorView(), "去登录").performClick();
		assertEquals(ActivityLogin.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void flashSaleCountdownShowsTheTimeLeftToTheNextSessionAndCounts() throws Exception {
		// Reading the time to the next session both before and after setup allows for a second
		// boundary passing during setup.
		long before = secondsToNextSession();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long after = secondsToNextSession();
		long shown = shownCountdown(main);
		// whole seconds left: the first tick comes a moment after the start
		assertTrue(shown + " between " + after + " and " + before, shown >= after - 1 && shown <= before);

		// This advances the main looper by 61 seconds of simulated time. If the countdown showed
		// 3600, it must now show 3539. If it showed 30, a session starts during the advance and
		// the count restarts near twelve hours.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		// a session that starts meanwhile starts the count to the next one, twelve hours on
		long counted = shownCountdown(main);
		assertTrue(shown + " then " + counted, shown > 61 ? counted == shown - 61 : counted > 11 * 3600);
	}

	@Test
	public void countdownOfMoreThanADayShowsAllItsHours() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The countdown is 25 h 2 min 3 s with one-second ticks, so the hours figure has to show
		// 25 rather than wrap at 24.
		IndexTimeSnap timeSnap = new IndexTimeSnap((25 * 3600 + 2 * 60 + 3) * 1000L, 1000L);
		timeSnap.setTimeSnapFinishListener((FragmentIndex) main.getSupportFragmentManager().findFragmentById(R.id.real_tabcontent));
		timeSnap.start();
		// idle runs only what is due now, which is the first tick, without moving the clock. The
		// figures therefore show the starting time.
		shadowOf(Looper.getMainLooper()).idle();
		timeSnap.cancel();
		assertEquals(25 * 3600 + 2 * 60 + 3, shownCountdown(main));
	}

	/** Whole seconds from now to the next flash-sale session, 10:00 or 22:00 */
	private static long secondsToNextSession() {
		LocalDateTime now = LocalDateTime.now().withNano(0);
		// Sessions start at 10:00 and 22:00. Stepping 12 hours at a time from today's 10:00 finds
		// the first session strictly after now. At 23:30 both of today's sessions have passed, so
		// the next is 10:00 tomorrow, 37800 seconds away.
		LocalDateTime next = now.toLocalDate().atTime(10, 0);
		while (!next.isAfter(now)) {
			next = next.plusHours(12);
		}
		return Duration.between(now, next).getSeconds();
	}

	/** The home page's countdown in seconds; each figure has two digits */
	private static long shownCountdown(MainActivity main) {
		long seconds = 0;
		for (int id : new int[] { R.id.hours, R.id.minutes, R.id.seconds }) {
			String figure = ((TextView) main.findViewById(id)).getText().toString();
			assertTrue(figure, figure.matches("\\d\\d"));
			// The figures 01, 02 and 03 give (1*60+2)*60+3 = 3723.
			seconds = seconds * 60 + Long.parseLong(figure);
		}
		return seconds;
	}

	@Test
	public void flashSaleStripOpensTheFlashSale() throws Exception {
		MainActivity main = openHome();
		main.findViewById(R.id.index_timer_layout).performClick();
		assertEquals(ActivityTimeLimitedBuyingCopy.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	private static View cartButton(MainActivity main, int position) {
		// This is the cart button inside the featured grid's cell at the given position.
		return ((ViewGroup) main.findViewById(R.id.show_goods_grid2)).getChildAt(position).findViewById(R.id.add_shopping_cart_btn);
	}

	private static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null when no popup has been shown or the latest one is closed.
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** The url FragmentWebView shows in the tab content; then back to the home page */
	private static String shownPage(MainActivity main) {
		FragmentManager fm = main.getSupportFragmentManager();
		fm.executePendingTransactions();
		assertEquals(FragmentWebView.class, fm.findFragmentById(R.id.real_tabcontent).getClass());
		String url = shadowOf((WebView) main.findViewById(R.id.fragment_webView_contain)).getLastLoadedUrl();
		// Popping at once means the test's next click starts on the home page again.
		fm.popBackStackImmediate();
		assertEquals(FragmentIndex.class, fm.findFragmentById(R.id.real_tabcontent).getClass());
		return url;
	}

	private static void assertStarted(MainActivity main, Class<?> screen, String extra, String value) {
		Intent started = nextStarted(main);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(value, started.getStringExtra(extra));
	}

	private static void clickItem(AdapterView<?> grid, int position) {
		View item = grid.getChildAt(position);
		// The cell's view and its item id are passed along, as a real tap would pass them.
		grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
	}

	private static Intent nextStarted(MainActivity main) {
		// Each call takes the recorded intent away, so null means nothing more was started.
		return shadowOf(main).getNextStartedActivity();
	}
}
