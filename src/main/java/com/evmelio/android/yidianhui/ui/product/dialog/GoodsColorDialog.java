/*
 * A full-screen popup for choosing quantities of a product's colour variants and adding them to
 * the shopping cart. The constructor fills price, stock, image and the colour list from the given
 * details. Tapping a row, reported through the adapter callback, loads that variant's details over
 * HTTP into bean, and minus and plus stay inert until bean is set. Each minus or plus updates the
 * row's selectCount in the adapter's map, the row subtotal in gdMoney and the shown item count and
 * total. Adding to the cart sends one POST per row with a nonzero count, each started from the
 * previous one's onFinish, and the popup is dismissed after the last.
 */
package com.evmelio.android.yidianhui.ui.product.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.adapter.GoodsColorAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;
import com.evmelio.android.yidianhui.ui.product.json.Json2ProductDetails;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class GoodsColorDialog extends PopupWindow implements GoodsColorAdapter.OnClickColorItemListener, View.OnClickListener, View.OnTouchListener{
	private View view;
	private GoodsColorAdapter colorAdapter;
	private ListView showColorList;
	private TextView goodsMoney,goodsStorage;
	private ImageView specImage;
	private ImageView colorJian,colorPlus;
	/**
	 * Maps adapter row index to that row's subtotal, count times the picked variant's unit price;
	 * a row whose count drops to zero is removed, and the shown total is the sum of the values.
	 */
	private Map<Integer,Double> gdMoney=new HashMap<Integer, Double>();
	private TextView selectAllmoney,allNumTxt,dialog_close;
	private Button addShoppingCart;
	private View colse;
	private String token;
	private Context mContext;
	private GoodsDetailsBean detailsBean;
	private GoodsDetailsBean bean;
	
	private AQuery query;
	private XProgressDialog progressDialog;
	private AsyncHttpData asyncHttpData=new AsyncHttpData();
	/**
	 * Handed to the success prompt shown after the last cart request.
	 */
	private boolean isFinishActivity=true;
	private String username;
	/**
	 * index is the row last tapped (-1 before any tap), allNum the item count across all rows, and
	 * mapIndex the position in keylist of the cart request in flight.
	 */
	private int index=-1,allNum=0,mapIndex=0;
	
	private Iterator keys;
	/**
	 * Rows with a nonzero count, in the adapter map's iteration order; each chained cart request
	 * reads its row from here by mapIndex.
	 */
	private List<Integer> keylist;
	@SuppressWarnings("deprecation")
	public GoodsColorDialog(Context mContext,GoodsDetailsBean detailsBean) {
		this.mContext=mContext;
		this.detailsBean=detailsBean;
		initDialog();
	}
	public void setFinishActivity(boolean isFinishActivity) {
		this.isFinishActivity = isFinishActivity;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	@SuppressWarnings("deprecation")
	private void initDialog(){
		view=LayoutInflater.from(mContext).inflate(R.layout.goods_color_dialog, null);
		this.setContentView(view);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.edit_cart_dialog_anim_style);
		
		query=new AQuery(view);
		
		colorAdapter=new GoodsColorAdapter(mContext);
		
		showColorList=(ListView)view.findViewById(R.id.show_color_list);
		goodsMoney=(TextView)view.findViewById(R.id.goods_money);
		goodsStorage=(TextView)view.findViewById(R.id.goods_storage);
		specImage=(ImageView)view.findViewById(R.id.spec_image);
		selectAllmoney=(TextView)view.findViewById(R.id.select_all_money);
		allNumTxt=(TextView)view.findViewById(R.id.all_num);
		addShoppingCart=(Button)view.findViewById(R.id.add_shopping_cart);
		colse=view.findViewById(R.id.colse);
		dialog_close=(TextView)view.findViewById(R.id.dialog_close);
		
		goodsMoney.setText("￥"+detailsBean.goods_info.goods_price);
		goodsStorage.setText(detailsBean.goods_info.goods_storage+" 件");
		
		// Only the first of the comma-separated image URLs is shown.
		String[] url=detailsBean.goods_image.split(",");
		if(url.length>0){
			query.id(specImage).image(url[0],true,true,180, AQuery.INVISIBLE);
		}
		
		// Keeps only the first spec's values whose title carries a colour code. For "Red#FF0000"
		// the split on "#" gives ["", "FF0000"], so color is "#FF0000" and the title is rebuilt
		// unchanged; for "Red#FF0000#x" the text after the second "#" is dropped. Rows whose code
		// is not 7 or 9 characters long, or that have no "#", are removed, and i is stepped back
		// so the element shifted into slot i is not skipped.
		if(detailsBean.specName.size()>0){
			List<GoodsDetailsBean.SpecValueChildren> valueChildrens=detailsBean.specValue.get(0);
			for (int i=0;i<valueChildrens.size();i++){
				String title=valueChildrens.get(i).title;
				if(title.indexOf("#")>-1){
					String color="#"+title.substring(title.indexOf("#"), title.length()).split("#", -1)[1];
					valueChildrens.get(i).title=(title.substring(0,title.indexOf("#"))+color);
					if(color.length()!=7&&color.length()!=9){
						valueChildrens.remove(i);
						i--;
					}
				}else{
					valueChildrens.remove(i);
					i--;
				}
			}
			colorAdapter.setChildrens(valueChildrens);
		}
		
		addShoppingCart.setOnClickListener(this);
		colorAdapter.setOnClickColorItemListener(this);
		colse.setOnTouchListener(this);
		dialog_close.setOnClickListener(this);
		
		showColorList.setAdapter(colorAdapter);
		
		// Stock is compared as text, so only the exact string "0" disables the button.
		if("0".equals(detailsBean.goods_info.goods_storage)){
			addShoppingCart.setEnabled(false);
			addShoppingCart.setText("商品库存不足");
		}else{
			addShoppingCart.setEnabled(true);
			addShoppingCart.setText(mContext.getString(R.string.add_shopping_cart));
		}
	}

	@Override
	public void colorItem(int index,GoodsColorAdapter.GoodsColorView view,String goodsId) {
		colorJian=view.colorJian;
		colorPlus=view.colorPlus;
		
		colorJian.setOnClickListener(this);
		colorPlus.setOnClickListener(this);
		
		if(detailsBean.specList!=null&&detailsBean.specList.size()>0){
			// The adapter's id is used as a key into specList, and the title found there is the
			// goods id sent in the details request.
			goodsId=detailsBean.specList.get(goodsId).title;
		}
		
		// The details are fetched again when a different row is picked, or when the picked row's
		// details have not loaded. The result goes into bean, which the plus check and the price
		// total read; until it arrives bean is null, and minus and plus do nothing.
		if(this.index!=index||bean==null){
			bean=null;
			asyncHttpData.getProductDetails(UtilManager.getGoodsDetailsUrl(goodsId, username));
		}
		
		// Set after the check above so that tapping the same loaded row again does not refetch.
		this.index=index;
	}

	@Override
	public void onClick(View v) {
		// num starts from the tapped row's stored count, or 0 if the row is not in the adapter's
		// map yet.
		int num=0;
		if((v.getId()==R.id.color_jian||v.getId()==R.id.color_plus)&&bean==null){
			return;
		}
		if(colorAdapter.getMap().containsKey(index)){
			num=colorAdapter.getMap().get(index).selectCount;
		}
		
		switch (v.getId()) {
		case R.id.dialog_close://关闭
			this.dismiss();
			break;
		case R.id.color_jian://减
			if(num>0){
				num-=1;
				allNum-=1;
			}
			break;
		case R.id.color_plus://加
			
			if("0".equals(bean.goods_info.goods_storage)){
				Toast.makeText(mContext, "商品库存不足", Toast.LENGTH_LONG).show();
				return ;
			}
			
			// The count cannot pass the loaded variant's stock: with storage "3" and num already
			// 3, the toast is shown and nothing changes.
			if(num==Integer.valueOf(bean.goods_info.goods_storage)){
				Toast.makeText(mContext, "已达商品库存上限", Toast.LENGTH_LONG).show();
				return ;
			}
			
			num+=1;
			allNum+=1;
			break;
		case R.id.add_shopping_cart://添加购物车
			token=PreferenceManagerUtils.getString(mContext, "token");
			
			if(!TextUtils.isEmpty(token)){
				// Rows with a zero count are removed from the adapter's own map through the
				// iterator, not just skipped.
				keys=colorAdapter.getMap().keySet().iterator();
				
				keylist=new ArrayList<Integer>();
				
				while(keys.hasNext()){
					int key=Integer.valueOf(keys.next().toString());
					GoodsDetailsBean.SpecValueChildren valueChildren=colorAdapter.getMap().get(key);
					if(valueChildren.selectCount==0){
						keys.remove();
					}else{
						keylist.add(key);
					}
				}
				
				if(keylist.size()>0){
					// Only the first request is sent here; the boolean tells it whether it is also
					// the last, and later ones are started from its onFinish.
					asyncHttpData.addShoppingCart("https://shop.example/mobile/index.php?act=member_cart&op=cart_add",colorAdapter.getMap().get(keylist.get(mapIndex)),mapIndex==keylist.size()-1);
				}else{
					Toast.makeText(mContext, "请选择要购买的商品", Toast.LENGTH_LONG).show();
				}
			}else{
				ShowPromptDialog.showDialog(mContext);
			}
			break;
		}
		// Runs for minus and plus: the total is recomputed, then the new count is written into the
		// row item and the map so the list redraws it.
		if(v.getId()!=R.id.add_shopping_cart&&v.getId()!=R.id.dialog_close){
			getAllMoney(num);
			GoodsDetailsBean.SpecValueChildren children=(GoodsDetailsBean.SpecValueChildren)colorAdapter.getItem(index);
			children.selectCount=num;
			colorAdapter.getMap().put(index, children);
			colorAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The subtotal uses bean's price, that is, the price of the row being changed. Example: row 0
	 * at 2 × 9.90 gives 19.80 and row 2 at 1 × 5.00 gives 5.00, so the total shows "￥24.80".
	 */
	private void getAllMoney(int num){
		if(num==0){
			gdMoney.remove(index);
		}else{
			gdMoney.put(index, num*Double.valueOf(bean.goods_info.goods_price));
		}
		
		Iterator<Integer> keys=gdMoney.keySet().iterator();
		
		double allMoney=0.00;
		
		while(keys.hasNext()){
			Integer key=keys.next();
			allMoney=SystemInfo.addDouble(allMoney, gdMoney.get(key));
		}
		allNumTxt.setText("共"+allNum+"件");
		selectAllmoney.setText("￥"+String.format("%.2f", allMoney));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.dismiss();
		return false;
	}

	/**
	 * Holds the two requests the popup makes; its callbacks write straight into the enclosing
	 * popup's fields and views.
	 */
	private class AsyncHttpData extends AsyncHttpClient{
		public void getProductDetails(String url){
			super.get(url, new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
					// A loader still showing from an earlier request is dismissed before a new one
					// replaces it.
					if(progressDialog!=null&&progressDialog.isShow()){
						progressDialog.dismissProgress();
					}
					progressDialog=new XProgressDialog(mContext,mContext.getString(R.string.xlistview_header_hint_loading));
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
					String json=new String(responseBody);
					try {
						// A null result shows the invalid-item prompt; a parse exception is only
						// logged. In both cases bean stays null, so minus and plus keep doing
						// nothing.
						bean=new Json2ProductDetails().changJson(json);
						if(bean==null){
							ShowPromptDialog.InvalidCommodityDialog(mContext);
						}else{
							goodsMoney.setText("￥"+bean.goods_info.goods_price);
							goodsStorage.setText("库存"+bean.goods_info.goods_storage+"件");
							
							// The button follows the loaded variant's stock, not the stock from
							// construction.
							if("0".equals(bean.goods_info.goods_storage)){
								addShoppingCart.setEnabled(false);
								addShoppingCart.setText("商品库存不足");
							}else{
								addShoppingCart.setEnabled(true);
								addShoppingCart.setText(mContext.getString(R.string.add_shopping_cart));
							}
						}
					} catch (Exception e) {
						Log.i("tag", String.valueOf(e));
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}
			});
			
		}
		
		/**
		 * A null row sends nothing, and since no onFinish then runs, no further requests are
		 * chained.
		 */
		public void addShoppingCart(String url,final GoodsDetailsBean.SpecValueChildren children,final boolean isDismissDialog){
			if(children!=null){
				RequestParams params=new RequestParams();
				params.add("key", token);
				// The goods id comes from specList by the row's key, as in colorItem.
				params.add("goods_id", detailsBean.specList.get(children.key).title);
				params.add("quantity", ""+children.selectCount);
				super.post(url,params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// A loader still showing from the previous chained request is kept rather
						// than replaced.
						if(!progressDialog.isShow()){
							progressDialog=new XProgressDialog(mContext,mContext.getString(R.string.xlistview_header_hint_loading));
							progressDialog.showProgress();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// With keylist [0, 2, 5]: row 0 is sent, its onFinish moves mapIndex to 1
						// and sends row 2, then 2 sends row 5 marked last, whose onFinish resets
						// mapIndex and closes the popup. onFinish runs after success or failure,
						// so one failed request does not stop the chain.
						if(isDismissDialog){
							progressDialog.dismissProgress();
							mapIndex=0;
							dismiss();
						}else{
							if(!isDismissDialog){
								mapIndex+=1;
								if(mapIndex<keylist.size()){
									asyncHttpData.addShoppingCart("https://shop.example/mobile/index.php?act=member_cart&op=cart_add",colorAdapter.getMap().get(keylist.get(mapIndex)),mapIndex==keylist.size()-1);
								}
							}
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json=new String(responseBody);
						try {
							JSONObject answer=new JSONObject(json);
							
							// A datas value of "1" means the item was added; the success prompt
							// appears only for the last request. Any other value is parsed as an
							// object whose error text is shown, except the login-required message,
							// which opens the login prompt.
							if("1".equals(answer.getString("datas"))){
								if(isDismissDialog){
									ShowPromptDialog.showCartDialog(mContext,"加入购物车成功",isFinishActivity);
								}
							}else{
								JSONObject datas=new JSONObject(answer.getString("datas"));
								if(datas.has("error")){
									if("请登录".equals(datas.getString("error"))){
										ShowPromptDialog.showDialog(mContext);
									}else{
										Toast.makeText(mContext, datas.getString("error"), Toast.LENGTH_LONG).show();
									}
								}
							}
						} catch (Exception e) {
							// A body that is not JSON, or lacks datas, lands here and shows the
							// add-to-cart failure toast.
							e.printStackTrace();
							Toast.makeText(mContext, "加入购物车失败", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
			}
		}
	}
}
