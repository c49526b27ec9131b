/*
 * Shows one picture set's images full screen in a ViewPager, one page per image, opening at a
 * chosen index. initWidget reads the bean, the start index and the title from the intent. A
 * delayed handler message then builds the pages and moves to the start page, and each page
 * selection runs addViewData to load that page's image once and wire its share and download
 * buttons. The pic field carries the last filled page's ZoomImageView between calls so its zoom
 * can be reset.
 */
package com.evmelio.android.yidianhui.ui.learn.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.adapter.BrowsePagerAdapter;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureDetailsBean;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.util.PublicConstants;
import com.evmelio.android.yidianhui.util.UmSocializeComponent;
import com.evmelio.android.yidianhui.widget.RotateImage;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.ZoomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityBrowseGallery extends BaseActitity implements ViewPager.OnPageChangeListener{
	
	private ViewPager browsePager;
	private XTitleBar titleBar;
	private ZoomImageView pic;

	private BrowsePagerAdapter pagerAdapter;
	private PictureDetailsBean bean;
	private List<PictureDetailsBean.PictureImageListChildren> pictureImageList;
	private int current;
	private List<View> views;
	private UmSocializeComponent component;
	/**
	 * Runs once, after the 50 ms delay posted in initWidget. When current is 0 the pager already
	 * shows page 0, and setting it again fires no onPageSelected, so page 0 is filled directly.
	 * For any other index, setCurrentItem triggers onPageSelected, which fills that page.
	 */
	Handler mhandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			initPagerView();
			if (current==0) {
				addViewData(current);
			}else{
				browsePager.setCurrentItem(current, true);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_galery);
		
		initWidget();
	}

	@Override
	protected void initWidget() {
		component = new UmSocializeComponent(this);
		component.initShareController();
		
		pagerAdapter = new BrowsePagerAdapter();
		titleBar=(XTitleBar) findViewById(R.id.browse_bar);
		browsePager=(ViewPager) findViewById(R.id.browse_pager);
		
		titleBar.createActivityBackImageView(this);
		
		// The caller must put a PictureDetailsBean under "imagebean"; current falls back to 0 when
		// "current" is missing.
		bean=(PictureDetailsBean) getIntent().getSerializableExtra("imagebean");
		pictureImageList=bean.picture_image_list;
		current=getIntent().getIntExtra("current", 0);
		titleBar.setMidddleText(getIntent().getStringExtra("title"));
		
		// build the pages shortly after layout
		mhandler.sendEmptyMessageDelayed(0, 50);
		
		browsePager.addOnPageChangeListener(this);
		
	}
	
	
	/**
	 * Inflates one view per image with no parent and gives the whole list to the adapter before
	 * the adapter is attached to the pager.
	 */
	private void initPagerView() {
		views=new ArrayList<View>();
		
		for (int i = 0; i <pictureImageList.size() ; i++) {
			View view=LayoutInflater.from(this).inflate(R.layout.browse_pager_item, null);
			
			views.add(view);
		}
		
		pagerAdapter.setChildrenView(views);
		browsePager.setAdapter(pagerAdapter);
	}
	
	/**
	 * Reruns on every selection, so a revisited page rebinds its caption and listeners but skips
	 * the image load once its tag is set.
	 */
	private void addViewData(int current) {
		// Resets the zoom of the previously filled page before pic moves on, but only if that
		// page's image has loaded.
		if (pic!=null&&pic.getTag()!=null) {
			
			pic.initZoom();
		}
		
		View view=views.get(current);
		
		final PictureDetailsBean.PictureImageListChildren children=pictureImageList.get(current);
		
		final AQuery query=new AQuery(view);
		
		
		 pic=(ZoomImageView) view.findViewById(R.id.pager_pic);
		 // pic is reassigned on later page changes, so the callback needs this fixed reference to
		 // put the image in the right page.
		 final ZoomImageView pagePic=pic;
		
		 final TextView imageAbstract=(TextView) view.findViewById(R.id.image_abstract);
		 final ImageView download=(ImageView) view.findViewById(R.id.download);
		 final ImageView share=(ImageView) view.findViewById(R.id.share);
		 
		final  ImageView tempImage=(ImageView) view.findViewById(R.id.temp_image);
		final  RotateImage loadingImage=(RotateImage) view.findViewById(R.id.temp_image1);
		
		
	// the tag holds the loaded url, so each page loads its image only once
	if (pic.getTag()==null) {	
		
		// pic stays hidden while AQuery loads into tempImage, with memory and file caching and a
		// placeholder drawable. The callback then copies the bitmap into this page's pic, pagePic.
		pic.setVisibility(View.GONE);
		query.id(tempImage).image(children.images_url,true,true,-1,R.drawable.init_login_logo,
				new BitmapAjaxCallback(){

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						super.callback(url, iv, bm, status);
						pagePic.setImageBitmap(bm);
						pagePic.setVisibility(View.VISIBLE);
						pagePic.setTag(children.images_url);
						loadingImage.setVisibility(View.GONE);
					}
					
				});
	}
		
		
		if (TextUtils.isEmpty(children.image_abstract)) {
			imageAbstract.setVisibility(View.GONE);
		}else{
			imageAbstract.setVisibility(View.VISIBLE);
		}
		// With a null or empty abstract the caption is hidden; setText still runs, so an older
		// value is replaced.
		imageAbstract.setText(children.image_abstract);
		
		
		share.setTag(children.images_url);
		// tag_save holds the abstract or an empty string, never null, so the share handler can
		// call toString on it.
		share.setTag(R.id.tag_save, children.image_abstract == null ? "" : children.image_abstract);
		download.setTag(children.images_url);
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url=v.getTag().toString();
				
				if (TextUtils.isEmpty(url)) {
					Toast.makeText(ActivityBrowseGallery.this, "图片路径不对，分享失败", Toast.LENGTH_LONG).show();
				}else{
					
					component.componentShareParams(url, "描述:"+v.getTag(R.id.tag_save).toString(), "艺点汇图库分享", url);
					component.getmController().openShare(ActivityBrowseGallery.this, false);
				}
				
			}
		});
		
		download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url=v.getTag().toString();
				
				if (TextUtils.isEmpty(url)) {
					Toast.makeText(ActivityBrowseGallery.this, "图片路径不对，下载失败", Toast.LENGTH_LONG).show();
				}else{
					// The file name is the url's tail from its last slash. For a url ending in
					// /img/a.jpg the child is "/a.jpg", placed in the download image directory.
					final File target=new File(
							new File(PublicConstants.AQUYER_FILE_PATH_DOWNLOAD_IMAGE), 
							url.substring(url.lastIndexOf("/"), url.length()));
				query.download(url,target,new AjaxCallback<File>(){

					@Override
					public void callback(String url, File object,
							AjaxStatus status) {
						super.callback(url, object, status);
					// A null file means the download failed; otherwise the toast shows the saved
					// path.
					Toast.makeText(ActivityBrowseGallery.this, object == null ? "下载失败" : "保存至"+	target.getAbsolutePath(), Toast.LENGTH_LONG).show();
					}
					
				});
				}
				
			}
		});
		
		
		
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		addViewData(position);
		
	}
	
	
}
