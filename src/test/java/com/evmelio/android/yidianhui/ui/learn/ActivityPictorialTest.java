/*
 * Drives the picture-class screen under Robolectric, from the learn tab's class list to the screen
 * a row opens. openClass taps a row and builds ActivityPictorial from the recorded intent. The
 * tests then wait for the server's replies before checking tabs, grids and the empty notice. Each
 * test starts the shop server first and finishes its pending requests afterwards, so replies from
 * one test cannot land in the next. grid reaches through the pager adapter to a page's fragment,
 * whose view may not exist yet.
 */
package com.evmelio.android.yidianhui.ui.learn;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.index.adapter.XFragmentPagerAdapter;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class ActivityPictorialTest {

	/**
	 * Runs before each test so the requests a screen sends on creation have a server to answer
	 * them.
	 */
	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** Opens the screen of the picture class in the given row, as a tap on the row does */
	static ActivityPictorial openClass(int row) throws Exception {
		final MainActivity main = FragmentPictorialClassTest.openClasses();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.pictorial_list)).getRefreshableView();
		// The class list fills from a reply, so a click before its three rows exist would get a
		// null child view.
		waitFor(() -> list.getCount() == 3);
		// performItemClick goes through the list's item-click listener; the started activity is
		// only recorded on the shadow, not launched.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		// Robolectric does not launch started activities, so the recorded intent is used to build
		// ActivityPictorial and take it through create, start and resume.
		return Robolectric.buildActivity(ActivityPictorial.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The grid of the pager's page for the tab, once it is made */
	private static GridView grid(ActivityPictorial pictorial, int tab) {
		ViewPager pager = (ViewPager) pictorial.findViewById(R.id.activity_gallery_pager);
		// getItem gives the adapter's fragment for the tab, and its view stays null until the
		// pager has created that page, which is why callers poll rather than read once.
		View page = ((XFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return page == null ? null : (GridView) page.findViewById(R.id.show_goods_grid);
	}

	@Test
	public void oneTabPerSubclassEachWithItsSets() throws Exception {
		final ActivityPictorial pictorial = openClass(0);
		assertNotNull(findText(pictorial.findViewById(R.id.activity_gallery_bar), "平面设计"));
		final RadioGroup tabs = (RadioGroup) pictorial.findViewById(R.id.activity_gallery_group);
		// The tab buttons and the first grid both come from later replies, so the wait covers
		// both; grid is checked for null before getCount is called on it.
		waitFor(() -> tabs.getChildCount() == 2 && grid(pictorial, 0) != null && grid(pictorial, 0).getCount() > 0);
		assertNotNull(findText(tabs, "海报设计"));
		assertNotNull(findText(tabs, "字体设计"));
		// the first page of the class's 14 sets
		assertEquals(12, grid(pictorial, 0).getCount());
		// When sets are present, the empty notice stays hidden.
		assertEquals(View.GONE, pictorial.findViewById(R.id.gallery_isnull).getVisibility());

		// The click only posts the page change, so the main looper is drained before the pager's
		// current item is read.
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) pictorial.findViewById(R.id.activity_gallery_pager)).getCurrentItem());
		// The second subclass's page is waited on separately because it fills its grid only after
		// it has been selected and built.
		waitFor(() -> grid(pictorial, 1).getCount() == 2);
	}

	@Test
	public void aClassWithoutSubclassesSaysSo() throws Exception {
		// Row 2 is a class the server gives no subclasses, so no tab is built, the empty notice is
		// shown and the retry view stays hidden.
		final ActivityPictorial pictorial = openClass(2);
		waitFor(() -> pictorial.findViewById(R.id.gallery_isnull).isShown());
		assertEquals(0, ((RadioGroup) pictorial.findViewById(R.id.activity_gallery_group)).getChildCount());
		assertEquals(View.GONE, pictorial.findViewById(R.id.login).getVisibility());
	}
}
