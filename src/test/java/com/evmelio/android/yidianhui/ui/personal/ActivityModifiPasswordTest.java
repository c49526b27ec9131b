/*
 * Tests the change-password form as opened from my account's password row with request code 2.
 * Local checks on the three fields come first and show a toast without a dialog; input that passes
 * them asks for confirmation in a dialog before the request goes out. A wrong old password gets
 * the server's message, while a right one ends the login, clears the stored key and flag, closes
 * both the form and my account, and opens the login screen, where only the new password works. The
 * @Before method starts the server, logs in and opens the form, and the three fields carry that
 * state into each test.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.widget.EditText;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityModifiPasswordTest {

	private ShopServer server;

	/**
	 * My account is kept so it can later receive the form's result.
	 */
	private ActivityMyAccount account;
	/**
	 * The intent and request code my account used to start the form, reused to return the result.
	 */
	private ShadowActivity.IntentForResult started;
	private ActivityModifiPassword form;

	/** Opens the form as my account's password row does. */
	@Before
	public void open() throws Exception {
		server = ShopTestSupport.startServer();
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		account = ActivityMyAccountTest.open();
		account.findViewById(R.id.password_layout).performClick();
		started = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		form = Robolectric.buildActivity(ActivityModifiPassword.class, started.intent).setup().get();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/**
	 * Returns the toast the tap produced, or null when it produced none because the confirm dialog
	 * opened instead.
	 */
	private String submit(String old, String password, String confirm) {
		((EditText) form.findViewById(R.id.modify_password_old)).setText(old);
		((EditText) form.findViewById(R.id.modify_password_new_password)).setText(password);
		((EditText) form.findViewById(R.id.modify_password_confirm_password)).setText(confirm);
		ShadowToast.reset();
		form.findViewById(R.id.modify_password_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Confirms the "确定提交修改吗？" dialog and waits for the answer's toast */
	private static String confirm() throws Exception {
		// Taps the dialog's confirm button, found by its text, which sends the request.
		ShopTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void localChecksComeBeforeAnyCall() throws Exception {
		// Earlier dialogs are cleared so the null check below covers only these four submits.
		ShadowDialog.reset();
		assertEquals("请输入原始密码", submit("", "abc123", "abc123"));
		assertEquals("请输入密码", submit("123456", "", "abc123"));
		assertEquals("请再次输入密码", submit("123456", "abc123", ""));
		assertEquals("两次输入的密码不一致", submit("123456", "abc123", "abc124"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongOldPasswordGetsTheServersError() throws Exception {
		// No toast means the local checks passed and the confirm dialog opened.
		assertNull(submit("654321", "abc123", "abc123"));
		assertEquals("原始密码错误", confirm());
		assertFalse(form.isFinishing());
	}

	@Test
	public void newPasswordReplacesTheOldAndTheLoginScreenAsksForIt() throws Exception {
		submit("123456", "abc123", "abc123");
		ShopTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// one main-looper task at a time: the key is gone when the login screen is started, not only when
		// the logout's answer comes
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Running the main looper one task at a time lets the loop stop right after the toast,
		// before later tasks run; the loop gives up after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		// The key is cleared and the logged-in flag is false as soon as the login screen is asked
		// for.
		assertEquals("", PreferenceManagerUtils.getString(form, "token"));
		assertFalse(PreferenceManagerUtils.getBoolean(form, "Loggedin"));
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_security&op=modify_pwd"));
		assertTrue(form.isFinishing());
		// Handing the form's result code back to my account makes it close as well.
		shadowOf(account).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
		assertTrue(account.isFinishing());

		ActivityLogin login = Robolectric
				.buildActivity(ActivityLogin.class, shadowOf(form).getNextStartedActivity()).setup().get();
		assertFalse(login.isFinishing());
		ActivityLoginTest.login(login, "buyer", "123456");
		// The old password no longer logs in; the new one does.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		ActivityLoginTest.login(login, "buyer", "abc123");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}
}
