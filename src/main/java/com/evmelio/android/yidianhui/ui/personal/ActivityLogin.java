/*
 * Password login screen that also offers WeChat login, registration and password recovery.
 * Password and WeChat requests both go through one shared AsyncHttpClient. Both pass the decoded
 * reply to loginSuccess, which parses a LoginEntity and then either shows the server's error or
 * stores token, username and "Loggedin" and opens MainActivity. onResume closes the screen as soon
 * as a non-empty token is stored. The register and recovery screens start with request code 3.
 * Result code 3 puts the returned username into the account field, and other results go to the
 * social SDK's SSO handler.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.personal.bean.LoginEntity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UmSocializeComponent;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * 登录页面
 * 
 */
public class ActivityLogin extends BaseActitity implements UmSocializeComponent.OauthLoginListener {
	//控件初始化
	private EditText editPwd, editId;
	private Button btnLogin, weixinLoginbtn;
	private XTitleBar login_bar;
	private TextView phoneRegister,retrievePassword;

	private XProgressDialog mXProgressDialog;
	
	private UmSocializeComponent component;//第三方登录　
	/**
	 * Shared by goLogin and postWeixinOauth, so the 90 second timeout set by a WeChat login also
	 * applies to later password logins.
	 */
	private AsyncHttpClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initWidget();
	}
	
	@Override
	protected void initWidget() {
		//初始化控制器
		component = new UmSocializeComponent(this);
		component.initLoginController();
		component.setOauthLoginListener(this);
		client = new AsyncHttpClient();
 		
		phoneRegister = (TextView) findViewById(R.id.phone_register);
		phoneRegister.setOnClickListener(this);
		
		editId = (EditText) findViewById(R.id.personal_center_login_id);
		editPwd = (EditText) findViewById(R.id.personal_center_login_pwd);
		login_bar = (XTitleBar) findViewById(R.id.login_bar);
		weixinLoginbtn = (Button) findViewById(R.id.weixin_login_btn);
		retrievePassword = (TextView) findViewById(R.id.retrieve_password);

		login_bar.setMidddleText(getString(R.string.login));
		login_bar.createActivityBackImageView(this);
		
		btnLogin = (Button) findViewById(R.id.personal_center_login_btn_confirm);
		btnLogin.setOnClickListener(this);
		weixinLoginbtn.setOnClickListener(this);
		retrievePassword.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String token = PreferenceManagerUtils.getString(ActivityLogin.this, "token");
		// A missing or empty token keeps the screen open. A token saved while this screen was
		// paused closes it without starting MainActivity again.
		if (!TextUtils.isEmpty(token)) {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a sub-screen finishes with result code 3, data must be non-null, and its "username"
		// extra fills the account field.
		if (resultCode == 3) {
			editId.setText(data.getStringExtra("username"));
		} else {
			//根据requestCode获取对应授权平台的UMSsoHandler,内部实现根据requestCode调用对应的单实例
			UMSsoHandler ssoHandler = component.getmController().getConfig().getSsoHandler(requestCode);
			if(ssoHandler != null) {
			   	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_login_btn: //微信
			component.oauthLogin(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.personal_center_login_btn_confirm: //登录
			// Only exactly empty strings are rejected; the phone number is checked before the
			// password.
			String uName = editId.getText().toString(), pwd = editPwd.getText().toString();
			if (uName.equals("")) {
				showToast("手机号码不能为空");	
			} else if (pwd.equals("")) {
				showToast("密码不能为空");
			} else {
				goLogin(uName, pwd);
			}
			break;
		case R.id.phone_register: //注册
 			// Register and password recovery share request code 3, and onActivityResult does not
 			// tell them apart.
 			startActivityForResult(newInstance(ActivityRegisterNext.class), 3);
			break;
		case R.id.retrieve_password: //找回密码
			startActivityForResult(newInstance(ActivityRetrievePassword.class), 3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登录请求
	 * @param uName 账号
	 * @param pwd 密码
	 */
	private void goLogin(String uName, String pwd) {
		RequestParams rq = new RequestParams();
		rq.put("username", uName);
		rq.put("password", pwd);
		rq.put("client", "android");
		
		// No timeout is set here, so the client's current one applies: the default, or 90 seconds
		// after a WeChat login.
		client.post("https://shop.example/mobile/index.php?act=login", rq, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				
				// The dialog is created in onStart for each request, and onFinish relies on that
				// to dismiss it.
				mXProgressDialog = new XProgressDialog(ActivityLogin.this, getResources().getString(R.string.xlistview_header_hint_loading));
 				mXProgressDialog.showProgress();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loginSuccess(new String(responseBody));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
 				Log.i("ShopApp", "failure statusCode=" + statusCode);
				showToast("服务器忙，请稍后重试");
 			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				mXProgressDialog.dismissProgress();
  			}
		});
	}
	
	/**
	 * 以微信账号登录本系统
	 * @param userInfo 用户信息
	 */
	public void postWeixinOauth(final Map<String, Object> userInfo) {
		RequestParams params = new RequestParams();
		Set<String> sets = userInfo.keySet();
		for (String key : sets) {
			// Each user-info entry becomes a form field holding its value's toString(), followed
			// by client=android.
			params.add(key, userInfo.get(key).toString());
		}
		params.put("client", "android");
		
		// 90 * 1000 = 90000 ms, a 90 second timeout that stays on the shared client.
		client.setTimeout(90*1000);
		client.post("https://shop.example/mobile/index.php?act=login&op=wx_app_login", params, new AsyncHttpResponseHandler() { 
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Reuses the password path's parsing, so both login types store the same
				// preferences.
				loginSuccess(new String(responseBody));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器忙，请稍后重试");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
  				// The WeChat path never shows mXProgressDialog; it closes the component's dialog
  				// instead.
  				component.dismissDialog();
			}
		});
	}
	
	/**
	 * 以微信账号登录本系统
	 * @param userInfo 用户信息
	 */
	@Override
	public void weixinOauthSuccess(Map<String, Object> userInfo) {
		postWeixinOauth(userInfo);
	}

	/**
	 * 以QQ账号登录本系统
	 * @param userInfo 用户信息
	 */
	@Override
	public void qqOauthSuccess(Map<String, Object> userInfo) {
		
	}

	/**
	 * 以微博账号登录本系统
	 * @param userInfo 用户信息
	 */
	@Override
	public void sinaOauthSuccess(Map<String, Object> userInfo) {
		
	}
	
	/**
	 * 登录成功后的动作
	 * @param loginJsonData 有效数据
	 */
	private void loginSuccess(final String loginJsonData) {
		// Receives the whole reply body decoded with the platform default charset. An empty string
		// does nothing.
		Log.i("ShopApp", "loginJsonData length:" + loginJsonData.length());
 		
 		if (!loginJsonData.equals("")) {
			//解析json
			Gson gson = new Gson();
			LoginEntity loginInfo;
			try {
				// A JsonSyntaxException becomes null, so malformed JSON and a missing datas field
				// both end in the "busy" toast.
				loginInfo = gson.fromJson(loginJsonData, new TypeToken<LoginEntity>(){}.getType());
			} catch (JsonSyntaxException e) {
				loginInfo = null;
			}
			if (loginInfo == null || loginInfo.getDatas() == null) {
				showToast("服务器忙，请稍后重试");
				return;
			}
				
			String error = loginInfo.getDatas().getError();
			String token = loginInfo.getDatas().getKey();
			String username = loginInfo.getDatas().getUsername();
 				
			// An error wins over a key. When both are null, no toast appears and nothing is
			// stored.
			if (error != null) {
				showToast(error);
			} else if (token != null) {
				showToast("登录成功");
				
				// onResume here checks the token key, and ActivityInitLogin checks the "Loggedin"
				// flag.
				PreferenceManagerUtils.putString(ActivityLogin.this, "token", token);
				PreferenceManagerUtils.putString(ActivityLogin.this, "username", username);
				PreferenceManagerUtils.putBoolean(ActivityLogin.this, "Loggedin", true);
				
				startActivity(newInstance(MainActivity.class));
				finish();
			}							
		}
	}
}
