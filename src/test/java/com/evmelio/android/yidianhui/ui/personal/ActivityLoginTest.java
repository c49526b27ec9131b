/*
 * Tests the login screen against the test shop server: a right password stores a 32-character key
 * and the user name and opens the main activity, a wrong one shows the server's message and stores
 * nothing, and empty fields stop before any request. A WeChat sign-in through the social SDK makes
 * a member for the openid on first use and logs the same member in again later with a new key.
 * Several checks ask the server whether a login path was ever sent over cleartext. The open and
 * login helpers are also used by the password test.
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

import java.util.HashMap;
import java.util.Map;

import android.widget.EditText;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

	/**
	 * Kept so tests can ask whether a request went over cleartext.
	 */
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		// The WeChat user is static in the SDK and is set back to null so one test's user does not
		// reach the next.
		UMSocialService.setPlatformUser(SHARE_MEDIA.WEIXIN, null);
		ShopTestSupport.finishRequests();
	}

	/** Opens the login screen as the start screen's login button does. */
	static ActivityLogin open() {
		// Going through the start screen's login button gives the login screen the same intent it
		// gets in the app.
		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();
		launcher.findViewById(R.id.login_btn).performClick();
		return Robolectric.buildActivity(ActivityLogin.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	/**
	 * Every outcome of a tap, whether a local check or the server's answer, ends in a toast, so
	 * waiting for any toast waits for the whole attempt.
	 */
	static void login(ActivityLogin login, String id, String password) throws Exception {
		((EditText) login.findViewById(R.id.personal_center_login_id)).setText(id);
		((EditText) login.findViewById(R.id.personal_center_login_pwd)).setText(password);
		// Clearing earlier toasts first means the wait below only ends on this tap's toast.
		ShadowToast.reset();
		login.findViewById(R.id.personal_center_login_btn_confirm).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void rightPasswordKeepsTheKeyAndOpensMain() throws Exception {
		ActivityLogin login = open();
		login(login, "buyer", "123456");

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The key stored on success is expected to be 32 characters long.
		assertEquals(32, PreferenceManagerUtils.getString(login, "token").length());
		assertEquals("buyer", PreferenceManagerUtils.getString(login, "username"));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertFalse(server.sentInCleartext("/mobile/index.php?act=login"));
	}

	@Test
	public void weixinSignInMakesAMemberForTheOpenidAndLogsItInAgain() throws Exception {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("openid", "o-wx-1");
		user.put("nickname", "微信买家");
		user.put("sex", 2);
		// The SDK will hand this openid, nickname and sex to the app as the WeChat account.
		UMSocialService.setPlatformUser(SHARE_MEDIA.WEIXIN, user);
		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();
		ShadowToast.reset();
		launcher.findViewById(R.id.weixin_login_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A member made from WeChat takes the nickname as its user name.
		assertEquals("微信买家", PreferenceManagerUtils.getString(launcher, "username"));
		String firstKey = PreferenceManagerUtils.getString(launcher, "token");
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		// Removing the key means the second sign-in has to fetch a new one rather than reuse the
		// first.
		PreferenceManagerUtils.removeOne(launcher, "token");
		ActivityLogin login = open();
		ShadowToast.reset();
		login.findViewById(R.id.weixin_login_btn).performClick();
		// This sign-in shows no toast the test waits on; it waits for the screen to finish
		// instead.
		waitFor(() -> login.isFinishing());
		assertEquals("微信买家", PreferenceManagerUtils.getString(login, "username"));
		// The same openid logs in as the same member, but each login gives a different key.
		assertFalse(firstKey.equals(PreferenceManagerUtils.getString(login, "token")));
		assertFalse(server.sentInCleartext("/mobile/index.php?act=login&op=wx_app_login"));
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		ActivityLogin login = open();
		login(login, "buyer", "654321");

		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The stored key reads as an empty string after a failed login.
		assertEquals("", PreferenceManagerUtils.getString(login, "token"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyFieldsAreToldWithoutACall() throws Exception {
		ActivityLogin login = open();
		login(login, "", "123456");
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		login(login, "buyer", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// Any request still running is finished before checking that no dialog was shown, so the
		// empty fields never reached the server.
		ShopTestSupport.finishRequests();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(login.isFinishing());
	}
}
