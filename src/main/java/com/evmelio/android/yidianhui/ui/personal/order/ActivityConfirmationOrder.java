/*
 * Order-confirmation screen for a cart checkout. It reads the step-1 cart bean, cart_id and token
 * from the Intent, then shows the delivery address, the invoice choice, the goods grouped by store
 * and the goods total. When an address exists it posts a change-address request, which returns
 * per-store freight, and recomputes the freight and payable totals. Address, voucher and invoice
 * pickers return through onActivityResult and update bean, voucherBean and the texts; a new
 * address triggers the freight request again. Pay posts step 2 with parameters from
 * getRequestParams and, on receiving a pay_sn, opens the payment screen and finishes this one.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.address.ActivityAddressManage;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;
import com.evmelio.android.yidianhui.ui.personal.address.bean.ChangeAddressBean;
import com.evmelio.android.yidianhui.ui.personal.address.json.Json2ChangeAddress;
import com.evmelio.android.yidianhui.ui.personal.invoice.ActivityInvoiceList;
import com.evmelio.android.yidianhui.ui.personal.invoice.bean.InvoiceListBean;
import com.evmelio.android.yidianhui.ui.personal.order.adapter.ConfirmationOrderExpandableAdapter;
import com.evmelio.android.yidianhui.ui.personal.order.bean.VoucherListBean;
import com.evmelio.android.yidianhui.ui.product.bean.CartBuyStep1Bean;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 确认订单界面
 */
public class ActivityConfirmationOrder extends BaseActitity {
	private XTitleBar confirmateionOrderbar;	//顶部标题栏
	private TextView true_name;		//收件人姓名
	private TextView  mob_phone;	//收件人收件电话
	private TextView  area_info;	//收货地址
	private LinearLayout invoiceLayout;
	private LinearLayout addressLayout;
	private RadioButton offline;	//货到付款
	private Button nowPay;			//立即支付
	private ExpandableListView order_expandablelist;	//店铺商品详情
	private ConfirmationOrderExpandableAdapter adapter;
	/**
	 * Comes from the Intent; its addressInfo and inv_info are replaced by picker results and read
	 * by both requests.
	 */
	private CartBuyStep1Bean bean ;
	private AsyncHttpData asyncHttpData=new AsyncHttpData();
	private XProgressDialog progressDialog;
	/**
	 * Starts as an empty instance, so the payable total and the voucher parameter have an object
	 * to read before any voucher is picked.
	 */
	private VoucherListBean.VoucherListChildren voucherBean = (new VoucherListBean()).new VoucherListChildren();
	/**
	 * Stays null until a change-address response is parsed; getRequestParams checks for that.
	 */
	private ChangeAddressBean addressBean;
	private TextView goods_sum_freight;	//商品运费
	private TextView goods_sum_money;	//商品金额
	private TextView real_payment;		//实际付款
	private TextView  cash_coupon_txt;	//使用代金券
	private TextView  need_invoice;		//是否开发票
	/**
	 * Reset to zero and re-summed for each change-address response that carries freight.
	 */
	private double sumFreight;
	/**
	 * Summed once in initWidget and not changed by any picker.
	 */
	private double sumMoney;
	private LinearLayout cashCouponLayout;
	private LinearLayout nullAddress;

