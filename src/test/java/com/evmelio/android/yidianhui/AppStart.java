/*
 * Walks through the app's start in Robolectric. It opens the launcher screen, taps its close
 * button, builds the main activity from the intent that was started, and switches through five
 * tabs. After each step, screen renders the decor view to a PNG file and prints each shown text;
 * nothing is asserted. Native graphics mode and a fixed screen qualifier give real pixels at a
 * fixed size.
 */
package com.evmelio.android.yidianhui;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.personal.ActivityInitLogin;

/**
 * The app's start (README): the launcher, closed, goes on to the tab screen; each tab is drawn to
 * target/screens/tab&lt;n&gt;.png and its texts are printed. Run alone, it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopTestSupport.startServer();
		Activity launcher = Robolectric.buildActivity(ActivityInitLogin.class).setup().get();
		screen(launcher, "launcher");
		launcher.findViewById(R.id.init_login_close).performClick();
		// Under Robolectric the close tap only records the activity to start, so the test builds
		// that activity itself.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (int tab = 0; tab < 5; tab++) {
			main.isReplace(tab);
			// Each tab gets three seconds of repeated main-looper idling before its capture, so
			// that posted responses can land first; waitFor with a condition that is always true
			// idles once and returns.
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				ShopTestSupport.waitFor(() -> true);
				Thread.sleep(50);
			}
			screen(main, "tab" + tab);
		}
	}

	private static void screen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws when the width or height is 0, so the decor view has to be laid out
		// by this point.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts);
	}

	private static void collectTexts(View view, List<String> texts) {
		// Hidden subtrees are skipped entirely, so only text a user could see is printed, in tree
		// order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
