/*
 * Hosts the order screen: a horizontally scrolling row of radio-button tabs built from a string
 * array, paired with a ViewPager of five order fragments. Clicking a tab moves the pager to the
 * button's id, which is its index. A page change checks the matching button and may scroll the
 * strip. currentTab remembers the last selected page, so onPageSelected can tell which way the
 * user moved and onResume can scroll back to it. initWidget must run before onResume, because
 * mHandler, width and orderHscroll are set there.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.ActivityMessage;
import com.evmelio.android.yidianhui.ui.personal.adapter.XFragmentStatePagerAdapter;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.widget.XTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的订单Activity
 */
public class ActivityOrder extends BaseActitity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	// 显示当前页面消息栏
	private XTitleBar navigationBar;
	// 显示底部按钮
	private RadioGroup orderGroup;
	// View滑动组件
	private ViewPager mViewPager;
	// Fragment管理器
	private XFragmentStatePagerAdapter mViewPagerAdapter;
	// 标签标题数组
	private String[] orderGroupTitle;
	// 消息图标
	private ImageView ivMessage;
	// Fragment列表
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	/**
	 * Pixel width given to every tab: window width divided by the smaller of num and the title
	 * count.
	 */
	private int width;

	/**
	 * Index of the last selected page, read before being overwritten in onPageSelected.
	 */
	private int currentTab = 0;

	/**
	 * One more than SystemInfo.getGridNums. It serves as the number of tabs that share the window
	 * width and as the threshold index for scrolling.
	 */
	private int num;

	private HorizontalScrollView orderHscroll;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initWidget();
	}

	@Override
	protected void initWidget() {
		mHandler = new Handler();
				
		// The starting page comes from the "order_intent_type" extra and defaults to 0.
		int startTab = getIntent().getIntExtra("order_intent_type", 0);
		
		navigationBar = (XTitleBar) findViewById(R.id.order_navigation_bar);
		orderHscroll = (HorizontalScrollView)findViewById(R.id.order_hscroll);
		// 设置标题
		navigationBar.setMidddleText("我的订单");
		navigationBar.createActivityBackImageView(this);

		ivMessage = (ImageView) findViewById(R.id.order_btn_msg);
		ivMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入消息页面
				startActivity(newInstance(ActivityMessage.class));
			}
		});

		orderGroup = (RadioGroup) findViewById(R.id.order_group);
		
		orderGroupTitle = getResources().getStringArray(R.array.order_group_title_item);

		num = SystemInfo.getGridNums(this)+1;

		// Integer division: a 1080-pixel window with getGridNums returning 3 gives num 4. With
		// five titles, each tab is 1080/4 = 270 pixels wide.
		width = SystemInfo.getWindowWidth(this)/(num>orderGroupTitle.length?orderGroupTitle.length:num);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < orderGroupTitle.length; i++) {
			RadioButton radioBtn = (RadioButton) inflater.inflate(
					R.layout.learn_group_item, null);
			// 默认显示第一个
			if (i == 0) {
				radioBtn.setChecked(true);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
			radioBtn.setText(orderGroupTitle[i]);
			// The id equals the index, so onClick can pass it straight to the pager. Title order
			// must therefore match fragmentList order.
			radioBtn.setId(i);
			radioBtn.setOnClickListener(this);
			radioBtn.setLayoutParams(params);
			orderGroup.addView(radioBtn);
		}

		// These five pages must stay in the same order as the titles in order_group_title_item.
		fragmentList.add(new FragmentOrderAll());
		fragmentList.add(new FragmentOrderWaitToPay());
		fragmentList.add(new FragmentOrderWaitToSend());
		fragmentList.add(new FragmentOrderWaitToReceive());
		fragmentList.add(new FragmentOrderCustomerService());
		
		mViewPagerAdapter = new XFragmentStatePagerAdapter(
				getSupportFragmentManager(), fragmentList);

		mViewPager = (ViewPager) findViewById(R.id.order_viewpager);
		mViewPager.setAdapter(mViewPagerAdapter);
		// 设置默认加载Fragment的个数
		mViewPager.setOffscreenPageLimit(0);
		// 设置mViewPager的滑动监听器
		mViewPager.addOnPageChangeListener(this);
		
		mViewPager.setCurrentItem(startTab);
		
		// Set so the delayed scroll in onResume lands on the starting tab.
		currentTab = startTab;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted with a 100 ms delay to scroll the strip to the current tab's left edge. For
		// example, tab 3 with width 270 scrolls to x = 810.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				orderHscroll.smoothScrollTo(width*currentTab, 0);
			}
		}, 100);
		
	}

	@Override
	public void onClick(View view) {
		// Only the generated radio buttons move the pager. Their ids are page indexes.
		if (view instanceof RadioButton) {
			mViewPager.setCurrentItem(view.getId());
		}
	}

	/**
	 * Required by OnPageChangeListener; no action is needed.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * currentTab is still the previous position. The strip scrolls when reaching tab num, or when moving left
	 * below num. With num 4, going from tab 2 to tab 1 scrolls to one tab width.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton)orderGroup.getChildAt(position)).setChecked(true);
		// With num 4 and width 270, selecting tab 4 scrolls to x = 1080.
		if(position == num){
			orderHscroll.smoothScrollTo(width*position, 0);
		}
		
		if(position<num){
			if(currentTab>position){
				orderHscroll.smoothScrollTo(width*position, 0);
			}
		}
		// Updated only after both checks, so they compare against the page the user left.
		currentTab = position;
	}

}
