/*
 * Binds cart entries to rows and tracks which rows are checked. Each row has a checkbox, picture,
 * title, unit price times quantity, total, a quantity stepper and a delete control. The checked
 * set is selectMap, keyed by row position and holding the entry at that position. It is rebuilt
 * when a list is set, toggled by checkbox taps, and replaced or filled wholesale by the select-all
 * methods. After each checkbox tap, the adapter reports the map and whether every row is checked
 * through SelectAllListener. Row taps, deletes and stepper changes go out through
 * OnCartItemListener, with the row's entry read from view tags.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.ShoppingCartListBean.CartListChildren;
import com.evmelio.android.yidianhui.widget.XAddAndSubView;

import java.util.HashMap;
import java.util.List;

/**
 * 购物车Adapter
 * */
public class ShoppingCartListAdapter extends BaseAdapter implements View.OnClickListener,
		XAddAndSubView.OnAddSubButtonClickListener {

	private Context mContext;
	private ShoppingCartView cartView;
	private List<CartListChildren> cartListChildrens;
	private AQuery query;
	private OnCartItemListener onCartItemListener;// 编辑接口
	private SelectAllListener allListener;// 全选接口
	/**
	 * Keys are row positions, not item identities, and setCartListChildrens rebuilds the map for
	 * each new list.
	 */
	private HashMap<Integer, CartListChildren> selectMap = new HashMap<Integer, CartListChildren>();

	/**
	 * A null list throws here. The selection starts anew: a non-empty list marks every row selected
	 * and reports select-all; an empty list leaves nothing selected and sends no callback.
	 */
	public void setCartListChildrens(List<CartListChildren> cartListChildrens) {
		this.cartListChildrens = cartListChildrens;
		selectMap.clear();

		if (cartListChildrens.size() > 0) {
			for (int i = 0; i < cartListChildrens.size(); i++) {
				selectMap.put(i, cartListChildrens.get(i));
			}

			if (allListener != null) {
				allListener.isSelectAll(true, selectMap);
			}

		}
	}

	public ShoppingCartListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return cartListChildrens != null ? cartListChildrens.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cartListChildrens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartListChildren clc = (CartListChildren) getItem(position);
		if (convertView == null) {
			cartView = new ShoppingCartView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_shopping_cart_item, null);
			cartView.selectItem = (CheckBox) convertView.findViewById(R.id.shopping_cart_select);
			cartView.cartTitle = (TextView) convertView.findViewById(R.id.cart_title);
			cartView.addAndSubView = (XAddAndSubView) convertView.findViewById(R.id.addAndSubView);
			cartView.cartDel = (TextView) convertView.findViewById(R.id.cart_del);
			cartView.goodsNum = (TextView) convertView.findViewById(R.id.goods_num);
			cartView.goodsPic = (ImageView) convertView.findViewById(R.id.goods_pic);
			cartView.goodsSumMoney = (TextView) convertView.findViewById(R.id.goods_sum_money);

			query = new AQuery(convertView);
			convertView.setTag(cartView);
		} else {
			cartView = (ShoppingCartView) convertView.getTag();
		}

		// Re-putting the entry refreshes the map value to whatever now sits at this position. The
		// checkbox is set from the map on every bind because recycled rows keep their old check
		// state.
		if (selectMap.containsKey(position)) {
			selectMap.put(position, clc);
			cartView.selectItem.setChecked(true);
		} else {
			cartView.selectItem.setChecked(false);
		}
		cartView.selectItem.setOnClickListener(this);
		// The position tag lets onClick find both the row's entry and its map key.
		cartView.selectItem.setTag(position);

		cartView.cartTitle.setText(clc.goods_name);
		cartView.goodsNum.setText("￥" + clc.goods_price + " x " + clc.goods_num);
		query.id(cartView.goodsPic).image(clc.goods_image_url, true, true, 180, R.drawable.default_bg2);
		cartView.goodsSumMoney.setText("总价:￥" + clc.goods_sum);

		cartView.addAndSubView.setNum(Integer.valueOf(clc.goods_num));
		cartView.addAndSubView.setAddSubButtonClickListener(this);
		cartView.cartDel.setOnClickListener(this);
		cartView.addAndSubView.setTag(clc);
		cartView.cartDel.setTag(clc);

		// tag_save holds the entry for row taps, while the row's plain tag stays the view holder.
		convertView.setTag(R.id.tag_save, clc);
		convertView.setOnClickListener(this);
		return convertView;
	}

	// 编辑回调接口
	public void setOnCartItemListener(OnCartItemListener onCartItemListener) {
		this.onCartItemListener = onCartItemListener;
	}

	// 全选回调接口
	public void setAllListener(SelectAllListener allListener) {
		this.allListener = allListener;
	}

	class ShoppingCartView {
		CheckBox selectItem;// 是否选中
		ImageView goodsPic;// 商品图片
		TextView cartTitle;// 商品标题
		TextView goodsNum;// 商品数量
		TextView goodsSumMoney;// 商品总价
		XAddAndSubView addAndSubView;// 增减按钮
		TextView cartDel;// 删除按钮
	}

	@Override
	public void onClick(View v) {
		CartListChildren clc;
		switch (v.getId()) {
		case R.id.shopping_cart_select:
			// Toggles the row: a checked position is removed, and an unchecked one is added with
			// its current entry.
			int pos = (Integer) v.getTag();
			clc = cartListChildrens.get(pos);

			if (selectMap.containsKey(pos)) {
				selectMap.remove(pos);
			} else {
				selectMap.put(pos, clc);
			}

			// Every row counts as checked when the map size equals the row count. With 3 rows and
			// 2 checked, checking the third gives size 3 and reports true.
			boolean selectAll = false;
			if (selectMap.size() == getCount()) {
				selectAll = true;
			}
			if (allListener != null) {
				allListener.isSelectAll(selectAll, selectMap);
			}
			break;
		case R.id.shopping_cart_item:
			if (onCartItemListener != null) {
				clc = (CartListChildren) v.getTag(R.id.tag_save);
				onCartItemListener.onItemClick(clc);
			}
			break;
		case R.id.cart_del:
			if (onCartItemListener != null) {
				// The delete control carries the entry as its plain tag, which getView sets.
				clc = (CartListChildren) v.getTag();
				onCartItemListener.isDelCart(clc);
			}
			break;

		}
	}

	// 定义编辑接口
	public interface OnCartItemListener {
		public void onItemClick(CartListChildren cartListChildren);

		public void isDelCart(CartListChildren cartListChildren);

		public void isEditCartItem(int num, CartListChildren cartListChildren);
	}

	// 定义全选回调接口
	public interface SelectAllListener {
		public void isSelectAll(boolean isAllCheck, HashMap<Integer, CartListChildren> selMap);
	}

	// 设置全选
	public void setSelectMap(HashMap<Integer, CartListChildren> selectMap) {
		this.selectMap = selectMap;
	}

	/**
	 * Returns the field itself, not a copy, so callers see later toggles and their own changes
	 * affect the adapter.
	 */
	public HashMap<Integer, CartListChildren> getSelectMap() {
		return selectMap;
	}

	/**
	 * Clears the map, then puts every current row by position. No listener is told, and checkboxes
	 * change only when rows are next bound.
	 */
	public void selectAllMap() {
		unSelectAllMap();
		for (int i = 0; i < getCount(); i++) {
			selectMap.put(i, cartListChildrens.get(i));
		}
	}

	public void unSelectAllMap() {
		selectMap.clear();
	}

	@Override
	public void onBtnClick(View v, int num) {
		if (onCartItemListener != null) {
			CartListChildren clc = (CartListChildren) v.getTag();
			onCartItemListener.isEditCartItem(num, clc);
		}
	}
}
