/*
 * Adapts a list of ClassBean into rows, each showing only one image: the image of the bean's
 * home1, loaded through the ImageLoader made in the constructor. setBeans only replaces the list,
 * so the caller must refresh the adapter afterwards.
 */
package com.evmelio.android.yidianhui.ui.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.bean.ClassBean;
import com.evmelio.android.yidianhui.util.ImageLoader;
import com.evmelio.android.yidianhui.widget.ScaleImageView;

import java.util.List;

/**
 * 类说明: 分类列表的适配
 * 
 */
public class ShowClassListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<ClassBean> beans;

	public void setBeans(List<ClassBean> beans) {
		this.beans = beans;
	}

	private ImageLoader imageLoader;

	public ShowClassListAdapter(Context context) {
		this.mContext = context;
		imageLoader = new ImageLoader(context, true, 3);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setBeans is called.
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ClassBean mClassBean = (ClassBean) getItem(position);
		if (view == null) {
			// Recycled rows are reused as they are and only the image is bound again; no holder is
			// kept, so findViewById runs on every call.
			view = LayoutInflater.from(mContext).inflate(R.layout.show_class_list_item, null);
		}
		ScaleImageView pic = (ScaleImageView) view.findViewById(R.id.class_item_pic);
		imageLoader.DisplayImage(mClassBean.home1.image, pic);
		return view;
	}

	@Override
	public void onClick(View v) {
	}

}
