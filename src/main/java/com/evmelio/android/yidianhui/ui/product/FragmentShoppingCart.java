/*
 * Shows the signed-in user's shopping cart in a pull-to-refresh list, with a running total of the
 * selected items and a paged strip of recommended goods. It drives checkout and removal through
 * HTTP calls. On each resume it reads the stored token: with no token it shows a login prompt and
 * the empty-cart view, and with a token it loads the cart. Requests go through the inner
 * AsyncHttpTask client. Its callbacks share the progressDialog field, refill the
 * ShoppingCartListAdapter and start follow-up requests, such as reloading the cart after a
 * quantity change or a removal. The adapter's selection map feeds the total, checkout and batch
 * removal.
 */
package com.evmelio.android.yidianhui.ui.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.listener.MainTabHostStateListener;
import com.evmelio.android.yidianhui.ui.main.listener.ReplaceFragmentListener;
import com.evmelio.android.yidianhui.ui.personal.ActivityLogin;
import com.evmelio.android.yidianhui.ui.personal.ActivityMessage;
import com.evmelio.android.yidianhui.ui.personal.order.ActivityConfirmationOrder;
import com.evmelio.android.yidianhui.ui.product.adapter.GoodsCommendListAdapter;
import com.evmelio.android.yidianhui.ui.product.adapter.GoodsCommendListGridAdapter;
import com.evmelio.android.yidianhui.ui.product.adapter.ShoppingCartListAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.CartBuyStep1Bean;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsCommendListEntity;
import com.evmelio.android.yidianhui.ui.product.bean.ShoppingCartListBean;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;
import com.evmelio.android.yidianhui.ui.product.json.Json2CartBuyStep1;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshBase;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;
import com.evmelio.android.yidianhui.widget.xdialog.XDefaultDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xfragment.XFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the cart adapter (select-all and item events), the recommendation
 * pager, pull-to-refresh and its own buttons, so every user action comes back into this fragment.
 */
