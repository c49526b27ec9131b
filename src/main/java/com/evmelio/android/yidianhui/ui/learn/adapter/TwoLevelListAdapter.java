/*
 * Fills a list with ScaleImageView rows, one per PictureImageListChildren entry. Each row's image
 * is shown through a shared ImageLoader built with the adapter's context, and the list is set from
 * outside and read by position.
 */
package com.evmelio.android.yidianhui.ui.learn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureDetailsBean;
import com.evmelio.android.yidianhui.util.ImageLoader;
import com.evmelio.android.yidianhui.widget.ScaleImageView;

import java.util.List;

/**
 * @description 二级界面画廊适配器
 */
public class TwoLevelListAdapter extends BaseAdapter {
	/**
	 * Returns a count of zero until a list is set.
	 */
	private List<PictureDetailsBean.PictureImageListChildren> pictureImageList;
	private ImageLoader imageLoader;
	private Context mContext;

	public TwoLevelListAdapter(Context mContext) {
		this.mContext = mContext;
		// One loader instance serves all rows of this adapter.
		imageLoader = new ImageLoader(mContext, true, 9);
	}

	public void setPictureImageList(List<PictureDetailsBean.PictureImageListChildren> pictureImageList) {
		this.pictureImageList = pictureImageList;
	}

	@Override
	public int getCount() {
		return pictureImageList != null ? pictureImageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pictureImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureDetailsBean.PictureImageListChildren children = (PictureDetailsBean.PictureImageListChildren) getItem(position);
		if (convertView == null) {
			// Rows are inflated only when no recycled view is given; the image view is then looked
			// up on every call because no holder is kept.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tow_leval_list_item, null);
		}
		ScaleImageView imageView = (ScaleImageView) convertView.findViewById(R.id.tow_leval_image);
		// The image is set on every call, including for recycled rows, so a reused row gets its
		// new entry's picture.
		imageLoader.DisplayImage(children.images_url, imageView);
		return convertView;
	}
}
