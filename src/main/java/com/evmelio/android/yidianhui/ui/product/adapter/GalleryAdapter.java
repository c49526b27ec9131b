/*
 * Supplies banner images to a gallery that appears endless. It reports Integer.MAX_VALUE items
 * whenever any banner is set and maps each position back onto the list with a modulo.
 * setBannerChildrens provides the list, and getView loads each banner's image through the
 * ImageLoader created in the constructor. A null or empty list makes the gallery show nothing.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.bean.BannerItemBean.BannerChildren;
import com.evmelio.android.yidianhui.util.ImageLoader;
import com.evmelio.android.yidianhui.widget.ScaleImageView;

import java.util.List;

/**
 * gallery适配
 */
public class GalleryAdapter extends BaseAdapter {

	private List<BannerChildren> bannerChildrens;
	private Context _context;
	private GalleryView galleryView;
	private ImageLoader imageLoader;
	private int height;

	public GalleryAdapter(Context context, int hei) {
		this._context = context;
		height = hei;
		imageLoader = new ImageLoader(context, true, 3);
	}

	public void setBannerChildrens(List<BannerChildren> bannerChildrens) {
		this.bannerChildrens = bannerChildrens;
	}

	public List<BannerChildren> getBannerChildrens() {
		return bannerChildrens;
	}

	@Override
	public int getCount() {
		// With 3 banners, position 7 maps to banner 1 in both getItem and getView, so scrolling
		// keeps cycling through the same three.
		return bannerChildrens == null || bannerChildrens.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return bannerChildrens.get(position % bannerChildrens.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			galleryView = new GalleryView();
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.goods_gallery_item, null);
			galleryView.image = (ScaleImageView) convertView
					.findViewById(R.id.image);
			galleryView.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.image_layout);
			// The minimum height passed to the constructor is applied only when a cell is first
			// inflated; reused cells keep it.
			galleryView.imageLayout.setMinimumHeight(height);
			convertView.setTag(galleryView);
		} else {
			galleryView = (GalleryView) convertView.getTag();
		}

		BannerChildren bannerChildren = bannerChildrens.get(position
				% bannerChildrens.size());
		// The image is loaded on every bind, so a reused cell shows the banner for its new
		// position.
		imageLoader.DisplayImage(bannerChildren.image, galleryView.image);

		return convertView;
	}

	private class GalleryView {
		ScaleImageView image;
		RelativeLayout imageLayout;
	}

}
