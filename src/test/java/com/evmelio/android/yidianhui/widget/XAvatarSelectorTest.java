/*
 * Drives XAvatarSelector's buttons with Robolectric. The camera and album buttons start an intent
 * that tapAndAnswer answers as the other app would. The selector then either finishes with
 * RESULT_OK and a Bitmap under the extra data, or stays open. Album pictures are PNG files written
 * into a temporary folder, and native graphics mode lets them be written and decoded at their real
 * sizes. A camera photo is expected back cut to a square of its shorter side, an album picture at
 * 300 by 300, and cancelling returns no picture.
 */
package com.evmelio.android.yidianhui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.evmelio.android.yidianhui.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XAvatarSelectorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The selector as ActivityMyAccount starts it: startActivityForResult(newInstance(XAvatarSelector.class), 0) */
	private static XAvatarSelector open() {
		return Robolectric.buildActivity(XAvatarSelector.class,
				new Intent(RuntimeEnvironment.getApplication(), XAvatarSelector.class)).setup().get();
	}

	/** Taps a button and answers the intent it starts, as the camera or the gallery app would */
	private static void tapAndAnswer(XAvatarSelector selector, int button, String action, int resultCode, Intent data) {
		selector.findViewById(button).performClick();
		Intent asked = shadowOf(selector).getNextStartedActivity();
		assertEquals(action, asked.getAction());
		// receiveResult delivers the answer to the selector's onActivityResult, as if the other
		// app had finished.
		shadowOf(selector).receiveResult(asked, resultCode, data);
	}

	/** The picture the selector returned to ActivityMyAccount, read as that screen reads it */
	private static Bitmap returned(XAvatarSelector selector) {
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// The picture is read back from the result extras under the key data, the way the
		// receiving screen reads it.
		return (Bitmap) shadowOf(selector).getResultIntent().getExtras().getParcelable("data");
	}

	private File png(String name, int width, int height) throws Exception {
		File file = temp.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		// A blank bitmap of the asked size is enough because the tests look only at dimensions.
		// The quality value is ignored for PNG, which is lossless.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void cameraPhotoComesBackAsASquare() {
		XAvatarSelector selector = open();
		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		tapAndAnswer(selector, R.id.xavatar_btn_camera, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		Bitmap avatar = returned(selector);
		// 120 by 80 becomes 80 by 80: the square's side is the photo's shorter edge.
		assertEquals(80, avatar.getWidth());
		assertEquals(80, avatar.getHeight());
	}

	@Test
	public void albumPictureIsReadFromItsUriAndScaledDownToTheAvatarSize() throws Exception {
		XAvatarSelector selector = open();
		tapAndAnswer(selector, R.id.xavatar_btn_album, Intent.ACTION_PICK, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png("album.png", 1000, 700))));
		Bitmap avatar = returned(selector);
		// A 1000 by 700 picture comes back 300 by 300, so it is both made square and reduced.
		assertEquals(300, avatar.getWidth());
		assertEquals(300, avatar.getHeight());
	}

	@Test
	public void cancelReturnsNoPicture() {
		XAvatarSelector selector = open();
		selector.findViewById(R.id.xavatar_btn_cancel).performClick();
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
		// Cancelling sets no result intent, so the caller gets no data at all.
		assertNull(shadowOf(selector).getResultIntent());
	}

	@Test
	public void aCancelledPhotoOrAnUnreadablePictureKeepsTheSelectorOpen() {
		XAvatarSelector selector = open();
		tapAndAnswer(selector, R.id.xavatar_btn_camera, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
		// A cancelled camera result with null data leaves the selector open for another choice.
		assertFalse(selector.isFinishing());

		tapAndAnswer(selector, R.id.xavatar_btn_album, Intent.ACTION_PICK, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(temp.getRoot(), "missing.png"))));
		assertEquals("无法读取图片", ShadowToast.getTextOfLatestToast());
		assertFalse(selector.isFinishing());
		// No result intent is set after the failure, so the caller gets no picture.
		assertNull(shadowOf(selector).getResultIntent());
	}
}
