package com.evmelio.android.yidianhui.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

import shopserver.ShopServer;
import shopserver.ShopState;

/** What the goods screens' tests share */
class ProductTestSupport {

	/** The showing prompt (XDefaultDialog) with this text, or null */
	static Dialog prompt(String text) {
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

	/** The member buyer's cart at the server, as JSON rows */
	static String cart(ShopServer server) {
		return ShopState.of(server, "carts");
	}

	/** The next screen the activity started, which must be of this class */
	static Intent started(Activity activity, Class<?> cls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
