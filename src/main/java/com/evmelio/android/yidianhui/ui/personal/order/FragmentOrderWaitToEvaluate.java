/*
 * Fetches the user's orders with the "40" argument and shows them in a pull-to-refresh list,
 * loading the first batch only once the fragment is both visible and has built its view.
 * onCreateView inflates the layout once, and initView wires up the HTTP client, the list, the
 * adapter and the empty-state button before lazyLoad issues the first request. Every request goes
 * through getOrder. It posts the stored token, turns the JSON reply into groups of orders holding
 * goods, and rebuilds orderGroupEntityList, which the adapter reads. onRefresh and onLoadMore
 * reuse getOrder with the value kept in page, and onFinish stops whichever spinner or header
 * animation that kind of call started.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 订单待评价视图
 */

public class FragmentOrderWaitToEvaluate extends BaseFragment implements
        XRefreshListView.IXListViewListener {

    /**
     * Created in onStart only for the first lazy load, and dismissed in onFinish under the same
     * isOnResume condition, so the two always pair up.
     */
    private XProgressDialog mXProgressDialog;
    private View containView;
    private AsyncHttpClient client;
    private XRefreshListView orderListView;
    private OrderListAdapter mListAdapter;
    private List<OrderEntity> orderEntityList;
    private List<OrderGroupEntity> orderGroupEntityList;
    private List<GoodsEntity> goodsEntityList;
    private View noOrderView;
    /**
     * Value sent as the first URL argument. It starts at 5, grows by 5 with each load-more (5, 10,
     * 15…) and goes back to 5 on refresh.
     */
    private int page = 5;
    /**
     * Last page_total parsed from a successful reply. It stays unchanged when the reply carries an
     * error or fails to parse, and onFinish compares it with 1.
     */
    private int totalPages;
    private Button btnLookLook;
    // isPrepared：视图是否已创建完成；hasLoadOnce：数据是否已加载过。二者用于懒加载，避免重复加载
    private boolean hasLoadOnce;
    private boolean isPrepared;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("Yidianhui", "FragmentOrderWaitToEvaluate onCreateView().");
        // The root view is kept across onCreateView calls, so the views, the adapter and the
        // request are set up only once per fragment instance.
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
        // Runs before orderListView and mListAdapter are assigned below. The request's callbacks
        // use those fields, so this depends on the callbacks being delivered after initView
        // returns.
        lazyLoad();
        noOrderView = containView.findViewById(R.id.order_all_view_no_order);
        btnLookLook = (Button) noOrderView.findViewById(R.id.order_look_look);
        btnLookLook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), ActivityProductList.class);
                startActivity(mIntent);
            }
        });
        orderListView = (XRefreshListView) containView.findViewById(R.id.order_list);
        // The adapter holds orderGroupEntityList itself, so the response handler changes that same
        // list in place and then calls notifyDataSetChanged instead of creating a new adapter.
        mListAdapter = new OrderListAdapter(getActivity(), orderGroupEntityList, orderListView, noOrderView, "40");
        orderListView.setPullRefreshEnable(true);
        orderListView.setPullLoadEnable(true);
        orderListView.setAdapter(mListAdapter);
        orderListView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // A refresh goes back to the first batch of 5 and turns load-more back on, which onFinish
        // turns off when only one page exists.
        page = 5;
        getOrder(false, "5");
        orderListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // Asks for the next larger value. The reply replaces the whole list rather than being
        // appended to it.
        page += 5;
        getOrder(false, String.valueOf(page));
    }

    @Override
    protected void lazyLoad() {
        Log.i("Yidianhui", "FragmentOrderWaitToPay lazyLoad().");
        // isVisible comes from BaseFragment. The request is sent only after initView has set
        // isPrepared, and at most once, because onFinish sets hasLoadOnce.
        if (isVisible && isPrepared && !hasLoadOnce) {
            getOrder(true, "5");
        }
    }

    /**
     * isOnResume is true only for the lazy first load, which shows a modal progress dialog.
     * Refresh and load-more pass false and use the list's own header and footer animations.
     */
    private void getOrder(final boolean isOnResume, String page) {
        // The trailing "40" matches the value passed to the adapter in initView.
        String queryUrl = UtilManager.getOrderListURL(page, "1", "true", "40");
        RequestParams params = new RequestParams();
        // The saved token is sent as the "key" form field on every request.
        params.put("key", PreferenceManagerUtils.getString(getActivity(), "token"));
        client.post(queryUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (isOnResume) {
                    mXProgressDialog = new XProgressDialog(getActivity(), getString(R.string.xlistview_header_hint_loading));
                    mXProgressDialog.showProgress();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("Yidianhui", "success OrderStatusCode=" + statusCode);
                String orderJsonData = new String(responseBody);
                // An empty body is skipped. Parse errors and missing fields are caught below and
                // only printed, and onFinish still runs afterwards.
                if (!orderJsonData.equals("")) try {
                    Gson gson = new Gson();
                    OrderJsonEntity orderDetail = gson.fromJson(orderJsonData, new TypeToken<OrderJsonEntity>() {
                    }.getType());
                    // A non-null error in datas is shown as a toast and leaves the list and
                    // totalPages unchanged.
                    String error = orderDetail.getDatas().getError();
                    if (error != null) {
                        showToast(error);
                    } else {
                        totalPages = Integer.valueOf(orderDetail.getPage_total());
                        Log.i("Yidianhui", "<OrderWaitToEvaluate totalPages>=" + totalPages);
                        // Zero pages swaps the list for the "no order" view, whose button opens
                        // the product list.
                        if (totalPages == 0) {
                            orderListView.setVisibility(View.GONE);
                            noOrderView.setVisibility(View.VISIBLE);
                        } else {
                            List<OrderGroupList> orderGroupLists = orderDetail.getDatas().getOrder_group_list();
                            if (orderGroupLists != null && orderGroupLists.size() > 0) {
                                // The list is cleared only when the reply contains at least one
                                // group. An empty or missing group list keeps the earlier rows on
                                // screen.
                                orderGroupEntityList.clear();
                                for (OrderGroupList orderGroupList : orderGroupLists) {
                                    List<OrderList> orderLists = orderGroupList.getOrder_list();
                                    // Groups with no orders are skipped, so every OrderGroupEntity
                                    // added holds at least one order.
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
                                            List<OrderGoods> orderGoods = orderList.getExtend_order_goods();
                                            // A new goods list is made for each order, so orders
                                            // never share goods. An order with no goods still gets
                                            // added, with an empty list.
                                            goodsEntityList = new ArrayList<GoodsEntity>();
                                            if (orderGoods != null && orderGoods.size() > 0) {
                                                for (OrderGoods orderGood : orderGoods) {
                                                    String goodsId = orderGood.getGoods_id();
                                                    String goodsImageUrl = orderGood.getGoods_image_url();
                                                    String goodsName = orderGood.getGoods_name();
                                                    String goodsCount = orderGood.getGoods_num();
                                                    String goodsPrice = orderGood.getGoods_price();
                                                    String goodsPayPrice = orderGood.getGoods_pay_price();
                                                    goodsEntityList.add(new GoodsEntity(goodsId, goodsImageUrl, goodsName, goodsCount, goodsPrice, goodsPayPrice));
                                                }
                                            }
                                            orderEntityList.add(new OrderEntity(orderState, orderId, orderSn,
                                                    orderStateDesc, paySn, storeName, shippingFee, orderAmount, goodsEntityList));
                                        }
                                        orderGroupEntityList.add(new OrderGroupEntity(orderEntityList));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A bad reply is swallowed here, and the list just keeps its previous
                    // contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("Yidianhui", "failure OrderStatusCode=" + statusCode);
            }

            @Override
            public void onFinish() {
                // Runs after success and after failure alike, so the adapter is refreshed and the
                // loading indicators are cleared in both cases.
                mListAdapter.notifyDataSetChanged();
                // Set even when the request failed, so lazyLoad will not try again, and only a
                // pull-to-refresh reloads.
                hasLoadOnce = true;
                // With exactly one page there is nothing more to load. For example, page_total "1"
                // hides the footer until the next refresh turns it back on.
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
