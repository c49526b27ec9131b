/*
 * Shows two pages of previously viewed items, a product page and a learn page, in a ViewPager
 * beneath a titled bar with a back button. onCreate sets the layout and calls initWidget, which
 * wires the two tab labels before building the pager. Tapping a tab moves the pager to its page.
 * Any page change, from a swipe or a tap, recolors the tabs so the current one is white and the
 * other grey_new.
 */
package com.evmelio.android.yidianhui.ui.personal.looklook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.adapter.XFragmentStatePagerAdapter;
import com.evmelio.android.yidianhui.widget.XTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Yidianhui.中看过(首页)
 * 
 * @package com.evmelio.android.yidianhui.ui.personal.looklook
 * @FileName ActivityLookLook.java
 * 
 */
public class ActivityLookLook extends BaseActitity {

	/** 看过商品模块标题栏 **/
	private XTitleBar navigationBar;
	/** 宝贝标签 **/
	private TextView tabTitleProduct;
	/** 美拍标签 **/
	private TextView tabTitleLearn;
	/** 布置显示商品和学习的容器 **/
	private ViewPager mViewPager;
	/** ViewPager对应的Adapter **/
	private XFragmentStatePagerAdapter mViewPagerAdapter;
	/** 布置显示商品和学习的容器 **/
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_looklook);
		initWidget();
	}

	/**
	 * 类描述：自定义的标签监听器
	 */
	public class TabTitleClickListener implements OnClickListener {
		/**
		 * Page index this tab selects: 0 for products and 1 for learn, matching the order in which
		 * initViewPager adds the fragments.
		 */
		private int index = 0;

		public TabTitleClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * 类描述：策划的Fragment的OnPageChangeListener监听动作
	 */
	private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Positions beyond 1 leave the tab colors as they were.
			switch (position) {
			case 0:
				selectProduct();
				break;
			case 1:
				selectVideo();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	/**
	 * 方法描述：初始化ViewPager
	 * 
	 * @return void
	 */
	private void initViewPager() {
		// The add order sets the page positions, with products at 0 and learn at 1.
		fragmentList.add(new FragmentLookLookProduct());
		fragmentList.add(new FragmentLookLookLearn());

		mViewPagerAdapter = new XFragmentStatePagerAdapter(
				getSupportFragmentManager(), fragmentList);

		mViewPager = (ViewPager) findViewById(R.id.looklook_viewpager);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.addOnPageChangeListener(mPageChangeListener);

		// A freshly adapted pager starts at page 0, so this normally marks the product tab. The
		// call is needed because the change listener does not fire for the initial page.
		if (mViewPager.getCurrentItem() == 0) {
			selectProduct();
		} else {
			selectVideo();
		}

	}

	/**
	 * 方法描述：初始化TextView控制组件
	 * 
	 * @return void
	 */
	private void initTextView() {
		tabTitleProduct = (TextView) findViewById(R.id.looklook_viewpager_textview_product);
		tabTitleLearn = (TextView) findViewById(R.id.looklook_viewpager_textview_learn);

		tabTitleProduct.setOnClickListener(new TabTitleClickListener(0));
		tabTitleLearn.setOnClickListener(new TabTitleClickListener(1));
	}

	/**
	 * 方法描述：设置选中的项目
	 * 
	 * @return void
	 */
	private void selectProduct() {
		// White marks the current tab and grey_new the other; selectVideo applies the reverse.
		tabTitleProduct.setBackgroundResource(R.color.white);
		tabTitleLearn.setBackgroundResource(R.color.grey_new);
	}

	/**
	 * 方法描述：设置选中的视频
	 * 
	 * @return void
	 */
	private void selectVideo() {
		tabTitleProduct.setBackgroundResource(R.color.grey_new);
		tabTitleLearn.setBackgroundResource(R.color.white);
	}

	/**
	 * 方法描述：（重写父类）初始化全局控件
	 */
	@Override
	protected void initWidget() {
		navigationBar = (XTitleBar) findViewById(R.id.looklook_navigation_bar);
		navigationBar.setMidddleText("看过");
		navigationBar.createActivityBackImageView(this);
		// initTextView must run first, because initViewPager calls selectProduct or selectVideo,
		// which use the tab TextViews found there.
		initTextView();
		initViewPager();
	}
}
