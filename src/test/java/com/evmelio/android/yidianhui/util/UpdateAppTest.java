/*
 * Runs the home page's update check with AsyncTask work held in a paused executor, so each test
 * chooses when the version check and the download run. Lowering the installed version code below
 * the server's makes the check offer an update. Confirming the offer shows a progress dialog, the
 * download writes shop.apk under PublicConstants.FILE_PATH_FILE, and an install intent for that
 * file is started. With the version code left alone, no dialog appears.
 */
package com.evmelio.android.yidianhui.util;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;

import shopserver.ShopServer;

/** The update check the home page starts, against the server's app_version.xml (version 1) */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

	/** runs the check and the download when the test says */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = ShopTestSupport.startServer();
		// Every AsyncTask started from here on queues in tasks instead of running, so nothing
		// reaches the server until runAll.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// a device whose storage is there (the path was fixed when an earlier test loaded PublicConstants)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The downloaded package is written under this path, so its folder is created first.
		new File(PublicConstants.FILE_PATH_FILE).getParentFile().mkdirs();
	}

	@After
	public void finishRequests() throws Exception {
		tasks.shutdown();
		ShopTestSupport.finishRequests();
	}

	private MainActivity openHomeAndCheck() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// runAll performs the queued check. Idling the main looper then delivers its result, which
		// is when any offer dialog appears.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void newerVersionIsOfferedThenDownloadedAndInstalled() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Version code 0 is below the server's version 1, so the check finds a newer version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		MainActivity main = openHomeAndCheck();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertNotNull(findText(offer.getWindow().getDecorView(), main.getString(R.string.app_update_prompt_text_need_to_update)));

		findText(offer.getWindow().getDecorView(), main.getString(R.string.app_update_confirm_text)).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(R.id.x_progress_bar_dialog_bar));
		// The download was queued by the confirm tap and runs only here. Idling afterwards lets
		// its completion close the progress dialog and start the install.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());

		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// Canonical paths make both sides name the same file even when one path is written
		// differently.
		assertEquals(new File(PublicConstants.FILE_PATH_FILE, "shop.apk").getCanonicalPath(), apk.getCanonicalPath());
		// Byte-for-byte equality with the server's file shows that the whole package was written.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/www/shop.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// the version file and the package it names come over https
		assertFalse(server.sentInCleartext("/app_version.xml"));
		assertFalse(server.sentInCleartext("/shop.apk"));
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		openHomeAndCheck();
		// No dialog was shown during this test, so the latest dialog is null.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
