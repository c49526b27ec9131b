/*
 * Entry screen that offers account login, registration and WeChat login, and sends the user to
 * MainActivity once logged in. onResume reads the "Loggedin" preference and skips straight to
 * MainActivity when it is true; any RESULT_OK from the register or login screens does the same.
 * Third-party login runs through UmSocializeComponent, whose weixinOauthSuccess callback hands the
 * user info to the inner AsyncHttpData client. A valid server reply stores token, username and the
 * "Loggedin" flag before MainActivity opens. Results other than RESULT_OK go to the SSO handler
 * matched by requestCode so the social SDK can finish its authorization.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.personal.bean.LoginEntity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.PublicConstants;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UmSocializeComponent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * 初始登录页面
 *
 */
public class ActivityInitLogin extends BaseActitity implements UmSocializeComponent.OauthLoginListener {
	private Button loginbtn,registerbtn,weixinLoginbtn;
	private ImageView initLoginClose,initLoginQq,initLoginWx,initLoginXl;
	/**
	 * One client per activity instance; postWeixinOauth sets its timeout again each time it runs.
	 */
	private AsyncHttpData asyncHttpData = new AsyncHttpData();
	
	private UmSocializeComponent component;//第三方登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_login);
		
		// initWidget must run after setContentView, because its findViewById calls need the
		// inflated layout.
		initWidget();
 	}
	
	@Override
	protected void initWidget() {
		//初始化控制器
		component = new UmSocializeComponent(ActivityInitLogin.this);
		// The listener is registered here so that a later oauthLogin call can deliver the
		// platform's user info to weixinOauthSuccess.
		component.initLoginController();
		component.setOauthLoginListener(ActivityInitLogin.this);
		
		registerbtn = (Button) findViewById(R.id.register_btn);
		loginbtn = (Button) findViewById(R.id.login_btn);
		initLoginClose = (ImageView) findViewById(R.id.init_login_close);
		initLoginQq = (ImageView) findViewById(R.id.init_login_qq);
		initLoginWx = (ImageView) findViewById(R.id.init_login_wx);
		initLoginXl = (ImageView) findViewById(R.id.init_login_xl);
		weixinLoginbtn = (Button) findViewById(R.id.weixin_login_btn);
		
		initLoginClose.setOnClickListener(this);
		registerbtn.setOnClickListener(this);
		loginbtn.setOnClickListener(this);
		initLoginQq.setOnClickListener(this);
		initLoginWx.setOnClickListener(this);
		initLoginXl.setOnClickListener(this);
		// All seven views share this activity's onClick, which dispatches on the view id.
		weixinLoginbtn.setOnClickListener(this);	
		
		//删除压缩图片目录
		SystemInfo.deleteDir(PublicConstants.FILE_OUTER_PATH);
	}  
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only on create, so a login finished on a screen started
		// from here also closes this one.
		boolean loginState = PreferenceManagerUtils.getBoolean(ActivityInitLogin.this, "Loggedin");
		if (loginState) { //已登录，跳转至首页
			startActivity(newInstance(MainActivity.class));
			finish();	
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.init_login_close: //跳转至首页
			startActivity(newInstance(MainActivity.class));
			finish();
			break;
		case R.id.register_btn: //注册	
			// onActivityResult never looks at request codes 0 and 1; only the result code decides
			// what happens.
			startActivityForResult(newInstance(ActivityRegisterNext.class), 0);
			break;
		case R.id.login_btn: //登录
			startActivityForResult(newInstance(ActivityLogin.class), 1);
			break;
		case R.id.weixin_login_btn: //微信
			// The button and the icon start the same WeChat flow.
			component.oauthLogin(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.init_login_wx: //微信
			component.oauthLogin(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.init_login_qq: //QQ
			component.oauthLogin(SHARE_MEDIA.QQ);
			break;
		case R.id.init_login_xl: //微博
			component.oauthLogin(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Any RESULT_OK counts as a completed login, whatever the requestCode.
		if (resultCode == RESULT_OK) { //成功
			startActivity(newInstance(MainActivity.class));
			finish();
		} else { //失败
			//根据requestCode获取对应授权平台的UMSsoHandler,内部实现根据requestCode调用对应的单实例
			UMSsoHandler ssoHandler = component.getmController().getConfig().getSsoHandler(requestCode);
			// A null handler means no platform matches the code, and the result is dropped.
			if(ssoHandler != null) {
			   	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 以微信账号登录
	 * @param userInfo 用户信息
	 */
	@Override
	public void weixinOauthSuccess(Map<String, Object> userInfo) {
		asyncHttpData.postWeixinOauth(userInfo);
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
	 * 异步請求
	 */
	private class AsyncHttpData extends AsyncHttpClient {
		/**
		 * 微信第三方登录
		 * @param userInfo 用户信息
		 */
		public void postWeixinOauth(Map<String, Object> userInfo) {
			RequestParams params = new RequestParams();
			Set<String> sets = userInfo.keySet();
			// Each user-info entry becomes a form field whose value is the entry's toString().
			for (String key : sets) {
				params.add(key, userInfo.get(key).toString());
			}
			params.put("client", "android");
			
			// 90 * 1000 = 90000 ms, which is a 90 second timeout, set before the post is issued.
			super.setTimeout(90*1000);
			super.post("https://shop.example/mobile/index.php?act=login&op=wx_app_login", params, new AsyncHttpResponseHandler() { 
 				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String loginJsonData = new String(responseBody);
					
					Log.i("ShopApp", "loginJsonData length:" + loginJsonData.length());
					
					// An empty body shows nothing; only onFinish runs and closes the dialog.
					if (!loginJsonData.equals("")) {
						//解析json
						Gson gson = new Gson();
						LoginEntity loginInfo;
						try {
							// Malformed JSON is turned into null, so it gets the same "busy" toast
							// as a reply without datas.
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
  						// An error takes precedence: a reply with both error and key only shows
  						// the error and stores nothing. A reply with neither does nothing.
  						if (error != null) {
 							showToast(error);
 						} else if (token != null) {
 							showToast("登录成功");
 							
 							// onResume on this screen reads the "Loggedin" flag written here, and
 							// ActivityLogin's onResume reads the token.
 							PreferenceManagerUtils.putString(ActivityInitLogin.this, "token", token);
 							PreferenceManagerUtils.putString(ActivityInitLogin.this, "username", username);
 							PreferenceManagerUtils.putBoolean(ActivityInitLogin.this, "Loggedin", true);
 							
 							startActivity(newInstance(MainActivity.class));
 							finish();
 						}		
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToast("服务器忙，请稍后重试");
 				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					
					// onFinish follows both onSuccess and onFailure, so the component's dialog is
					// closed either way.
					component.dismissDialog();
 				}
			});
		}
	}
}
