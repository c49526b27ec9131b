// Stand-in for the ZBar camera QR scanner (com.zbar.lib.CaptureActivity). There is no camera here:
// the scanned text is given as the Intent extra "result" and opened in ActivityWebContent, as a
// scan would be; with no text it just closes.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = getIntent().getStringExtra("result");
		if (!TextUtils.isEmpty(result)) {
			Intent intent = new Intent(this, ActivityWebContent.class);
			intent.putExtra("webUrl", result);
			intent.putExtra("title", "扫描结果");
			startActivity(intent);
		}
		finish();
	}
}
