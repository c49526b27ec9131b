/*
 * Backs one spec group's grid of values as checkboxes and keeps a single choice: select holds at
 * most one position and its value. onClick replaces the choice and reports it to the
 * GoodsOtherItemClickListener. setGoodsOtherItemClickListener preselects the first value and
 * reports the current choice at once. getSelect exposes the choice to callers.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean.SpecValueChildren;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsOtherDialogChildAdapter extends BaseAdapter implements
		OnClickListener {

	private Context mContext;
	private List<SpecValueChildren> childrens;
	/**
	 * Shared with callers through getSelect; a change made there changes which box getView checks.
	 */
	private Map<Integer, SpecValueChildren> select = new HashMap<Integer, SpecValueChildren>();
	private GoodsOtherItemClickListener goodsOtherItemClickListener;
	/**
	 * The checkbox last shown or tapped as chosen. onClick unchecks it before the tapped box is
	 * checked, so only one box stays visibly checked without waiting for getView.
	 */
	private CheckBox oldBox;

	public GoodsOtherDialogChildAdapter(Context context,
			List<SpecValueChildren> childrens) {
		mContext = context;
		this.childrens = childrens;
	}

	public Map<Integer, SpecValueChildren> getSelect() {
		return select;
	}

	@Override
	public int getCount() {
		return childrens.size();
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
		SpecValueChildren valueChildren = (SpecValueChildren) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_other_ex_item, null);
		}

		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.goods_other_check);
		checkBox.setText(valueChildren.title);
		if (select.containsKey(position)) {
			checkBox.setChecked(true);
			// The box bound last for the chosen value becomes oldBox, so the next tap unchecks the
			// box shown.
			oldBox = checkBox;
			

		} else {
			checkBox.setChecked(false);
		}
		// The position is stored as the box's tag because onClick receives only the view.
		checkBox.setTag(position);
		checkBox.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = Integer.valueOf(v.getTag().toString());
		if (oldBox != null) {
			oldBox.setChecked(false);
		}
		// Tapping the value already chosen changes and reports nothing. For another value, the box
		// has just toggled to checked, so the choice is replaced and reported. For example, with
		// value 0 chosen, tapping box 2 unchecks box 0, clears select, stores 2 and reports value
		// 2. Either way, the tapped box ends up checked and becomes oldBox.
		if (!select.containsKey(position)) {
			if (((CheckBox) v).isChecked()) {
				select.clear();
				select.put(position,
						childrens.get(position));
				if (goodsOtherItemClickListener != null)
					goodsOtherItemClickListener.goodsOtherItem(childrens
							.get(position));
			}
		}
		oldBox = (CheckBox) v;
		((CheckBox) v).setChecked(true);
	}

	public void setGoodsOtherItemClickListener(
			GoodsOtherItemClickListener goodsOtherItemClickListener) {
		this.goodsOtherItemClickListener = goodsOtherItemClickListener;
		// Preselects the first value unless one is chosen, and reports the choice at once; an
		// empty list selects and reports nothing.
		if (select.isEmpty() && childrens.size() > 0) {
			select.put(0, childrens.get(0));
		}
		if (goodsOtherItemClickListener != null) {
			if (select.size() > 0)
				goodsOtherItemClickListener.goodsOtherItem(select.values().iterator().next());
		}
	}



	/**
	 * Receives the chosen value on taps and every time a listener is set while a choice exists.
	 */
	public interface GoodsOtherItemClickListener {
		public void goodsOtherItem(SpecValueChildren children);
	}
}
