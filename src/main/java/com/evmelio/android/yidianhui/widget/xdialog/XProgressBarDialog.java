/*
 * Wraps a Dialog built from a progress layout that the back key cannot close. Callers set its
 * message and its bar value, and show or dismiss it. The only user action it handles is the cancel
 * button, which goes to the listener that was passed in.
 */
package com.evmelio.android.yidianhui.widget.xdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

/**
 * 带进度条和取消按钮的加载框（下载用），进度0~100
 */
public class XProgressBarDialog {

	private TextView textMsg;
	private ProgressBar progressBar;
	private Dialog progressDialog;

	public XProgressBarDialog(Context mContext, View.OnClickListener onCancel) {
		progressDialog = new Dialog(mContext, R.style.XDialog);
		// 不可取消，只能点取消按钮
		progressDialog.setCancelable(false);
		progressDialog.setContentView(R.layout.x_progress_bar_dialog);
		textMsg = (TextView) progressDialog.findViewById(R.id.x_progress_bar_dialog_text);
		progressBar = (ProgressBar) progressDialog.findViewById(R.id.x_progress_bar_dialog_bar);
		Button buttonCancel = (Button) progressDialog
				.findViewById(R.id.x_progress_bar_dialog_button_cancel);
		// Nothing here dismisses the dialog on this click; the listener has to call
		// dismissProgress itself.
		buttonCancel.setOnClickListener(onCancel);
	}

	public void setText(String text) {
		textMsg.setText(text);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * 显示加载框
	 */
	public void showProgress() {
		// Both show and dismiss check isShowing first, so calling either one twice in a row does
		// nothing the second time.
		if (progressDialog.isShowing()) {
			return;
		}
		progressDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public void dismissProgress() {
		if (!progressDialog.isShowing()) {
			return;
		}
		progressDialog.dismiss();
	}
}
