/*
 * Shows goods categories as grid cells with an image and a name, and reports a tapped cell's
 * GoodsClassBean through OnProductItemClickListener. The category list comes from setClass_list
 * and the cell size from the constructor. Each bound cell stores its category under the tag_save
 * key, so onClick can hand it to childItemClick.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsClassBean;

import java.util.List;

/***
 * 商品分类Adapter
 * */
public class ProductGridAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<GoodsClassBean> class_list;
	private ProductGridView productGridView;
	private int width;
	private AQuery aQuery;
	private OnProductItemClickListener onProductItemClickListener;

	public void setClass_list(List<GoodsClassBean> class_list) {
		this.class_list = class_list;
	}

	/**
	 * width is the cell size that getView uses to derive the picture size.
	 */
	public ProductGridAdapter(Context mContext, int width) {
		this.mContext = mContext;
		this.width = width;
	}

	@Override
	public int getCount() {
		return class_list == null ? 0 : class_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws when no list is set, but getCount gives zero in that case.
		return class_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsClassBean gcb = (GoodsClassBean) getItem(position);
		if (convertView == null) {
			productGridView = new ProductGridView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_grid_item, null);
			productGridView.goodsPic = (ImageView) convertView.findViewById(R.id.goods_pic);
			productGridView.goodsTitle = (TextView) convertView.findViewById(R.id.goods_title);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The picture is sized from the cell width minus fixed margins: a width of 200 gives a
			// picture 165 wide and 150 high. The size is set only on inflation.
			params.height = width - 50;
			params.width = width - 35;
			productGridView.goodsPic.setLayoutParams(params);
			aQuery = new AQuery(convertView);
			convertView.setTag(productGridView);
		} else {
			productGridView = (ProductGridView) convertView.getTag();
		}
		// The image is reloaded on every bind, with default_bg2 as the fallback.
		aQuery.id(productGridView.goodsPic).image(gcb.image, true, false, 170, R.drawable.default_bg2);

		productGridView.goodsTitle.setText(gcb.gc_name);
		convertView.setOnClickListener(this);
		// The category is kept under tag_save because the plain tag holds the view holder.
		convertView.setTag(R.id.tag_save, gcb);

		return convertView;
	}

	// 定义点击商品的回调接口
	public interface OnProductItemClickListener {
		public void childItemClick(GoodsClassBean goodsClassBean);
	}

	public void setOnProductItemClickListener(OnProductItemClickListener onProductItemClickListener) {
		this.onProductItemClickListener = onProductItemClickListener;
	}

	private class ProductGridView {
		ImageView goodsPic;
		TextView goodsTitle;
	}

	@Override
	public void onClick(View v) {
		// No id check is made, so every cell click is passed straight on. A listener must be
		// registered before cells are tapped, because it is called without a null check.
		onProductItemClickListener.childItemClick((GoodsClassBean) v.getTag(R.id.tag_save));
	}
}
