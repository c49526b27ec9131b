/*
 * Static helpers that build and show two-button XDefaultDialog prompts for login, cart success,
 * payment success and a delisted product. Each navigating button uses startActivity, and several
 * also finish the calling activity, which requires the context to be an Activity. All the helpers
 * share one static field, so a new prompt replaces the one that the click handlers refer to.
 */
package com.evmelio.android.yidianhui.ui.product.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.personal.ActivityLogin;
import com.evmelio.android.yidianhui.ui.product.ActivityProductList;
import com.evmelio.android.yidianhui.widget.xdialog.XDefaultDialog;

public class ShowPromptDialog {

	/**
	 * The click handlers read this field when clicked, so each dismisses whichever prompt was
	 * created last, not necessarily its own.
	 */
	private static XDefaultDialog mxDefaultDialog;

	/**
	 * 显示未经过登录的提示窗口
	 */
	public static void showDialog(final Context mContext) {
		mxDefaultDialog = new XDefaultDialog(mContext, R.style.XDialog, "请先登录", "去登录", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				// The login screen opens on top of the current activity, which stays open.
				mContext.startActivity(new Intent(mContext, ActivityLogin.class));
			}
		}, "取消", null);

		mxDefaultDialog.show();
	}

	
	/**
	 * @param mContext 上下文
	 * @param message 提示的内容
	 * @param finish 是否结束 Activity
	 * @param closeDialog 要关闭的Dialog，可以不传
	 * */
	public static void showCartDialog(final Context mContext, String message, final boolean finish,
			final PopupWindow... closeDialog) {
		mxDefaultDialog = new XDefaultDialog(mContext, R.style.XDialog, message, "去购物车", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				// When finish is true, the activity is finished before navigating, and the context
				// must then be an Activity.
				if (finish) {
					((Activity) mContext).finish();
				}
				// Only the first popup passed is closed; passing none skips this step.
				if (closeDialog.length>0) {
					closeDialog[0].dismiss();
				}
				Intent mIntent = new Intent(mContext, MainActivity.class);
				// current is 3 from this button, 4 from the payment prompt's order button and 0
				// from the delisted prompt's home button.
				mIntent.putExtra("current", 3);
				mContext.startActivity(mIntent);
			}
		}, "再逛逛", null);

		mxDefaultDialog.show();
	}

	/**
	 * 支付成功后的提示操作 
	 * @param mContext 上下文
	 */
	public static void showPaySuccessDialog(final Context mContext) {
		mxDefaultDialog = new XDefaultDialog(mContext, R.style.XDialog, "支付成功", "再逛逛", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				((Activity) mContext).finish();
				mContext.startActivity(new Intent(mContext, ActivityProductList.class));
			}
		}, "查订单", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				((Activity) mContext).finish();
				Intent mIntent = new Intent(mContext, MainActivity.class);
				mIntent.putExtra("current", 4);
				mContext.startActivity(mIntent);
			}
		});

		mxDefaultDialog.show();
	}
	
	/**
	 * 弹出提示商品已下架的窗口
	 */
	public static void InvalidCommodityDialog(final Context mContext){
		mxDefaultDialog=new XDefaultDialog(mContext, R.style.XDialog, "商品已经下架", "逛一逛", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				((Activity)mContext).finish();
				mContext.startActivity(new Intent(mContext, ActivityProductList.class));
			}
		}, "回首页", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				((Activity)mContext).finish();
				Intent mIntent=new Intent(mContext,MainActivity.class);
				mIntent.putExtra("current", 0);
				mContext.startActivity(mIntent);
			}
		});
		// Neither Back nor an outside touch closes this prompt, so the user must tap one of its
		// two buttons, and both finish the activity.
		mxDefaultDialog.setCancelable(false);
		mxDefaultDialog.setCanceledOnTouchOutside(false);
		mxDefaultDialog.show();
	}

}
