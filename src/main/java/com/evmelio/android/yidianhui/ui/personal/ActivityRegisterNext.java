/*
 * Collects a username, a password, its confirmation and an email from the form, checks them
 * locally, then posts them to the register endpoint through an asynchronous HTTP client. The
 * response handler shows a progress dialog while the request runs. It parses the JSON reply into a
 * LoginEntity and either shows the server's error text or saves token, username and a logged-in
 * flag to preferences before returning RESULT_OK. initWidget must run before any click, because
 * goRegister reads the EditTexts and the client that it creates.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.bean.LoginEntity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ActivityRegisterNext extends BaseActitity {
	private EditText etUsername, etPassword, etPasswordAgain, etEmail;
	private XTitleBar register_next_bar;
	private AsyncHttpClient client;
	private XProgressDialog mXProgressDialog;
	/**
	 * Overwritten on every submit with the trimmed inputs; the async callbacks run later and do
	 * not read them.
	 */
	private String valueUsername = "", valuePassword = "",
			valuePasswordAgain = "", valueEmail = "";
	private Button sumbit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_next);
		initWidget();
	}

	@Override
	protected void initWidget() {
		// One client serves every submit from this activity; goRegister relies on it being
		// non-null.
		client = new AsyncHttpClient();
		sumbit = (Button) findViewById(R.id.submit);
		// The activity itself is the listener, so onClick dispatches on the view id.
		sumbit.setOnClickListener(this);
		etUsername = (EditText) findViewById(R.id.register_params_username);
		etPassword = (EditText) findViewById(R.id.register_params_password);
		etPasswordAgain = (EditText) findViewById(R.id.register_params_password_again);
		etEmail = (EditText) findViewById(R.id.register_params_email);
		register_next_bar = (XTitleBar) findViewById(R.id.register_next_bar);
		register_next_bar.setMidddleText(getString(R.string.register));
		register_next_bar.createActivityBackImageView(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			goRegister();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	private void goRegister() {
		// Trimming means an input of only spaces is treated as empty.
		valueUsername = etUsername.getText().toString().trim();
		valuePassword = etPassword.getText().toString().trim();
		valuePasswordAgain = etPasswordAgain.getText().toString().trim();
		valueEmail = etEmail.getText().toString().trim();
		// Only the first failing check shows a toast. For example, an empty username with a
		// malformed email reports only the username. The password match and the email format are
		// checked only once all four fields are non-empty.
		if (valueUsername.equals(""))
			showToast("用户名不能为空");
		else if (valuePassword.equals(""))
			showToast("密码不能为空");
		else if (valuePasswordAgain.equals(""))
			showToast("请再次输入密码");
		else if (valueEmail.equals(""))
			showToast("邮箱不能为空");
		else if (!valuePassword.equals(valuePasswordAgain))
			showToast("两次输入的密码不一致");
		else if (!UtilManager.isValidEmailAddress(valueEmail))
			showToast("请输入正确的邮箱地址");
		else {
			RequestParams params = new RequestParams();
			params.put("username", valueUsername);
			params.put("password", valuePassword);
			params.put("password_confirm", valuePasswordAgain);
			params.put("email", valueEmail);
			// client标示手机登陆
			params.put("client", "wap");
			// The call returns at once and the handler methods run later, so nothing after this
			// line can depend on the result.
			client.post("https://www.mall.example/mobile/index.php?act=login&op=register", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// A new dialog is created per request here and dismissed in onFinish,
							// which the library calls after either onSuccess or onFailure.
							mXProgressDialog = new XProgressDialog(
									ActivityRegisterNext.this,
									getString(R.string.xlistview_header_hint_loading));
							mXProgressDialog.showProgress();
						};

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] registerJsonData) {
							Log.i("MallApp", "success RegisterStatusCode="
									+ statusCode);
							// The bytes are decoded with the platform default charset.
							String registerJsonString = new String(
									registerJsonData);
							Log.i("MallApp", "registerJsonData length:"
									+ registerJsonString.length());
							// An empty body is reported as the username or email already being
							// taken; only a non-empty body is parsed.
							if (!registerJsonString.equals("")) {
								Gson gson = new Gson();
								// 对Json数据进行解析
								LoginEntity information;
								try {
									information = gson.fromJson(
											registerJsonString,
											new TypeToken<LoginEntity>() {
											}.getType());
								} catch (JsonSyntaxException e) {
									// Malformed JSON falls through to the same server-busy toast
									// as a reply that has no datas object.
									information = null;
								}
								if (information == null || information.getDatas() == null) {
									showToast("服务器忙，请稍后重试");
									return;
								}

								String error = information.getDatas()
										.getError();
								String token = information.getDatas().getKey();
								String username = information.getDatas()
										.getUsername();
								// An error takes precedence over a key. If both are null, no toast
								// is shown and the activity stays open.
								if (error != null) {
									showToast(error);
								} else if (token != null) {
									showToast("注册成功");
									// The login state is stored under the keys token, username and
									// Loggedin, so other screens can treat the user as signed in
									// straight after registering.
									PreferenceManagerUtils.putString(
											ActivityRegisterNext.this,
											"token", token);
									PreferenceManagerUtils.putString(
											ActivityRegisterNext.this,
											"username", username);
									PreferenceManagerUtils.putBoolean(
											ActivityRegisterNext.this,
											"Loggedin", true);
									// The launching intent is handed back as the result data
									// together with RESULT_OK.
									setResult(RESULT_OK, getIntent());
									ActivityRegisterNext.this.finish();
								}
							} else {
								showToast("用户名或邮箱已存在");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Log.i("MallApp", "failure RegisterStatusCode="
									+ statusCode);
							showToast("服务器忙，请稍后重试");
						}

						@Override
						public void onFinish() {
							mXProgressDialog.dismissProgress();
						}
					});
		}
	}
}
