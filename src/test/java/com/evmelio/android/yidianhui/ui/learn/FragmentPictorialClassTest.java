/*
 * Tests the picture-class list on the third page of the learn tab. openClasses reuses
 * FragmentLearnTest.openLearn and then taps the third learn tab, and rows are read from the
 * ListView inside the pull-to-refresh wrapper. One test checks the three top classes and the
 * extras that a row tap puts on the ActivityPictorial intent. The other makes the server fail,
 * then recovers through the retry view. ActivityPictorialTest builds on openClasses.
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
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureClassBean;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentPictorialClassTest {

	/**
	 * Kept so a test can put the server into failing mode before the screen sends its first
	 * request.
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

	/** The learn tab on its third page, the picture classes */
	static MainActivity openClasses() {
		MainActivity main = FragmentLearnTest.openLearn();
		((RadioGroup) main.findViewById(R.id.learn_group)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static ListView list(MainActivity main) {
		// getRefreshableView returns the inner ListView, whose count and items are the adapter's
		// rows.
		return ((PullToRefreshListView) main.findViewById(R.id.pictorial_list)).getRefreshableView();
	}

	@Test
	public void showsTheTopClassesAndATapOpensOne() throws Exception {
		final MainActivity main = openClasses();
		waitFor(() -> list(main).getCount() == 3);
		ListView list = list(main);
		assertNotNull(findText(list, "平面设计"));
		// The items are PictureClassBean objects, so the third class's name is read from the bean
		// rather than from a view.
		assertEquals("工业设计", ((PictureClassBean) list.getItemAtPosition(2)).class_name);

		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityPictorial.class.getName(), started.getComponent().getClassName());
		// The tapped row's id and name travel to ActivityPictorial as string extras.
		assertEquals("11", started.getStringExtra("father_id"));
		assertEquals("空间设计", started.getStringExtra("class_name"));
	}

	@Test
	public void failedLoadShowsItAndATapLoadsAgain() throws Exception {
		// Failing is turned on before openClasses so that the very first load fails.
		server.setFailing(true);
		final MainActivity main = openClasses();
		// The special page also has a view with id login, so the search starts from this list's
		// parent to reach this page's own retry view.
		final TextView login = (TextView) ((View) main.findViewById(R.id.pictorial_list).getParent())
				.findViewById(R.id.login);
		waitFor(() -> "加载失败".contentEquals(login.getText()));

		server.setFailing(false);
		// The tap sends the load again; with the server working, the list fills and the retry view
		// is hidden.
		login.performClick();
		waitFor(() -> list(main).getCount() == 3 && list(main).isShown());
		assertEquals(View.GONE, login.getVisibility());
	}
}
