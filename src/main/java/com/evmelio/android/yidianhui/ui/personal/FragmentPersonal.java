/*
 * Shows a signed-in user's personal center: profile name and avatar, wallet figures, an
 * unread-message badge and per-state order badges. Each onResume calls refreshStatus. It treats a
 * non-empty stored token as signed in and starts three async requests (profile, messages, orders),
 * whose callbacks fill their own views. With no token it resets the views to a signed-out look
 * instead. Taps on most views go through one shared onClick that is gated on the login flag.
 * Logout runs a confirm dialog, then a server call whose onFinish clears the stored credentials
 * and re-runs refreshStatus.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.listener.ReplaceFragmentListener;
import com.evmelio.android.yidianhui.ui.personal.address.ActivityAddressManage;
import com.evmelio.android.yidianhui.ui.personal.bean.MessageEntity;
import com.evmelio.android.yidianhui.ui.personal.bean.QueryProfileEntity;
import com.evmelio.android.yidianhui.ui.personal.favorite.ActivityFavorite;
import com.evmelio.android.yidianhui.ui.personal.integral.ActivityIntegral;
import com.evmelio.android.yidianhui.ui.personal.looklook.ActivityLookLook;
import com.evmelio.android.yidianhui.ui.personal.order.ActivityOrder;
import com.evmelio.android.yidianhui.ui.personal.order.ActivityVoucherList;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity;
import com.evmelio.android.yidianhui.ui.personal.wallet.ActivityBalance;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.xdialog.XDefaultDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xroundimage.XRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one inflated view and one HTTP client for the fragment's life. The fields below are filled
 * once by initView and then updated by the network callbacks.
 */
public class FragmentPersonal extends Fragment implements View.OnClickListener {
	
