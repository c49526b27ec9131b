/*
 * Drives the SMS form's code button with the main looper controlled by the test, checking the
 * phone validation toasts and then the sixty-second countdown that disables the button.
 */
package com.evmelio.android.yidianhui.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.evmelio.android.yidianhui.R;

/** The SMS form: nothing in the app starts it, so it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterTest {

	@Test
	public void codeButtonChecksThePhoneThenCountsDownSixtySeconds() {
		ActivityRegister form = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		EditText phone = (EditText) form.findViewById(R.id.register_phone_num);
		Button code = (Button) form.findViewById(R.id.get_verification_code);

		code.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Eleven digits that fail the format check still give an error toast and leave the label
		// unchanged.
		phone.setText("12345678901");
		code.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", code.getText().toString());

		phone.setText("13812345678");
		code.performClick();
		// Running the posted tasks sets the first countdown label.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60秒后重发", code.getText().toString());
		assertFalse(code.isClickable());
		// After 30 of the 60 seconds the label reads 30; 31 more seconds pass the end, which
		// restores the label and clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("30秒后重发", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isClickable());
	}
}
