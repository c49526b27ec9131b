/*
 * Binds a list of GoodsListBean items to grid cells that show a picture, title, price and sales
 * count, and sends taps back through ProductDetailsItemClickListener. The owner supplies the list
 * with setGoodsList and sets the cell width through the constructor's column count. getView
 * inflates a cell and caches a holder for it only the first time, and only refills recycled cells.
 * Each bound cell and its add-to-cart button carry their item under the tag_save key. onClick
 * reads that item back and calls itemClick or clickAddShopCart depending on the clicked view's id.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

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
import com.evmelio.android.yidianhui.ui.product.bean.GoodsListBean;
import com.evmelio.android.yidianhui.util.SystemInfo;

import java.util.List;

/***
 * 商品更多界面的适配器
 * */
public class ProductDetailsGridAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private ProductDetailsViwe detailsViwe;
	private List<GoodsListBean> goodsList;
	private int width;
	private AQuery query;
	private ProductDetailsItemClickListener productDetailsItemClickListener;

	public void setGoodsList(List<GoodsListBean> goodsList) {
		this.goodsList = goodsList;
	}

	/**
	 * Cell width is the window width divided by the column count using integer division, so a num
	 * of zero throws ArithmeticException. For example, a 1080-pixel window and num 2 give 540.
	 */
	public ProductDetailsGridAdapter(Context mContext, int num) {
		this.mContext = mContext;
		this.width = SystemInfo.getWindowWidth(mContext) / num;

	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if no list has been set, but getCount reports zero in that case.
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsListBean gb = (GoodsListBean) getItem(position);
		if (convertView == null) {
			detailsViwe = new ProductDetailsViwe();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_details_grid, null);
			detailsViwe.addShoppingCartbtn = (Button) convertView.findViewById(R.id.add_shopping_cart_btn);
			detailsViwe.queryGoodsMoney = (TextView) convertView.findViewById(R.id.query_goods_money);
			detailsViwe.queryGoodsPic = (ImageView) convertView.findViewById(R.id.query_goods_pic);
			detailsViwe.queryGoodsTitle = (TextView) convertView.findViewById(R.id.query_goods_title);
			detailsViwe.query_goods_pic_layout = (RelativeLayout) convertView.findViewById(R.id.query_goods_pic_layout);
			detailsViwe.goodsSalenum = (TextView) convertView.findViewById(R.id.goods_salenum);

			// The picture container is made square, width by width, from the size worked out in
			// the constructor. It is set only on inflation because recycled cells keep it.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
			detailsViwe.query_goods_pic_layout.setLayoutParams(lp);

			// The AQuery sits in a shared field that is replaced with each new cell. Binding below
			// still reaches the right image because query.id selects the holder's own view.
			query = new AQuery(convertView);
			convertView.setTag(detailsViwe);
		} else {
			detailsViwe = (ProductDetailsViwe) convertView.getTag();
		}
		detailsViwe.queryGoodsMoney.setText("￥" + gb.goods_price);
		query.id(detailsViwe.queryGoodsPic).image(gb.goods_image_url, true, true, 300, R.drawable.default_bg2);
		detailsViwe.queryGoodsTitle.setText(gb.goods_name);
		detailsViwe.goodsSalenum.setText("销量" + gb.goods_salenum + "件");

		// The item is stored under a separate key because the plain tag holds the view holder.
		// onClick reads this item back.
		convertView.setTag(R.id.tag_save, gb);
		detailsViwe.addShoppingCartbtn.setTag(R.id.tag_save, gb);
		convertView.setOnClickListener(this);
		detailsViwe.addShoppingCartbtn.setOnClickListener(this);
		return convertView;
	}

	// 定义接口点击回调
	public interface ProductDetailsItemClickListener {
		public void itemClick(GoodsListBean goodsListBean);

		public void clickAddShopCart(GoodsListBean goodsListBean);
	}

	public void setProductDetailsItemClickListener(ProductDetailsItemClickListener productDetailsItemClickListener) {
		this.productDetailsItemClickListener = productDetailsItemClickListener;
	}

	private class ProductDetailsViwe {
		ImageView queryGoodsPic;// 商品头像
		TextView queryGoodsTitle;// 商品描述
		TextView queryGoodsMoney;// 商品价格
		TextView goodsSalenum;// 商品销量
		RelativeLayout query_goods_pic_layout;// 销量或其他外层布局
		Button addShoppingCartbtn;// 加入购物车按钮
	}

	@Override
	public void onClick(View v) {
		// Clicks on other ids are ignored. With no listener registered, both cases do nothing.
		switch (v.getId()) {
		case R.id.product_details_grid_layout:
			if (productDetailsItemClickListener != null) {
				productDetailsItemClickListener.itemClick((GoodsListBean) v.getTag(R.id.tag_save));
			}
			break;
		case R.id.add_shopping_cart_btn:
			if (productDetailsItemClickListener != null) {
				productDetailsItemClickListener.clickAddShopCart((GoodsListBean) v.getTag(R.id.tag_save));
			}
			break;
		}

	}
}
