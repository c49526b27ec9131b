/*
 * Runs a download as an AsyncTask: doInBackground streams the URL given as the first parameter
 * into a file, publishing whole-number percentages. onPostExecute remembers the file and notifies
 * the listener. installApk can then hand that file to the system installer, so it has an effect
 * only after a completed download. Cancelling is done by setting a flag that the read loop checks.
 */
package com.evmelio.android.yidianhui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件（安装包）到PublicConstants.FILE_PATH_FILE，报告下载进度，下载完成后可安装
 */
public class DownloadFileTask extends AsyncTask<String, Integer, File> {

	private Context mContext;
	private DownloadFileListener downloadFileListener;
	/** 是否取消下载 */
	private boolean cancelUpdate = false;
	private File downloadFile;

	public DownloadFileTask(Context context) {
		mContext = context;
	}

	public void setDownloadFileListener(DownloadFileListener downloadFileListener) {
		this.downloadFileListener = downloadFileListener;
	}

	public void setCancelUpdate(boolean cancelUpdate) {
		this.cancelUpdate = cancelUpdate;
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			// Returns -1 when the server sends no length; no progress is published in that case.
			int length = conn.getContentLength();
			File dir = new File(PublicConstants.FILE_PATH_FILE);
			if (!dir.exists())
				dir.mkdirs();
			// The file is named after the last segment of the URL path, so a path ending in
			// app.apk saves as app.apk, replacing any earlier file of that name.
			File file = new File(dir, new File(url.getPath()).getName());
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			// The flag is checked before each read, so setting it stops the copy within one 1 KB
			// chunk; the loop also ends when read returns -1 at end of stream.
			while (!cancelUpdate && (numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				// For example, 512000 of 2048000 bytes gives 0.25 × 100 = 25.
				if (length > 0)
					publishProgress((int) (((float) count / length) * 100));
			}
			fos.close();
			is.close();
			// A cancelled download returns null, so onPostExecute skips downloadFinish and the
			// partly written file stays on disk.
			return cancelUpdate ? null : file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (downloadFileListener != null)
			downloadFileListener.refreshProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File result) {
		if (result == null)
			return;
		// Set only for a finished download, which is what installApk checks before doing anything.
		downloadFile = result;
		if (downloadFileListener != null)
			downloadFileListener.downloadFinish();
	}

	/**
	 * 打开系统安装界面安装下载好的文件
	 */
	public void installApk() {
		if (downloadFile == null || !downloadFile.exists())
			return;
		if (Build.VERSION.SDK_INT >= 24) {
			// Android 7.0起默认禁止把file://地址交给其它应用（会抛FileUriExposedException）
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A new task is needed when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public interface DownloadFileListener {
		/** 下载进度，0-100 */
		void refreshProgress(int progress);

		/** 下载完成（取消或失败时不回调） */
		void downloadFinish();
	}
}