public class FragmentShoppingCart extends XFragment implements ShoppingCartListAdapter.SelectAllListener, ShoppingCartListAdapter.OnCartItemListener, ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	private View view;
	private LinearLayout shoppingCartListLayout;
	private PullToRefreshListView refreshListView;
	private ListView cartListView;
	private CheckBox selectAll;
	private TextView selectAllMoney;
	private ViewPager shoppingCartYouwantPager;
	private RadioGroup youwantLines;
	private LinearLayout cartNull;
	private TextView selectGoodsNum;
	private Button settlement;
	private TextView cartDelAll;
	private TextView guang_guang;
	private ImageView back;
	private XProgressDialog progressDialog;
	private ShoppingCartListAdapter cartListAdapter;
	private GoodsCommendListAdapter cartYouwantPagerAdapter;
	/**
	 * Pages of recommended goods, each page holding one screen row of grid cells, rebuilt on every
	 * recommendation response.
	 */
	private List<List<GoodsCommendListEntity>> lists = new ArrayList<List<GoodsCommendListEntity>>();
	private List<View> mListViews = new ArrayList<View>();
	/**
	 * Single client for every request this fragment makes, so all callbacks run against the same
	 * shared fields such as progressDialog and cartListBean.
	 */
	private AsyncHttpTask httpTask = new AsyncHttpTask();
	private String token;
	private GoodsCommendListGridAdapter gridAdapter;
	// 购物车页面跳到首页 更新主页
	private MainTabHostStateListener hostStateListener;
	// 购物车列表 空 跳转通信接口
	private ReplaceFragmentListener fragmentListener;

	private XDefaultDialog mxDefaultDialog;
	/**
	 * Snapshot of the selected adapter positions taken when batch removal starts; removeIndex
	 * walks through it one request at a time.
	 */
	private List<Integer> keyList;

	/**
	 * Message 0 recomputes the total from the adapter's current selection; it is posted 200 ms
	 * after a cart load so the adapter has applied the new list first. Message 1 tells the host
	 * activity to update its tab bar after this fragment asks to be replaced.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setSelectSum(cartListAdapter.getSelectMap());
				break;
			case 1:
				if (hostStateListener != null) {
					hostStateListener.tabHostState(true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Index into keyList of the item whose removal request is in flight; reset to 0 whenever a new
	 * batch removal starts.
	 */
	private int removeIndex = 0;// 记录批量删除 删除数据key值

	private XFragment mXFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is cached, so when the view is created again the same widgets are
		// reused and initWidget runs only once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_shopping_cart, null);
			initWidget();
		}
		return view;
	}

	/**
	 * Binds every widget, registers this fragment as the listener for clicks, adapter events,
	 * refresh and page changes, and starts the count label at 0 before any data arrives.
	 */
	protected void initWidget() {
		cartListAdapter = new ShoppingCartListAdapter(getActivity());
		cartYouwantPagerAdapter = new GoodsCommendListAdapter();
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.shopping_cart_list);
		cartListView = refreshListView.getRefreshableView();
		selectAll = (CheckBox) view.findViewById(R.id.cart_select_all);
		selectAllMoney = (TextView) view.findViewById(R.id.select_all_money);
		shoppingCartYouwantPager = (ViewPager) view.findViewById(R.id.shopping_cart_youwant_pager);
		youwantLines = (RadioGroup) view.findViewById(R.id.youwant_lines);
		cartNull = (LinearLayout) view.findViewById(R.id.cart_null);
		shoppingCartListLayout = (LinearLayout) view.findViewById(R.id.shopping_cart_list_layout);
		selectGoodsNum = (TextView) view.findViewById(R.id.select_goods_num);
		settlement = (Button) view.findViewById(R.id.settlement);
		cartDelAll = (TextView) view.findViewById(R.id.cart_del_all);
		guang_guang = (TextView) view.findViewById(R.id.guang_guang);
		back = (ImageView) view.findViewById(R.id.back);
		cartDelAll.setOnClickListener(this);
		settlement.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		guang_guang.setOnClickListener(this);
		cartListAdapter.setAllListener(this);
		cartListAdapter.setOnCartItemListener(this);
		refreshListView.setOnRefreshListener(this);
		shoppingCartYouwantPager.addOnPageChangeListener(this);
		back.setOnClickListener(this);
		selectGoodsNum.setText(getString(R.string.shopping_cart, 0));
		cartListView.setAdapter(cartListAdapter);
	}

	/**
	 * Login prompt that cannot be dismissed by tapping outside. Confirming opens the login screen.
	 * Cancelling asks the host to switch to fragment 0 and then updates the tab bar 50 ms later.
	 */
	public void showDialog(final Context mContext) {
		mxDefaultDialog = new XDefaultDialog(mContext, R.style.XDialog, "请先登录", "去登录", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				mContext.startActivity(new Intent(mContext, ActivityLogin.class));
			}
		}, "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				mHandler.sendEmptyMessageDelayed(1, 50);
				if (fragmentListener != null) {
					fragmentListener.isReplace(0);
				}
			}
		});
		mxDefaultDialog.setCancelable(false);
		mxDefaultDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		// The token is read again on every resume, so a login done in another screen takes effect
		// when the user returns here.
		token = PreferenceManagerUtils.getString(getActivity(), "token");
		// Recommendations are requested whether or not the user is logged in; the token is simply
		// appended to the query.
		httpTask.getCommendList("https://www.mall.example/mobile/index.php?act=goods&op=goods_commend&key=" + token);
		// The list stays hidden until a non-empty cart arrives; getCartList's success handler
		// decides between the list and the empty view.
		shoppingCartListLayout.setVisibility(View.GONE);
		if (TextUtils.isEmpty(token)) {
			showDialog(getActivity());
			selectGoodsNum.setText(getString(R.string.shopping_cart, 0));
			cartNull.setVisibility(View.VISIBLE);
		} else {
			httpTask.cancelAllRequests(true);
			// The true flag makes the load show a progress dialog.
			httpTask.getCartList(UtilManager.getCartList(token), true);
			selectGoodsNum.setText(getString(R.string.shopping_cart, "0"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_email_pic:
			startActivity(new Intent(getActivity(), ActivityMessage.class));
			break;
		case R.id.back:
			if (fragmentListener != null) {
				fragmentListener.isReplace(0);
			}
			mHandler.sendEmptyMessageDelayed(1, 50);
			break;
		case R.id.cart_del_all:// 删除购物车商品
			// Removal needs at least one selected row; with an empty selection it shows a toast
			// and no dialog.
			if (cartListAdapter.getSelectMap().size() == 0) {
				Toast.makeText(getActivity(), "请选择要移除的商品", Toast.LENGTH_LONG).show();
				return;
			}
			// Copies the selected keys into keyList so the removal chain can step through them by
			// index across several asynchronous requests.
			Iterator<Integer> keys = cartListAdapter.getSelectMap().keySet().iterator();
			keyList = new ArrayList<Integer>();
			while (keys.hasNext()) {
				keyList.add(keys.next());
			}
			removeIndex = 0;
			ShoppingCartListBean.CartListChildren bean = cartListAdapter.getSelectMap().get(keyList.get(removeIndex));
			// Only the first item gets a confirmation dialog. The flag is true when it is also the
			// last item; otherwise postCartDel's onFinish sends the remaining items one after
			// another without asking again.
			showDialog(getActivity(), bean, removeIndex == keyList.size() - 1);
			break;
		case R.id.cart_select_all:// 全选按钮 点击
			// The CheckBox has already toggled when the click arrives, so isChecked gives the new
			// state to apply to every row.
			if (selectAll.isChecked()) {
				cartListAdapter.selectAllMap();
			} else {
				cartListAdapter.unSelectAllMap();
			}
			setSelectSum(cartListAdapter.getSelectMap());
			cartListAdapter.notifyDataSetChanged();
			break;
		case R.id.settlement:// 结算按钮 生成订单数据 cart_id
			if (cartListAdapter.getSelectMap().size() == 0) {
				Toast.makeText(getActivity(), "请选择购买的商品", Toast.LENGTH_LONG).show();
				return;
			}
			// Builds the checkout string as "cart_id|quantity" pairs joined by commas, with no
			// trailing comma. For example, selected carts 5 (quantity 2) and 9 (quantity 1) give
			// "5|2,9|1".
			StringBuffer cart_id = new StringBuffer();
			Iterator<Integer> selectedKeys = cartListAdapter.getSelectMap().keySet().iterator();
			int i = 0;
			while (selectedKeys.hasNext()) {
				ShoppingCartListBean.CartListChildren item = (ShoppingCartListBean.CartListChildren) cartListAdapter.getItem(selectedKeys.next());
				cart_id.append(item.cart_id + "|" + item.goods_num);
				if (i < cartListAdapter.getSelectMap().size() - 1) {
					cart_id.append(",");
				}
				i++;
			}

			// 提交到服务端
			httpTask.postBuyStep1("https://www.mall.example/mobile/index.php?act=member_buy&op=buy_step1", cart_id.toString(), 1);
			break;
		case R.id.guang_guang:
			startActivity(new Intent(getActivity(), ActivityProductList.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the adapter whenever the selection changes, keeping the select-all box and the
	 * total in step with the rows.
	 */
	@Override
	public void isSelectAll(boolean isSelect, HashMap<Integer, ShoppingCartListBean.CartListChildren> selectMap) {
		selectAll.setChecked(isSelect);
		setSelectSum(selectMap);
	}

	/**
	 * Adds each selected row's goods_sum through SystemInfo.addDouble and prints the total with
	 * two decimals. For example, rows of 12.5 and 3.25 show "￥15.75" and a count of 2.
	 */
	private void setSelectSum(HashMap<Integer, ShoppingCartListBean.CartListChildren> selectMap) {
		double sum = 0;
		for (int key : selectMap.keySet()) {
			sum = SystemInfo.addDouble(sum, selectMap.get(key).goods_sum);
		}
		String result = String.format("%.2f", sum);
		selectAllMoney.setText("￥" + result);
		selectGoodsNum.setText(getString(R.string.shopping_cart, "" + selectMap.size()));
	}

	// ViewPager 滑动 设置 小点 状态 开始

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Checks the indicator dot whose index matches the page; the dots are created one per page in
	 * getCommendList, so positions line up.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) youwantLines.getChildAt(position)).setChecked(true);
	}

	// ViewPager 滑动 设置 小点 状态 结束

	private ShoppingCartListBean cartListBean;

	/**
	 * Wraps the shared HTTP client with one method per server call. Every handler updates this
	 * fragment's views and fields directly from its callbacks.
	 */
	private class AsyncHttpTask extends AsyncHttpClient {

		/**
		 * 
		 * 类描述：获取购物车商品信息
		 */
		public void getCartList(String url, final boolean isShowDialog) {
			super.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// Closes any dialog left open by an earlier request, such as a quantity edit,
					// before this load decides whether to show its own.
					if (progressDialog!=null&&progressDialog.isShow()) {
						progressDialog.dismissProgress();
					}
					if (isShowDialog) {
						progressDialog = new XProgressDialog(getActivity(), getString(R.string.xlistview_header_hint_loading));
						progressDialog.showProgress();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Ends the pull-to-refresh animation whether the load succeeded or failed.
					refreshListView.onRefreshComplete();
					if (progressDialog.isShow()) {
						progressDialog.dismissProgress();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Empties the previous list and pushes the empty list to the adapter before
					// parsing, so rows from the old response are not shown alongside the new one.
					if (cartListBean!=null&&cartListBean.datas.cart_list!=null) {
						cartListBean.datas.cart_list.clear();
						cartListAdapter.setCartListChildrens(cartListBean.datas.cart_list);
						cartListAdapter.notifyDataSetChanged();
					}
					String json = new String(responseBody);
					cartListBean = new Gson().fromJson(json, ShoppingCartListBean.class);
					if (cartListBean.datas.cart_list != null && cartListBean.datas.cart_list.size() > 0) {
						shoppingCartListLayout.setVisibility(View.VISIBLE);
						cartNull.setVisibility(View.GONE);
						cartListAdapter.setCartListChildrens(cartListBean.datas.cart_list);
						cartListAdapter.notifyDataSetChanged();
						// The total is recomputed by Handler message 0 after 200 ms rather than
						// right away, giving the adapter time to rebuild its selection for the new
						// rows.
						mHandler.sendEmptyMessageDelayed(0, 200);
					} else {
						cartNull.setVisibility(View.VISIBLE);
						shoppingCartListLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}

		/**
		 * 
		 * 类描述：获取“猜你喜欢”的推荐商品，每页一行
		 */
		public void getCommendList(String url) {
			super.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						// Reads the "datas" field as its own JSON string and maps it with Gson; a
						// reply without "datas" is caught as a JSONException and the pager is left
						// unchanged.
						GoodsDetailsBean bean = new Gson().fromJson(new JSONObject(new String(responseBody)).getString("datas"), GoodsDetailsBean.class);
						int num = SystemInfo.getGridNums(getActivity());
						lists.clear();
						// Slices the list into pages of num items, where num is the grid width
						// from SystemInfo.getGridNums. For example, 7 goods with num 3 give pages
						// [0,3), [3,6) and [6,7), so 3 pages and 3 dots.
						for (int i = 0; i < bean.goods_commend_list.size(); i += num) {
							lists.add(bean.goods_commend_list.subList(i, Math.min(i + num, bean.goods_commend_list.size())));
						}
						cartYouwantPagerAdapter.setPages(lists);
						shoppingCartYouwantPager.setAdapter(cartYouwantPagerAdapter);
						// The indicator dots are rebuilt to match the new page count, and the
						// first dot is checked when any page exists.
						youwantLines.removeAllViews();
						for (int i = 0; i < lists.size(); i++) {
							youwantLines.addView(LayoutInflater.from(getActivity()).inflate(R.layout.youwant_view_line, youwantLines, false));
						}
						if (lists.size() > 0) {
							((RadioButton) youwantLines.getChildAt(0)).setChecked(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}

		/**
		 * 
		 * 类描述：提交购物车商品（购物车 ID 逗号隔开） 获取 订单确认 信息
		 */
		public void postBuyStep1(String url, final String cart_id, final int ifcart) {
			// The request sends the login token as "key" with the joined cart string and the
			// ifcart flag.
			RequestParams params = new RequestParams();
			params.add("key", token);
			params.add("cart_id", cart_id);
			params.add("ifcart", "" + ifcart);
			super.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = new XProgressDialog(getActivity(), getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismissProgress();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					CartBuyStep1Bean bean = new Json2CartBuyStep1().changJson(json);
					// Navigates only when Json2CartBuyStep1 returns a bean. The cart_id string and
					// token go along with it, and the selection is cleared before leaving.
					if (bean != null) {
						Intent mIntent = new Intent(getActivity(), ActivityConfirmationOrder.class);
						mIntent.putExtra("cartbuystep1bean", bean);
						mIntent.putExtra("cart_id", cart_id);
						mIntent.putExtra("token", token);
						cartListAdapter.unSelectAllMap();
						startActivity(mIntent);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}

		/**
		 * 
		 * 类描述：删除购物车商品
		 */
		public void postCartDel(String url, final String cart_id, final boolean isDismissDilaog) {
			RequestParams params = new RequestParams();
			params.add("key", token);
			params.add("cart_id", cart_id);
			super.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// A new dialog is created only when none is showing, so one dialog stays up
					// across a chain of removals.
					if (!progressDialog.isShow()) {
						progressDialog = new XProgressDialog(getActivity(), getString(R.string.xlistview_header_hint_loading));
						progressDialog.showProgress();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The last item of a batch, or a single removal, closes the dialog. Any
					// earlier item instead advances removeIndex and sends the next removal, which
					// is marked last when it reaches the end of keyList.
					if (isDismissDilaog) {
						progressDialog.dismissProgress();
					} else {
						if (!isDismissDilaog) {
							removeIndex = removeIndex + 1;
							if (removeIndex < keyList.size()) {
								// Looks up the next item in the adapter's selection map, so that
								// map has to stay unchanged until the chain finishes.
								ShoppingCartListBean.CartListChildren bean = cartListAdapter.getSelectMap().get(keyList.get(removeIndex));
								httpTask.postCartDel("https://www.mall.example/mobile/index.php?act=member_cart&op=cart_del", bean.cart_id, removeIndex == keyList.size() - 1);
							}
						}
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					try {
						JSONObject answer = new JSONObject(json);
						// A "datas" value of "1" means the removal succeeded. Only the final
						// request of a chain shows the toast, clears the selection and reloads the
						// cart without a dialog.
						if ("1".equals(answer.getString("datas"))) {
							if (isDismissDilaog) {
								Toast.makeText(getActivity(), "移除成功", Toast.LENGTH_LONG).show();
								cartListAdapter.unSelectAllMap();
								setSelectSum(cartListAdapter.getSelectMap());
								httpTask.getCartList(UtilManager.getCartList(token), false);
							}

						} else {
							// Any other reply carries an object under "datas"; its "error" text,
							// when present, is shown to the user.
							JSONObject datas = new JSONObject(answer.getString("datas"));
							if (datas.has("error")) {
								Toast.makeText(getActivity(), datas.getString("error"), Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}

		/**
		 * 
		 * 类描述：修改购物车商品数量
		 */
		public void postCartEditQuantity(String url, final ShoppingCartListBean.CartListChildren bean, String num) {
			// Sends the new quantity as a string together with the row's cart_id and the token.
			RequestParams params = new RequestParams();
			params.add("key", token);
			params.add("cart_id", bean.cart_id);
			params.add("quantity", num);
			super.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					if (progressDialog != null && progressDialog.isShow()) {
						progressDialog.dismissProgress();
					}
					progressDialog = new XProgressDialog(getActivity(), getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// On success the cart is reloaded without a new dialog. getCartList's onStart
					// closes the dialog opened here, and its onFinish dismisses it again once the
					// reload completes.
					httpTask.getCartList(UtilManager.getCartList(token), false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On failure no reload follows, so the dialog is closed here.
					progressDialog.dismissProgress();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onUpRefresh() {

	}

	@Override
	public void onDownRefresh() {
		// Pull-down reloads the cart with a progress dialog; getCartList's onFinish ends the
		// refresh animation.
		httpTask.getCartList(UtilManager.getCartList(token), true);
	}

	@Override
	public void isEditCartItem(int count, ShoppingCartListBean.CartListChildren bean) {
		// Called by the adapter when a row's count changes; the count goes to the server as a
		// decimal string.
		httpTask.postCartEditQuantity("https://www.mall.example/mobile/index.php?act=member_cart&op=cart_edit_quantity", bean, "" + count);
	}

	@Override
	public void isDelCart(ShoppingCartListBean.CartListChildren bean) {
		// Single-row removal is always treated as the last of its chain, so it finishes with a
		// toast and a reload.
		showDialog(getActivity(), bean, true);
	}

	/**
	 * Confirmation before removing one cart row. The flag passes through unchanged to postCartDel
	 * and decides whether that request ends the chain. Cancel has no handler.
	 */
	public void showDialog(final Context mContext, final ShoppingCartListBean.CartListChildren bean, final boolean isDismissDilaog) {
		mxDefaultDialog = new XDefaultDialog(mContext, R.style.XDialog, "是否移出购物车", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mxDefaultDialog.dismiss();
				httpTask.postCartDel("https://www.mall.example/mobile/index.php?act=member_cart&op=cart_del", bean.cart_id, isDismissDilaog);
			}
		}, "取消", null);
		mxDefaultDialog.show();
	}

	@Override
	public void onItemClick(ShoppingCartListBean.CartListChildren bean) {
		Intent mIntent = new Intent(getActivity(), ActivityProductDetails.class);
		// The product screen receives the row's goods_id under the "gc_id" key.
		mIntent.putExtra("gc_id", bean.goods_id);
		startActivity(mIntent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity is cast to both listener types. If a cast fails, the exception is
			// swallowed and the remaining listener stays null, which is why every use checks for
			// null first.
			hostStateListener = (MainTabHostStateListener) activity;
			fragmentListener = (ReplaceFragmentListener) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public void setSelectedFragment(XFragment selectedFragment) {
		mXFragment = selectedFragment;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page session opened in onResume.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
