/*
 * Fetches the user's orders with the "10" argument and lists them in a pull-to-refresh view. The
 * first batch waits until the fragment is visible and its layout exists. onCreateView inflates the
 * layout only once, then initView creates the client and adapter, attaches the empty-state button
 * that opens the product list, and asks lazyLoad for the first request. All loading goes through
 * getOrder. It posts the saved token, maps the JSON groups, orders and goods into entity objects,
 * and rebuilds orderGroupEntityList, the list the adapter shows. Refresh resets and load-more
 * grows the page value, and onFinish ends the dialog or list animation that matches how the
 * request began.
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
 * 订单待付款界面
 */

public class FragmentOrderWaitToPay extends BaseFragment implements
        XRefreshListView.IXListViewListener {

    /**
     * Exists only while the lazy first load runs. onStart builds it and onFinish dismisses it,
     * both only when isOnResume is true.
     */
    private XProgressDialog mXProgressDialog;
    private View containView;
    private AsyncHttpClient client;
    private XRefreshListView orderListView;
    private OrderListAdapter mListAdapter;
    private List<OrderEntity> orderEntityList;
    private List<GoodsEntity> goodsEntityList;
    /**
     * Shared with OrderListAdapter. getOrder clears and refills this same instance, and the
     * adapter is then notified.
     */
    private List<OrderGroupEntity> orderGroupEntityList;
    private View noOrderView;
    /**
     * Sent as the first argument of the order list URL. It is 5 at first, 5 more after each
     * load-more, and back to 5 after a refresh.
     */
    private int page = 5;
    /**
     * Holds the page_total of the most recent successful reply. Error replies and parse failures
     * leave the old value, which onFinish still reads.
     */
    private int totalPages;
    private Button btnLookLook;
    // isPrepared：视图是否已创建完成；hasLoadOnce：数据是否已加载过。二者用于懒加载，避免重复加载
    private boolean hasLoadOnce;
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("Yidianhui", "FragmentOrderWaitToPay onCreateView().");
        // Reusing the inflated root means initView, and with it the first load, runs only once
        // even if the view is requested again.
        if (containView == null) {
            containView = inflater.inflate(R.layout.fragment_order_view,
                    container, false);
            initView();
        }

        return containView;
    }

    private void initView() {
        client = new AsyncHttpClient();
        orderGroupEntityList = new ArrayList<OrderGroupEntity>();
        isPrepared = true;
        // Called before the list and adapter fields are assigned, while the request's callbacks
        // use them. It therefore relies on those callbacks arriving after initView has finished.
        lazyLoad();
        noOrderView = containView.findViewById(R.id.order_all_view_no_order);
        btnLookLook = (Button) noOrderView.findViewById(R.id.order_look_look);
        btnLookLook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(),
                        ActivityProductList.class);
                startActivity(mIntent);
            }
        });
        orderListView = (XRefreshListView) containView
                .findViewById(R.id.order_list);
        mListAdapter = new OrderListAdapter(getActivity(), orderGroupEntityList,
                orderListView, noOrderView, "10");
        orderListView.setPullRefreshEnable(true);
        orderListView.setPullLoadEnable(true);
        orderListView.setAdapter(mListAdapter);
        orderListView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // Goes back to the first batch and re-enables load-more in case a single-page reply had
        // switched it off.
        page = 5;
        getOrder(false, "5");
        orderListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // Asks again with a value 5 higher, for example 10 after the first load-more. The reply
        // then rebuilds the entire list.
        page += 5;
        getOrder(false, String.valueOf(page));
    }

    @Override
    protected void lazyLoad() {
        Log.i("Yidianhui", "FragmentOrderWaitToPay lazyLoad().");
        // Leaves early unless the fragment is visible (a flag from BaseFragment), initView has
        // run, and no earlier request has finished. Only the first qualifying call fetches
        // anything.
        if (!isVisible || !isPrepared || hasLoadOnce) {
            return;
        } else {
            getOrder(true, "5");
        }
    }

    /**
     * isOnResume picks the loading feedback: true shows a blocking progress dialog for the first
     * load, and false means a pull gesture, whose header or footer gets stopped at the end.
     */
    private void getOrder(final boolean isOnResume, String page) {
        String queryUrl = UtilManager.getOrderListURL(page, "1", "true", "10");
        RequestParams params = new RequestParams();
        // The stored login token goes out as the "key" form field.
        params.put("key", PreferenceManagerUtils.getString(getActivity(),
                "token"));
        client.post(queryUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (isOnResume) {
                    mXProgressDialog = new XProgressDialog(getActivity(),
                            getString(R.string.xlistview_header_hint_loading));
                    mXProgressDialog.showProgress();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Log.i("Yidianhui", "success OrderStatusCode=" + statusCode);
                String orderJsonData = new String(responseBody);
                // An empty body skips parsing entirely. Any exception while reading the reply,
                // such as a missing datas object or a non-numeric page_total, is caught and
                // printed.
                if (!orderJsonData.equals("")) try {
                    Gson gson = new Gson();
                    OrderJsonEntity orderDetail = gson.fromJson(
                            orderJsonData, new TypeToken<OrderJsonEntity>() {
                            }.getType());
                    // When the server reports an error, only a toast appears. The list, the empty
                    // view and totalPages keep their previous state.
                    String error = orderDetail.getDatas().getError();
                    if (error != null) {
                        showToast(error);
                    } else {
                        totalPages = Integer.valueOf(orderDetail.getPage_total());
                        Log.i("Yidianhui", "<OrderWaitToPay totalPages>=" + totalPages);
                        // Zero pages hides the list and shows the "no order" view in its place.
                        if (totalPages == 0) {
                            orderListView.setVisibility(View.GONE);
                            noOrderView.setVisibility(View.VISIBLE);
                        } else {
                            List<OrderGroupList> orderGroupLists = orderDetail
                                    .getDatas().getOrder_group_list();
                            // The old rows are dropped only if the reply has groups. An empty
                            // group list leaves the screen as it was.
                            if (orderGroupLists != null
                                    && orderGroupLists.size() > 0) {
                                orderGroupEntityList.clear();
                                for (OrderGroupList orderGroupList : orderGroupLists) {
                                    List<OrderList> orderLists = orderGroupList
                                            .getOrder_list();
                                    // Groups without orders produce no entity, so each
                                    // OrderGroupEntity added has at least one order.
                                    if (orderLists != null
                                            && orderLists.size() > 0) {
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
                                            // A fresh goods list for each order keeps the goods of
                                            // one order out of another. Orders whose goods are
                                            // missing get an empty list but are still shown.
                                            goodsEntityList = new ArrayList<GoodsEntity>();
                                            if (orderGoods != null
                                                    && orderGoods.size() > 0) {
                                                for (OrderGoods orderGood : orderGoods) {
                                                    String goodsId = orderGood
                                                            .getGoods_id();
                                                    String goodsImageUrl = orderGood
                                                            .getGoods_image_url();
                                                    String goodsName = orderGood
                                                            .getGoods_name();
                                                    String goodsCount = orderGood
                                                            .getGoods_num();
                                                    String goodsPrice = orderGood
                                                            .getGoods_price();
                                                    String goodsPayPrice = orderGood
                                                            .getGoods_pay_price();
                                                    goodsEntityList
                                                            .add(new GoodsEntity(
                                                                    goodsId,
                                                                    goodsImageUrl,
                                                                    goodsName,
                                                                    goodsCount,
                                                                    goodsPrice,
                                                                    goodsPayPrice));
                                                }
                                            }

                                            orderEntityList.add(new OrderEntity(orderState, orderId,
                                                    orderSn, orderStateDesc, paySn, storeName,
                                                    shippingFee, orderAmount, goodsEntityList));
                                        }

                                        orderGroupEntityList
                                                .add(new OrderGroupEntity(
                                                        orderEntityList));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed parse is only logged, and the adapter then shows whatever the list
                    // already held.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Log.i("Yidianhui", "failure OrderStatusCode=" + statusCode);
            }

            @Override
            public void onFinish() {
                // The library calls onFinish after either onSuccess or onFailure, so the adapter
                // is notified and the indicators are stopped whatever the result.
                mListAdapter.notifyDataSetChanged();
                // Marked even after a failure, so lazyLoad will not retry, and only a
                // pull-to-refresh requests again.
                hasLoadOnce = true;
                // A page_total of exactly 1 leaves nothing more to fetch, so the load-more footer
                // is disabled until the next refresh.
                if (totalPages == 1) {
                    orderListView.setPullLoadEnable(false);
                }
                // Only the first load created the dialog. The other calls stop both the refresh
                // header and the load-more footer, whichever gesture started them.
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
