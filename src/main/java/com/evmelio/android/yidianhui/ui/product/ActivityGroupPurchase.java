/*
 * Lists goods from one special listing and lets the user open a product or add it to the cart.
 * initWidget attaches the adapter and fetches the listing through the inner AsyncHttpData client.
 * Tapping an item opens the product details screen. The add-to-cart action reads username and
 * token from preferences and loads the product details, then either shows a spec-choice popup or
 * posts a cart add directly. The fields bean, username and token are shared by these callbacks, so
 * addShoppingCart relies on clickAddShopCart and getProductDetails having set them first.
 */
package com.evmelio.android.yidianhui.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.adapter.ShowGoodsListAdapter;
import com.evmelio.android.yidianhui.ui.index.adapter.ShowGoodsListAdapter.ShowGoodsItemClickListener;
import com.evmelio.android.yidianhui.ui.index.bean.SpecialAndGoodsDatasBean;
import com.evmelio.android.yidianhui.ui.index.bean.SpecialAndGoodsItemBean;
import com.evmelio.android.yidianhui.ui.index.bean.SpecialAndGoodsItemBean.GoodsChildren;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;
import com.evmelio.android.yidianhui.ui.product.dialog.GoodsColorDialog;
import com.evmelio.android.yidianhui.ui.product.dialog.GoodsOtherDialog;
import com.evmelio.android.yidianhui.ui.product.dialog.ShowPromptDialog;
import com.evmelio.android.yidianhui.ui.product.json.Json2ProductDetails;
import com.evmelio.android.yidianhui.util.JsonValidatorUtil;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 团购
 *
 */
@Deprecated
public class ActivityGroupPurchase extends BaseActitity implements ShowGoodsItemClickListener{

