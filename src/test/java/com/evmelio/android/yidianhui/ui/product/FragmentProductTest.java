/*
 * Checks the category page of MainActivity, opened with the extra current set to 1, against the
 * shop server. The top classes become radio buttons in product_group, each tab's page fetches its
 * subclasses, and tapping a subclass cell starts ActivityProductList. Other tests switch the
 * server to failing, to check the retry text and that retrying loads every class. One test
 * rebuilds the activity to check that the classes load again. Waits poll through
 * ShopTestSupport.waitFor because requests are answered on the HTTP client's own threads.
 */
package com.evmelio.android.yidianhui.ui.product;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentProductTest {

	/**
	 * Kept per test so a test can switch the server to answering with failures and back.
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

	private static MainActivity openCategories() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 1);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** a page's first load is posted 100 ms later: let that time pass, then wait for the class */
	private static void waitForClass(final View root, final String name) throws Exception {
		// Without advancing the clock, the delayed first load would never be posted and the wait
		// for the class would time out.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> findText(root, name) != null);
	}

	@Test
	public void topClassesAsTabsEachWithItsSubclassesAndACellOpensItsGoods() throws Exception {
		MainActivity main = openCategories();
		final RadioGroup group = (RadioGroup) main.findViewById(R.id.product_group);
		// Six radio buttons, one per top class the server returns; the first is identified by its
		// text.
		waitFor(() -> group.getChildCount() == 6);
		assertEquals("图书", ((RadioButton) group.getChildAt(0)).getText().toString());
		View root = main.findViewById(R.id.real_tabcontent);
		waitForClass(root, "绘本");
		assertNotNull(findText(root, "童书"));
		assertNotNull(findText(root, "文学"));
		assertNotNull(findText(root, "小说"));

		((View) findText(root, "科普").getParent()).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityProductList.class.getName(), started.getComponent().getClassName());
		assertEquals("112", started.getStringExtra("gc_id"));
		assertEquals("科普", started.getStringExtra("keyword"));

		// Index 2 is the third top class; its page loads its own subclasses after the same delay.
		group.getChildAt(2).performClick();
		waitForClass(root, "书写工具");
		assertNotNull(findText(root, "书包"));
	}

	@Test
	public void failedLoadShowsItAndATapLoadsAgain() throws Exception {
		// With the server failing from the start, the first class request fails and the view with
		// id login shows the failure text. Tapping it after failing is turned off reloads the six
		// tabs and the first page's subclasses.
		server.setFailing(true);
		MainActivity main = openCategories();
		final TextView login = (TextView) main.findViewById(R.id.login);
		waitFor(() -> login.isShown() && "加载失败".contentEquals(login.getText()));

		server.setFailing(false);
		login.performClick();
		final RadioGroup group = (RadioGroup) main.findViewById(R.id.product_group);
		waitFor(() -> group.getChildCount() == 6);
		waitForClass(main.findViewById(R.id.real_tabcontent), "绘本");
	}

	/** Waits, without running the main looper, until no request of the app has been running for 200 ms */
	private static void answered() throws Exception {
		// The loop's update step sleeps 20 ms. quiet counts consecutive checks that find no thread
		// inside a com.loopj frame, and any running request resets it, so ten quiet checks in a
		// row take about 200 ms.
		for (int quiet = 0; quiet < 10; Thread.sleep(20)) {
			boolean running = Thread.getAllStackTraces().values().stream().anyMatch(frames -> Arrays.stream(frames)
					.anyMatch(frame -> frame.getClassName().startsWith("com.loopj")));
			quiet = running ? 0 : quiet + 1;
		}
	}

	/** Taps the retry text; the answer to its call comes, then the calls it leads to fail */
	private void retryThenFail(TextView retry) throws Exception {
		server.setFailing(false);
		retry.performClick();
		// Waiting here instead of on the main looper lets the retried call complete while whatever
		// it posts back stays queued. Failing is then turned on, and advancing 100 ms runs the
		// queued work and the delayed loads, whose calls fail.
		answered();
		server.setFailing(true);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ShopTestSupport.finishRequests();
	}

	@Test
	public void aTapAfterASubclassLoadFailedLoadsEachClassOnce() throws Exception {
		server.setFailing(true);
		MainActivity main = openCategories();
		final TextView login = (TextView) main.findViewById(R.id.login);
		waitFor(() -> login.isShown() && "加载失败".contentEquals(login.getText()));
		// the classes come, each page's call for its classes fails
		retryThenFail(login);
		final View root = main.findViewById(R.id.real_tabcontent);
		TextView retry = findText(root, "加载失败");
		// a page gets its classes, then the call for the first one's subclasses fails
		retryThenFail(retry);
		// The failure text is still on view after the second round, so there is something left to
		// tap.
		assertTrue(retry.isShown());

		server.setFailing(false);
		// Taps each failure text in turn, waits until the tapped one hides, then looks for
		// another. The loop ends when no view with the failure text remains, so pages that failed
		// in either round are all retried.
		for (TextView tap = retry; tap != null; tap = findText(root, "加载失败")) {
			final TextView tapped = tap;
			tapped.performClick();
			waitFor(() -> !tapped.isShown());
		}
		// The names include subclasses of more than one top class, so the retries must have
		// refilled every page and not just the one showing.
		for (String name : new String[] { "绘本", "科普", "小说", "铅笔", "水笔", "书包", "水杯" }) {
			assertNotNull(name, findText(root, name));
		}
	}

	@Test
	public void theClassesShowAgainWhenTheScreenIsMadeAnew() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitForClass(controller.get().findViewById(R.id.real_tabcontent), "绘本");
		// recreate destroys this activity and builds a new one, so its views are looked up again
		// through controller.get() instead of reusing the old root.
		controller.recreate();
		waitForClass(controller.get().findViewById(R.id.real_tabcontent), "绘本");
	}
}
