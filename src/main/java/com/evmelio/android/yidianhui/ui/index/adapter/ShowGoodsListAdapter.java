/*
 * Adapts goods into list rows that show image, price and title, with a cart button. getView
 * inflates a row once and keeps its views in a ShowGoodsListView holder as the plain tag. On each
 * call it binds the data again and stores the bean under tag_save on both the row and the button.
 * onClick reads that bean back and routes it by view id to clickAddShopCart or clickShowGoodsItem
 * on the listener set through setShowGoodsItemClickListener.
 */
package com.evmelio.android.yidianhui.ui.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.bean.SpecialAndGoodsItemBean;

import java.util.List;

/**
 * 类说明: 商品列表的适配
 * 
 */
public class ShowGoodsListAdapter extends BaseAdapter implements View.OnClickListener {
	private ShowGoodsListView goodsListView;
	private Context mContext;
	/**
	 * Set through setGoodsChildrens; while it is null, getCount returns 0. The adapter does not
	 * refresh itself after a new list is set.
	 */
	private List<SpecialAndGoodsItemBean.GoodsChildren> goodsChildrens;
	
	public void setGoodsChildrens(List<SpecialAndGoodsItemBean.GoodsChildren> goodsChildrens) {
		this.goodsChildrens = goodsChildrens;
	}

	private AQuery query;
	/**
	 * May stay null, in which case clicks are ignored.
	 */
	private ShowGoodsItemClickListener showGoodsItemClickListener;

	/**
	 * @param showGoodsItemClickListener the showGoodsItemClickListener to set
	 */
	public void setShowGoodsItemClickListener(
			ShowGoodsItemClickListener showGoodsItemClickListener) {
		this.showGoodsItemClickListener = showGoodsItemClickListener;
	}


	public ShowGoodsListAdapter(Context context) {
		this.mContext = context;

	}

	@Override
	public int getCount() {
		return goodsChildrens == null ? 0 : goodsChildrens.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsChildrens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SpecialAndGoodsItemBean.GoodsChildren bean = (SpecialAndGoodsItemBean.GoodsChildren) getItem(position);
		if (view == null) {
			goodsListView = new ShowGoodsListView();
			view = LayoutInflater.from(mContext).inflate(R.layout.show_goods_list_item, null);
			goodsListView.goodsItemPic = (ImageView) view.findViewById(R.id.goods_item_pic);
			goodsListView.goodsPrice = (TextView) view.findViewById(R.id.goods_promotion_price);
			goodsListView.goodsTitle = (TextView) view.findViewById(R.id.goods_title);
			goodsListView.addShoppingCartBtn = (Button) view.findViewById(R.id.add_shopping_cart_btn);

			query = new AQuery(view);
			view.setTag(goodsListView);
		} else {
			goodsListView = (ShowGoodsListView) view.getTag();
		}

		// The image loads with default_bg2 as the placeholder, and the price gets a yuan sign in
		// front, so a price of "12.5" shows as "￥12.5".
		query.id(goodsListView.goodsItemPic).image(bean.goods_image, true, true, 180, R.drawable.default_bg2);
		goodsListView.goodsPrice.setText("￥" + bean.goods_price);
		goodsListView.goodsTitle.setText(bean.goods_name);
		goodsListView.addShoppingCartBtn.setTag(R.id.tag_save, bean);
		// The keyed tag tag_save keeps the bean apart from the holder in the plain tag, and
		// setting it on every call ties a recycled row to its current item.
		view.setTag(R.id.tag_save, bean);
		// The adapter itself listens for row and button clicks, so one handler serves every row.
		view.setOnClickListener(this);
		goodsListView.addShoppingCartBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids outside the two cases fall through with no action.
		switch(v.getId()){
		case R.id.add_shopping_cart_btn:
			SpecialAndGoodsItemBean.GoodsChildren bean = (SpecialAndGoodsItemBean.GoodsChildren)v.getTag(R.id.tag_save);
			if(showGoodsItemClickListener!=null){
				showGoodsItemClickListener.clickAddShopCart(bean);
			}
			break;
		case R.id.show_goods_list_item_layout:
			if(showGoodsItemClickListener!=null){
				showGoodsItemClickListener.clickShowGoodsItem((SpecialAndGoodsItemBean.GoodsChildren) v.getTag(R.id.tag_save));
			}
			break;
		}
	}
	

	public interface ShowGoodsItemClickListener{
		/**
		 * 点击商品详情
		 * @param bean
		 */
		public void clickShowGoodsItem(SpecialAndGoodsItemBean.GoodsChildren bean);
		
		/**
		 * 点击添加购物车
		 * @param bean
		 */
		public void clickAddShopCart(SpecialAndGoodsItemBean.GoodsChildren bean);
	}
	
	private class ShowGoodsListView {
		ImageView goodsItemPic;
		TextView goodsTitle;
		TextView goodsPrice;
		Button addShoppingCartBtn;
	}

}
