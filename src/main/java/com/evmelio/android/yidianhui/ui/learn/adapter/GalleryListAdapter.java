/*
 * Binds PictureClassBean items to gallery rows, each showing a title and an image loaded through
 * AQuery. Rows are recycled through a holder stored in the view tag, and the bean list is set from
 * outside and read by position.
 */
package com.evmelio.android.yidianhui.ui.learn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureClassBean;

import java.util.List;

/**
 * @description 画廊列表适配器
 */
public class GalleryListAdapter extends BaseAdapter {
	private List<PictureClassBean> listChildrens;
	/**
	 * An AQuery is created only when a new row is inflated; recycled rows reuse the most recent
	 * instance, and id() points it at the row's image view.
	 */
	private AQuery query;
	/**
	 * Reassigned on every getView call, so it holds the current row's holder only for the duration
	 * of that call.
	 */
	private GalleryListView galleryListView;
	private Context mContext;

	public GalleryListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setListChildrens(List<PictureClassBean> listChildrens) {
		this.listChildrens = listChildrens;
	}

	@Override
	public int getCount() {
		// Returns zero while no list has been set.
		return listChildrens != null ? listChildrens.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listChildrens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PictureClassBean children = (PictureClassBean) getItem(position);
		if (convertView == null) {
			galleryListView = new GalleryListView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_list_item, null);
			galleryListView.galleryTitle = (TextView) convertView.findViewById(R.id.gallery_title);
			galleryListView.galleryImage = (ImageView) convertView.findViewById(R.id.gallery_image);
			query = new AQuery(convertView);
			// The holder is stored in the tag, so recycled rows skip the findViewById lookups.
			convertView.setTag(galleryListView);
		} else {
			galleryListView = (GalleryListView) convertView.getTag();
		}
		galleryListView.galleryTitle.setText(children.class_name);

		// A null class_image is passed as an empty string; the arguments are memory cache on, file
		// cache off, a target width of 300, and default_bg as the fallback.
		query.id(galleryListView.galleryImage)
				.image(children.class_image == null ? "" : children.class_image, true, false, 300,
						R.drawable.default_bg);
		return convertView;
	}

	private class GalleryListView {
		ImageView galleryImage;
		TextView galleryTitle;
	}
}
