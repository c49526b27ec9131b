/*
 * Deprecated full-screen popup that shows the given strings as a two-column grid on a transparent
 * background and slides in with its own animation style.
 */
package com.evmelio.android.yidianhui.ui.product.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.adapter.QueryGridAdapter;

/**
 * 分类Grid弹窗
 * @Describe 已弃用
 * */
@Deprecated
public class ProductQueryDialog extends PopupWindow {

	private Context mContext;
	private String[] items;
	private View view;

	private GridView gridView;
	private QueryGridAdapter queryGridAdapter;

	public ProductQueryDialog(Context context, String[] mItems) {
		mContext = context;
		items = mItems;
		initDialog();
	}

	/**
	 * The popup fills the whole window with a transparent background, so only the grid layout is
	 * visible.
	 */
	private void initDialog() {
		queryGridAdapter = new QueryGridAdapter(mContext);
		view = LayoutInflater.from(mContext).inflate(R.layout.product_query_dialog, null);
		gridView = (GridView) view.findViewById(R.id.show_goods_grid);
		setContentView(view);

		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.popwin_anim_style);

		// The items reach the adapter before the grid gets it, so the first layout already has
		// data.
		queryGridAdapter.setItems(items);
		gridView.setNumColumns(2);
		gridView.setAdapter(queryGridAdapter);
	}

}
