/*
 * Fills a grid with one cell per GoodsCommendListEntity, each showing a remotely loaded image, a
 * price and a name. Cells are square, with a side equal to an equal share of the window width, and
 * images load through AQuery. The list is supplied by setCommendListEntities; until it is set, the
 * grid is empty.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsCommendListEntity;
import com.evmelio.android.yidianhui.util.SystemInfo;

import java.util.List;

/**
 * 商品详情最后推荐的商品列表
 */
public class GoodsCommendListGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsCommendListEntity> commendListEntities;
	private GoodsCommendListView commendListView;
	private AQuery query;
	private int width;
	
	public GoodsCommendListGridAdapter(Context context, int num) {
		mContext				= context;
		// A 1080-pixel window with num 3 gives 360-pixel square cells; a num of zero throws
		// ArithmeticException.
		width = SystemInfo.getWindowWidth(context) / num;
	}
	
	public void setCommendListEntities(List<GoodsCommendListEntity> commendListEntities) {
		this.commendListEntities	= commendListEntities;
	}
	
	@Override
	public int getCount() {
		return commendListEntities == null ? 0 : commendListEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return commendListEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsCommendListEntity entity	= (GoodsCommendListEntity) getItem(position);
		
		if (convertView == null) {
			commendListView = new GoodsCommendListView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_commend_list_item, null);
			commendListView.pic	= (ImageView) convertView.findViewById(R.id.goods_commend_list_item_image);
			commendListView.money	= (TextView) convertView.findViewById(R.id.goods_money);
			commendListView.title	= (TextView) convertView.findViewById(R.id.goods_title);
			commendListView.goods_commend_list_item_image_layout = (RelativeLayout) convertView.findViewById(R.id.goods_commend_list_item_image_layout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			commendListView.goods_commend_list_item_image_layout.setLayoutParams(params);
			// query is one shared field, reassigned only when a cell is inflated. Each bind passes
			// the cell's own ImageView to id(), so the image targets that cell whichever cell
			// built query.
			query	= new AQuery(convertView);
			convertView.setTag(commendListView);
		} else {
			commendListView = (GoodsCommendListView) convertView.getTag();
		}
		
		// The two true flags turn on AQuery's memory and file caching, 190 is the target width for
		// downsampling, and default_bg2 is the fallback image.
		query.id(commendListView.pic).image(entity.goods_image_url, true, true, 190, R.drawable.default_bg2);
		// The price is the ￥ sign followed by goods_price exactly as given, with no number
		// formatting.
		commendListView.money.setText("￥" + entity.goods_price);
		commendListView.title.setText(entity.goods_name);
		return convertView;
	}

	private class GoodsCommendListView {
		ImageView pic;
		TextView money;
		TextView title;
		RelativeLayout goods_commend_list_item_image_layout;
	}
}
