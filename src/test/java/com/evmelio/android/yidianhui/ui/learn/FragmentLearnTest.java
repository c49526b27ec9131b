/*
 * Checks the learn tab of the main screen. openLearn builds MainActivity, clicks its tab bar and
 * drains the main looper so the learn fragment and its pager exist. The test then checks that the
 * radio group and the pager follow each other both ways: a swipe checks the matching tab, and a
 * tab tap moves the pager. FragmentPictorialClassTest and FragmentSpecialTest also start from
 * openLearn.
 */
package com.evmelio.android.yidianhui.ui.learn;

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

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.index.adapter.XFragmentPagerAdapter;
import com.evmelio.android.yidianhui.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentLearnTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** The tab screen on its learn tab, as its tab bar opens it */
	static MainActivity openLearn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		((android.view.ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		// The learn tab is child 2 of the tab bar, and its click only posts the fragment switch,
		// so the looper is drained before the activity is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static RadioButton tab(MainActivity main, int i) {
		// The child index in the radio group is the same as the pager page index, so i picks both
		// a tab and a page.
		return (RadioButton) ((RadioGroup) main.findViewById(R.id.learn_group)).getChildAt(i);
	}

	@Test
	public void fourTabsAndATapOrASwipeSwitches() {
		MainActivity main = openLearn();
		ViewPager pager = (ViewPager) main.findViewById(R.id.learn_pager);
		// The tab labels must match this string array in order, one for each of the four pages.
		String[] titles = main.getResources().getStringArray(R.array.learn_group_item);
		assertEquals(4, ((RadioGroup) main.findViewById(R.id.learn_group)).getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], tab(main, i).getText().toString());
		}
		assertTrue(tab(main, 0).isChecked());
		// Page 0 is the special list, so it is the one showing right after the tab opens.
		assertTrue(main.findViewById(R.id.special_listview).isShown());

		// a swipe to the left goes on to the second page and checks its tab
		pager.beginFakeDrag();
		// Dragging left by 60% of the width, which is more than half a page, makes the pager
		// settle on page 1 instead of snapping back to page 0.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tab(main, 1).isChecked());
		assertFalse(tab(main, 0).isChecked());

		// a tap on the third tab shows the picture classes
		tab(main, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		// The adapter must put the picture-class fragment at index 2, and openClasses in
		// FragmentPictorialClassTest relies on this.
		assertTrue(((XFragmentPagerAdapter) pager.getAdapter()).getItem(2) instanceof FragmentPictorialClass);
	}
}
