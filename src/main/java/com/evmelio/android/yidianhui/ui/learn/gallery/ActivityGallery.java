/*
 * Shows six design categories as a row of RadioButtons in a horizontal scroll strip, above a
 * NoScrollViewPager with one FragmentGalleryPager per category. Each button's id is its index, so
 * a click moves the pager to that index. A page change checks the matching button and may scroll
 * the strip to keep it in view, using the button width and count that initWidget derives from
 * SystemInfo.
 */
package com.evmelio.android.yidianhui.ui.learn.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.adapter.XFragmentPagerAdapter;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class ActivityGallery extends BaseActitity implements ViewPager.OnPageChangeListener {
	
	private NoScrollViewPager activityGalleryPager;
	private RadioGroup activityGalleryGroup;
	private List<Fragment> fragments=new ArrayList<Fragment>();
	private XFragmentPagerAdapter fragmentPagerAdapter;
	private String[] items={"广告设计","字体设计","海报设计","图案设计","建筑设计","工业设计"};
	private int width=0;
	private int num=0;
	private ImageView back;
	private HorizontalScrollView galleryHscroll;
	
	private int lastPage=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		initWidget();
	}

	@Override
	protected void initWidget() {
		fragmentPagerAdapter=new XFragmentPagerAdapter(getSupportFragmentManager());
		activityGalleryGroup=(RadioGroup) findViewById(R.id.activity_gallery_group);
		activityGalleryPager=(NoScrollViewPager) findViewById(R.id.activity_gallery_pager);
		back=(ImageView) findViewById(R.id.back);
		galleryHscroll=(HorizontalScrollView) findViewById(R.id.gallery_hscroll);
		
		// num is the grid count plus one, and each button gets an equal share of the window width.
		// If getGridNums returns 3 on a 1080-pixel screen, num is 4 and width is 270.
		num=SystemInfo.getGridNums(this)+1;
		width=SystemInfo.getWindowWidth(this)/num;
		
		
		
		for (int i = 0; i < items.length; i++) {
			
			RadioButton radio=(RadioButton) getLayoutInflater().inflate(R.layout.activity_gallery_group, null);
			if (i==0) {
				radio.setChecked(true);
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			params.width=width;
			radio.setText(items[i]);
			// the button id is its page index
			radio.setId(i);
			radio.setLayoutParams(params);
			radio.setOnClickListener(this);
			activityGalleryGroup.addView(radio);
			fragments.add(new FragmentGalleryPager(""));
		}
		back.setOnClickListener(this);
		activityGalleryPager.setOnPageChangeListener(this);
		
		
		fragmentPagerAdapter.setFragments(fragments);
		activityGalleryPager.setScanScroll(true);
		activityGalleryPager.setAdapter(fragmentPagerAdapter);
	}

	@Override
	public void onClick(View v) {
		// The back button and every tab button share this listener; any view other than back is a
		// tab whose id is the page to show.
		if (v.getId()==R.id.back) {
			finish();
		}else{
			activityGalleryPager.setCurrentItem(v.getId());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton)	activityGalleryGroup.getChildAt(position)).setChecked(true);
			// Scrolls so the button at position sits at the strip's left edge, either on reaching
			// index num or on moving back to an index below num. With num 4 and width 270,
			// reaching page 4 scrolls to x 1080, and going from page 3 to page 1 scrolls to x 270.
			if (position==num) {
				galleryHscroll.scrollTo(width*position, 0);
			}
			if (position<num&&lastPage>position) {
				galleryHscroll.scrollTo(width*position, 0);
			}
			
			lastPage=position;
		
	}


}
