/*
 * Shows a full-screen popup where the user picks one value per product spec and a quantity, then
 * adds the chosen variant to the cart. The list adapter reports each pick to goodsOtherItem, which
 * records it in map and rebuilds goodsId from the picked values joined by "|" in spec-name order.
 * checkGoodsId then looks for that combination among the product's spec-list keys. On a match,
 * AsyncHttpData fetches the variant's details into bean, which refreshes the price, the stock and
 * the quantity limit. The add-to-cart button needs a stored login token and a matched goodsId
 * before it posts.
 */
package com.evmelio.android.yidianhui.ui.product.dialog;

import android.app.Activity;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.adapter.GoodsOtherDialogAdapter;
import com.evmelio.android.yidianhui.ui.product.adapter.GoodsOtherDialogChildAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;
import com.evmelio.android.yidianhui.ui.product.json.Json2ProductDetails;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.SizeAdjustingTextView;
import com.evmelio.android.yidianhui.widget.XAddAndSubView;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class GoodsOtherDialog extends PopupWindow implements GoodsOtherDialogChildAdapter.GoodsOtherItemClickListener,
		XAddAndSubView.OnNumChangeListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * initDialog casts this to Activity, so it must be one.
	 */
	private Context mContext;
	/**
	 * Base product passed in: it supplies the spec names, the spec-list keyed by joined values,
	 * and the first image, price and stock shown.
	 */
	private GoodsDetailsBean detailsBean;
	/**
	 * Details of the currently matched variant; null until a details request succeeds, and
	 * onNumChange leaves the total price unchanged while it is null.
	 */
	private GoodsDetailsBean bean;
	private AsyncHttpData asyncHttpData=new AsyncHttpData();
	/**
	 * Replaced on every request; the details request first dismisses any one still showing, so
	 * spinners do not pile up.
	 */
	private XProgressDialog progressDialog;

	private View view; // 显示的View
	private ExpandableListView goodsOtherDialogExpand;
	private GoodsOtherDialogAdapter dialogAdapter;

	/**
	 * Maps a spec name key to the chosen value key, one entry per spec; picking another value in
	 * the same spec overwrites it, and a successful cart add clears it.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Null until the first pick; after a match it holds the exact spec-list key, which
	 * addShoppingCart checks again.
	 */
	private StringBuffer goodsId; // 商品ID

	private TextView allNum; // 选中商品总数
	private TextView selectAllMoney; // 选中商品总金额
	private ImageView goodsOtherPic; // 商品图片
	private TextView goodsOtherMoney; // 商品价格
	private SizeAdjustingTextView goodsStorage; // 商品库存
	private XAddAndSubView addAndSubView; // 数量加减控件
	private Button addShoppingCart; // 添加购物车
	private TextView dialog_close; // 关闭按钮
	private View colse; // 透明背景
	private AQuery alq;

	/**
	 * Sent in the details URL; stays null unless setUsername is called before the user picks a
	 * spec.
	 */
	private String username;
	/**
	 * Read again from preferences on each add-to-cart click; empty means not logged in.
	 */
	private String token;

	/**
	 * Handed to the cart success prompt, whose cart button finishes the host activity when this is
	 * true.
	 */
	private boolean isFinishActivity = true; // 是否加入购物车成功后finish掉，默认finish掉

	public void setFinishActivity(boolean isFinishActivity) {
		this.isFinishActivity = isFinishActivity;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public GoodsOtherDialog(Context context, GoodsDetailsBean goodsDetailsBean) {
		mContext = context;
		detailsBean = goodsDetailsBean;
		initDialog();
	}

	private void initDialog() {
		int num = SystemInfo.getGridNums((Activity) mContext);
		view = LayoutInflater.from(mContext).inflate(R.layout.goods_other_dialog, null);
		setContentView(view);
		alq=new AQuery(view);

		goodsOtherDialogExpand = (ExpandableListView) view.findViewById(R.id.goods_other_dialog_expand);
		allNum = (TextView) view.findViewById(R.id.all_num);
		selectAllMoney = (TextView) view.findViewById(R.id.select_all_money);
		goodsOtherPic = (ImageView) view.findViewById(R.id.goods_other_pic);
		goodsOtherMoney = (TextView) view.findViewById(R.id.goods_other_money);
		goodsStorage = (SizeAdjustingTextView) view.findViewById(R.id.goods_storage);
		addAndSubView = (XAddAndSubView) view.findViewById(R.id.add_sub_view);
		addShoppingCart = (Button) view.findViewById(R.id.add_shopping_cart);
		colse = view.findViewById(R.id.colse);
		dialog_close = (TextView) view.findViewById(R.id.dialog_close);
		
		addAndSubView.setOnNumChangeListener(this);
		addShoppingCart.setOnClickListener(this);
		dialog_close.setOnClickListener(this);
		colse.setOnTouchListener(this);

		// MATCH_PARENT both ways, so the popup covers the whole window, and the transparent background
		// below shows the content behind it.
		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		// A focusable popup takes key input, so Back dismisses it.
		setFocusable(true);

		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.edit_cart_dialog_anim_style);

		dialogAdapter = new GoodsOtherDialogAdapter(mContext, num, detailsBean);
		dialogAdapter.setOtherItemClickListener(this);
		// No arrow indicator; the groups are expanded at the end, so every spec's values show
		// without a tap.
		goodsOtherDialogExpand.setGroupIndicator(null);
		goodsOtherDialogExpand.setAdapter(dialogAdapter);

		// Only the first of the comma-separated image URLs is shown, cached in memory and on file
		// and scaled to width 180.
		String[] url = detailsBean.goods_image.split(",");
		if (url.length > 0) {
			alq.id(goodsOtherPic).image(url[0],true,true,180,AQuery.INVISIBLE);
		}
		goodsOtherMoney.setText("￥" + detailsBean.goods_info.goods_price);
		goodsStorage.setText("库存:" + detailsBean.goods_info.goods_storage + "件");
		// Only the exact string "0" disables the button; any other stock text leaves it enabled.
		if ("0".equals(detailsBean.goods_info.goods_storage)) { // 商品无库存
			addShoppingCart.setEnabled(false);
			addShoppingCart.setText("商品库存不足");
		} else {
			addShoppingCart.setEnabled(true);
			addShoppingCart.setText(mContext.getString(R.string.add_shopping_cart));
		}

		// There is one group per spec name, so expanding each index opens every group.
		for (int i = 0; i < detailsBean.specName.size(); i++) {
			goodsOtherDialogExpand.expandGroup(i);
		}
	}

	@Override
	public void goodsOtherItem(final GoodsDetailsBean.SpecValueChildren children) {

		// paterKey is the spec the value belongs to, so each spec keeps a single pick.
		map.put(children.paterKey, children.key);
		goodsId=new StringBuffer();

		// A spec not picked yet leaves its segment empty: with two specs and only the first
		// picked, the result is "s1|".
		for (int i = 0; i < detailsBean.specName.size(); i++) {
			if (map.containsKey(detailsBean.specName.get(i).key)) {
				goodsId.append(map.get(detailsBean.specName.get(i).key));
			}
			if (i < detailsBean.specName.size() - 1) {
				goodsId.append("|");
			}
		}
		checkGoodsId();
	}
	
	/**
	 * 校验用户选择的规格生成的goodsId是否对应规格列表中的商品，匹配到则获取该商品详情
	 */
	private void checkGoodsId(){

		// split drops trailing empty strings, so "s1|" yields one element and fails the length
		// check, while "|c2" yields two and is still searched.
		String[] goods_id=goodsId.toString().split("\\|");
		//用户选择的规格值个数 必须大于等于 详情页传过来的规格个数
		if(goods_id.length>=detailsBean.specName.size()){
			//遍历列表中的商品Id
			Iterator iterator=detailsBean.specList.keySet().iterator();
			while(iterator.hasNext()){
				
				StringBuffer buffer=new StringBuffer();
				String[] list=iterator.next().toString().split("\\|");
				
				// Example: key "s1|c2" with picks "s1|c2": s1 matches, buffer "s1" is not a key,
				// so it becomes "s1|"; c2 then matches and buffer "s1|c2" is a key, so goodsId
				// becomes that key and its details are fetched. Segments follow the key's order,
				// not the order of the picks.
				for(int i=0;i<list.length;i++){
					
					for(int j=0;j<goods_id.length;j++){
						
						if(list[i].equals(goods_id[j])){
							
							buffer.append(goods_id[j]);
							// 逐段拼接规格值，拼出的组合存在于规格列表时即为选中的商品
							if(detailsBean.specList.containsKey(buffer.toString())){
								goodsId=buffer;
								// The entry's title serves as the variant id here and again as
								// goods_id in the cart request.
								asyncHttpData.getProductDetails(UtilManager.getGoodsDetailsUrl(detailsBean.specList.get(goodsId.toString()).title, username));
								return;
							}else{
								buffer.append("|");
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onNumChange(View view, int num) {
		// The count label updates at once; the money label needs the variant price held in bean.
		allNum.setText("共" + num + "件");
		if (bean != null && bean.goods_info != null) {
			selectAllMoney.setText("￥"
					+ SystemInfo.multiplyDouble(Double.valueOf(bean.goods_info.goods_price), num));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_shopping_cart:
			token = PreferenceManagerUtils.getString(mContext, "token");
			if(!TextUtils.isEmpty(token)){
				// goodsId is null before any pick; a partial pick still passes this check and is
				// rejected by the key check in addShoppingCart.
				if(goodsId != null && !TextUtils.isEmpty(goodsId.toString())){
					asyncHttpData.addShoppingCart("https://www.shop.example/mobile/index.php?act=member_cart&op=cart_add");
				}else{
					Toast.makeText(mContext, "请选择商品", Toast.LENGTH_LONG).show();
				}
			}else{
				ShowPromptDialog.showDialog(mContext);
			}
			break;

		case R.id.dialog_close:
			this.dismiss();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the transparent backdrop closes the popup; returning false leaves the event
		// unconsumed.
		this.dismiss();
		return false;
	}
	
	/**
	 * 网络请求
	 * @Describe 添加到购物车
	 * @Describe 获取商品详情
	 */
	private class AsyncHttpData extends AsyncHttpClient{
		
		/**
		 * 获取商品详情
		 */
		public void getProductDetails(String path) {

			super.get(path, new AsyncHttpResponseHandler() {
				@Override
				public void onStart(){
					super.onStart();
					if (progressDialog != null) {
						if (progressDialog.isShow()) {
							progressDialog.dismissProgress();
						}
					}
					progressDialog = new XProgressDialog(mContext, mContext.getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}

				@Override
				public void onFinish(){
					super.onFinish();
					// Runs after success or failure, so the spinner closes either way.
					progressDialog.dismissProgress();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					try {

						// A null result means the variant is off sale; that prompt finishes the
						// activity from either of its buttons.
						bean = new Json2ProductDetails().changJson(json);
						
						if(bean==null){
							ShowPromptDialog.InvalidCommodityDialog(mContext);
						}else{
							goodsOtherMoney.setText(bean.goods_info.goods_price);
							goodsStorage.setText("库存:" + bean.goods_info.goods_storage + "件");
							// Stock caps the quantity; a non-numeric stock or price throws here,
							// is caught below, and leaves the later labels unchanged.
							addAndSubView.setMaxNum(Integer.valueOf(bean.goods_info.goods_storage));
							allNum.setText("共" + addAndSubView.getNum() + "件");
							selectAllMoney.setText("￥"
									+ (Double.valueOf(bean.goods_info.goods_price) * addAndSubView.getNum()));
							addAndSubView.setNum(1);
							
							// Stock is checked again for the chosen variant, so the button can
							// switch between enabled and disabled with each pick.
							if ("0".equals(bean.goods_info.goods_storage)) { // 商品无库存
								addShoppingCart.setEnabled(false);
								addShoppingCart.setText("商品库存不足");
							} else {
								addShoppingCart.setEnabled(true);
								addShoppingCart.setText(mContext.getString(R.string.add_shopping_cart));
							}
						}
					} catch (Exception e) {
						Log.i("tag", String.valueOf(e));
					}
				}

				// Network errors leave the popup as it is; onFinish still closes the spinner.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					
				}
			});
		}
		
		
		/**
		 * 添加到购物车
		 */
		public void addShoppingCart(String path) {
			// goodsId is a full spec-list key only after checkGoodsId has matched; otherwise the
			// user is told the item does not exist.
			if(!detailsBean.specList.containsKey(goodsId.toString())){
				Toast.makeText(mContext, "无此商品,请联系客服", Toast.LENGTH_LONG).show();
				return;
			}
			RequestParams params = new RequestParams();
			// key carries the login token; quantity is the current stepper value, which is capped
			// at stock once the variant details have loaded.
			params.add("key", token);
			params.add("goods_id", detailsBean.specList.get(goodsId.toString()).title);
			params.add("quantity", addAndSubView.getNum() + "");

			super.post(path, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart(){
					super.onStart();
					progressDialog = new XProgressDialog(mContext, mContext.getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}

				@Override
				public void onFinish(){
					super.onFinish();
					// Redraws the spec list after the request, whatever its outcome.
					dialogAdapter.notifyDataSetChanged();
					progressDialog.dismissProgress();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					try {
						JSONObject json_main = new JSONObject(json);

						// datas is "1" on success; otherwise it is a JSON object string whose
						// error field carries the message, and a login error opens the login
						// prompt.
						if ("1".equals(json_main.getString("datas"))) {
							// The picks are cleared; goodsId keeps its value until the next pick
							// rebuilds it.
							map.clear();
							// Passing this popup lets the prompt's cart button close it.
							ShowPromptDialog.showCartDialog(mContext, "加入购物车成功", isFinishActivity, GoodsOtherDialog.this);
						} else {
							JSONObject json_child = new JSONObject(json_main.getString("datas"));
							if (json_child.has("error")) {
								if ("请登录".equals(json_child.getString("error"))) {
									ShowPromptDialog.showDialog(mContext);
								}else{
									Toast.makeText(mContext, json_child.getString("error"), Toast.LENGTH_LONG).show();
								}
							}
						}

					} catch (Exception e) {
						// A response that cannot be parsed, or one with no datas, ends here with a
						// failure toast.
						e.printStackTrace();
						Toast.makeText(mContext, "加入购物车失败", Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}
		
	}
	

}