	private String token;
	/**
	 * onActivityResult switches on resultCode, not requestCode, so each picker must return the
	 * matching value as its result code.
	 */
	private final int ADDRESS_RESULT=1,VOUCHER_RESULT=2,INVOICE_RESULT=3;
	private String cart_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmateion_order);
		initWidget();
	}

	@Override
	protected void initWidget() {
		adapter=new ConfirmationOrderExpandableAdapter(this);
		confirmateionOrderbar=(XTitleBar)findViewById(R.id.confirmateion_order_bar);	
		invoiceLayout=(LinearLayout)findViewById(R.id.invoice_layout);
		nowPay=(Button)findViewById(R.id.now_pay);
		true_name=(TextView)findViewById(R.id.true_name);
		mob_phone=(TextView)findViewById(R.id.mob_phone);
		area_info=(TextView)findViewById(R.id.area_info);
		order_expandablelist=(ExpandableListView)findViewById(R.id.order_expandablelist);
		addressLayout=(LinearLayout)findViewById(R.id.address_layout);
		offline=(RadioButton)findViewById(R.id.offline);
		goods_sum_freight=(TextView)findViewById(R.id.goods_sum_freight);
		goods_sum_money=(TextView)findViewById(R.id.goods_sum_money);
		real_payment=(TextView)findViewById(R.id.real_payment);
		cashCouponLayout=(LinearLayout)findViewById(R.id.cash_coupon_layout);
		cash_coupon_txt=(TextView)findViewById(R.id.cash_coupon_txt);
		need_invoice=(TextView)findViewById(R.id.need_invoice);
		nullAddress=(LinearLayout)findViewById(R.id.null_address);
		confirmateionOrderbar.setMidddleText(getString(R.string.confirmation_order));
		confirmateionOrderbar.createActivityBackImageView(this);
		
		
		invoiceLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		nowPay.setOnClickListener(this);
		cashCouponLayout.setOnClickListener(this);
		nullAddress.setOnClickListener(this);
		//获得数据
		if(bean==null){
			bean=(CartBuyStep1Bean)getIntent().getSerializableExtra("cartbuystep1bean");
		}
		if(TextUtils.isEmpty(cart_id)){
			cart_id=getIntent().getStringExtra("cart_id");
		}
		token=getIntent().getStringExtra("token");
		if(bean!=null){
			if(bean.addressInfo!=null){//给地址赋值
				true_name.setText(bean.addressInfo.true_name);
				mob_phone.setText(bean.addressInfo.mob_phone);
				area_info.setText(bean.addressInfo.area_info+" "+bean.addressInfo.address);
				// An empty address_id means there is no usable address, so a placeholder is shown
				// that opens the same address picker.
				if(TextUtils.isEmpty(bean.addressInfo.address_id)) {
					nullAddress.setVisibility(View.VISIBLE);
					addressLayout.setVisibility(View.GONE);
				}else{
					nullAddress.setVisibility(View.GONE);
					addressLayout.setVisibility(View.VISIBLE);
				} 
			}
			if(bean.inv_info!=null){
				need_invoice.setText(bean.inv_info.content);
			}else{
				need_invoice.setText(R.string.not_need);
			}
			if(bean.goodslistChildren.size()>0){
				adapter.setGoodslistChildren(bean.goodslistChildren);
			}
			order_expandablelist.setAdapter(adapter);
			order_expandablelist.setGroupIndicator(null);
			// Each store group is expanded, and that store's goods total is read from the last
			// goods in its list, e.g. last-item totals "30.00" and "12.50" give sumMoney 42.50,
			// shown as "￥42.50".
			for (int i = 0; i < bean.goodslistChildren.size(); i++) {
				order_expandablelist.expandGroup(i);				//子类列表
				CartBuyStep1Bean.GoodslistChildren lastGoods =bean.goodslistChildren.get(i).goods_list.get(bean.goodslistChildren.get(i).goods_list.size()-1);
				sumMoney=SystemInfo.addDouble(sumMoney, Double.valueOf(lastGoods.store_goods_total));	//商品总金额
			}
			//是否支持货到付款
			if(bean.ifshow_offpay){
				offline.setVisibility(View.VISIBLE);
			}else{
				offline.setVisibility(View.GONE);
			}
			//获取运费
			if(bean.addressInfo!=null){asyncHttpData.postchangeAddress();}
		}
		// This runs outside the bean check, so with no bean it shows "￥0.00".
		goods_sum_money.setText("￥"+String.format("%.2f",sumMoney));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent mIntent;
		// One bundle serves every case; each case adds only its own keys.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.null_address://无收货地址
		case R.id.address_layout:
			mIntent = newInstance(ActivityAddressManage.class);
			bundle.putBoolean("CO", true);
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, ADDRESS_RESULT);
			break;
		case R.id.cash_coupon_layout:
			mIntent = newInstance(ActivityVoucherList.class);
			// The voucher list gets the goods total without freight.
			bundle.putDouble("goods_sum", sumMoney);
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, VOUCHER_RESULT);
			break;
		case R.id.invoice_layout:
			startActivityForResult(newInstance(ActivityInvoiceList.class), INVOICE_RESULT);
			break;
		case R.id.now_pay://立即支付
			// Pay is blocked until the address has an id; addressInfo must be non-null at this
			// point.
			if(TextUtils.isEmpty(bean.addressInfo.address_id)) {
				showToast("请选择收货地址");
			}else{
				asyncHttpData.postMemberBuyStep2("https://www.mall.example/mobile/index.php?act=member_buy&op=buy_step2");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no data or no extras, nothing changes.
		Bundle bunde = null;
		if (data != null)
			bunde = data.getExtras();
		if (bunde != null) 
			switch (resultCode) {
			case ADDRESS_RESULT:	//地址
				// This is assigned before the null check, so a missing extra clears
				// bean.addressInfo while the texts keep the old address.
				bean.addressInfo=(AddressListBean.AddressInfoChildren) bunde.getSerializable("address_info");	
				if(bean!=null&&bean.addressInfo!=null){
					true_name.setText(bean.addressInfo.true_name);
					mob_phone.setText(bean.addressInfo.mob_phone);
					area_info.setText(bean.addressInfo.area_info+" "+bean.addressInfo.address);
					// A new address asks for freight again; the totals change only when that
					// response comes back.
					asyncHttpData.postchangeAddress();
					if(TextUtils.isEmpty(bean.addressInfo.address_id)) {
						nullAddress.setVisibility(View.VISIBLE);
						addressLayout.setVisibility(View.GONE);
					}else{ 
						nullAddress.setVisibility(View.GONE);
						addressLayout.setVisibility(View.VISIBLE);
					} 
				}
				break;
			case VOUCHER_RESULT:
				voucherBean=(VoucherListBean.VoucherListChildren) bunde.getSerializable("voucherbean");	
				if(voucherBean!=null){
					cash_coupon_txt.setText(voucherBean.voucher_desc);
					// The goods text keeps the pre-voucher total and appends the voucher price,
					// and real_payment combines goods plus freight with the voucher price.
					goods_sum_money.setText("￥"+String.format("%.2f",sumMoney)+" (减￥"+voucherBean.voucher_price+")");
					real_payment.setText("￥"+String.format("%.2f",SystemInfo.sunDouble(SystemInfo.addDouble(sumMoney, sumFreight), voucherBean.voucher_price)));
				}
				break;
			case INVOICE_RESULT:
				bean.inv_info = (InvoiceListBean.InvInfoChildren) bunde.getSerializable("invoice");
				if(bean!=null&&bean.inv_info!=null){
					// The text here is invoice title plus content, while initWidget shows
					// inv_info.content.
					need_invoice.setText(bean.inv_info.inv_title+" "+bean.inv_info.inv_content);
				}
				break;
			default:
				break;
			}	
	}
	
	
	/**
	 * 请求实体
	 * @return
	 */
	private RequestParams getRequestParams(){
		 RequestParams params=new RequestParams();
		 // The body for step 2 uses the address, invoice and voucher as they are at the moment of
		 // paying.
		 params.add("key", token);
		 params.add("ifcart", "1");
		 params.add("cart_id", cart_id);
		 params.add("address_id", bean.addressInfo.address_id);
		 params.add("vat_hash", bean.vat_hash);
		 // The cash-on-delivery hashes come with the change-address answer, which may not have come (still
		 // loading, or failed); this order is paid online either way.
		 if(addressBean!=null){
			 params.add("offpay_hash", addressBean.offpay_hash);
			 params.add("offpay_hash_batch", addressBean.offpay_hash_batch);
		 }
		 params.add("pay_name", "online");
		 if(bean.inv_info!=null){params.add("invoice_id", bean.inv_info.inv_id);}
		 // The format is voucher_store_id|store_id|voucher_price; it is sent even for the initial
		 // empty voucher, and skipped only if a picker result set it to null.
		 if(voucherBean!=null){params.add("voucher", voucherBean.voucher_store_id+"|"+voucherBean.store_id+"|"+voucherBean.voucher_price);}
		 params.add("pd_pay", "0");
		return params;
	}
	
	
	
	
	/**
	 * Subclassing the client lets both requests run on one client and read the activity's fields
	 * directly.
	 */
	private class AsyncHttpData extends AsyncHttpClient {
		/**
		 * 结算，生成订单
		 * @param url
		 */
		public void postMemberBuyStep2(String url){
			super.post(url, getRequestParams(), new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					progressDialog = new XProgressDialog(ActivityConfirmationOrder.this,getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}
				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismissProgress();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						// The datas field is parsed as a nested object. An error shows a toast, a
						// pay_sn moves on to payment, and anything else does nothing; parse
						// exceptions are printed and swallowed.
						JSONObject answer=new JSONObject(new String(responseBody));
						JSONObject datas=new JSONObject(answer.getString("datas"));
						if(datas.has("error")){
							Toast.makeText(ActivityConfirmationOrder.this, datas.getString("error"), Toast.LENGTH_LONG).show();
						}else if(datas.has("pay_sn")){
							Intent  mIntent = newInstance(ActivityPayment.class);
							mIntent.putExtra("pay_sn", datas.getString ("pay_sn"));
							// Finishing first means back from the payment screen does not return
							// here.
							finish();
							startActivity( mIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// A network failure shows nothing beyond the dialog being dismissed in onFinish.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					
				}
			});
		}
		
		
		
		//发起改变收货地址/配送区域请求
		public void postchangeAddress() {
			RequestParams params = new RequestParams();
			params.add("key", token);
			// Area and city come from the current address, and freight_hash from the step-1 bean.
			params.add("area_id",bean.addressInfo.area_id); //二级地址id
			params.add("city_id", bean.addressInfo.city_id);//一级地址id
			params.add("freight_hash", bean.freight_hash);	 //运费hash串
			super.post("https://www.mall.example/mobile/index.php?act=member_buy&op=change_address",params,new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] result) {
							String json=new String(result);
							// Kept in a field so getRequestParams can add its offpay hashes.
							addressBean=new Json2ChangeAddress().changJson(json);			//解析得到 content_freight 为每个店铺的运费 store_id -> 运费	
							
							// Without content_freight, sumFreight and all totals keep their
							// previous values.
							if(addressBean.content_freight!=null){
								sumFreight=0;
								// For each group, the first goods whose store id has a freight
								// entry decides it: that freight is written onto the group's last
								// goods and added once to the sum, e.g. stores with "8" and "0"
								// give "￥8.00".
								for (int j = 0; j < bean.goodslistChildren.size(); j++) {
									List<CartBuyStep1Bean.GoodslistChildren> childrens=bean.goodslistChildren.get(j).goods_list;
									
									for (int i = 0; i < childrens.size(); i++) {
										String storeId=childrens.get(i).store_id;
										if(storeId!=null){
											if(addressBean.content_freight.containsKey(storeId)){
												String freight=addressBean.content_freight.get(childrens.get(i).store_id);
												childrens.get(childrens.size()-1).freight_money=freight;
												sumFreight=SystemInfo.addDouble(sumFreight, Double.valueOf(freight));
												goods_sum_freight.setText("￥"+String.format("%.2f",sumFreight));
												// Totals are rewritten after each store is added, so
												// the final text reflects all stores that have a
												// matching freight, less the chosen voucher.
												double realPayment=SystemInfo.sunDouble(SystemInfo.addDouble(sumMoney, sumFreight), voucherBean.voucher_price);
												real_payment.setText("￥"+String.format("%.2f",realPayment));
												// A store's freight is counted once, not once per goods.
												break;
											}
										}
									}
								}
								// The list is refreshed because freight_money fields on the goods
								// were changed above.
								adapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] result, Throwable error) {
						}
				});
		}
	}
	
}
