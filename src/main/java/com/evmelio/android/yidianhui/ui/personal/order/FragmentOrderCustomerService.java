/*
 * Shows an order list that passes "40" as the last argument to both the adapter and the order URL;
 * otherwise it loads the same way as the all-orders list. A lazy first load, then pull-to-refresh
 * and load-more, go through getOrder. getOrder posts the stored token, parses the reply with Gson
 * and rebuilds group, order and goods entities into the list the adapter holds. onFinish then
 * notifies the adapter and closes the active indicator. It registers no logistics listener and
 * does not read the reply's payment list.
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

public class FragmentOrderCustomerService extends BaseFragment implements XRefreshListView.IXListViewListener {
    private AsyncHttpClient client;
    /**
     * First URL argument: it starts at 5, refresh resets it to 5 and each load-more adds 5 (5, 10,
     * 15, and so on).
     */
    private int page = 5;
    /**
     * Shared with the adapter by reference. It is cleared and refilled in place, never replaced.
     */
    private List<OrderGroupEntity> orderGroupEntityList;
    private List<OrderEntity> orderEntityList;
    private List<GoodsEntity> goodsEntityList;
    /**
     * Kept so that later onCreateView calls return the same view without running initView again.
     */
    private View containView;
    private OrderListAdapter mListAdapter;
    private XRefreshListView orderListView;
    private View noOrderView;
    private Button btnLookLook;
    /**
     * Last parsed page total. It stays unchanged (0 at first) after a failure or a server error.
     */
    private int totalPages;
    private boolean isPrepared;
    /**
     * Becomes true when the first request ends, successful or not, which stops any further
     * automatic load from lazyLoad.
     */
    private boolean hasLoadOnce;
    /**
     * Exists only for the lazy first load; refresh and load-more never create it.
     */
    private XProgressDialog mXProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("Yidianhui", "FragmentOrderService onCreateView().");
        // initView runs only with the first inflation, so the client and adapter are built once.
        if (containView == null) {
            containView = inflater.inflate(R.layout.fragment_order_view, container, false);
            initView();
        }
        return containView;
    }

    private void initView() {
        client = new AsyncHttpClient();
        orderGroupEntityList = new ArrayList<OrderGroupEntity>();
        // lazyLoad returns early unless isPrepared is already true, so this assignment must come
        // first. The request is sent before the views below are looked up.
        isPrepared = true;
        lazyLoad();

        noOrderView = containView.findViewById(R.id.order_all_view_no_order);
        btnLookLook = (Button) noOrderView.findViewById(R.id.order_look_look);
        // Opens the product list from the empty-state view.
        btnLookLook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), ActivityProductList.class);
                startActivity(mIntent);
            }
        });

        orderListView = (XRefreshListView) containView.findViewById(R.id.order_list);
        // The same "40" is also passed as the last argument of the order URL in getOrder.
        mListAdapter = new OrderListAdapter(getActivity(), orderGroupEntityList, orderListView, noOrderView, "40");
        orderListView.setPullRefreshEnable(true);
        orderListView.setPullLoadEnable(true);
        orderListView.setAdapter(mListAdapter);
        orderListView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        page = 5;
        getOrder(false, "5");
        // Undoes the load-more disable that onFinish applies when there is exactly one page.
        orderListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // Each load-more asks with a larger value. The reply replaces the list content rather than
        // adding to it.
        page = page + 5;
        getOrder(false, String.valueOf(page));
    }

    @Override
    protected void lazyLoad() {
        Log.i("Yidianhui", "FragmentOrderWaitToPay lazyLoad().");
        // The lazy load runs only when the fragment is visible, its views are ready and no load
        // has finished yet.
        if (!isVisible || !isPrepared || hasLoadOnce) {
            return;
        }
        getOrder(true, "5");
    }

    private void getOrder(final boolean isOnResume, String page) {
        // Same arguments as the other order list except the last one, "40". The token is posted as
        // "key".
        String queryUrl = UtilManager.getOrderListURL(page, "1", "true", "40");
        RequestParams params = new RequestParams();
        params.put("key", PreferenceManagerUtils.getString(getActivity(), "token"));
        client.post(queryUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The dialog is shown only for the lazy first load; the other loads use the list's
                // header and footer.
                if (isOnResume) {
                    mXProgressDialog = new XProgressDialog(getActivity());
                    mXProgressDialog.showProgress();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Log.i("Yidianhui", "success OrderStatusCode=" + statusCode);
                String orderJsonData = new String(responseBody);
                // An empty body is ignored. Any exception while parsing or walking the reply is
                // printed, and the list keeps its entries.
                if (!orderJsonData.equals("")) try {
                    Gson gson = new Gson();
                    OrderJsonEntity orderDetail = gson.fromJson(orderJsonData, new TypeToken<OrderJsonEntity>() {}.getType());
                    String error = orderDetail.getDatas().getError();
                    // A server error is shown as a toast, and the list is left unchanged.
                    if (error != null) {
                        showToast(error);
                    } else {
                        // A null or non-numeric page_total throws here and is caught below.
                        totalPages = Integer.valueOf(orderDetail.getPage_total());
                        Log.i("Yidianhui", "<OrderService totalPages>=" + totalPages);
                        // With no pages, the empty view replaces the list; old entries stay in
                        // orderGroupEntityList.
                        if (totalPages == 0) {
                            orderListView.setVisibility(View.GONE);
                            noOrderView.setVisibility(View.VISIBLE);
                        } else {
                            List<OrderGroupList> orderGroupLists = orderDetail.getDatas().getOrder_group_list();
                            if (orderGroupLists != null && orderGroupLists.size() > 0) {
                                // Cleared only when at least one group arrived, so an empty group
                                // list keeps the earlier data.
                                orderGroupEntityList.clear();
                                for (OrderGroupList orderGroupList : orderGroupLists) {
                                    List<OrderList> orderLists = orderGroupList.getOrder_list();
                                    if (orderLists != null && orderLists.size() > 0) {
                                        orderEntityList = new ArrayList<OrderEntity>();
                                        for (OrderList orderList : orderLists) {
                                            String orderId = orderList.getOrder_id();
                                            String orderSn = orderList.getOrder_sn();
                                            String orderState = orderList.getOrder_state();
                                            String orderAmount = orderList.getOrder_amount();
                                            String orderPaySn = orderList.getPay_sn();
                                            String orderShippingFee = orderList.getShipping_fee();
                                            String orderStateDesc = orderList.getState_desc();
                                            String orderStoreName = orderList.getStore_name();
                                            List<OrderGoods> orderGoods = orderList.getExtend_order_goods();
                                            // A new goods list for every order; an order without
                                            // goods gets an empty one.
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
                                            orderEntityList.add(new OrderEntity(orderState, orderId, orderSn, orderStateDesc, orderPaySn, orderStoreName, orderShippingFee, orderAmount, goodsEntityList));
                                        }
                                        // Only groups with at least one order are added as
                                        // entries.
                                        orderGroupEntityList.add(new OrderGroupEntity(orderEntityList));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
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
                // Runs after both success and failure, so the adapter is always notified and the
                // indicators are always stopped.
                mListAdapter.notifyDataSetChanged();
                hasLoadOnce = true;
                // A single page turns load-more off until the next refresh.
                if (totalPages == 1) orderListView.setPullLoadEnable(false);
                if (isOnResume) {
                    // The dialog is present here because onStart created it when isOnResume is
                    // true.
                    mXProgressDialog.dismissProgress();
                } else {
                    orderListView.stopRefresh();
                    orderListView.stopLoadMore();
                }
            }

        });
    }
}
