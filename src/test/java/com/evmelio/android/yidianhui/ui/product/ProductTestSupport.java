package com.evmelio.android.yidianhui.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;

import shopserver.ShopServer;
import shopserver.ShopState;

/** What the goods screens' tests share */
public class ProductTestSupport {

	/** The showing prompt (XDefaultDialog) with this text, or null */
	public static Dialog prompt(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.my_dialog_textview);
			if (dialog.isShowing() && message != null && text.contentEquals(message.getText())) {
				return dialog;
			}
		}
		return null;
	}

	/** Taps the prompt's first button */
	static void tapFirstButton(Dialog prompt) {
		prompt.findViewById(R.id.my_dialog_button1).performClick();
	}

	/** The member newcomer's cart at the server, as JSON rows; it starts empty (buyer's is seeded with rows 1 to 4) */
	static String cart(ShopServer server) {
		return ShopState.of(server, "newcomer", "carts");
	}

	/** The next screen the activity started, which must be of this class */
	static Intent started(Activity activity, Class<?> cls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Scrolls the list to its end and drags it up, as a finger pulls up for more */
	static void pullUp(PullToRefreshListView pull) throws Exception {
		final ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int h = pull.getHeight();
		float[] ys = { h - 5, h / 2, -3 * h, -3 * h };
		for (int i = 0; i < actions.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 50, ys[i], 0));
		}
	}
}
