package com.evmelio.android.yidianhui.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

@RunWith(RobolectricTestRunner.class)
public class ActivityInitLoginTest {

	@After
	public void finishRequests() throws Exception {
		UMSocialService.setPlatformUser(SHARE_MEDIA.QQ, null);
		UMSocialService.setPlatformUser(SHARE_MEDIA.SINA, null);
		ShopTestSupport.finishRequests();
	}

	@Test
	public void closeButtonGoesToMainWhenLoggedOut() {
		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());

		launcher.findViewById(R.id.init_login_close).performClick();

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void registerAndLoginOpenTheirScreensAndAnOkResultGoesToMain() {
		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();

		launcher.findViewById(R.id.register_btn).performClick();
		ShadowActivity.IntentForResult register = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ActivityRegisterNext.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(0, register.requestCode);
		launcher.findViewById(R.id.login_btn).performClick();
		ShadowActivity.IntentForResult login = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		shadowOf(launcher).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void goesToMainByItselfWhenLoggedIn() {
		PreferenceManagerUtils.putBoolean(RuntimeEnvironment.getApplication(), "Loggedin", true);

		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void qqAndWeiboUsersAreNotSignedInAsWeixinMembers() throws Exception {
		ShopTestSupport.startServer();
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("openid", "o-qq-1");
		user.put("nickname", "QQ买家");
		UMSocialService.setPlatformUser(SHARE_MEDIA.QQ, user);
		UMSocialService.setPlatformUser(SHARE_MEDIA.SINA, user);
		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();

		launcher.findViewById(R.id.init_login_qq).performClick();
		launcher.findViewById(R.id.init_login_xl).performClick();
		ShopTestSupport.finishRequests();
		assertEquals("", PreferenceManagerUtils.getString(launcher, "token"));
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
