/*
 * Checks the message list for a logged-in member of the test shop server: the first page shows ten
 * messages with unread marks and short bodies, and tapping the footer loads the remaining two. A
 * member with no messages gets the empty marker in place of the list. rows and unreadMark read the
 * list, and open starts the screen with the same plain intent the app uses.
 */
package com.evmelio.android.yidianhui.ui.personal;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityMessageTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** The personal tab's and the home page's intent */
	static ActivityMessage open() {
		return Robolectric.buildActivity(ActivityMessage.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityMessage.class)).setup().get();
	}

	/** The messages listed, less the list's header and footer */
	static int rows(ListView list) {
		// The adapter count includes one header and one footer, so a count of 12 means 10
		// messages.
		return list.getAdapter().getCount() - 2;
	}

	static int unreadMark(ListView list, int row) {
		// Visibility of the unread mark in a given child of the list.
		return list.getChildAt(row).findViewById(R.id.unread).getVisibility();
	}

	@Test
	public void listsMarksUnreadAndLoadsMore() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityMessage messages = open();
		final ListView list = (ListView) messages.findViewById(R.id.message_list);
		// Waiting for more than three children makes sure the children read below are laid out.
		waitFor(() -> rows(list) == 10 && list.getChildCount() > 3);
		assertEquals(View.VISIBLE, unreadMark(list, 1));
		// In the buyer's data the first and third listed messages are unread and the second is
		// read.
		assertEquals(View.GONE, unreadMark(list, 2));
		assertEquals(View.VISIBLE, unreadMark(list, 3));
		// the body up to its first tag
		assertEquals("您的订单已发货，请注意查收。",
				((TextView) list.getChildAt(2).findViewById(R.id.message_content)).getText().toString());
		assertEquals("系统", ((TextView) list.getChildAt(2).findViewById(R.id.message_title)).getText().toString());

		// pulling up (or tapping the footer) loads the last two
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// getView on the last adapter position builds the footer, and clicking it asks for the
		// next page.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		// The next page holds the last two messages, bringing the list to 12.
		waitFor(() -> rows(list) == 12);
	}

	@Test
	public void memberWithoutMessagesIsTold() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		ActivityMessage messages = open();
		waitFor(() -> messages.findViewById(R.id.msg_isnull).getVisibility() == View.VISIBLE);
		// The empty text is looked up anywhere in the window, not in a fixed view.
		assertNotNull(findText(messages.getWindow().getDecorView(), "暂无消息"));
		assertEquals(View.GONE, messages.findViewById(R.id.message_list).getVisibility());
	}
}