	private TextView btnLogout, tvPersonalName, favoriteBtn,
	tvOrderPayCount, tvOrderSendCount, tvOrderReceiveCount, notify_count,
	tvOrderServiceCount, tvPredeposit, tvRechargeBalnce, tvPoint, cartBtn,
	looklookBtn, tvAllOrder, btnPay, btnSend, tvAddressManage, 
	btnReceive, tvRegister, btnService;
	private ImageView btnMessage;
	private LinearLayout viewBalance, walletCouponView, walletPointsview;
	/**
	 * Written only by refreshStatus from the stored token. onClick and the name label's listener
	 * read it to choose between opening a screen and prompting for login.
	 */
	private boolean FLAG_IS_LOGIN;
	/**
	 * Shared by the profile and logout requests. Each onStart replaces it with a new dialog, and
	 * each onFinish dismisses whichever dialog is current.
	 */
	private XProgressDialog mXProgressDialog;
	private XRoundedImageView ivAvator;
	private AsyncHttpClient client;
	private AQuery aquery;
	private View containView;
	private XDefaultDialog mDialog;
	private Intent mIntent;
	/**
	 * Order tallies per state. They are zeroed on every refresh and rebuilt from the order-list
	 * response in setOrderCount.
	 */
	private int countPay = 0;
	private int countSend = 0;
	private int countReceive = 0;
	private int countService = 0;
	/**
	 * Stays null when the host activity does not implement the interface, because the failed cast
	 * below is swallowed. A cart tap then does nothing.
	 */
	private ReplaceFragmentListener fragmentListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			fragmentListener = (ReplaceFragmentListener) activity;
		} catch (Exception ignored) {
		}
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired only on the first call. Later calls return the same
		// instance, so the field references and listeners set in initView stay valid.
		if (containView == null) {
			containView = inflater.inflate(
					R.layout.fragment_personal, container, false);
			initView();
		}
		return containView;
	}

	private void initView() {
		// The client is created here, and every request method uses it. onCreateView therefore has
		// to run before onResume triggers refreshStatus, which the fragment lifecycle ensures.
		client = new AsyncHttpClient();
		
		btnLogout = (TextView) containView.findViewById(R.id.personal_center_logout);
		btnLogout.setOnClickListener(this);
		btnMessage = (ImageView) containView.findViewById(R.id.personal_center_message);
		btnMessage.setOnClickListener(this);
		ivAvator = (XRoundedImageView) containView.findViewById(R.id.personal_center_user_avatar);
		ivAvator.setOnClickListener(this);
		tvPersonalName = (TextView) containView.findViewById(R.id.personal_name);
		tvRegister = (TextView) containView.findViewById(R.id.personal_register);
		notify_count = (TextView) containView.findViewById(R.id.notify_count);
		walletPointsview = (LinearLayout) containView.findViewById(R.id.wallet_points_view);
		walletCouponView = (LinearLayout) containView.findViewById(R.id.wallet_coupon_view);
		walletPointsview.setOnClickListener(this);
		walletCouponView.setOnClickListener(this);

		// The name label gets its own listener rather than the shared one. The shared onClick only
		// toasts for signed-out users, so this listener is what lets them reach the login screen.
		tvPersonalName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FLAG_IS_LOGIN) {
					mIntent = new Intent(getActivity(), ActivityLogin.class);
					startActivity(mIntent);
				}
			}
		});
		// Opens registration regardless of login state. refreshStatus hides this link while signed
		// in.
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActivityRegisterNext.class);
				startActivity(i);
			}
		});
		
		favoriteBtn = (TextView) containView.findViewById(R.id.personal_favorite_btn);
		favoriteBtn.setOnClickListener(this);
		cartBtn = (TextView) containView.findViewById(R.id.personal_cart_btn);
		cartBtn.setOnClickListener(this);
		looklookBtn = (TextView) containView.findViewById(R.id.personal_looklook_btn);
		looklookBtn.setOnClickListener(this);
		
		tvAddressManage = (TextView) containView.findViewById(R.id.address_manage);
		tvAddressManage.setOnClickListener(this);
		 
		tvAllOrder = (TextView) containView.findViewById(R.id.personal_all_order);
		tvAllOrder.setOnClickListener(this);
		btnPay = (TextView) containView.findViewById(R.id.order_wait_to_pay_btn);
		btnPay.setOnClickListener(this);
		btnSend = (TextView) containView.findViewById(R.id.order_wait_to_send_btn);
		btnSend.setOnClickListener(this);
		btnReceive = (TextView) containView.findViewById(R.id.order_wait_to_receive_btn);
		btnReceive.setOnClickListener(this);
		btnService = (TextView) containView.findViewById(R.id.order_service_btn);
		btnService.setOnClickListener(this);

		tvPredeposit = (TextView) containView.findViewById(R.id.wallet_pre_deposit);
		tvRechargeBalnce= (TextView) containView.findViewById(R.id.wallet_recharge_balance);
		tvPoint = (TextView) containView.findViewById(R.id.wallet_points);

		tvOrderPayCount = (TextView) containView.findViewById(R.id.order_wait_to_pay_notify_count);
		tvOrderSendCount = (TextView) containView.findViewById(R.id.order_wait_to_send_notify_count);
		tvOrderReceiveCount = (TextView)containView.findViewById(R.id.order_wait_to_receive_notify_count);
		tvOrderServiceCount = (TextView)containView.findViewById(R.id.order_service_notify_count);

		viewBalance = (LinearLayout) containView.findViewById(R.id.wallet_account_balance_view);
		viewBalance.setOnClickListener(this);
		
		// The recharge balance text is still set by the profile callback and by setNoLoginState,
		// but it stays invisible.
		tvRechargeBalnce.setAlpha(0f);
	}

	@Override
	public void onClick(View v) {
		// Every view that uses this listener, including logout, requires login. A signed-out tap
		// only shows a toast.
		if (!FLAG_IS_LOGIN) {
			showToast("您还没有登录");
		} else {
			switch (v.getId()) {
			case R.id.personal_center_logout:
				goLogout();
				break;
			case R.id.personal_center_message:
				mIntent = new Intent(getActivity(), ActivityMessage.class);
				startActivity(mIntent);
				break;
			case R.id.personal_center_user_avatar:
				mIntent = new Intent(getActivity(), ActivityMyAccount.class);
				startActivity(mIntent);
				break;
			case R.id.personal_favorite_btn:
				mIntent = new Intent(getActivity(), ActivityFavorite.class);
				startActivity(mIntent);
				break;
			case R.id.personal_cart_btn:
				// Asks the host activity to switch to its fragment index 3 instead of starting an
				// activity.
				if (fragmentListener!=null)
					fragmentListener.isReplace(3);
				break;
			case R.id.personal_looklook_btn:
				mIntent = new Intent(getActivity(), ActivityLookLook.class);
				startActivity(mIntent);
				break;
			case R.id.address_manage:
				mIntent = new Intent(getActivity(), ActivityAddressManage.class);
				startActivity(mIntent);
				break;
			case R.id.personal_all_order: {
				mIntent = new Intent(getActivity(), ActivityOrder.class);
				// The order screen gets a type matching the tapped button: 0 for all orders, then
				// 1 to 4 for the pay, send, receive and service buttons in that order.
				mIntent.putExtra("order_intent_type", 0);
				startActivity(mIntent);
				break;
			}
			case R.id.order_wait_to_pay_btn: {
				mIntent = new Intent(getActivity(), ActivityOrder.class);
				mIntent.putExtra("order_intent_type", 1);
				startActivity(mIntent);
				break;
			}
			case R.id.order_wait_to_send_btn: {
				mIntent = new Intent(getActivity(), ActivityOrder.class);
				mIntent.putExtra("order_intent_type", 2);
				startActivity(mIntent);
				break;
			}
			case R.id.order_wait_to_receive_btn: {
				mIntent = new Intent(getActivity(), ActivityOrder.class);
				mIntent.putExtra("order_intent_type", 3);
				startActivity(mIntent);
				break;
			}
			case R.id.order_service_btn: {
				mIntent = new Intent(getActivity(), ActivityOrder.class);
				mIntent.putExtra("order_intent_type", 4);
				startActivity(mIntent);
				break;
			}
			case R.id.wallet_account_balance_view: {
				//余额
				mIntent = new Intent(getActivity(), ActivityBalance.class);
				// This is the predeposit string from the latest profile response. It is "" if no
				// profile response has set it yet.
				mIntent.putExtra("balance", valueBalance);
				startActivity(mIntent);
				break;
			}
			case R.id.wallet_coupon_view: {
				//抵用券
				mIntent = new Intent(getActivity(), ActivityVoucherList.class);
				mIntent.putExtra("isSelectVoucher", false);
				startActivity(mIntent);
				break;
			}
			case R.id.wallet_points_view: {
				//积分
				mIntent = new Intent(getActivity(), ActivityIntegral.class);
				startActivity(mIntent);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The start and end events are keyed by the same simple class name, so onPause must pass
		// that name for the pair to match.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		// Refreshing on every resume makes returning from login, account or order screens pick up
		// new state.
		refreshStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	private void refreshStatus() {
		// Counters are cleared before any request starts, so stale tallies never survive a
		// refresh.
		countPay = 0;
		countSend = 0;
		countReceive = 0;
		countService = 0;
		// Any non-empty stored token counts as signed in. Whether the server still accepts it is
		// only learned when the profile response arrives.
		if (!(PreferenceManagerUtils.getString(getActivity(), "token")).equals("")){
			FLAG_IS_LOGIN = true;
		} else {
			FLAG_IS_LOGIN = false;
		}
		if (FLAG_IS_LOGIN) {
			tvRegister.setVisibility(View.GONE);
			// The three requests run concurrently. Each callback updates a separate set of views,
			// so the order in which they complete does not matter.
			getPersonalProfile();
			getNotifyCount();
			setOrderCount();
		} else {
			setNoLoginState();
		}
	}

	private void setNoLoginState() {
		// Resets every figure to "0", hides all badges, shows the register link and restores the
		// default avatar.
		clearOrderNotifyCount();
		notify_count.setVisibility(View.GONE);
		tvRegister.setVisibility(View.VISIBLE);
		tvPersonalName.setText("登录");
		tvPredeposit.setText("0");
		tvRechargeBalnce.setText("0"); 
		tvPoint.setText("0");
		ivAvator.setImageResource(R.drawable.default_user_avatar);
	}

	private void getPersonalProfile() {
		RequestParams params = new RequestParams();
		// The stored token is sent as the "key" parameter, and the later requests send it the same
		// way.
		params.put("key", PreferenceManagerUtils.getString(getActivity(), "token"));
	
		client.post("https://www.mall.example/mobile/index.php?act=member_index", params, new AsyncHttpResponseHandler() {
		
			// Per-response holders. They are filled only from a successful, error-free profile
			// reply.
			private String avatar = null;
			private String userName = null;
			public void onStart() {
				super.onStart();
				mXProgressDialog = new XProgressDialog(getActivity(),
						getString(R.string.xlistview_header_hint_loading));
				mXProgressDialog.showProgress();
			};

			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				Log.i("Yidianhui", "success QueryStatusCode=" + statusCode);
				String queryJsonData = new String(content);
				Log.i("Yidianhui", "queryJsonData:" + queryJsonData);
				// An empty body skips parsing entirely and leaves the views showing their previous
				// values.
				if (!queryJsonData.equals("")) {
					Gson gson = new Gson();
					QueryProfileEntity profileInfo = gson.fromJson(queryJsonData,
						new TypeToken<QueryProfileEntity>() {
						}.getType());
					// A non-null error inside datas is treated as a rejected session. The user
					// sees the message, a server logout is requested and the screen is reset to
					// the signed-out state.
					String error = profileInfo.getDatas().getError();
					if (error != null) {
						showToast(error);
						requestLogout();
						setNoLoginState();
					} else {
						avatar = profileInfo.getDatas().getMember_info().getAvator();
						userName = profileInfo.getDatas().getMember_info().getUser_name();
						valueBalance = profileInfo.getDatas().getMember_info().getPredepoit();
						valueCoupon = profileInfo.getDatas().getMember_info().getAvailable_rc_balance();
						valuePoints = profileInfo.getDatas().getMember_info().getPoint();
						
						// Each value updates its view and is cached in preferences only when
						// present. An absent field leaves the view showing its earlier text.
						if (avatar != null) {
							ImageOptions options = new ImageOptions();
							// Sets corner radius 15, disables memory and file caches so an avatar
							// replaced at the same URL is fetched again, sets target width 300,
							// and falls back to the default avatar if loading fails.
							options.round = 15;
							options.memCache = false;
							options.fileCache = false;
							options.targetWidth = 300;
							options.fallback = R.drawable.default_user_avatar;
							aquery = new AQuery(ivAvator);
							aquery.id(ivAvator).image(avatar, options);
							PreferenceManagerUtils.putString(getActivity(), "avator", avatar);
						}
						if (userName != null) {
							tvPersonalName.setText(userName);
							PreferenceManagerUtils.putString(getActivity(), "username", userName);
						}
						if (valueBalance != null) {
							tvPredeposit.setText(valueBalance);
							PreferenceManagerUtils.putString(getActivity(), "predeposit", valueBalance);
						}
						if (valueCoupon != null) {
							tvRechargeBalnce.setText(valueCoupon);
							PreferenceManagerUtils.putString(getActivity(), "recharge_balance", valueCoupon);
						}
						if (valuePoints != null) {
							tvPoint.setText(valuePoints);
							PreferenceManagerUtils.putString(getActivity(), "recharge_balance", valuePoints);
						}
					}
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
				Log.i("Yidianhui", "failure QueryStatusCode=" + statusCode);
			};

			// onFinish also runs after a failure, so the loading dialog opened in onStart is
			// always dismissed.
			public void onFinish() {
				super.onFinish();
				mXProgressDialog.dismissProgress();
			};
		});
	}
	
	/**
	 * The wallet values start as empty strings. Before the first profile reply, the balance screen
	 * therefore receives "".
	 */
	private String valueBalance ="";
	private String valueCoupon ="";
	private String valuePoints = "";
	
	private void goLogout() {
		// The confirm button closes the dialog and then requests logout. The cancel button has no
		// listener.
		mDialog = new XDefaultDialog(getActivity(), R.style.XDialog, "确定注销吗？",
				"确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.closeDialog();
						requestLogout();
					}
				}, "取消", null);
		mDialog.openDialog();
	}
	
	/* 设置消息个数 */
	private void getNotifyCount() {
		// Fetches system messages with the stored token. The badge comes from
		// datas.new_message_num: a value of 3 shows "3", while 0 or less hides the badge.
		client.get(UtilManager.getSystemMsgUrl(
				PreferenceManagerUtils.getString(getActivity(), "token"),
				"0",
				"10"), new AsyncHttpResponseHandler(){
					
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					String datas = new JSONObject(json).getString("datas");
					Gson gson = new Gson();
					MessageEntity msgEntity = gson.fromJson(datas,MessageEntity.class);
					if (msgEntity.new_message_num > 0)
					{
						notify_count.setVisibility(View.VISIBLE);
						notify_count.setText(""+msgEntity.new_message_num);
					}
					else
					{
						notify_count.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Network failures are ignored, so the badge keeps whatever it showed before.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}
	
	private void setOrderCount() {
		// Integer.MAX_VALUE is passed as the first URL argument. Only this single response is
		// tallied, and no further pages are requested.
		String queryUrl = UtilManager.getOrderListURL(
				String.valueOf(Integer.MAX_VALUE), "1", "true", "");
		RequestParams params = new RequestParams();
		params.put("key", PreferenceManagerUtils.getString(getActivity(), "token"));
	
		client.post(queryUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {}

			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
		
				String orderJsonData = new String(content);
				if (!orderJsonData.equals("")) {
					Gson gson = new Gson();
					OrderJsonEntity orderDetail = gson.fromJson(orderJsonData,
							new TypeToken<OrderJsonEntity>() {
							}.getType());
					String error = orderDetail.getDatas().getError();
					if (error != null) {
						clearOrderNotifyCount();
					} else {
						// page_total is parsed as an integer, and 0 hides all order badges. A
						// non-numeric value throws from Integer.valueOf inside the callback.
						int totalPages = Integer.valueOf(orderDetail
								.getPage_total());
						if (totalPages == 0) {
							clearOrderNotifyCount();
						} else {
							// Zeroed again so that a response arriving after another one recounts
							// from scratch instead of adding to old totals.
							countPay = 0;
							countSend = 0;
							countReceive = 0;
							countService = 0;
							List<OrderJsonEntity.Datas.OrderGroupList> orderGroupLists = orderDetail.getDatas().getOrder_group_list();
							if (orderGroupLists != null && orderGroupLists.size() > 0) {
								for (OrderJsonEntity.Datas.OrderGroupList orderGroupList : orderGroupLists) {
									List<OrderJsonEntity.Datas.OrderGroupList.OrderList> orderLists = orderGroupList.getOrder_list();
									if (orderLists != null && orderLists.size() > 0) {
										for (OrderJsonEntity.Datas.OrderGroupList.OrderList orderList : orderLists) {
											// State codes 10, 20, 30 and 40 feed the pay, send,
											// receive and service counters, and other codes are
											// skipped. For example, states 10, 10, 20, 50 give pay
											// 2 and send 1, with the other two counters at 0.
											int orderState = Integer.valueOf(orderList.getOrder_state());
											switch (orderState) {
											case 10:
												countPay++;
												break;
											case 20:
												countSend++;
												break;
											case 30:
												countReceive++;
												break;
											case 40:
												countService++;
												break;
											default:
												break;
											}
										}
									}
								}
							}

							// A badge shows its count only when the count is positive, and is
							// hidden otherwise. In the example above, the pay and send badges show
							// "2" and "1" while receive and service are hidden.
							if (countPay > 0) {
								tvOrderPayCount.setVisibility(View.VISIBLE);
								tvOrderPayCount.setText(countPay+"");
							} else {
								tvOrderPayCount.setVisibility(View.GONE);
							}

							if (countSend > 0) {
								tvOrderSendCount.setVisibility(View.VISIBLE);
								tvOrderSendCount.setText(countSend+"");
							} else {
								tvOrderSendCount.setVisibility(View.GONE);
							}

							if (countReceive > 0) {
								tvOrderReceiveCount.setVisibility(View.VISIBLE);
								tvOrderReceiveCount.setText(countReceive+"");
							} else {
								tvOrderReceiveCount.setVisibility(View.GONE);
							}
							
							if (countService > 0) {
								tvOrderServiceCount.setVisibility(View.VISIBLE);
								tvOrderServiceCount.setText(countService+"");
							} else {
								tvOrderServiceCount.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
	}

	private void requestLogout() {
		RequestParams params = new RequestParams();
		// Sends the cached username, the token and a fixed client value of "android".
		params.put("username", PreferenceManagerUtils.getString(getActivity(), "username"));
		params.put("key", PreferenceManagerUtils.getString(getActivity(), "token"));
		params.put("client", "android");
		
		client.post("https://www.mall.example/mobile/index.php?act=logout", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mXProgressDialog = new XProgressDialog(getActivity(),
						getString(R.string.xlistview_header_hint_loading));
				mXProgressDialog.showProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A successful reply only zeroes the badge text. The visible reset happens in
				// onFinish.
				notify_count.setText("0");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so local credentials are always
				// cleared. Removing "token" before refreshStatus is what makes that call see an
				// empty token and show the signed-out state.
				PreferenceManagerUtils.removeOne(getActivity(), "token");
				PreferenceManagerUtils.removeOne(getActivity(), "username");
				PreferenceManagerUtils.removeOne(getActivity(), "Loggedin");
				refreshStatus();
				mXProgressDialog.dismissProgress();
			}

		});
	}

	/**
	 * Hides the four order badges without changing the counters.
	 */
	private void clearOrderNotifyCount() {
		tvOrderPayCount.setVisibility(View.GONE);
		tvOrderSendCount.setVisibility(View.GONE);
		tvOrderReceiveCount.setVisibility(View.GONE);
		tvOrderServiceCount.setVisibility(View.GONE);
	}

	private void showToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}


}
