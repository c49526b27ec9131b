/*
 * A modal loading indicator that wraps a Dialog rather than extending one. The constructor
 * inflates x_progress_dialog, starts the loading animation on its image, sets the default loading
 * text and builds the dialog right away. It starts non-cancelable, so a back press leaves it up
 * until dismissProgress runs or setCancelable(true) is called. showProgress and dismissProgress
 * check the current state first, so calling either one twice is harmless.
 */
package com.evmelio.android.yidianhui.widget.xdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

public class XProgressDialog {

	private TextView textMsg;
	private Dialog loadingDialog;

	public XProgressDialog(Context mContext) {
		// 得到界面的视图
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.x_progress_dialog, null);
		// 组装视图
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.x_progress_dialog_view);
		// 图片
		ImageView imageView = (ImageView) view
				.findViewById(R.id.x_progress_dialog_image);
		// 文本
		textMsg = (TextView) view.findViewById(R.id.x_progress_dialog_text);
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.loading_animation);
		imageView.startAnimation(animation);

		textMsg.setText(mContext
				.getString(R.string.xlistview_header_hint_loading));
		// 创建加载Dialog
		loadingDialog = new Dialog(mContext, R.style.XDialog);
		// 设置不可取消
		loadingDialog.setCancelable(false);
		// The content is the x_progress_dialog_view layout, given MATCH_PARENT in both directions.
		loadingDialog.setContentView(linearLayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Runs the full build first, then replaces the default loading string with msg.
	 */
	public XProgressDialog(Context mContext,String msg) {
		this(mContext);
		textMsg.setText(msg);
	}

	public void setCancelable(boolean isCancelable) {
		loadingDialog.setCancelable(isCancelable);
	}

	/**
	 * 显示加载框
	 */
	public void showProgress() {
		// Returns early if the dialog is missing or already showing, so show is never called
		// twice.
		if (loadingDialog == null || loadingDialog.isShowing()) {
			return;
		}
		loadingDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public void dismissProgress() {
		// Returns early unless the dialog is showing, so dismiss runs only once per show.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			return;
		}
		loadingDialog.dismiss();
	}

	public boolean isShow() {
		return loadingDialog.isShowing();
	}

}
