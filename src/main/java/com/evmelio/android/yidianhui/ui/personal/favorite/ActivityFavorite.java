/*
 * Hosts the favourites screen: a title bar with a back button, two tab labels, and a ViewPager
 * with product favourites at index 0 and video favourites at index 1. Clicking a label moves the
 * pager to its index. The page-change listener then recolours the labels, so a click and a swipe
 * both end in the same highlight. The tab labels must be bound before the pager is set up, because
 * pager setup highlights the starting tab.
 */
package com.evmelio.android.yidianhui.ui.personal.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.adapter.XFragmentStatePagerAdapter;
import com.evmelio.android.yidianhui.widget.XTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title			// ActivityFavorite
 * @Package 		// com.evmelio.android.yidianhui.ui.personal.favorite
 * @Description		// 个人中心---收藏主Activity
 */
public class ActivityFavorite extends BaseActitity{
	private XTitleBar navigationBar;
	private ViewPager mViewPager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private XFragmentStatePagerAdapter mViewPagerAdapter;
	
	private TextView tabTitleProduct;
	private TextView tabTitleLearn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initWidget, whose findViewById calls read from it.
		setContentView(R.layout.activity_favorite);
		initWidget();
	}
	
	@Override
	protected void initWidget() {
		navigationBar = (XTitleBar)this.findViewById(R.id.favorite_navigation_bar);
		navigationBar.setMidddleText("收藏");
		navigationBar.createActivityBackImageView(ActivityFavorite.this);
		
		// initTextView must run first, because initViewPager calls selectProduct or selectVideo,
		// and those use the label fields.
		initTextView();
		initViewPager();
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(){
		// List order fixes the page indices, product at 0 and video at 1, matching the indices
		// given to TabTitleClickListener and the cases in onPageSelected.
		fragmentList.add(new FragmentFavoriteProduct());
		fragmentList.add(new FragmentFavoriteLearn());
		mViewPagerAdapter = new XFragmentStatePagerAdapter(getSupportFragmentManager(), fragmentList);
		
		mViewPager = (ViewPager) findViewById(R.id.favorite_viewpager);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.addOnPageChangeListener(mPageChangeListener);
		// The page listener only reports later changes, so the starting tab is coloured here by
		// hand.
		if(mViewPager.getCurrentItem() == 0){
			selectProduct();
		} else {
			selectVideo();
		}
	}
	
	/**
	 * 初始化TextView
	 */
	private void initTextView(){
		tabTitleProduct = (TextView) findViewById(R.id.favorite_viewpager_textview_product);
		tabTitleLearn = (TextView) findViewById(R.id.favorite_viewpager_textview_learn);
		
		tabTitleProduct.setOnClickListener(new TabTitleClickListener(0));	//商品
		tabTitleLearn.setOnClickListener(new TabTitleClickListener(1));		//视频
	}
	
	/**
	 * @Description选择商品的标签页，并高亮显示	
	 */
	private void selectProduct(){
		// White marks the selected label and grey marks the other; selectVideo swaps the two.
		tabTitleProduct.setBackgroundResource(R.color.white);
		tabTitleLearn.setBackgroundResource(R.color.grey_new);
	}
	
	/**
	 * @Description选择视频的标签页，并高亮显示	
	 */
	private void selectVideo(){
		tabTitleProduct.setBackgroundResource(R.color.grey_new);
		tabTitleLearn.setBackgroundResource(R.color.white);
	}
	
	/**
	 * 滑动切换监听器
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				selectProduct();
				break;
			case 1:
				selectVideo();
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	/**
	 * 商品/视频切换监听器
	 */
	public class TabTitleClickListener implements View.OnClickListener {
		
		private int index = 0;
		
		public TabTitleClickListener(int index) {
			this.index = index;
		}
		
		@Override
		public void onClick(View view) {
			mViewPager.setCurrentItem(index);
		}
	};
}
