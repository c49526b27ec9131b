/*
 * Runs a password retrieval screen. It requires a phone number, which is sent as the username, and
 * an email, then posts both through an inner AsyncHttpClient subclass. A "datas" object containing
 * "error" is shown as a toast. A "datas" value of the integer 1 makes the nested-object parse
 * throw, and that catch path reports success and finishes with result code 3 and a username extra.
 * The inner class reads the outer phoneNum and email fields, so onClick must set both before
 * calling findPassword.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的用途：找回密码界面
 */
public class ActivityRetrievePassword extends BaseActitity {
	private XTitleBar findbar;
	private EditText findPhoneNum;
	private EditText inputEmail;
	private Button confirmFind;
	private String phoneNum;
	private String email;
	private XProgressDialog mXProgressDialog;
	/**
	 * Created with the activity and reused for every confirm click.
	 */
	private AsyncHttpData asyncHttpData = new AsyncHttpData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		initWidget();
	}

	@Override
	protected void initWidget() {
		findbar = (XTitleBar) findViewById(R.id.find_bar);
		findPhoneNum = (EditText) findViewById(R.id.find_phone_num);
		inputEmail = (EditText) findViewById(R.id.input_email);
		confirmFind = (Button) findViewById(R.id.confirm_find);
		findbar.createActivityBackImageView(this);
		findbar.setMidddleText(getString(R.string.retrieve_password));
		confirmFind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_find:
			// Not trimmed, so input made only of spaces counts as entered.
			phoneNum = findPhoneNum.getText().toString();
			if (TextUtils.isEmpty(phoneNum)) {
				// The field's hint text doubles as the validation message.
				showToast(findPhoneNum.getHint().toString());
			} else {
				email = inputEmail.getText().toString();
				if (TextUtils.isEmpty(email)) {
					showToast(inputEmail.getHint().toString());
				} else {
					// =====================网络请求==============================================
					asyncHttpData.findPassword();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Being an inner class, it can read phoneNum and email at send time and call the inherited
	 * post directly.
	 */
	private class AsyncHttpData extends AsyncHttpClient {
		public void findPassword() {
			RequestParams params = new RequestParams();
			params.add("username", phoneNum);
			params.add("email", email);
			super.post("http://www.mall.example/mobile/index.php?act=login&op=find_password", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							mXProgressDialog = new XProgressDialog(
									ActivityRetrievePassword.this,
									getResources()
											.getString(
													R.string.xlistview_header_hint_loading));
							mXProgressDialog.showProgress();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] answer) {
							String json = new String(answer);
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(json);
								// When "datas" is a number such as 1, getString returns "1", and
								// new JSONObject("1") throws, which sends control to the catch
								// block. A reply without "datas" also throws there, and then
								// nothing is shown.
								JSONObject object = new JSONObject(jsonObject
										.getString("datas"));
								// A datas object without an error key produces no feedback at all.
								if (object.has("error")) {
									showToast(object.getString("error"));
								}
							} catch (JSONException e) {
								if (jsonObject != null
										&& jsonObject.has("datas")) {
									try {
										// Any integer other than 1 is ignored silently. A
										// non-numeric datas value makes getInt throw, and that is
										// only printed.
										if (jsonObject.getInt("datas") == 1) {
											showToast("修改密码成功，请查看邮件");
											Intent mIntent = new Intent();
											mIntent.putExtra("username",
													phoneNum);
											// Result code 3 carries the phone number back as
											// "username" to the launching screen.
											setResult(3, mIntent);
											ActivityRetrievePassword.this
													.finish();
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] answer, Throwable throwable) {
							showToast("服务器异常，请稍后再试！");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after both success and failure, so the dialog opened in onStart
							// is always closed.
							mXProgressDialog.dismissProgress();
						}
					});
		}
	}
}
