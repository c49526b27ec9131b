/*
 * Tests for the registration form, opened the way the start screen's register button opens it.
 * submit() fills the username, password, repeated password and email in that order, presses submit
 * and returns the latest toast, and each outcome is read from that toast. The tests run from local
 * validation, through a successful registration that stores the key and finishes with RESULT_OK,
 * to the server's errors for a name or email already taken.
 */
package com.evmelio.android.yidianhui.ui.personal;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterNextTest {

	/**
	 * Kept to check afterwards that the register request did not go over clear text.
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

	/** Opens the form as the start screen's register button does. */
	private static ActivityRegisterNext open() {
		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();
		launcher.findViewById(R.id.register_btn).performClick();
		return Robolectric.buildActivity(ActivityRegisterNext.class, shadowOf(launcher).getNextStartedActivity())
				.setup().get();
	}

	private static String submit(ActivityRegisterNext form, String... fields) throws Exception {
		// The order of ids matches the order of the fields arguments; fewer than four arguments
		// would throw inside the loop.
		int[] ids = { R.id.register_params_username, R.id.register_params_password,
				R.id.register_params_password_again, R.id.register_params_email };
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(fields[i]);
		}
		// Cleared before the click so the wait returns this submit's toast and not an earlier one.
		ShadowToast.reset();
		form.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void localChecksComeBeforeAnyCall() throws Exception {
		ActivityRegisterNext form = open();
		// Each case breaks exactly one rule and leaves the rest valid, so the toast shows which
		// check fired; the empty-field checks come before the mismatch and email format checks.
		assertEquals("用户名不能为空", submit(form, "", "pw1", "pw1", "a@b.cn"));
		assertEquals("密码不能为空", submit(form, "newbie", "", "pw1", "a@b.cn"));
		assertEquals("请再次输入密码", submit(form, "newbie", "pw1", "", "a@b.cn"));
		assertEquals("邮箱不能为空", submit(form, "newbie", "pw1", "pw1", ""));
		assertEquals("两次输入的密码不一致", submit(form, "newbie", "pw1", "pw2", "a@b.cn"));
		assertEquals("请输入正确的邮箱地址", submit(form, "newbie", "pw1", "pw1", "a.b.cn"));
		// After outstanding requests finish, no dialog has been shown for any of the six submits.
		ShopTestSupport.finishRequests();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registeringMakesTheMemberAndLogsIn() throws Exception {
		ActivityRegisterNext form = open();
		assertEquals("注册成功", submit(form, "newbie", "pw1", "pw1", "newbie@shop.example"));

		assertEquals("newbie", PreferenceManagerUtils.getString(form, "username"));
		// The stored key is 32 characters long; a fresh login with the new credentials below
		// returns a key of the same length.
		assertEquals(32, PreferenceManagerUtils.getString(form, "token").length());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
		// Logging in with the new name and password proves the member exists on the server.
		assertEquals(32, ShopTestSupport.login(form, "newbie", "pw1").length());
		assertFalse(server.sentInCleartext("/mobile/index.php?act=login&op=register"));
	}

	@Test
	public void aTakenNameOrEmailGetsTheServersError() throws Exception {
		ActivityRegisterNext form = open();
		assertEquals("用户名已存在", submit(form, "buyer", "pw1", "pw1", "other@shop.example"));
		assertEquals("邮箱已存在", submit(form, "newbie", "pw1", "pw1", "buyer@shop.example"));
		// An empty token means that neither refusal stored a key.
		assertEquals("", PreferenceManagerUtils.getString(form, "token"));
		assertFalse(form.isFinishing());
	}
}
