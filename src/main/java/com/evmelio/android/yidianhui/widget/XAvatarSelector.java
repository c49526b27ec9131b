/*
 * Activity that lets the user take a photo or pick an album image, then returns a centered square
 * bitmap of at most 300 pixels per side to the caller. Button clicks start the camera or the
 * picker. onActivityResult reads the picture from the camera's extra, or decodes the album URI at
 * reduced resolution. A cancelled or empty result returns quietly, and an unreadable one shows a
 * toast; in both cases the screen stays open.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;

import java.io.InputStream;

/**
 * 选择头像：拍照或从相册选取，裁成正方形后以Bitmap放在"data"里返回（RESULT_OK）
 */
public class XAvatarSelector extends BaseActitity {

	/**
	 * The request codes let onActivityResult tell camera results from album results.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/** 头像边长，Bitmap要经Intent传回，不能太大 */
	private static final int AVATAR_SIZE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_avatar_selector);
		initWidget();
	}

	@Override
	protected void initWidget() {
		findViewById(R.id.xavatar_btn_camera).setOnClickListener(this);
		findViewById(R.id.xavatar_btn_album).setOnClickListener(this);
		findViewById(R.id.xavatar_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xavatar_btn_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.xavatar_btn_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			break;
		case R.id.xavatar_btn_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves this screen open so the user can try again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picture = null;
		if (requestCode == REQUEST_CAMERA) {
			// 未指定输出文件时，相机把缩略图放在"data"里
			Bundle extras = data.getExtras();
			if (extras != null) {
				picture = (Bitmap) extras.getParcelable("data");
			}
		} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
			picture = loadBitmap(data.getData());
		}
		if (picture == null) {
			showToast("无法读取图片");
			return;
		}
		Intent result = new Intent();
		// Returned under the same "data" key the camera uses, together with RESULT_OK.
		result.putExtra("data", cropSquare(picture));
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * 按缩小倍数读取相册图片，避免大图占满内存
	 */
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads the dimensions; the stream is then reopened because the
			// bounds pass has used it up.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles the sample size while one more halving still keeps the short side at 300 or
			// more; a 4000x3000 image stops at 8, decoding about 500x375.
			while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= AVATAR_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure to open or decode returns null, which onActivityResult reports with a
			// toast.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取中间的正方形，边长不超过AVATAR_SIZE
	 */
	private Bitmap cropSquare(Bitmap src) {
		int side = Math.min(src.getWidth(), src.getHeight());
		// The offsets center the square: a 500x375 bitmap gives side 375 starting at x 62, y 0,
		// which is then scaled down to 300x300.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		if (side > AVATAR_SIZE) {
			square = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
		}
		return square;
	}
}
