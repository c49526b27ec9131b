/*
 * Shows and edits the signed-in member's profile. initWidget binds each row to onClick and then
 * calls getProfile, which posts the stored token and fills the avatar, user name, real name, sex
 * and birthday views from the JSON reply. Edits stay local in the TextViews until submit: the real
 * name comes from an edit dialog, the birthday from a date picker, and sex and avatar from child
 * activities whose results arrive in onActivityResult. Submit runs uploadAvatarAndSaveProfile,
 * which uploads a newly picked avatar first and calls saveProfile only after that succeeds;
 * saveProfile reads the TextViews back and posts them.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.address.ActivityAddressManage;
import com.evmelio.android.yidianhui.ui.personal.bean.ProfileEntity;
import com.evmelio.android.yidianhui.ui.personal.bean.UploadAvatarJsonEntity;
import com.evmelio.android.yidianhui.util.ImageTools;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.PublicConstants;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.widget.XAvatarSelector;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XDatePickerDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XEditTextDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xroundimage.XRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.simonvt.datepicker.DatePicker;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心下的我的账户模块
 */
public class ActivityMyAccount extends BaseActitity {
	/**
	 * The activity itself, kept as a Context for dialogs, anonymous listeners and preference
	 * calls, where this would refer to the listener instead.
	 */
	private Context CONTEXT = this;
	private AsyncHttpClient client;
	private XTitleBar myAccountbar;
	private ImageView emailPic;
	private XRoundedImageView imageAvator;
	private RelativeLayout avatarLayout;
	private RelativeLayout modifyUserNameLayout;
	private RelativeLayout modifyTrueNameLayout;
	private RelativeLayout modifySexLayout;
	private RelativeLayout modifyBirthLayout;
	private RelativeLayout addressManageLayout;
	private RelativeLayout passwordLayout;
	private TextView tvModifyUserName;
	private TextView tvModifyTrueName;
	private TextView tvModifySex;
	private TextView tvModifyBirth;
	private Button btnSubmit;
	private AQuery aQuery;
	private XDatePickerDialog xDatePickerDialog;
	/**
	 * Shared calendar. The cur* fields below capture today once at construction. The birthday
	 * branch of onClick later reuses this instance through setTime, which does not change those
	 * fields.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private int curYear = mCalendar.get(Calendar.YEAR);
	private int curMonth = mCalendar.get(Calendar.MONTH);
	private int curDay = mCalendar.get(Calendar.DATE);
	/**
	 * Holds the birthday text that the picker builds. It is overwritten from the birthday TextView
	 * whenever that row is clicked, before any use.
	 */
	private String birth = curYear + "-" + curMonth + "-" + curDay;
	private XProgressDialog xProgressDialog;
	private XEditTextDialog xEditTextDialog;
	/**
	 * Set only when an avatar comes back from the selector. A non-null value tells
	 * uploadAvatarAndSaveProfile to upload before saving.
	 */
	private Bitmap avatarBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initWidget();
	}

	@Override
	protected void initWidget() {
		client = new AsyncHttpClient();
		myAccountbar = (XTitleBar) findViewById(R.id.my_account_bar);
		myAccountbar.setMidddleText(getString(R.string.my_account));
		myAccountbar.createActivityBackImageView(this);
		emailPic = (ImageView) findViewById(R.id.email_pic);
		emailPic.setOnClickListener(this);
		imageAvator = (XRoundedImageView) findViewById(R.id.modify_avator);
		imageAvator.setOnClickListener(this);
		avatarLayout = (RelativeLayout) findViewById(R.id.my_account_avatar_layout);
		avatarLayout.setOnClickListener(new View.OnClickListener() {
			// Uptimes of the last five taps, oldest first. The array starts as zeros, so fewer
			// than five taps never qualify.
			long[] mHits = new long[5];

			@Override
			public void onClick(View v) {
				// 将mHits数组内的所有元素左移一个位置
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				// 获得当前系统已经启动的时间
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				// 700毫秒内连续点击5次时显示版本号
				if (mHits[0] >= (SystemClock.uptimeMillis() - 700)) {
					// Example: taps at 1000, 1100, 1200, 1300 and 1400 ms leave mHits[0]=1000, and
					// 1000 >= 1400-700, so the version is shown. If the first of those taps had
					// been at 600, the check would fail.
					showToast (SystemInfo.getVersion(CONTEXT));
				}
			}
		});
		modifyUserNameLayout = (RelativeLayout) findViewById(R.id.modify_username_layout);
		modifyUserNameLayout.setOnClickListener(this);
		modifyTrueNameLayout = (RelativeLayout) findViewById(R.id.modify_truename_layout);
		modifyTrueNameLayout.setOnClickListener(this);
		modifySexLayout = (RelativeLayout) findViewById(R.id.modify_sex_layout);
		modifySexLayout.setOnClickListener(this);
		modifyBirthLayout = (RelativeLayout) findViewById(R.id.modify_birth_layout);
		modifyBirthLayout.setOnClickListener(this);
		addressManageLayout = (RelativeLayout) findViewById(R.id.address_manage_layout);
		addressManageLayout.setOnClickListener(this);
		passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
		passwordLayout.setOnClickListener(this);
		tvModifyUserName = (TextView) findViewById(R.id.modify_username_textview);
		tvModifyTrueName = (TextView) findViewById(R.id.modify_truename_textview);
		tvModifySex = (TextView) findViewById(R.id.modify_sex_textview);
		tvModifyBirth = (TextView) findViewById(R.id.modify_birth_textview);
		btnSubmit = (Button) findViewById(R.id.modify_submit);
		btnSubmit.setOnClickListener(this);
		getProfile();
	}

	@Override
	public void onClick(View view) {
		// The base handler runs first for every click. The switch then handles this screen's own
		// views, and unmatched ids fall through to default.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.email_pic:
			startActivity(newInstance(ActivityMessage.class));
			break;
		case R.id.modify_avator:
			// Request codes tie each child activity to its branch in onActivityResult: 0 is the
			// avatar, 1 is sex and 2 is the password.
			startActivityForResult(newInstance(XAvatarSelector.class), 0);
			break;
		case R.id.modify_truename_layout:
			xEditTextDialog = new XEditTextDialog(CONTEXT, getString(R.string.profile_hint_text_truename), "确定",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Copies the typed text into the view only on confirm, so cancelling
							// leaves the shown name unchanged. Nothing is sent until submit.
							xEditTextDialog.closeDialog();
							tvModifyTrueName.setText(xEditTextDialog.getEditTextContent());
						}
					}, "取消");
			xEditTextDialog.openDialog();
			// Prefills the dialog with the current name, so confirming without typing keeps it.
			xEditTextDialog.setEditTextContent(tvModifyTrueName.getText().toString());
			break;
		case R.id.modify_sex_layout:
			// Passes the shown sex text to the chooser, and the chosen text comes back under the
			// same extra key as request 1.
			startActivityForResult(
					newInstance(ActivityModifySex.class).putExtra("sex", tvModifySex.getText().toString().trim()), 1);
			break;
		case R.id.modify_birth_layout:
			// The picker starts at today unless the shown birthday parses.
			int initYear = curYear;
			int initMonth = curMonth;
			int initDay = curDay;
			birth = tvModifyBirth.getText().toString().trim();
			// Only text like 1990-5-7 or 1990-05-07 is parsed. An empty view or any other text
			// keeps today as the start date. A ParseException is only logged and leaves the same
			// fallback.
			if (birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
				SimpleDateFormat fDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date tempDate;
				try {
					tempDate = fDate.parse(birth);
					mCalendar.setTime(tempDate);
					initYear = mCalendar.get(Calendar.YEAR);
					initMonth = mCalendar.get(Calendar.MONTH);
					initDay = mCalendar.get(Calendar.DATE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			xDatePickerDialog = new XDatePickerDialog(CONTEXT);
			xDatePickerDialog.openDialog();
			xDatePickerDialog.setSelectDateListener(initYear, initMonth, initDay,
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// Both dates use the same Date constructor, so comparing their times
							// compares only the order of year, month and day.
							Date curDate = new Date(curYear, curMonth, curDay);
							Date date = new Date(year, monthOfYear, dayOfMonth);
							// 不允许选择晚于今天的日期
							if (date.getTime() > curDate.getTime()) {
								// A future pick is clamped to today, and the wheel is moved back
								// to it.
								year = curYear;
								monthOfYear = curMonth;
								dayOfMonth = curDay;
								view.updateDate(year, monthOfYear, dayOfMonth);
							}
							// Picker months are zero-based, so month 4 is stored as 5. Picking
							// 1990, 4, 7 stores 1990-5-7, a shape the regex above accepts on the
							// next open.
							birth = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						}
					});
			xDatePickerDialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					xDatePickerDialog.closeDialog();
					// The view changes only on confirm. Without confirm, birth still keeps the
					// last scrolled value until the row is clicked again and reloads it.
					tvModifyBirth.setText(birth);
				}
			});
			break;
		case R.id.address_manage_layout:
			startActivity(newInstance(ActivityAddressManage.class));
			break;
		case R.id.password_layout:
			// After a successful password change, onActivityResult finishes this screen as well.
			startActivityForResult(newInstance(ActivityModifiPassword.class), 2);
			break;
		case R.id.modify_submit:
			uploadAvatarAndSaveProfile();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A child that returns anything other than RESULT_OK changes nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (intent != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						// The selector returns the bitmap under the extra data. The bitmap is
						// shown at once and written as avatar_temp.png under
						// PublicConstants.FILE_PATH_IMAGE, which is the file
						// uploadAvatarAndSaveProfile later sends.
						avatarBitmap = (Bitmap) extras.getParcelable("data");
						Drawable drawable = new BitmapDrawable(avatarBitmap);
						imageAvator.setImageDrawable(drawable);
						ImageTools.savePNG(avatarBitmap, PublicConstants.FILE_PATH_IMAGE, "avatar_temp.png");
					}
				}
				break;
			case 1:
				// Shows the label returned by the sex chooser. saveProfile later maps it back to a
				// code.
				tvModifySex.setText(intent.getStringExtra("sex"));
				break;
			case 2:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the profile by posting the token saved in preferences under token, sent as key. The
	 * progress dialog is created in onStart and dismissed in onFinish.
	 */
	private void getProfile() {
		RequestParams params = new RequestParams();
		params.put("key", PreferenceManagerUtils.getString(this, "token"));
		client.post("https://www.shop.example/mobile/index.php?act=member_information&op=get_information", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				xProgressDialog = new XProgressDialog(CONTEXT);
				xProgressDialog.showProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i("ShopApp", "success GetProfileStatusCode=" + statusCode);
				String profileJsonData = new String(responseBody);
				Log.i("ShopApp", "profileJsonData:" + profileJsonData);
				if (!profileJsonData.equals("")) {
					Gson gson = new Gson();
					ProfileEntity profileDetail = gson.fromJson(profileJsonData,
							new TypeToken<ProfileEntity>() {
							}.getType());
					// 根据服务器返回的json中的error标签，当有error标签时表明请求错误，否则表示请求成功
					String error = profileDetail.getDatas().getError();
					// A reply without an error field counts as success. When an error is present,
					// the views are left as they are and no message is shown.
					if (error == null) {
						ProfileEntity.Datas.MemberInfo member = profileDetail.getDatas().getMember_info();
						String avator = member.getAvator();
						String username = member.getMember_name();
						String truename = member.getMember_truename();
						String gender = member.getMember_sex();
						String birth = member.getMember_birthday();

						// Each value is applied only if it is non-empty, so missing fields keep
						// the layout defaults.
						if (!TextUtils.isEmpty(avator)) {
							ImageOptions options = new ImageOptions();
							// The avatar is loaded without memory or file cache, scaled to width
							// 300 and rounded. If loading fails, the default avatar drawable is
							// shown.
							options.round = 360;
							options.memCache = false;
							options.fileCache = false;
							options.targetWidth = 300;
							options.fallback = R.drawable.default_user_avatar;
							aQuery = new AQuery(imageAvator);
							aQuery.id(imageAvator).image(avator, options);
						}
						if (!TextUtils.isEmpty(username))
							tvModifyUserName.setText(username);
						if (!TextUtils.isEmpty(truename))
							tvModifyTrueName.setText(truename);
						if (!TextUtils.isEmpty(gender)) {
							// Server codes map to labels: 1 becomes 男, 2 becomes 女, and anything
							// else becomes 保密. saveProfile reverses this mapping.
							tvModifySex.setText(gender.equals("1") ? "男" : gender.equals("2") ? "女" : "保密");
						}
						if (!TextUtils.isEmpty(birth))
							tvModifyBirth.setText(birth);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failures are only logged, and the views keep their layout values.
				Log.i("ShopApp", "failure GetProfileStatusCode=" + statusCode);
			}

			@Override
			public void onFinish() {
				xProgressDialog.dismissProgress();
			}
		});
	}

	/**
	 * Saving the profile waits for the avatar. With a new bitmap, the temp file is uploaded, and
	 * saveProfile runs only when the reply carries a non-empty avatar URL. Without a new bitmap,
	 * saveProfile runs directly. Any upload failure shows a toast and leaves the profile unsaved.
	 */
	private void uploadAvatarAndSaveProfile() {
		try {
			if (avatarBitmap != null) {
				File avatarFile = new File(PublicConstants.FILE_PATH_IMAGE + "avatar_temp.png");
				RequestParams params = new RequestParams();
				params.put("key", PreferenceManagerUtils.getString(CONTEXT, "token"));
				params.put("pic", avatarFile);
				client.post("https://www.shop.example/mobile/index.php?act=member_information&op=upload", params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						xProgressDialog = new XProgressDialog(CONTEXT);
						xProgressDialog.showProgress();
					}

					@Override
					public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
						Log.i("ShopApp", "success UploadStatusCode=" + statusCode);
						String uploadJsonData = new String(responseBody);
						Log.i("ShopApp", "uploadJsonData:" + uploadJsonData);
						if (!uploadJsonData.equals("")) {
							Gson gson = new Gson();
							UploadAvatarJsonEntity uploadSuccess = gson.fromJson(uploadJsonData,
									new TypeToken<UploadAvatarJsonEntity>() {
									}.getType());
							String avatarUrl = uploadSuccess.getDatas().getAvatar_url();
							if (!TextUtils.isEmpty(avatarUrl)) {
								// The new URL is stored in preferences under avator before the
								// profile is saved.
								PreferenceManagerUtils
										.putString(CONTEXT, "avator", avatarUrl);
								saveProfile();
							} else {
								showToast ("头像上传失败，请稍后重试");
							}
						} else {
							showToast ("头像上传失败，请稍后重试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Log.i("ShopApp", "failure UploadStatusCode=" + statusCode);
						showToast ("头像上传失败，请稍后重试");
					}

					@Override
					public void onFinish() {
						xProgressDialog.dismissProgress();
					}
				});
			} else {
				saveProfile();
			}
		} catch (Exception e) {
			// Exceptions thrown while building or sending the request, such as
			// FileNotFoundException from putting the file, get the same upload-failure toast.
			e.printStackTrace();
			showToast ("头像上传失败，请稍后重试");
		}
	}

	/**
	 * Sends the current text of the name, sex and birthday views rather than the loaded server
	 * values, so whatever is shown is what gets saved.
	 */
	private void saveProfile() {
		RequestParams params = new RequestParams();
		params.put("key", PreferenceManagerUtils.getString(CONTEXT, "token"));
		params.put("member_truename", tvModifyTrueName.getText().toString().trim());
		// Reverses the mapping in getProfile: 男 sends 1, 女 sends 2, and any other text, including
		// 保密 or an empty view, sends 3.
		params.put("member_sex",
						tvModifySex.getText().toString().trim().equals("男") ? "1" : tvModifySex.getText().toString()
								.trim().equals("女") ? "2" : "3");
		params.put("birthday", tvModifyBirth.getText().toString().trim());
		client.post("https://www.shop.example/mobile/index.php?act=member_information&op=edit_information", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				xProgressDialog = new XProgressDialog(CONTEXT);
				xProgressDialog.showProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i("ShopApp", "success SaveProfileStatusCode=" + statusCode);
				String saveJsonData = new String(responseBody);
				Log.i("ShopApp", "saveJsonData:" + saveJsonData);
				// 成功返回{"datas":1}，失败返回{"datas":{"error":"..."}}
				try {
					JSONObject obj = new JSONObject(saveJsonData);
					// getString returns the text 1 whether datas is the number 1 or the string
					// "1", so both count as success. Otherwise datas is read as an object and its
					// error text is shown, with a default message if the field is absent. If datas
					// is neither, a JSONException is thrown and the generic failure message is
					// shown.
					if ("1".equals(obj.getString("datas"))) {
						showToast ("修改成功");
						finish();
					} else {
						showToast (obj.getJSONObject("datas").optString("error", "修改失败，请稍后重试"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast ("修改失败，请稍后重试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i("ShopApp", "failure SaveProfileStatusCode=" + statusCode);
				showToast ("修改失败，请稍后重试");
			}

			@Override
			public void onFinish() {
				xProgressDialog.dismissProgress();
			}
		});
	}
}
