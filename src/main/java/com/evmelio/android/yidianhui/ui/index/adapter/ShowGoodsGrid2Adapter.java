/*
 * Adapts theme goods into grid cells showing image, price and name, with the sale count hidden.
 * The constructor fixes a square image size from the window width and column count. getView builds
 * or reuses a cell whose child views sit in a ShowGoodsView holder stored as the view tag, and it
 * stores the bean under tag_save on both the cell and its cart button. onClick reads that bean
 * back and passes it to the listener's itemClick or clickAddShopCart, chosen by the clicked view's
 * id.
 */
package com.evmelio.android.yidianhui.ui.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.bean.BannerItemBean;
import com.evmelio.android.yidianhui.util.SystemInfo;

import java.util.List;

/**
 * 类说明: 首页主题商品适配器
 * 
 */
public class ShowGoodsGrid2Adapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private ShowGoodsView goodsView;
	private List<BannerItemBean.GoodsChildren> items;
	private int width;
	private AQuery query;

	public ShowGoodsGrid2Adapter(Context context, int col) {
		this.mContext = context;
		// Integer division: a 1080-pixel window with col 2 gives 540-pixel cells; col must not be
		// zero.
		width = SystemInfo.getWindowWidth(context) / col;
	}

	public void setItems(List<BannerItemBean.GoodsChildren> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BannerItemBean.GoodsChildren bean = (BannerItemBean.GoodsChildren) getItem(position);
		if (view == null) {
			goodsView = new ShowGoodsView();
			view = LayoutInflater.from(mContext).inflate(R.layout.product_details_grid, null);
			goodsView.addShoppingCartbtn = (Button) view.findViewById(R.id.add_shopping_cart_btn);
			goodsView.queryGoodsMoney = (TextView) view.findViewById(R.id.query_goods_money);
			goodsView.queryGoodsPic = (ImageView) view.findViewById(R.id.query_goods_pic);
			goodsView.queryGoodsTitle = (TextView) view.findViewById(R.id.query_goods_title);
			goodsView.query_goods_pic_layout = (RelativeLayout) view.findViewById(R.id.query_goods_pic_layout);
			goodsView.goodsSalenum = (TextView) view.findViewById(R.id.goods_salenum);
			// The picture container is set to width by width, so the image area is square.
			goodsView.query_goods_pic_layout.setLayoutParams(new LinearLayout.LayoutParams(width, width));

			query = new AQuery(view);
			// The holder goes in the plain tag while the bean uses the keyed tag tag_save, so
			// neither overwrites the other.
			view.setTag(goodsView);
		} else {
			goodsView = (ShowGoodsView) view.getTag();
		}

		goodsView.queryGoodsMoney.setText("￥" + bean.goods_price);
		// AQuery loads goods_image into the picture, with default_bg2 as the placeholder.
		query.id(goodsView.queryGoodsPic).image(bean.goods_image, true, true, 300, R.drawable.default_bg2);
		goodsView.queryGoodsTitle.setText(bean.goods_name);
		goodsView.goodsSalenum.setVisibility(View.GONE);
		// Tagging on every call binds the current bean, since a recycled cell may have shown a
		// different item before.
		view.setTag(R.id.tag_save, bean);
		goodsView.addShoppingCartbtn.setTag(R.id.tag_save, bean);
		view.setOnClickListener(this);
		goodsView.addShoppingCartbtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two cases are ignored, and with no listener set nothing happens.
		switch (v.getId()){
			case R.id.product_details_grid_layout:
				if(showGoodsGridItemClickListener!=null){
					showGoodsGridItemClickListener.itemClick((BannerItemBean.GoodsChildren) v.getTag(R.id.tag_save));
				}
				break;
			case R.id.add_shopping_cart_btn:
				if(showGoodsGridItemClickListener!=null){
					showGoodsGridItemClickListener.clickAddShopCart((BannerItemBean.GoodsChildren)v.getTag(R.id.tag_save));
				}
				break;
		}
	}
	private ShowGoodsGridItemClickListener showGoodsGridItemClickListener;

	/**
	 * @param showGoodsGridItemClickListener the showGoodsGridItemClickListener to set
	 */
	public void setShowGoodsGridItemClickListener(
			ShowGoodsGridItemClickListener showGoodsGridItemClickListener) {
		this.showGoodsGridItemClickListener = showGoodsGridItemClickListener;
	}

	/**
	 * Both callbacks receive the bean of the clicked cell: itemClick for the cell itself and
	 * clickAddShopCart for its cart button.
	 */
	public interface ShowGoodsGridItemClickListener{
		void itemClick(BannerItemBean.GoodsChildren bean);
		void clickAddShopCart(BannerItemBean.GoodsChildren bean);
	}

	private class ShowGoodsView {
		ImageView queryGoodsPic;
		TextView queryGoodsTitle;
		TextView queryGoodsMoney;
		TextView goodsSalenum;
		Button addShoppingCartbtn;
		RelativeLayout query_goods_pic_layout;
	}

}
