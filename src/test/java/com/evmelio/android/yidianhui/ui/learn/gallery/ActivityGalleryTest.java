/*
 * Opens ActivityGallery with no extras and checks that it builds six category tabs and six pager
 * pages. It also checks that tapping a tab moves the pager to the same index once the main looper
 * runs, and that the back view finishes the activity.
 */
package com.evmelio.android.yidianhui.ui.learn.gallery;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	@Test
	public void opensWithItsSixTabsAndATapSwitches() {
		ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
		RadioGroup tabs = (RadioGroup) gallery.findViewById(R.id.activity_gallery_group);
		// The tab count must equal the pager's page count, one page for each category.
		assertEquals(6, tabs.getChildCount());
		for (String title : new String[] { "广告设计", "字体设计", "海报设计", "图案设计", "建筑设计", "工业设计" }) {
			assertNotNull(title, findText(tabs, title));
		}
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.activity_gallery_pager);
		assertEquals(6, pager.getAdapter().getCount());

		tabs.getChildAt(4).performClick();
		// The tab's page change is posted, so the looper is drained before the current item is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pager.getCurrentItem());

		gallery.findViewById(R.id.back).performClick();
		assertTrue(gallery.isFinishing());
	}
}
