/*
 * Lists a product's color choices as tiles whose background is the color code carried in each
 * value's title. Two pieces of state are keyed by position: map holds the values tapped while a
 * listener was set, and isSelect holds the one tile last tapped. onClick records a tap in both,
 * calls the OnClickColorItemListener with the value's key and refreshes the list. getView then
 * redraws the count labels and the plus and minus icons from that state. getMap exposes the tapped
 * values, whose selectCount decides each tile's count label.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean.SpecValueChildren;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsColorAdapter extends BaseAdapter implements OnClickListener {
	private GoodsColorView colorView;
	/**
	 * Each stored value is the same object held in childrens. getView reads selectCount from it on
	 * every bind, so a count changed through getMap shows after the next refresh.
	 */
	private Map<Integer, SpecValueChildren> map = new HashMap<Integer, SpecValueChildren>();
	private Context mContext;
	private List<SpecValueChildren> childrens;
	/**
	 * Holds at most one entry, because onClick clears it before adding the tapped position; only
	 * that tile shows the plus and minus icons.
	 */
	private Map<Integer, GoodsColorView> isSelect = new HashMap<Integer, GoodsColorAdapter.GoodsColorView>();
	private OnClickColorItemListener onClickColorItemListener;

	public void setChildrens(List<SpecValueChildren> childrens) {
		this.childrens = childrens;
	}

	public GoodsColorAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return childrens == null ? 0 : childrens.size();
	}

	@Override
	public Object getItem(int position) {
		return childrens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecValueChildren specValueChildren = (SpecValueChildren) getItem(position);
		if (convertView == null) {
			colorView = new GoodsColorView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_color_item, null);
			colorView.colorLayout = (RelativeLayout) convertView
					.findViewById(R.id.color_layout);
			colorView.colorNum = (TextView) convertView
					.findViewById(R.id.color_num);
			colorView.colorTitle = (TextView) convertView
					.findViewById(R.id.color_title);
			colorView.colorJian = (ImageView) convertView
					.findViewById(R.id.color_jian);
			colorView.colorPlus = (ImageView) convertView
					.findViewById(R.id.color_plus);

			convertView.setTag(colorView);
		} else {
			colorView = (GoodsColorView) convertView.getTag();
		}
		// A position never tapped, or one whose selectCount is zero or less, shows an empty label;
		// a count of 3 shows x3.
		if (!map.containsKey(position)) {
			colorView.colorNum.setText("");
		} else if (map.containsKey(position)) {
			int selectCount = map.get(position).selectCount;
			if (selectCount > 0)
				colorView.colorNum.setText("x" + selectCount);
			else
				colorView.colorNum.setText("");
		}
		if (isSelect.containsKey(position)) {
			colorView.colorPlus.setVisibility(View.VISIBLE);
			colorView.colorJian.setVisibility(View.VISIBLE);
		} else {
			colorView.colorPlus.setVisibility(View.GONE);
			colorView.colorJian.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(this);
		// Position and holder ride on the row view so onClick can find the value and hand the
		// holder to the listener.
		convertView.setTag(R.id.tag_save, position);
		convertView.setTag(R.id.tag_save1, colorView);

		String title = specValueChildren.title;
		// A title is read as a name followed by a color code starting at the first #. The part
		// before # becomes the text and the part from # onward becomes the background through
		// Color.parseColor, which throws on a code it cannot parse. A title without # leaves
		// whatever text and colors the reused cell already had.
		if (title.indexOf("#") > -1) {
			String color = title.substring(title.indexOf("#"), title.length());
			// Names containing 白 or 奶 get grey text and the grey minus and plus icons; all other
			// names get white text and the plain icons.
			if (title.substring(0, title.indexOf("#")).indexOf("白") > -1
					|| title.substring(0, title.indexOf("#")).indexOf("奶") > -1) {
				colorView.colorTitle.setTextColor(Color.parseColor("#727272"));
				colorView.colorNum.setTextColor(Color.parseColor("#727272"));
				colorView.colorJian.setImageResource(R.drawable.color_jian_grey);
				colorView.colorPlus.setImageResource(R.drawable.color_plus_grey);
			} else {
				colorView.colorTitle.setTextColor(Color.parseColor("#ffffff"));
				colorView.colorNum.setTextColor(Color.parseColor("#ffffff"));
				colorView.colorJian.setImageResource(R.drawable.color_jian);
				colorView.colorPlus.setImageResource(R.drawable.color_plus);
			}
			colorView.colorLayout.setBackgroundColor(Color.parseColor(color));
			colorView.colorTitle.setText(title.substring(0,
					title.indexOf("#")));
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The value is stored in map only when a listener is set. isSelect is updated and the list
		// redrawn either way.
		int position = Integer.parseInt(v.getTag(R.id.tag_save).toString());
		GoodsColorView view = (GoodsColorView) v.getTag(R.id.tag_save1);
		if (onClickColorItemListener != null) {
			onClickColorItemListener.colorItem(position, view,
					childrens.get(position).key);
			map.put(position, childrens.get(position));
		}
		isSelect.clear();
		isSelect.put(position, view);
		notifyDataSetChanged();
	}

	public Map<Integer, SpecValueChildren> getMap() {
		return map;
	}

	public void setOnClickColorItemListener(
			OnClickColorItemListener onClickColorItemListener) {
		this.onClickColorItemListener = onClickColorItemListener;
	}

	/**
	 * Called on each tile tap with the position, that tile's holder and the tapped value's key.
	 */
	public interface OnClickColorItemListener {
		public void colorItem(int colorPosition, GoodsColorView view,
				String colorId);
	}

	public class GoodsColorView {
		public RelativeLayout colorLayout;
		public TextView colorNum;
		public TextView colorTitle;
		public ImageView colorPlus;
		public ImageView colorJian;
	}
}
