/*
 * Lists the user's orders for one tab by posting an asynchronous request and turning the JSON
 * reply into groups of orders, each with its goods. onCreateView inflates the layout once, and
 * initView builds the adapter, the empty-state button and the first load. lazyLoad, onRefresh and
 * onLoadMore all funnel into getOrder. Its response handler clears and refills
 * orderGroupEntityList, which the adapter shares, and onFinish then notifies the adapter and stops
 * the dialog or the pull indicators.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseFragment;
import com.evmelio.android.yidianhui.ui.personal.order.adapter.OrderListAdapter;
import com.evmelio.android.yidianhui.ui.personal.order.bean.GoodsEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderGroupEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity.Datas.OrderGroupList;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity.Datas.OrderGroupList.OrderList;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity.Datas.OrderGroupList.OrderList.OrderGoods;
import com.evmelio.android.yidianhui.ui.product.ActivityProductList;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView.IXListViewListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FragmentOrderWaitToSend extends BaseFragment implements IXListViewListener {

	/**
	 * UI View
	 **/
	private XRefreshListView orderListView;
	/**
	 * Holds orderGroupEntityList by reference, so the rebuild in getOrder is what changes the rows
	 * once notifyDataSetChanged runs.
	 */
	private OrderListAdapter mListAdapter;

	private Button btnLookLook;

	/**
	 * Empty-state view, swapped in for the list when the reply reports zero pages; its button
	 * opens the product list.
	 */
	private View noOrderView;

	private XProgressDialog mXProgressDialog;

	/**
	 * Shared with the adapter; each reply with at least one group replaces its contents rather
	 * than adding to them.
	 */
	private List<OrderGroupEntity> orderGroupEntityList;
	/**
	 * A fresh list per group keeps the groups from sharing orders, and goodsEntityList is likewise
	 * renewed per order.
	 */
	private List<OrderEntity> orderEntityList;
	private List<GoodsEntity> goodsEntityList;

	/**
	 * Last parsed page count, left unchanged by failed or unparsable replies, and read in onFinish
	 * to switch load-more off.
	 */
	private int totalPages;

	/**
	 * First argument to getOrderListURL, going 5, 10, 15 as load-more is repeated and back to 5 on
	 * refresh.
	 */
	private int page = 5;

	private AsyncHttpClient client;

	/**
	 * Kept so the view hierarchy and initView run only once per fragment instance.
	 */
	private View containView;
	/**
	 * Flag for fragment have loaded data.
	 **/
	private boolean hasLoadOnce;
	/**
	 * Flag for fragment is prepared.
	 **/
	private boolean isPrepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i("Yidianhui", "FragmentOrderWaitToSend onCreateView().");
		if (containView == null) {
			containView = inflater.inflate(R.layout.fragment_order_view, container, false);
			initView();
		}
		return containView;
	}

	private void initView() {
		client = new AsyncHttpClient();
		orderGroupEntityList = new ArrayList<OrderGroupEntity>();
		isPrepared = true;
		// Reaches getOrder only when BaseFragment's isVisible is also true. The handler touches
		// the views assigned below, so they must exist before any callback runs.
		lazyLoad();
		noOrderView = containView
				.findViewById(R.id.order_all_view_no_order);
		btnLookLook = (Button) noOrderView.findViewById(R.id.order_look_look);
		btnLookLook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), ActivityProductList.class);
				startActivity(mIntent);
			}
		});
		orderListView = (XRefreshListView) containView
				.findViewById(R.id.order_list);
		// "20" is also the last argument of getOrderListURL in getOrder, and the two must stay
		// equal.
		mListAdapter = new OrderListAdapter(getActivity(), orderGroupEntityList, orderListView, noOrderView, "20");
		orderListView.setPullRefreshEnable(true);
		orderListView.setPullLoadEnable(true);
		orderListView.setAdapter(mListAdapter);
		orderListView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {

		page = 5;
		// Refresh restarts at 5 and re-enables load-more, which onFinish turns off when only one
		// page came back.
		getOrder(false, "5");
		orderListView.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {

		// Page value rises by 5 each time, so the second load-more after a refresh sends 15.
		page += 5;
		getOrder(false, String.valueOf(page));
	}

	@Override
	protected void lazyLoad() {
		Log.i("Yidianhui", "FragmentOrderWaitToPay lazyLoad().");
		// hasLoadOnce is set in onFinish whether the request worked or not, so a failed first load
		// is not retried from here.
		if (!isVisible || !isPrepared || hasLoadOnce) {
			return;
		}
		// First load uses the progress dialog; later loads pass false and use the list's own
		// indicators.
		getOrder(true, "5");
	}

	/**
	 * get order list data with page number
	 *
	 * @param page
	 */
	private void getOrder(final boolean isOnResume, String page) {
		String queryUrl = UtilManager.getOrderListURL(page, "1", "true", "20");
		RequestParams params = new RequestParams();
		// The stored token travels as the key form field.
		params.put("key", PreferenceManagerUtils.getString(getActivity(), "token"));
		client.post(queryUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// The dialog exists only for the first load, and onFinish dismisses it under the
				// same flag.
				if (isOnResume) {
					mXProgressDialog = new XProgressDialog(getActivity(), getString(R.string.xlistview_header_hint_loading)
					);
					mXProgressDialog.showProgress();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Log.i("Yidianhui", "success OrderStatusCode=" + statusCode);
				String orderJsonData = new String(body);
				// Empty reply returns with rows and totalPages untouched, while onFinish still
				// runs.
				if (orderJsonData.equals("")) {
					return;
				}
				try {
					Gson gson = new Gson();
					OrderJsonEntity orderDetail = gson.fromJson(orderJsonData,
							new TypeToken<OrderJsonEntity>() {
							}.getType());
					// Server error text is toasted, and the old rows stay shown.
					String error = orderDetail.getDatas().getError();
					if (error != null) {
						showToast(error);
					} else {
						// Non-numeric page_total throws into the catch, so no rows change.
						totalPages = Integer.valueOf(orderDetail.getPage_total());
						Log.i("Yidianhui", "<OrderWaitToSend totalPages>="
								+ totalPages);
						// Zero pages hides the list and shows the empty-state view.
						if (totalPages == 0) {
							orderListView.setVisibility(View.GONE);
							noOrderView.setVisibility(View.VISIBLE);
						}
						List<OrderGroupList> orderGroupLists = orderDetail
								.getDatas().getOrder_group_list();
						// The clear runs only when groups arrived, so a null or empty list keeps
						// the previous rows.
						if (orderGroupLists != null && orderGroupLists.size() > 0) {
							orderGroupEntityList.clear();
							for (OrderGroupList orderGroupList : orderGroupLists) {
								List<OrderList> orderLists = orderGroupList
										.getOrder_list();
								if (orderLists != null && orderLists.size() > 0) {
									orderEntityList = new ArrayList<OrderEntity>();
									for (OrderList orderList : orderLists) {
										String orderId = orderList.getOrder_id();
										String orderSn = orderList.getOrder_sn();
										String orderState = orderList.getOrder_state();
										String orderAmount = orderList.getOrder_amount();
										String paySn = orderList.getPay_sn();
										String shippingFee = orderList.getShipping_fee();
										String orderStateDesc = orderList.getState_desc();
										String storeName = orderList.getStore_name();
										List<OrderGoods> orderGoods = orderList
												.getExtend_order_goods();
										goodsEntityList = new ArrayList<GoodsEntity>();
										// Orders with no goods get an empty list, never null.
										if (orderGoods != null && orderGoods.size() > 0) {
											for (OrderGoods goods : orderGoods) {
												String goodsId = goods.getGoods_id();
												String goodsImageUrl = goods
														.getGoods_image_url();
												String goodsName = goods
														.getGoods_name();
												String goodsCount = goods
														.getGoods_num();
												String goodsPrice = goods
														.getGoods_price();
												String goodsPayPrice = goods
														.getGoods_pay_price();
												goodsEntityList.add(new GoodsEntity(
														goodsId, goodsImageUrl,
														goodsName, goodsCount,
														goodsPrice, goodsPayPrice));
											}
										}
										orderEntityList.add(new OrderEntity(orderState,
												orderId, orderSn, orderStateDesc,
												paySn, storeName, shippingFee,
												orderAmount, goodsEntityList));
									}
									orderGroupEntityList.add(new OrderGroupEntity(
											orderEntityList));
								}
							}
						}
					}
				} catch (Exception e) {
					// Parse failures are only printed; rows added before the exception stay.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
								  Throwable error) {
				// Failure is just logged; onFinish still stops the indicators and sets
				// hasLoadOnce.
				Log.i("Yidianhui", "failure OrderStatusCode=" + statusCode);
			}

			@Override
			public void onFinish() {
				mListAdapter.notifyDataSetChanged();
				hasLoadOnce = true;
				// Only a count of exactly 1 turns load-more off; 0 or many leave it unchanged.
				if (totalPages == 1) {
					orderListView.setPullLoadEnable(false);
				}
				if (isOnResume) {
					mXProgressDialog.dismissProgress();
				} else {
					orderListView.stopRefresh();
					orderListView.stopLoadMore();
				}

			}
		});
	}

}
