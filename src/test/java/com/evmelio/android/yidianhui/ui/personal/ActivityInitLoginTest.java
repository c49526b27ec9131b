/*
 * Checks the start screen shown before the main one: a logged-out user stays on it and chooses to
 * close it, register or log in, while a stored logged-in flag makes it pass straight to the main
 * activity and finish. Register and login are started for a result with request codes 0 and 1, and
 * an OK result from the login screen leads to the main activity. These tests start no server, so
 * nothing here depends on a network answer.
 */
package com.evmelio.android.yidianhui.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;

@RunWith(RobolectricTestRunner.class)
public class ActivityInitLoginTest {

	@Test
	public void closeButtonGoesToMainWhenLoggedOut() {
		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();
		// With no logged-in flag stored, the screen starts nothing by itself.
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
		// Register is asked for with request code 0 and login with code 1, as the next check
		// shows.
		assertEquals(0, register.requestCode);
		launcher.findViewById(R.id.login_btn).performClick();
		ShadowActivity.IntentForResult login = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		// An OK result from the login screen takes the user on to the main activity and closes
		// this one.
		shadowOf(launcher).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void goesToMainByItselfWhenLoggedIn() {
		// The flag has to be stored before the activity is built, since its setup decides at once
		// whether to move on.
		PreferenceManagerUtils.putBoolean(RuntimeEnvironment.getApplication(), "Loggedin", true);

		ActivityInitLogin launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}
}