	/**
	 * One client instance serves all three requests of this screen.
	 */
	private AsyncHttpData asyncHttpData=new AsyncHttpData();
	private ShowGoodsListAdapter goodsListAdapter;
	private XTitleBar groupPurchasebar;
	private XProgressDialog progressDialog;
	private ListView groupPurchaseList;
	/**
	 * Kept as the anchor view the spec-choice popups are shown on.
	 */
	private View view;
	private GoodsColorDialog colorDialog;
	/**
	 * Product details from the last getProductDetails response; addShoppingCart reads its goods
	 * id.
	 */
	private GoodsDetailsBean bean;
	private GoodsOtherDialog goodsOtherDialog;
	private String username, token;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating by hand instead of calling setContentView(int) keeps a reference to the root
		// view.
		view=getLayoutInflater().inflate(R.layout.activity_group_purchase, null);
		setContentView(view);
		initWidget();
	}
	
	@Override
	protected void initWidget()
	{
		goodsListAdapter=new ShowGoodsListAdapter(this);
		groupPurchasebar=(XTitleBar) findViewById(R.id.group_purchase_bar);
		groupPurchaseList=(ListView) findViewById(R.id.group_purchase_list);
		groupPurchasebar.createActivityBackImageView(this);
		groupPurchasebar.setMidddleText("团购");
		goodsListAdapter.setShowGoodsItemClickListener(this);
		groupPurchaseList.setAdapter(goodsListAdapter);
		// The fetch starts only after the adapter is attached, so the success callback only has to
		// feed and refresh it.
		asyncHttpData.getGroupPurchase();
	}

	private class AsyncHttpData extends AsyncHttpClient{
		public void getGroupPurchase()
		{
			// The special_id argument is fixed at 7.
			super.get(String.format("http://shop.example/mobile//index.php?act=index&op=special&special_id=%s", "7"), new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					// A new progress dialog is made for each request and dismissed in onFinish,
					// which the library calls after both success and failure.
					progressDialog=new XProgressDialog(ActivityGroupPurchase.this, getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}
				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismissProgress();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response=new String(responseBody);
					JsonValidatorUtil jsonValidatorUtil = new JsonValidatorUtil();
					// Invalid JSON is dropped without any message, leaving the list as it was.
					if(jsonValidatorUtil.validate(response)){
						Gson gson=new Gson();
						SpecialAndGoodsDatasBean goodsDatasBean=gson.fromJson(response, SpecialAndGoodsDatasBean.class);
						// Each entry with at least one goods item is handed to setGoodsChildrens
						// and the list is refreshed. Entries with no goods are skipped, so entries
						// holding 0, 4 and 2 items lead to two calls.
						for (SpecialAndGoodsItemBean itemBean : goodsDatasBean.datas) {
							if(itemBean.goods.item.size()>0){
							goodsListAdapter.setGoodsChildrens(itemBean.goods.item);
							goodsListAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				// A failed request shows nothing beyond the progress dialog closing.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					
				}
			});
		}
		
		/**
		 * Fetches details for the product whose add-to-cart button was tapped and decides how it
		 * gets into the cart.
		 */
		public void getProductDetails(String url)
		{
			super.get(url, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response=new String(responseBody);
					try {
						Json2ProductDetails json2ProductDetails = new Json2ProductDetails();
						bean = json2ProductDetails.changJson(response);
						// A single spec whose key is "1" opens the color dialog. Any other
						// non-empty spec set, such as two specs or one spec with another key,
						// opens the general dialog. No specs means no dialog, and the item goes
						// straight to the cart.
						if(bean.specName.size()>0)
						{
							if(bean.specName.get(0).key.equals("1") & bean.specName.size()==1)
							{
								if(bean!=null)
								{
									// The dialog receives the username read in clickAddShopCart.
									colorDialog=new GoodsColorDialog(ActivityGroupPurchase.this, bean);
									colorDialog.setUsername(username);
									colorDialog.showAtLocation(view, Gravity.TOP, 0, 0);
								}
							}
							else 
							{
								goodsOtherDialog=new GoodsOtherDialog(ActivityGroupPurchase.this, bean);
								goodsOtherDialog.setUsername(username);
								goodsOtherDialog.showAtLocation(view, Gravity.TOP, 0, 0);
							}
						}
						else
						{
							// no specs to choose: add straight to the cart
							addShoppingCart("https://shop.example/mobile/index.php?act=member_cart&op=cart_add");
						}
					} catch (Exception e) {
						// Any parse or dialog error is only logged, so the user sees neither a
						// dialog nor a message.
						Log.i("tag", String.valueOf(e));
					}
				}
				/**
				 * 获取商品详细信息失败回调方法
				 */
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}
		
		/**
		 * Posts the token as key, the goods id from bean and a quantity of 1. bean and token must
		 * already be set by the details request and by clickAddShopCart.
		 */
		public void addShoppingCart(String url)
		{
			RequestParams requestParams=new RequestParams();
			requestParams.add("key", token);
			requestParams.add("goods_id", bean.goods_info.goods_id);
			requestParams.add("quantity", "1");
			super.post(url, requestParams, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					progressDialog=new XProgressDialog(ActivityGroupPurchase.this, getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}
				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismissProgress();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response=new String(responseBody);
					try {
						JSONObject mJsonObject=new JSONObject(response);
						// datas is the string "1" on success. Otherwise it is parsed as an object
						// whose optional error text is shown as a toast; a datas without an error
						// shows nothing.
						if("1".equals(mJsonObject.getString("datas")))
						{
							ShowPromptDialog.showCartDialog(ActivityGroupPurchase.this, "加入购物车成功", false);
						}else {
							JSONObject datas=new JSONObject(mJsonObject.getString("datas"));
							String error=null;
							if (datas.has("error")) {
								error=datas.getString("error");
								Toast.makeText(ActivityGroupPurchase.this, error, Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						// A response that is not JSON or lacks datas ends here with a failure
						// toast.
						e.printStackTrace();
						Toast.makeText(ActivityGroupPurchase.this, "加入购物车失败", Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					
				}
			});
		}
	}

	@Override
	public void clickShowGoodsItem(GoodsChildren bean) {
		// The goods id is passed under the extra name gc_id.
		Intent mIntent=newInstance(ActivityProductDetails.class);
		mIntent.putExtra("gc_id", bean.goods_id);
		startActivity(mIntent);
	}

	@Override
	public void clickAddShopCart(GoodsChildren bean) {
		// Credentials are read again on each tap, so a login made since the screen opened is
		// picked up.
		username=PreferenceManagerUtils.getString(this, "username");
		token=PreferenceManagerUtils.getString(this, "token");
		// Without a token no request is made, and a prompt dialog is shown instead.
		if (!TextUtils.isEmpty(token)) {
			asyncHttpData.getProductDetails(UtilManager.getGoodsDetailsUrl(bean.goods_id,username));
		}else {
			ShowPromptDialog.showDialog(this);
		}
	}
}
