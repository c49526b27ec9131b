/*
 * Shows a confirm dialog offering the app download and, once the user accepts, runs a
 * DownloadFileTask on the given URL while a progress dialog tracks it. The constructor registers
 * this object as the task's listener, so refreshProgress and downloadFinish call back here.
 * Progress passes through mHandler before it reaches the bar. The progress dialog is created only
 * in the accept handler, just before the task starts. The optional DownloadListener hears
 * ApkDownloadFinish on three exits: cancel in the first dialog, cancel during the download, and
 * completion.
 */
package com.evmelio.android.yidianhui.widget.xdialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evmelio.android.yidianhui.util.DownloadFileTask;

/**
 * Apk下载弹出框
 */
public class DownloadFileDialog implements DownloadFileTask.DownloadFileListener {

	private Context mContext;
	private DownloadFileTask downloadFileUtil;
	private XProgressBarDialog mXProgressBarDialog;
	private XDefaultDialog mxDefaultDialog;

	/**
	 * A message with what == 1 carries an Integer percent in obj, which sets both the bar and the
	 * label; for example, 42 gives "正在下载:42%". Because the Handler is bound to the looper of the
	 * thread that built this object, the update runs there whichever thread calls refreshProgress.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mXProgressBarDialog.setProgress((Integer) msg.obj);
				mXProgressBarDialog.setText("正在下载:" + (Integer) msg.obj + "%");
				break;
			}
		}
	};
	private DownloadListener downloadListener;

	public DownloadFileDialog(Context context) {
		this.mContext = context;
		downloadFileUtil = new DownloadFileTask(context);
		downloadFileUtil.setDownloadFileListener(this);
	}

	public void downloadApk(final String url) {
		mxDefaultDialog = new XDefaultDialog(mContext, "艺点汇App管理下载", "去下载",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mxDefaultDialog.dismiss();
						mXProgressBarDialog = new XProgressBarDialog(mContext,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if(downloadListener != null){
											downloadListener.ApkDownloadFinish();
										}
										mXProgressBarDialog.dismissProgress();
										// Flags the task to stop only after the dialog has closed
										// and the listener has been told.
										downloadFileUtil.setCancelUpdate(true);
									}
								});
						mXProgressBarDialog.setText("正在准备下载...");
						downloadFileUtil.execute(url);
						mXProgressBarDialog.showProgress();
					}
				}, "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mxDefaultDialog.dismiss();
						if(downloadListener != null){
							downloadListener.ApkDownloadFinish();
						}
					}
				});
		mxDefaultDialog.show();
	}

	@Override
	public void refreshProgress(int progress) {
		Message message = new Message();
		message.obj = progress;
		message.what = 1;
		mHandler.sendMessage(message);
	}

	@Override
	public void downloadFinish() {
		mXProgressBarDialog.dismissProgress();
		downloadFileUtil.installApk();
		if(downloadListener != null){
			downloadListener.ApkDownloadFinish();
		}
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}


	public interface DownloadListener{
		/**
		 * apk下载完成
		 */
		public void ApkDownloadFinish();
	}

}
