/*
 * Adapts topic pictures into grid cells, each showing the image of one SpecialChildren bean. The
 * constructor works out the cell width as the window width divided by line. getView inflates a
 * cell once, sizes its layout and keeps its views in a ShowGoodsGridView holder as the tag. Every
 * call then loads the bean's image.
 */
package com.evmelio.android.yidianhui.ui.index.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.bean.SpecialAndGoodsItemBean;
import com.evmelio.android.yidianhui.util.SystemInfo;

import java.util.List;

/**
 * 类说明: 专题图片网格适配器
 * 
 */
public class ShowGoodsGridAdapter extends BaseAdapter {
	private Context mContext;
	private ShowGoodsGridView goodsGridView;
	private int width;
	private AQuery query;

	public void setSpecialChildrens(List<SpecialAndGoodsItemBean.SpecialChildren> specialChildrens) {
		this.specialChildrens = specialChildrens;
	}

	private List<SpecialAndGoodsItemBean.SpecialChildren> specialChildrens;

	public ShowGoodsGridAdapter(Context context, int line) {
		this.mContext = context;
		width = SystemInfo.getWindowWidth(context) / line;
	}

	@Override
	public int getCount() {
		// A null list counts as empty until setSpecialChildrens is called.
		return specialChildrens == null ? 0 : specialChildrens.size();
	}

	@Override
	public Object getItem(int position) {
		return specialChildrens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SpecialAndGoodsItemBean.SpecialChildren bean = (SpecialAndGoodsItemBean.SpecialChildren) getItem(position);
		if (view == null) {
			goodsGridView = new ShowGoodsGridView();
			view = LayoutInflater.from(mContext).inflate(R.layout.show_goods_grid_item, null);
			goodsGridView.goodsGridItem = (ImageView) view.findViewById(R.id.goods_grid_item);
			goodsGridView.goodsGridItemlayout = (LinearLayout) view.findViewById(R.id.goods_grid_item_layout1);

			query = new AQuery(view);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.width = width;
			// Height is one third of the width, so a 360-pixel cell is 120 pixels tall.
			layoutParams.height = width / 3;
			goodsGridView.goodsGridItemlayout.setLayoutParams(layoutParams);
			view.setTag(goodsGridView);
		} else {
			goodsGridView = (ShowGoodsGridView) view.getTag();
		}
		// The image is loaded on every call, with default_bg as the placeholder, so reused cells
		// show the current bean.
		query.id(goodsGridView.goodsGridItem).image(bean.image, true, true, 180, R.drawable.default_bg);
		return view;
	}

	/**
	 * Holds the cell's image and its sized layout so that reused cells skip findViewById.
	 */
	class ShowGoodsGridView {
		ImageView goodsGridItem;
		LinearLayout goodsGridItemlayout;
	}

}
