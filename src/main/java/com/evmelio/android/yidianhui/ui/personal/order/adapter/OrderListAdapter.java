/*
 * Binds a list of order groups to rows, each showing the first order of its group with its goods,
 * totals and a set of action buttons picked by the order class, and carries out those actions.
 * getView tags every action button with the order id, and the pay button also with the pay serial;
 * onClick reads those tags to open an activity, raise a confirmation dialog or post a request.
 * Cancel and confirm-receive requests, once finished, call getOrder. getOrder fetches the first
 * page for the stored state filter, refills the very list passed to the constructor and
 * invalidates the adapter so the rows rebuild. Logistics lookups post a request and hand the
 * parsed result to a listener set through setCheckLogisticsListener. All requests share one
 * AsyncHttpClient and the xProgressDialog field, which each onStart replaces and each onFinish
 * dismisses.
 */
package com.evmelio.android.yidianhui.ui.personal.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.MeiQiaActivity;
import com.evmelio.android.yidianhui.ui.personal.order.ActivityOrderEvaluate;
import com.evmelio.android.yidianhui.ui.personal.order.ActivityPayment;
import com.evmelio.android.yidianhui.ui.personal.order.bean.GoodsEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.LogisticsBean;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderGroupEntity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderJsonEntity;
import com.evmelio.android.yidianhui.ui.product.ActivityProductDetails;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.xdialog.XDefaultDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCUserConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * One client serves every request this adapter posts; each request sends the value stored
     * under "token" as its "key" parameter.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Held by reference, not copied: this is the caller's list object, and getOrder clears and
     * refills it in place, so the caller sees the reloaded orders too.
     */
    private List<OrderGroupEntity> orderGroupEntityList;
    /**
     * Scratch lists used while getOrder rebuilds the data; a fresh list is assigned for each group
     * and each order, so entities built earlier keep their own lists.
     */
    private List<OrderEntity> orderEntityList;
    private List<GoodsEntity> goodsEntityList;
    /**
     * Page count from the last successful getOrder parse; it keeps its previous value (0 at first)
     * when a reload fails or returns an error.
     */
    private int totalPages;
    private XRefreshListView listView;
    private View noDataView;
    private String stateType;// 列表的订单状态筛选，全部为""
    /**
     * May stay null; logistics results are then parsed but handed to no one.
     */
    private CheckLogisticsListener checkLogisticsListener;
    /**
     * Reassigned on every use; the confirm callbacks reach the dialog through this field rather
     * than through a local variable.
     */
    private XDefaultDialog xDefaultDialog;
    /**
     * Each request's onStart stores a new dialog here and its onFinish dismisses whatever the
     * field holds at that moment.
     */
    private XProgressDialog xProgressDialog;

    /**
     * stateType is the filter getOrder reuses after a cancel or confirm; noDataView is shown in
     * place of listView when the server reports zero pages.
     */
    public OrderListAdapter(Context context, List<OrderGroupEntity> orderGroupEntityList,
    		XRefreshListView listView,View noDataView,String stateType) {
        mContext = context;
        this.stateType = stateType;
        this.orderGroupEntityList = orderGroupEntityList;
        this.listView = listView;
        this.noDataView = noDataView;
    }

    @Override
    public int getCount() {
        return orderGroupEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderGroupEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View view, ViewGroup viewGroup) {
        // Only the first order of each group is shown; getOrder adds a group only when its order
        // list is non-empty, so get(0) holds for lists it builds.
        OrderEntity orderEntity = orderGroupEntityList.get(postion).getOrderList().get(0);
        final String orderId = orderEntity.getOrderId();
        String orderSn = orderEntity.getOrderSn();
        final String orderClass = orderEntity.getOrderClass();
        String orderStatus = orderEntity.getOrderStatus();
        String paySn = orderEntity.getPaySn();
        String orderTotalPrice = orderEntity.getTotalPrice();
        String orderTransPrice = orderEntity.getTransPrice();
        final List<GoodsEntity> productList = orderEntity.getProductList();

        // A new row is inflated on every call rather than reusing view; a reused row would already
        // contain a button group, and the addView below would give it a second one.
        view = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, viewGroup, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_order_list_item);
        // Full width, content height, weight 5 inside the item layout.
        LinearLayout.LayoutParams params =
        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,5.00f);
        // Button group shown below the order, chosen by the order class
        View buttonGroup = null;
        // Each order class maps to one button layout: 10 gives contact, cancel and pay buttons, 20
        // a refund request, 30 the delivery buttons, and 40 a service request; 0 and any other
        // value add no buttons.
        if (orderClass.equals("10")) {
            buttonGroup = LayoutInflater.from(mContext).inflate(R.layout.view_order_pay_button_group, viewGroup, false);
            Button contactService = (Button) buttonGroup.findViewById(R.id.order_btn_contact_service);
            contactService.setOnClickListener(this);
            contactService.setTag(R.id.tag_order_id,orderId);

            Button orderCancel = (Button) buttonGroup.findViewById(R.id.order_btn_order_cancel);
            orderCancel.setOnClickListener(this);
            orderCancel.setTag(R.id.tag_order_id,orderId);

            Button orderPay = (Button) buttonGroup.findViewById(R.id.order_btn_pay);
            orderPay.setOnClickListener(this);
            orderPay.setTag(R.id.tag_order_id,orderId);
            // The pay serial goes in a second tag, which only the pay branch of onClick reads.
            orderPay.setTag(R.id.tag_pay_sn,paySn);
        } else if (orderClass.equals("20")) {
            buttonGroup = LayoutInflater.from(mContext).inflate(R.layout.view_order_send_button_group, viewGroup, false);

            Button sendRefund = (Button) buttonGroup.findViewById(R.id.order_btn_send_refund);
            sendRefund.setOnClickListener(this);
            sendRefund.setTag(R.id.tag_order_id,orderId);
        } else if (orderClass.equals("30")) {
            buttonGroup = LayoutInflater.from(mContext).inflate(R.layout.view_order_receive_button_group, viewGroup, false);

            Button delayReceive = (Button) buttonGroup.findViewById(R.id.order_btn_delay_receive);
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            delayReceive.setVisibility(View.INVISIBLE);
            delayReceive.setOnClickListener(this);
            delayReceive.setTag(R.id.tag_order_id,orderId);

            Button checkLogistics = (Button) buttonGroup.findViewById(R.id.order_btn_check_logistics);
            checkLogistics.setOnClickListener(this);
            checkLogistics.setTag(R.id.tag_order_id,orderId);

            Button confirmReceive = (Button) buttonGroup.findViewById(R.id.order_btn_confirm_receive);
            confirmReceive.setOnClickListener(this);
            confirmReceive.setTag(R.id.tag_order_id,orderId);

            Button refund = (Button) buttonGroup.findViewById(R.id.order_btn_refund);
            refund.setOnClickListener(this);
            refund.setTag(R.id.tag_order_id,orderId);
        } else if (orderClass.equals("40")) {
            buttonGroup = LayoutInflater.from(mContext).inflate(R.layout.view_order_service_button_group, viewGroup, false);
            Button serviceApply = (Button) buttonGroup.findViewById(R.id.order_btn_apply_service);
            serviceApply.setOnClickListener(this);
            serviceApply.setTag(R.id.tag_order_id,orderId);
        } else if (orderClass.equals("0")) {
        }
        if (buttonGroup != null) {
        	layout.addView(buttonGroup,params);
        }

        // Each row gets its own nested product adapter over this order's goods.
        OrderProductListAdapter orderProductListAdapter = new OrderProductListAdapter(mContext, productList);
        ListView product_list = (ListView) view.findViewById(R.id.order_product_list);
        product_list.setAdapter(orderProductListAdapter);
        // Tapping a product opens its detail page and passes the goods id under the extra "gc_id".
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String productId = productList.get(position).getGoodsId();
                Intent mintent = new Intent(mContext,ActivityProductDetails.class);
                mintent.putExtra("gc_id", productId);
                mContext.startActivity(mintent);
            }
        });

        TextView order_sn = (TextView) view.findViewById(R.id.order_id);
        order_sn.setText("订单号："+orderSn);
        TextView order_status = (TextView)view.findViewById(R.id.order_status);
        order_status.setText(orderStatus);
        TextView total_product_count = (TextView)view.findViewById(R.id.order_list_item_total_product_count);
        // Counts goods entries, not the sum of their quantities: two entries of quantity 3 each
        // show 2.
        total_product_count.setText("共"+productList.size()+"件商品");
        TextView total_price = (TextView)view.findViewById(R.id.order_list_item_total_price);
        total_price.setText("￥"+orderTotalPrice);
        TextView trans_price = (TextView)view.findViewById(R.id.order_list_item_trans_price);
        trans_price.setText("（含运费￥"+orderTransPrice+"）");
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every button wired in getView carries the order-id tag, so it is read once before the
        // switch.
        final String oId = v.getTag(R.id.tag_order_id).toString();
        Intent mintent = null;
        // Cases that set mintent are started after the switch; cancel, confirm-receive and
        // check-logistics start nothing here and work through a dialog or a request instead.
        switch (v.getId()) {
            case R.id.order_btn_evaluate:
                mintent = new Intent(mContext, ActivityOrderEvaluate.class);
                break;
            case R.id.order_btn_contact_service:
                mintent = new Intent(mContext, MeiQiaActivity.class);
                break;
            case R.id.order_btn_order_cancel:
            	// The cancel request is sent only from the dialog's confirm button, whose handler
            	// first closes the dialog held in the field.
            	xDefaultDialog = new XDefaultDialog(mContext,
        		"确定取消该订单吗？","确定",new View.OnClickListener() {
				    @Override
					public void onClick(View v) {
					    xDefaultDialog.closeDialog();
					    orderCancel(oId);
				    }
			    },"取消");
            	xDefaultDialog.openDialog();
                break;
            case R.id.order_btn_pay:
            	// Only the pay button carries this tag, so it is read inside this case alone.
            	String oPaySn = v.getTag(R.id.tag_pay_sn).toString();
                mintent = new Intent(mContext, ActivityPayment.class);
                mintent.putExtra("pay_sn",oPaySn);
                break;
            case R.id.order_btn_check_logistics:
                // The result arrives later through checkLogisticsListener, not as a return value.
                checkLogistics(oId);
                break;
            // Refund, send-refund, apply-service and contact-service all open the same chat
            // activity with no extras, so no order id reaches that screen.
            case R.id.order_btn_refund:
                mintent = new Intent(mContext, MeiQiaActivity.class);
                break;
            case R.id.order_btn_confirm_receive:
            	// Same confirm pattern as cancel: the handler closes the dialog, then posts the
            	// receive request.
            	xDefaultDialog = new XDefaultDialog(mContext,
            			"确定已经收到该订单所有货物了吗？","确定",new View.OnClickListener() {
				    @Override
					public void onClick(View v) {
				    	xDefaultDialog.closeDialog();
						orderConfirmReceive(oId);
				    }
			    },"取消");
            	xDefaultDialog.openDialog();
                break;
            case R.id.order_btn_send_refund:
                mintent = new Intent(mContext, MeiQiaActivity.class);
                break;
            case R.id.order_btn_apply_service:
                mintent = new Intent(mContext, MeiQiaActivity.class);
                break;
        }
        if (mintent != null) {
            mContext.startActivity(mintent);
        }
    }

    private void customerService() {
    	MCOnlineConfig mQIOnlineConfig = new MCOnlineConfig();
    	MCUserConfig mcUserConfig = new MCUserConfig();
    	Map<String, String> userInfo = new HashMap<>();
    	userInfo.put("realName", PreferenceManagerUtils.getString(mContext, "username"));
    	userInfo.put("tel", PreferenceManagerUtils.getString(mContext, "username"));
    	Map<String, String> userInfoExtra = new HashMap<>();
    	userInfoExtra.put(mContext.getString(R.string.personal_profile_title_nickname),
    			PreferenceManagerUtils.getString(mContext, "username"));
    	mcUserConfig.setUserInfo(mContext, userInfo, userInfoExtra, null);
    	MCClient.getInstance().startMCConversationActivity(mQIOnlineConfig);
    }

    /**
     * Receives the parsed logistics from one checkLogistics request.
     */
    public interface CheckLogisticsListener {
        public void checkLogistics(LogisticsBean logistics);
    }

    public void setCheckLogisticsListener(CheckLogisticsListener listener) {
        this.checkLogisticsListener = listener;
    }

    /**
     * Posts the token and order id. On success the response's "datas" member is read as text and
     * deserialized with Gson into a LogisticsBean, which is passed to the listener if one is set.
     */
    private void checkLogistics(String oId) {
		String checkUrl = "https://www.mall.example/mobile/index.php?act=member_order&op=search_deliver";
		RequestParams checkParams = new RequestParams();
		checkParams.put("key",PreferenceManagerUtils.getString(mContext,"token"));
		checkParams.put("order_id",oId);
		client.post(checkUrl,checkParams,new AsyncHttpResponseHandler(){
			// onFinish follows both success and failure, so the dialog created here is dismissed
			// after either outcome.
			@Override
			public void onStart() {
				xProgressDialog = new XProgressDialog(mContext);
				xProgressDialog.showProgress();
			}
			@Override
			public void onSuccess(int statusCode,Header[] headers,byte[] data) {
				Log.i("Yidianhui","success CheckLogisticsStatusCode="+statusCode);
				String checkLogisticsJsonData = new String(data);
				Log.i("Yidianhui",checkLogisticsJsonData);
				try {
					JSONObject jsonResponse = new JSONObject(checkLogisticsJsonData);
					// getString returns a nested JSON object as its JSON text, which Gson then
					// parses; if "datas" is absent, a JSONException skips the listener and only
					// the stack trace is printed.
					String datas = jsonResponse.getString("datas");
					Gson gson = new Gson();
                	LogisticsBean logisticsBean = gson.fromJson(datas, LogisticsBean.class);
                	if (checkLogisticsListener != null) {
                		checkLogisticsListener.checkLogistics(logisticsBean);
                	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] data,Throwable throwable) {
				Log.i("Yidianhui","failure CheckLogisticsStatusCode="+statusCode);
			}
			@Override
			public void onFinish() {
				xProgressDialog.dismissProgress();
			}
		});
    }

    /**
     * Posts the cancel request. The response body is only logged, and onFinish reloads the list
     * whether the request succeeded or failed.
     */
    private void orderCancel(String oId) {
		String cancelUrl = "https://www.mall.example/mobile/index.php?act=member_order&op=order_cancel";
		RequestParams cancelOrderParams = new RequestParams();
		cancelOrderParams.put("key",PreferenceManagerUtils.getString(mContext,"token"));
		cancelOrderParams.put("order_id",oId);
		client.post(cancelUrl,cancelOrderParams,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				xProgressDialog = new XProgressDialog(mContext);
				xProgressDialog.showProgress();
			}
			@Override
			public void onSuccess(int statusCode,Header[] headers,byte[] data) {
				Log.i("Yidianhui","success OrderCancelStatusCode="+statusCode);
				String orderCancelJsonData = new String(data);
				Log.i("Yidianhui",orderCancelJsonData);
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] data,Throwable throwable) {
				Log.i("Yidianhui","failure OrderCancelStatusCode="+statusCode);
			}
			@Override
			public void onFinish() {
				xProgressDialog.dismissProgress();
				// The reload starts after the dismissal; getOrder's own onStart then puts a new
				// progress dialog into the field.
				getOrder(stateType);
			}
		});
    }

    /**
     * Same flow as orderCancel, using the receive operation.
     */
    private void orderConfirmReceive(String oId) {
		String confirmUrl = "https://www.mall.example/mobile/index.php?act=member_order&op=order_receive";
		RequestParams confirmOrderParams = new RequestParams();
		confirmOrderParams.put("key",PreferenceManagerUtils.getString(mContext,"token"));
		confirmOrderParams.put("order_id",oId);
		client.post(confirmUrl,confirmOrderParams,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				xProgressDialog = new XProgressDialog(mContext);
				xProgressDialog.showProgress();
			}
			@Override
			public void onSuccess(int statusCode,Header[] headers,byte[] data) {
				Log.i("Yidianhui","success OrderConfirmStatusCode="+statusCode);
				String orderConfirmJsonData = new String(data);
				Log.i("Yidianhui",orderConfirmJsonData);
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] data,Throwable throwable) {
				Log.i("Yidianhui","failure OrderConfirmStatusCode="+statusCode);
			}
			@Override
			public void onFinish() {
				xProgressDialog.dismissProgress();
				getOrder(stateType);
			}
		});
    }

    // Reloads the first page of orders for the given state and rebuilds the list
    private void getOrder(String oState) {
		// Page size 5 and page "1": every reload returns to the first page and replaces the rows
		// already loaded.
		int pageSize = 5;
		final String queryUrl = UtilManager
				.getOrderListURL(String.valueOf(pageSize),"1","true",oState);
		RequestParams queryParams = new RequestParams();
		queryParams.put("key",PreferenceManagerUtils.getString(mContext,"token"));
		client.post(queryUrl,queryParams,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				xProgressDialog = new XProgressDialog(mContext);
				xProgressDialog.showProgress();
			}
			@Override
			public void onSuccess(int statusCode,Header[] headers,byte[] data) {
				Log.i("Yidianhui","success OrderStatusCode="+statusCode);
				String orderJsonData = new String(data);
				// An empty body skips parsing, leaving the list and totalPages unchanged before
				// onFinish redraws.
				if (!orderJsonData.equals("")) try {
                	Gson gson = new Gson();
                	OrderJsonEntity orderJsonEntity = gson.fromJson(orderJsonData,
                			new TypeToken<OrderJsonEntity>() {}.getType());
                	// A non-null error string is shown as a toast, and the current rows are kept.
                	String errorMsg = orderJsonEntity.getDatas().getError();
                	if (errorMsg != null) {
                		Toast.makeText(mContext,errorMsg,Toast.LENGTH_SHORT).show();			
                	} else {
		        		// A non-numeric page_total makes Integer.valueOf throw
		        		// NumberFormatException; the catch below absorbs it, as it does a null
		        		// getDatas.
		        		totalPages = Integer.valueOf(orderJsonEntity.getPage_total());
		        		Log.i("Yidianhui","<<Order totalPages>>="+totalPages);
		        		// Zero pages hides listView and shows noDataView in its place.
		        		if (totalPages == 0) {
		        			listView.setVisibility(View.GONE);
		        			noDataView.setVisibility(View.VISIBLE);
		        		} else {
		        			List<OrderJsonEntity.Datas.OrderGroupList> orderGroupList =
		        					orderJsonEntity.getDatas().getOrder_group_list();
		        			// The old rows are cleared only when the response holds at least one
		        			// group, so an empty group list leaves the previous rows in place.
		        			if (orderGroupList != null && orderGroupList.size() > 0) {
		        				orderGroupEntityList.clear();
		                        for (OrderJsonEntity.Datas.OrderGroupList group : orderGroupList) {
		                            List<OrderJsonEntity.Datas.OrderGroupList.OrderList> orderList = group.getOrder_list();
		                            // Groups with no orders are skipped, which keeps getView's
		                            // get(0) from failing.
		                            if (orderList != null && orderList.size() > 0) {
		                                orderEntityList = new ArrayList<OrderEntity>();
		                                for (OrderJsonEntity.Datas.OrderGroupList.OrderList list : orderList) {
		                                    String orderId = list.getOrder_id();
		                                    String orderSn = list.getOrder_sn();
		                                    String orderState = list.getOrder_state();
		                                    String orderPrice = list.getOrder_amount();
		                                    String paySn = list.getPay_sn();
		                                    String shippingFee = list.getShipping_fee();
		                                    String orderStateDesc = list.getState_desc();
		                                    String storeName = list.getStore_name();
		                                    List<OrderJsonEntity.Datas.OrderGroupList.OrderList.OrderGoods> orderGoodsList = list.getExtend_order_goods();
		                                    // Each order gets a new goods list, left empty when
		                                    // the order has no goods; its row then shows a count
		                                    // of 0.
		                                    goodsEntityList = new ArrayList<GoodsEntity>();
		                                    if (orderGoodsList != null && orderGoodsList.size() > 0) {
		                                        for (OrderJsonEntity.Datas.OrderGroupList.OrderList.OrderGoods orderGoods : orderGoodsList) {
		                                            String goodsId = orderGoods.getGoods_id();
		                                            String goodsImageUrl = orderGoods.getGoods_image_url();
		                                            String goodsName = orderGoods.getGoods_name();
		                                            String goodsCount = orderGoods.getGoods_num();
		                                            String goodsPrice = orderGoods.getGoods_price();
		                                            String goodsPayPrice = orderGoods.getGoods_pay_price();
		                                            goodsEntityList.add(new GoodsEntity(goodsId,goodsImageUrl, goodsName,
		                                            		goodsCount,goodsPrice,goodsPayPrice));
		                                        }
		                                    }
		                                    // Every argument except the goods list is a String, so
		                                    // this order (state, id, serial, state description,
		                                    // pay serial, store, shipping fee, amount) must match
		                                    // OrderEntity's constructor; a swap would still
		                                    // compile.
		                                    orderEntityList.add(new OrderEntity(orderState,orderId,orderSn,orderStateDesc,
		                                    		paySn,storeName,shippingFee,orderPrice,goodsEntityList));
		                                }
		                                orderGroupEntityList.add(new OrderGroupEntity(orderEntityList));
		                            }
		                        }
		        			}
		        		}
                	}
                } catch (Exception e) {
                	// Any parse or conversion failure lands here; if it happens mid-loop after the
                	// clear, the groups already added stay as the new list.
                	e.printStackTrace();
                }
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] data,Throwable throwable) {
				Log.i("Yidianhui","failure OrderStatusCode="+statusCode);
			}
			@Override
			public void onFinish() {
				// totalPages holds the value from the last successful parse. For example,
				// page_total "3" sets 3 and turns pull-to-load on, while "1" leaves the earlier
				// setting as it was, since nothing here turns it off.
				if (totalPages > 1) {
					listView.setPullLoadEnable(true);
				}
				// Invalidated rather than changed, so the list view drops its current rows and
				// calls getView again for every position.
				notifyDataSetInvalidated();
				xProgressDialog.dismissProgress();
			}
		});
    }
}
