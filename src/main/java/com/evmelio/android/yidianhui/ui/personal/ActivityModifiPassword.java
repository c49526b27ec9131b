/*
 * Lets a logged-in user change the password. Three fields are checked locally, a confirmation
 * dialog is shown, and only its confirm button posts the old, new and repeated passwords with the
 * stored token. A success reply ends the session: a logout request is sent, the saved login data
 * is cleared, the login screen is opened and this screen finishes with RESULT_OK. Any other reply
 * shows the server's error text, and an empty body or a network failure shows a busy message. Both
 * requests share one client and one progress dialog field.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.bean.ModifyPasswordJsonEntity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XDefaultDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.Header;

public class ActivityModifiPassword extends BaseActitity
{
	/**
	 * Kept because inside the anonymous click and response handlers below, this refers to the
	 * handler, not the activity.
	 */
	private Context CONTEXT = this;
	private AsyncHttpClient client;
	private XTitleBar navigationBar;
	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editConfirmPassword;
	private Button btnConfirm;
	private String valueOldPassword;
	private String valueNewPassword;
	private String valueConfirmPassword;
	private XProgressDialog xProgressDialog;
	private XDefaultDialog xDefaultDialog;
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
        initWidget();
	}
	@Override protected void initWidget()
	{
        client = new AsyncHttpClient();
		navigationBar = (XTitleBar) findViewById(R.id.modify_password_navigation_bar);
		navigationBar.setMidddleText("账户安全");
		navigationBar.createActivityBackImageView(this);
		editOldPassword       = (EditText) findViewById(R.id.modify_password_old);
		editNewPassword       = (EditText) findViewById(R.id.modify_password_new_password);
		editConfirmPassword   = (EditText) findViewById(R.id.modify_password_confirm_password);
		btnConfirm = (Button) findViewById(R.id.modify_password_submit);
		btnConfirm.setOnClickListener(new View.OnClickListener() {	
			@Override public void onClick(View v)
			{
				savePassword();
			}
		});
	}
	private void savePassword()
	{
		// Values are trimmed, so input made only of spaces counts as empty, and outer spaces are
		// never sent.
		valueOldPassword             = editOldPassword.getText().toString().trim();
		valueNewPassword             = editNewPassword.getText().toString().trim();
		valueConfirmPassword         = editConfirmPassword.getText().toString().trim();
		 // Checks run in this order and only the first failing one shows its toast; the dialog
		 // opens only when all four pass.
		 if(TextUtils.isEmpty(valueOldPassword))
		 {
			 showToast("请输入原始密码");
		 }
		 else if(TextUtils.isEmpty(valueNewPassword))
		 {
			showToast("请输入密码");
		 }
		 else if(TextUtils.isEmpty(valueConfirmPassword))
		 {
			showToast("请再次输入密码");
		 }
		 else if(!valueNewPassword.equals(valueConfirmPassword)) 
		 {
			showToast("两次输入的密码不一致");
		 }
		 else 
		 {
		 xDefaultDialog = new XDefaultDialog(this, "确定提交修改吗？", "确定", new View.OnClickListener()
		 {
			@Override 
			public void onClick(View v) 
			{
			 xDefaultDialog.closeDialog();
	         RequestParams params = new RequestParams();
	         params.put("key", PreferenceManagerUtils.getString(CONTEXT,"token"));
	         params.put("original_password",valueOldPassword);
	         params.put("password", valueNewPassword);
	         params.put("confirm_password", valueConfirmPassword);
		    client.post("https://www.mall.example/mobile/index.php?act=member_security&op=modify_pwd", params,new AsyncHttpResponseHandler()
		      {
				
				@Override 
				public void onStart()
				{
					xProgressDialog=new XProgressDialog(CONTEXT);
					xProgressDialog.showProgress();
				}
				@Override 
				public void onSuccess(int statusCode, Header[] header,byte[] data)
				{
					Log.i("Yidianhui","success ModifyStatusCode="+statusCode);
					String modifyJsonData = new String(data);
					Log.i("Yidianhui","modifyJsonData:"+modifyJsonData);
					if(!modifyJsonData.equals(""))
					{
					Gson gson = new Gson();
				    // The body is first parsed into a generic map just to inspect datas. Gson
				    // turns a JSON number into a Double, so a reply with datas 1 gives "1.0",
				    // which contains "1" and counts as success.
				    Type type = new TypeToken<Map<String, Object>>(){}.getType();
				    Map< String, Object> answer = gson.fromJson(modifyJsonData, type);
					Object datas = answer.get("datas");
					if(datas.toString().contains("1"))
					{
						requestLogout();
						showToast("请重新登录");
					    startActivity(ActivityModifiPassword.this.newInstance(ActivityLogin.class));// 跳转到登录界面
					    // Tells the calling screen that the password changed and the session was
					    // ended.
					    ActivityModifiPassword.this.setResult(RESULT_OK);
					    finish();
					}
					else
					{
					// Any datas whose text lacks "1" is read again as ModifyPasswordJsonEntity to
					// get its error text; an empty error shows nothing.
					ModifyPasswordJsonEntity  modifybean = gson.fromJson(modifyJsonData,new TypeToken<ModifyPasswordJsonEntity>(){}.getType());  	
					String modifyErr = modifybean.getDatas().getError();  	
					if(!TextUtils.isEmpty(modifyErr))
					{
					  showToast(modifyErr);
					}
					}
					}
					else 
					{
						showToast(getString(R.string.text_auth_busy));
					}
				}
				@Override 
				public void onFailure(int statusCode, Header[] header,byte[] data, Throwable error)
				{
						Log.i("Yidianhui","failure ModifyStatusCode="+statusCode);
						showToast(getString(R.string.text_auth_busy));
				}
				@Override 
				public void onFinish()
				{
					// onFinish runs after either onSuccess or onFailure, so the progress dialog
					// started in onStart is dismissed on both outcomes.
					xProgressDialog.dismissProgress();
				}
			});
			 
		  }
		}, "取消");
		 xDefaultDialog.openDialog();
		 }
	}
	 /**
	  * Ends the session on both sides. The params read username and token before the two removals
	  * below, so the server still gets the old values. The app treats the user as logged out even
	  * if this request fails, and username is removed only in onFinish, after success or failure.
	  */
	 private void requestLogout() 
	 {
		final RequestParams params = new RequestParams();
		params.put("username", PreferenceManagerUtils.getString(CONTEXT, "username"));
		params.put("key", PreferenceManagerUtils.getString(CONTEXT, "token"));
		PreferenceManagerUtils.removeOne(CONTEXT, "token");
		PreferenceManagerUtils.removeOne(CONTEXT, "Loggedin");
		params.put("client", "android");
		client.post("https://www.mall.example/mobile/index.php?act=logout", params,new AsyncHttpResponseHandler() 
		{
			@Override public void onStart()
			{
				// This replaces the xProgressDialog field shared with the password request, so
				// from here on that field refers to this dialog.
				xProgressDialog=new XProgressDialog(CONTEXT);
				xProgressDialog.showProgress();
			}
			@Override
			public void onSuccess(int statusCode, Header[] header,byte[] data) 
			{
			} 
			@Override 
			public void onFailure(int statusCode, Header[] header,byte[] data, Throwable throwable) 
			{
			}
			@Override
			public void onFinish() 
			{
				PreferenceManagerUtils.removeOne(CONTEXT, "username");
				xProgressDialog.dismissProgress();
		    }
		});
	 }
}
