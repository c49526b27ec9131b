/*
 * Tests for password retrieval, started for a result from the login screen's link. Setup records
 * that started intent and checks its request code of 3. Each test builds the retrieval screen from
 * the same intent, fills in the phone and email, confirms, and waits for the answering toast. A
 * matching pair finishes the screen with result code 3, and its result intent, fed back to the
 * login screen, fills the login field. A pair that does not match leaves the screen open with the
 * server's error.
 */
package com.evmelio.android.yidianhui.ui.personal;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityRetrievePasswordTest {

	/**
	 * Kept from setup so the success test can deliver the result back to it.
	 */
	private ActivityLogin login;
	private ShadowActivity.IntentForResult started;

	@Before
	public void open() throws Exception {
		ShopTestSupport.startServer();
		// Reuses the login test's way of reaching the login screen.
		login = ActivityLoginTest.open();
		login.findViewById(R.id.retrieve_password).performClick();
		started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	private ActivityRetrievePassword find(String phone, String email) throws Exception {
		ActivityRetrievePassword find = Robolectric.buildActivity(ActivityRetrievePassword.class, started.intent)
				.setup().get();
		((EditText) find.findViewById(R.id.find_phone_num)).setText(phone);
		((EditText) find.findViewById(R.id.input_email)).setText(email);
		// Cleared so the wait below sees only this confirm's toast.
		ShadowToast.reset();
		find.findViewById(R.id.confirm_find).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return find;
	}

	@Test
	public void knownPhoneAndEmailAreAnsweredAndThePhoneGoesBackToLogin() throws Exception {
		// The phone field is given the seeded username; the login field later shows the same
		// value.
		ActivityRetrievePassword find = find("buyer", "buyer@shop.example");

		assertEquals("修改密码成功，请查看邮件", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());
		assertEquals(3, shadowOf(find).getResultCode());
		// Results are not routed between separately built activities, so the screen's code 3 and
		// intent are delivered to the login screen by hand.
		shadowOf(login).receiveResult(started.intent, 3, shadowOf(find).getResultIntent());
		assertEquals("buyer", ((EditText) login.findViewById(R.id.personal_center_login_id)).getText().toString());
	}

	@Test
	public void unknownPairGetsTheServersError() throws Exception {
		ActivityRetrievePassword find = find("buyer", "someone@shop.example");

		assertEquals("手机号码与邮箱不匹配", ShadowToast.getTextOfLatestToast());
		// On the server's error the screen stays open for another try.
		assertFalse(find.isFinishing());
	}
}
