/*
 * Follows one message from the unread badges through the message list into its detail screen, with
 * a member logged in on the test shop server. Opening a message shows its title, body, receiver
 * and time and marks it read, so the list's row and both main-screen badges (home tab and personal
 * tab) drop by one when those screens come back. A second test checks that the detail screen shows
 * the body text without tags while keeping its link.
 */
package com.evmelio.android.yidianhui.ui.personal;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityMessageInfoTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/**
	 * Reads a text view's content as a plain string for equality checks.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the tab's unread badge to show this count */
	private static void badge(MainActivity main, String count) throws Exception {
		final TextView badge = (TextView) main.findViewById(R.id.notify_count);
		// The badge is checked for both visibility and its text, since it may still show an older
		// count while hidden or refreshing.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && count.contentEquals(badge.getText()));
	}

	@Test
	public void showsTheMessageAndMarksItRead() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		badge(home.get(), "2");
		// Extra 4 opens the main activity on its personal tab, which has its own badge.
		ActivityController<MainActivity> personal = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 4)).setup();
		badge(personal.get(), "2");
		// Requests still running are finished before the screens are stopped, so a late answer
		// does not change them after the checks.
		ShopTestSupport.finishRequests();
		// Both screens are stopped here and restarted later, so their badges reload on resume
		// instead of keeping the old count.
		home.pause().stop();
		personal.pause().stop();

		ActivityController<ActivityMessage> list = Robolectric.buildActivity(ActivityMessage.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityMessage.class)).setup();
		final ListView rows = (ListView) list.get().findViewById(R.id.message_list);
		waitFor(() -> rows.getChildCount() > 3);
		// The fourth child is the message that is opened, read and then checked as read below.
		rows.getChildAt(3).findViewById(R.id.message_list_layout).performClick();
		Intent opened = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(ActivityMessageInfo.class.getName(), opened.getComponent().getClassName());
		list.pause().stop();

		// The detail screen is built from the exact intent the list started.
		ActivityMessageInfo info = Robolectric.buildActivity(ActivityMessageInfo.class, opened).setup().get();
		assertEquals("系统", text(info, R.id.message_title));
		assertEquals("欢迎您注册成为本商城会员。", text(info, R.id.message_content));
		assertEquals("buyer", text(info, R.id.to_member_name));
		// The expected time is formatted in the local time zone, the same way the screen formats
		// it, so the check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1765900800000L)),
				text(info, R.id.message_time));
		ShopTestSupport.finishRequests();

		// back on the list, the message is read; both badges count one less
		list.restart().resume();
		waitFor(() -> rows.getChildCount() > 3 && rows.getChildAt(3).findViewById(R.id.unread).getVisibility() == View.GONE);
		// The second child is another unread message and should keep its mark.
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.unread).getVisibility());
		home.restart().resume();
		badge(home.get(), "1");
		personal.restart().resume();
		badge(personal.get(), "1");
	}

	@Test
	public void showsTheWholeBodyWithItsLink() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityController<ActivityMessage> list = Robolectric.buildActivity(ActivityMessage.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityMessage.class)).setup();
		final ListView rows = (ListView) list.get().findViewById(R.id.message_list);
		waitFor(() -> rows.getChildCount() > 2);
		rows.getChildAt(2).findViewById(R.id.message_list_layout).performClick();
		Intent opened = shadowOf(list.get()).getNextStartedActivity();
		ShopTestSupport.finishRequests();

		ActivityMessageInfo info = Robolectric.buildActivity(ActivityMessageInfo.class, opened).setup().get();
		TextView content = (TextView) info.findViewById(R.id.message_content);
		// Tags in the body are dropped from the shown text, while the link text stays in it.
		assertEquals("您的订单已发货，请注意查收。查看订单", content.getText().toString());
		URLSpan[] links = content.getUrls();
		// The one anchor in the body becomes one link on the text view.
		assertEquals(1, links.length);
		assertEquals("http://www.shop.example/", links[0].getURL());
	}
}
