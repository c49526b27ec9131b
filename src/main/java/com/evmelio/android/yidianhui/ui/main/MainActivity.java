package com.evmelio.android.yidianhui.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.FragmentIndex;
import com.evmelio.android.yidianhui.ui.learn.FragmentLearn;
import com.evmelio.android.yidianhui.ui.main.listener.MainTabHostStateListener;
import com.evmelio.android.yidianhui.ui.main.listener.ReplaceFragmentListener;
import com.evmelio.android.yidianhui.ui.personal.FragmentPersonal;
import com.evmelio.android.yidianhui.ui.product.FragmentProduct;
import com.evmelio.android.yidianhui.ui.product.FragmentShoppingCart;
import com.evmelio.android.yidianhui.widget.xfragment.XFragment;
import com.evmelio.android.yidianhui.widget.xfragment.XFragmentInterface;

/**
 * 主界面：首页、分类、学习、购物车、我的五个Tab。
 * 再次启动时通过int型extra "current"切换Tab。
 */
public class MainActivity extends FragmentActivity implements XFragmentInterface,
		ReplaceFragmentListener, MainTabHostStateListener, TabHost.OnTabChangeListener {

	/** 购物车Tab：选中时隐藏Tab栏 */
	private static final int TAB_SHOPPING_CART = 3;

	private static final Class<?>[] TAB_FRAGMENTS = { FragmentIndex.class, FragmentProduct.class,
			FragmentLearn.class, FragmentShoppingCart.class, FragmentPersonal.class };
	private static final int[] TAB_ICONS = { R.drawable.tab_item_index, R.drawable.tab_item_product,
			R.drawable.tab_item_learn, R.drawable.tab_item_shopcart, R.drawable.tab_item_personal };
	private static final String[] TAB_TAGS = { "index", "product", "learn", "shopcart", "personal" };

	private FragmentTabHost mTabHost;
	private XFragment selectedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		String[] titles = { getString(R.string.title_tab_index), getString(R.string.title_tab_product),
				getString(R.string.title_tab_learn), getString(R.string.shopping_cart, ""),
				getString(R.string.title_tab_personal) };
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			View item = inflater.inflate(R.layout.activity_main_tab_item, null);
			((ImageView) item.findViewById(R.id.tab_button_imageview)).setImageResource(TAB_ICONS[i]);
			((TextView) item.findViewById(R.id.tab_button_textview)).setText(titles[i]);
			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(item), TAB_FRAGMENTS[i], null);
		}
		mTabHost.getTabWidget().setDividerDrawable(null);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(getIntent().getIntExtra("current", 0));
		onTabChanged(mTabHost.getCurrentTabTag());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		isReplace(intent.getIntExtra("current", mTabHost.getCurrentTab()));
	}

	@Override
	public void onTabChanged(String tabId) {
		tabHostState(mTabHost.getCurrentTab() != TAB_SHOPPING_CART);
	}

	@Override
	public void isReplace(int type) {
		mTabHost.setCurrentTab(type);
	}

	@Override
	public void tabHostState(boolean isShow) {
		mTabHost.getTabWidget().setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setSelectedFragment(XFragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		if (selectedFragment != null && selectedFragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
