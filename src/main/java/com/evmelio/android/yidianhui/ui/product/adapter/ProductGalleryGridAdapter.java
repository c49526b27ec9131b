/*
 * Feeds a grid of picture entries from a list set with setPictureList, with each cell showing one
 * image and its caption. getView builds a PictureView holder when a cell is first inflated and
 * keeps it in the view's tag. It then refills the image and title for every position, whether the
 * cell is new or recycled.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureBean;

import java.util.List;

/***
 * 商品图集界面的适配器
 * */
public class ProductGalleryGridAdapter extends BaseAdapter {

	private Context mContext;
	private AQuery query;
	private PictureView pictureView;
	private List<PictureBean.PictureListChildren> pictureList;
	private int height;

	public ProductGalleryGridAdapter(Context mContext, int height) {
		this.mContext = mContext;
		this.height = height;
	}

	public void setPictureList(List<PictureBean.PictureListChildren> pictureList) {
		this.pictureList = pictureList;
	}

	@Override
	public int getCount() {
		return pictureList != null ? pictureList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Throws when no list is set, but getCount gives zero in that case.
		return pictureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureBean.PictureListChildren plc = (PictureBean.PictureListChildren) getItem(position);
		if (convertView == null) {
			pictureView = new PictureView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.show_goods_grid_item, null);
			pictureView.pic = (ImageView) convertView.findViewById(R.id.goods_grid_item);
			pictureView.Layout1 = (LinearLayout) convertView.findViewById(R.id.goods_grid_item_layout1);
			pictureView.goodsItemTitle = (TextView) convertView.findViewById(R.id.goods_item_title);
			// The title view is made visible once, at inflation, and recycled cells keep that
			// visibility.
			pictureView.goodsItemTitle.setVisibility(View.VISIBLE);
			// The AQuery field is replaced with each new cell. Binding below still reaches the
			// right picture because query.id picks the holder's own view.
			query = new AQuery(convertView);
			convertView.setTag(pictureView);
		} else {
			pictureView = (PictureView) convertView.getTag();
		}
		// Loads the entry's image into the cell, falling back to the default_bg drawable.
		query.id(pictureView.pic).image(plc.picture_image, true, false, 300, R.drawable.default_bg);
		pictureView.goodsItemTitle.setText(plc.picture_title);
		return convertView;
	}

	private class PictureView {
		ImageView pic;// 左侧背景图片
		LinearLayout Layout1;// 套用布局
		TextView goodsItemTitle;// 商品title
	}

}
