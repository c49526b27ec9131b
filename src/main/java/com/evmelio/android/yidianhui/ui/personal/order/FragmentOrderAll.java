/*
 * Shows the user's orders in a pull-to-refresh list that is loaded over HTTP. A lazy first load,
 * then pull-to-refresh and load-more, all go through getOrder. getOrder posts the stored token,
 * parses the JSON reply with Gson and rebuilds nested group, order and goods entities into one
 * list that the adapter holds by reference. onFinish then notifies the adapter and closes
 * whichever loading indicator was in use. The view is inflated and initialised once and then
 * reused. Tapping logistics in a row opens a detail screen with that row's bean.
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
import com.evmelio.android.yidianhui.ui.personal.order.bean.LogisticsBean;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderGroupEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity.Datas.OrderGroupList;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity.Datas.OrderGroupList.OrderList;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity.Datas.OrderGroupList.OrderList.OrderGoods;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity.Datas.PaymentList;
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

public class FragmentOrderAll extends BaseFragment implements XRefreshListView.IXListViewListener, OrderListAdapter.CheckLogisticsListener {
    private AsyncHttpClient client;
    /**
     * Sent as the first argument of the order URL. It starts at 5, is reset to 5 on refresh and
     * grows by 5 on each load-more, so after two load-mores it is 15.
     */
    private int page = 5;
    /**
     * The only list given to the adapter. It is cleared and refilled in place and never replaced,
     * so the adapter sees new data once notifyDataSetChanged runs.
     */
    private List<OrderGroupEntity> orderGroupEntityList;
    private List<OrderEntity> orderEntityList;
    private List<GoodsEntity> goodsEntityList;
    /**
     * Cached root view, so a second onCreateView returns the same views and already loaded data
     * instead of inflating again.
     */
    private View containView;
    private OrderListAdapter mListAdapter;
    private XRefreshListView orderListView;
    private View noOrderView;
    private Button btnLookLook;
    /**
     * Page total from the last successful reply. It keeps its previous value (0 at first) when a
     * request fails or the server reports an error.
     */
    private int totalPages;
    private boolean isPrepared;
    /**
     * Set in onFinish after the first request ends, whether it succeeded or failed, so lazyLoad
     * sends at most one automatic request.
     */
    private boolean hasLoadOnce;
    /**
     * Created only for the lazy first load, and dismissed in onFinish only for that load.
     */
    private XProgressDialog mXProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("Yidianhui", "FragmentOrderAll onCreateView().");
        // Inflate and initialise only on the first call, so the client, list and adapter are
        // created once.
        if (containView == null) {
            containView = inflater.inflate(R.layout.fragment_order_view, container, false);
            initView();
        }
        return containView;
    }

    private void initView() {
        client = new AsyncHttpClient();
        orderGroupEntityList = new ArrayList<OrderGroupEntity>();
        // isPrepared must be true before lazyLoad, or lazyLoad returns at once. The request goes
        // out here, before the list view and adapter below are assigned.
        isPrepared = true;
        lazyLoad();

        noOrderView = containView.findViewById(R.id.order_all_view_no_order);
        // The empty-state button opens the product list.
        btnLookLook = (Button) noOrderView.findViewById(R.id.order_look_look);
        btnLookLook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), ActivityProductList.class);
                startActivity(mIntent);
            }
        });

        orderListView = (XRefreshListView) containView.findViewById(R.id.order_list);
        // The adapter shares orderGroupEntityList and gets the list and empty views, with "" as
        // its last argument. The same "" is the last argument of the order URL.
        mListAdapter = new OrderListAdapter(getActivity(), orderGroupEntityList, orderListView, noOrderView, "");
        orderListView.setPullRefreshEnable(true);
        orderListView.setPullLoadEnable(true);
        // Routes logistics taps in rows to checkLogistics.
        mListAdapter.setCheckLogisticsListener(this);
        orderListView.setAdapter(mListAdapter);
        orderListView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // Turns load-more back on, because onFinish turns it off when the reply had exactly one
        // page.
        page = 5;
        getOrder(false, "5");
        orderListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // For example, 5 becomes 10. A reply with groups clears the list before refilling it, so
        // the list holds only what the latest reply carries.
        page = page + 5;
        getOrder(false, String.valueOf(page));
    }

    @Override
    protected void lazyLoad() {
        Log.i("Yidianhui", "FragmentOrderAll lazyLoad().");
        // No request is sent while the fragment is not visible, before initView has set
        // isPrepared, or once a first load has finished.
        if (!isVisible || !isPrepared || hasLoadOnce) {
            return;
        }
        // true makes the request use a progress dialog instead of the list's refresh header and
        // footer.
        getOrder(true, "5");
    }

    private void getOrder(final boolean isOnResume, String page) {
        // Builds the URL from the page value and the fixed arguments "1", "true" and "", then
        // posts the stored token as "key".
        String queryUrl = UtilManager.getOrderListURL(page, "1", "true", "");
        RequestParams params = new RequestParams();
        params.put("key", PreferenceManagerUtils.getString(getActivity(), "token"));
        client.post(queryUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Only the lazy first load shows a dialog. Refresh and load-more use the list's
                // own indicators, which onFinish stops.
                if (isOnResume) {
                    mXProgressDialog = new XProgressDialog(getActivity(), getString(R.string.xlistview_header_hint_loading));
                    mXProgressDialog.showProgress();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Log.i("Yidianhui", "success OrderStatusCode=" + statusCode);
                String orderJsonData = new String(responseBody);
                // An empty body is skipped. A parse failure, missing datas or a non-numeric
                // page_total is caught below, and the list keeps its old content.
                if (!orderJsonData.equals("")) try {
                    Gson gson = new Gson();
                    OrderJsonEntity orderDetail = gson.fromJson(orderJsonData, new TypeToken<OrderJsonEntity>() {}.getType());
                    String error = orderDetail.getDatas().getError();
                    // A server error is shown as a toast, and the list is not changed.
                    if (error != null) {
                        showToast(error);
                    } else {
                        // Integer.valueOf throws on null or non-numeric text; the catch below
                        // handles it.
                        totalPages = Integer.valueOf(orderDetail.getPage_total());
                        Log.i("Yidianhui", "<OrderAll totalPages>=" + totalPages);
                        // With zero pages the list is hidden and the empty view shown, but entries
                        // already in the list are not cleared.
                        if (totalPages == 0) {
                            orderListView.setVisibility(View.GONE);
                            noOrderView.setVisibility(View.VISIBLE);
                        } else {
                            List<PaymentList> paymentLists = orderDetail.getDatas().getPayment_list();
                            if (paymentLists != null && paymentLists.size() > 0) {
                                for (PaymentList paymentList : paymentLists) {
                                    paymentList.getPayment_code();
                                    paymentList.getPayment_name();
                                }
                            }
                            List<OrderGroupList> orderGroupLists = orderDetail.getDatas().getOrder_group_list();
                            if (orderGroupLists != null && orderGroupLists.size() > 0) {
                                // The list is cleared only when the reply has at least one group,
                                // so a reply without groups keeps the earlier entries.
                                orderGroupEntityList.clear();
                                for (OrderGroupList orderGroupList : orderGroupLists) {
                                    List<OrderList> orderLists = orderGroupList.getOrder_list();
                                    if (orderLists != null && orderLists.size() > 0) {
                                        // A fresh list for each group, so each OrderGroupEntity
                                        // keeps its own orders even though the field is
                                        // reassigned.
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
                                            // A new goods list for each order, empty for an order
                                            // without goods.
                                            goodsEntityList = new ArrayList<GoodsEntity>();
                                            if (orderGoods != null && orderGoods.size() > 0) {
                                                for (OrderGoods orderGood : orderGoods) {
                                                    String goodsId = orderGood.getGoods_id();
                                                    String goodsImageUrl = orderGood.getGoods_image_url();
                                                    String goodsName = orderGood.getGoods_name();
                                                    String goodsCount = orderGood.getGoods_num();
                                                    String goodsPayPrice = orderGood.getGoods_pay_price();
                                                    String goodsPrice = orderGood.getGoods_price();
                                                    goodsEntityList.add(new GoodsEntity(goodsId, goodsImageUrl, goodsName, goodsCount, goodsPrice, goodsPayPrice));
                                                }
                                            }
                                            // Each order entity holds the goods list built just
                                            // above for that order.
                                            orderEntityList.add(new OrderEntity(orderState, orderId, orderSn, orderStateDesc, orderPaySn, orderStoreName, orderShippingFee, orderAmount, goodsEntityList));
                                        }
                                        // A group becomes one list entry only when it has orders,
                                        // since a row shows its first order.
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
                // onFinish runs after success or failure, so the adapter is notified and the
                // indicators are stopped in both cases.
                mListAdapter.notifyDataSetChanged();
                hasLoadOnce = true;
                // With exactly one page load-more is turned off; onRefresh turns it on again.
                if (totalPages == 1) orderListView.setPullLoadEnable(false);
                if (isOnResume) {
                    // The dialog exists here because onStart created it whenever isOnResume is
                    // true.
                    mXProgressDialog.dismissProgress();
                } else {
                    orderListView.stopRefresh();
                    orderListView.stopLoadMore();
                }
            }

        });
    }

    @Override
    public void checkLogistics(LogisticsBean logisticsBean) {
        // Passes the tapped row's logistics bean to the detail screen under the "logistics" extra.
        Intent mintent = new Intent(getActivity(), ActivityLogisticsInfo.class);
        mintent.putExtra("logistics", logisticsBean);
        startActivity(mintent);
    }
}
