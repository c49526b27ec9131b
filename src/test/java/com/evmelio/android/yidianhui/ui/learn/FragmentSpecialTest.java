/*
 * Tests the special list on the first page of the learn tab, and FragmentSpecial on its own. open
 * taps an entry, checks that a FragmentWebView took over the tab content, and reads the address
 * its WebView last loaded. It then pops the back stack so the list can be tapped again. Two tests
 * host the fragment in a plain FragmentActivity: one for a special with no entries and one across
 * activity recreation. The others go through MainActivity and the server's failing switch.
 */
package com.evmelio.android.yidianhui.ui.learn;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.index.FragmentWebView;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentSpecialTest {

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

	/** The list of the learn tab's first page, special 3 */
	private static ListView list(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.special_listview)).getRefreshableView();
	}

	/** Taps an entry and gives the address that the web page shown in its place loads */
	private static String open(MainActivity main, int position) {
		ListView list = list(main);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// The item click only commits a fragment transaction, and running the pending transactions
		// now makes the web fragment findable by id.
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(FragmentWebView.class,
				main.getSupportFragmentManager().findFragmentById(R.id.real_tabcontent).getClass());
		// Robolectric's WebView shadow records the last address passed to loadUrl without loading
		// anything.
		String url = shadowOf((WebView) main.findViewById(R.id.fragment_webView_contain)).getLastLoadedUrl();
		// Popping at once brings the list back, so a later call can tap another entry.
		main.getSupportFragmentManager().popBackStackImmediate();
		return url;
	}

	@Test
	public void showsTheEntriesAsImagesAndATapOpensTheLink() throws Exception {
		final MainActivity main = FragmentLearnTest.openLearn();
		// The wait also covers the first entry's image, because entries are shown as images that
		// arrive after the rows.
		waitFor(() -> list(main).getCount() == 2
				&& ((ImageView) list(main).getChildAt(0).findViewById(R.id.class_item_pic)).getDrawable() != null);
		assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());

		assertEquals("http://www.shop.example/mobile//index.php?act=index&op=special&special_id=1", open(main, 0));
		// an entry whose data is no web link opens its image
		assertEquals("http://www.shop.example/images/topic2.png", open(main, 1));
	}

	@Test
	public void aSpecialWithoutEntriesSaysSo() throws Exception {
		// A bare FragmentActivity is enough to host the fragment, and commitNow attaches it and
		// builds its view at once, so getFragments().get(0) is that fragment.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new FragmentSpecial("5")).commitNow();
		final View page = host.getSupportFragmentManager().getFragments().get(0).getView();
		// The server has no entries for special 5, so the empty notice becomes visible while the
		// list and the retry view stay gone.
		waitFor(() -> page.findViewById(R.id.special_isnull).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.special_listview).getVisibility());
	}

	@Test
	public void aSpecialRestoredWithItsActivityLoadsItsOwnEntries() throws Exception {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new FragmentSpecial("3")).commitNow();
		// The first instance's requests are finished before recreation, so only the restored
		// fragment's own request can fill the list.
		ShopTestSupport.finishRequests();
		// as after a rotation
		host.recreate();
		// The fragment is looked up again after recreation because the fragment manager restores a
		// new instance, and that instance must load special 3's two entries by itself.
		final View page = host.get().getSupportFragmentManager().getFragments().get(0).getView();
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.special_listview)).getRefreshableView();
		waitFor(() -> list.getCount() == 2 && list.isShown());
		assertEquals(View.GONE, page.findViewById(R.id.special_isnull).getVisibility());
	}

	@Test
	public void failedLoadShowsItAndATapLoadsAgain() throws Exception {
		// The server fails before the learn tab opens, so the special page's first load fails.
		server.setFailing(true);
		final MainActivity main = FragmentLearnTest.openLearn();
		// Page 0 is the special list, so the first view with id login is that page's retry view.
		final TextView login = (TextView) main.findViewById(R.id.login);
		waitFor(() -> "加载失败".contentEquals(login.getText()) && login.isShown());

		server.setFailing(false);
		login.performClick();
		waitFor(() -> list(main).getCount() == 2 && list(main).isShown());
		assertEquals(View.GONE, login.getVisibility());
	}
}
