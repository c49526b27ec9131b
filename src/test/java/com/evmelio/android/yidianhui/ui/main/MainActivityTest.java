/*
 * Drives the main tabbed activity under Robolectric: which fragment sits in the tab content area,
 * whether the tab bar is shown, and what the back key does. The tab is picked by the "current"
 * extra when the activity starts or gets a new intent, or by calling isReplace directly, and the
 * cart tab hides the bar until another tab or tabHostState brings it back. A @Before method starts
 * the test shop server each time so the home tab's banner can load.
 */
package com.evmelio.android.yidianhui.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.index.FragmentIndex;
import com.evmelio.android.yidianhui.ui.index.FragmentWebView;
import com.evmelio.android.yidianhui.ui.personal.FragmentPersonal;
import com.evmelio.android.yidianhui.ui.product.FragmentProduct;
import com.evmelio.android.yidianhui.ui.product.FragmentShoppingCart;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	private static Class<?> shownTab(MainActivity main) {
		// The fragment held in the tab content container is the one on screen, so its class names
		// the current tab.
		return main.getSupportFragmentManager().findFragmentById(R.id.real_tabcontent).getClass();
	}

	private static int tabBarVisibility(MainActivity main) {
		return main.findViewById(android.R.id.tabs).getVisibility();
	}

	@Test
	public void showsTheHomeTabFirst() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(FragmentIndex.class, shownTab(main));
		assertEquals(View.VISIBLE, tabBarVisibility(main));
		// findViewById on the tab bar returns its first tab button, so this checks that the first
		// tab is marked selected.
		assertTrue(((View) main.findViewById(android.R.id.tabs)).findViewById(R.id.tab_button_imageview).isSelected());
	}

	@Test
	public void currentExtraAndIsReplacePickTheTab() {
		// Extra 1 shows the product tab; the later checks map 4 to the personal tab, 3 to the cart
		// and 0 to home.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		assertEquals(FragmentProduct.class, shownTab(main));

		// newIntent reaches the running activity, so the tab changes without a new activity being
		// made.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("current", 4));
		assertEquals(FragmentPersonal.class, shownTab(main));

		main.isReplace(0);
		assertEquals(FragmentIndex.class, shownTab(main));
	}

	@Test
	public void tabBarHidesForTheCartAndShowsAgain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(FragmentShoppingCart.class, shownTab(main));
		// The cart tab opens with the tab bar hidden.
		assertEquals(View.GONE, tabBarVisibility(main));

		// tabHostState(true) shows the bar again while the cart stays the current tab.
		main.tabHostState(true);
		assertEquals(View.VISIBLE, tabBarVisibility(main));

		main.isReplace(3);
		assertEquals(View.GONE, tabBarVisibility(main));
		main.isReplace(0);
		assertEquals(FragmentIndex.class, shownTab(main));
		assertEquals(View.VISIBLE, tabBarVisibility(main));
	}

	@Test
	public void backGoesToTheSelectedFragmentFirst() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.index_gallery_banner);
		// The banner fills from the server's answer, so the test waits for a first child before
		// tapping it.
		ShopTestSupport.waitFor(() -> banner.getChildCount() > 0);
		banner.performItemClick(banner.getChildAt(0), 0, 0);
		// The tap replaces the tab's fragment by a transaction, which has to run before the
		// container is read.
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(FragmentWebView.class, shownTab(main));
		WebView web = (WebView) main.findViewById(R.id.fragment_webView_contain);
		// The web page loaded is the banner item's special page on the shop server.
		assertEquals("http://www.shop.example/mobile//index.php?act=index&op=special&special_id=1",
				shadowOf(web).getLastLoadedUrl());

		// While the web view has history, back goes back in the page and the fragment stays.
		shadowOf(web).setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(FragmentWebView.class, shownTab(main));
		shadowOf(web).setCanGoBack(false);
		// With no history left, back returns to the home fragment instead of closing the activity.
		main.onBackPressed();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(FragmentIndex.class, shownTab(main));
		assertFalse(main.isFinishing());
	}
}
