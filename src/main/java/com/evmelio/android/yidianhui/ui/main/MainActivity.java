/*
 * Hosts five tabs in one container and builds the tab bar by hand from parallel arrays. isReplace
 * is the single path for switching tabs; it is called on create, on each new intent carrying a
 * current extra, and on each bar click. It clears the back stack, adds or attaches the chosen
 * tab's fragment, and detaches the others. The shopping-cart tab hides the bar. The back key goes
 * first to the fragment registered through setSelectedFragment.
 */
package com.evmelio.android.yidianhui.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
		ReplaceFragmentListener, MainTabHostStateListener, View.OnClickListener {

	/** 购物车Tab：选中时隐藏Tab栏 */
	private static final int TAB_SHOPPING_CART = 3;

	/**
	 * TAB_FRAGMENTS, TAB_ICONS, TAB_TAGS and the titles in onCreate are parallel by index, and the
	 * bar children are added in the same order, so tabBar.getChildAt(i) is tab i.
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { FragmentIndex.class, FragmentProduct.class,
			FragmentLearn.class, FragmentShoppingCart.class, FragmentPersonal.class };
	private static final int[] TAB_ICONS = { R.drawable.tab_item_index, R.drawable.tab_item_product,
			R.drawable.tab_item_learn, R.drawable.tab_item_shopcart, R.drawable.tab_item_personal };
	private static final String[] TAB_TAGS = { "index", "product", "learn", "shopcart", "personal" };

	private ViewGroup tabBar;
	/**
	 * Stays -1 until the first isReplace call sets it.
	 */
	private int currentTab = -1;
	/**
	 * Set by a fragment through setSelectedFragment; onBackPressed asks it first.
	 */
	private XFragment selectedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		// Same order as TAB_FRAGMENTS; the shopping-cart title is a literal, not a resource.
		String[] titles = { getString(R.string.title_tab_index), getString(R.string.title_tab_product),
				getString(R.string.title_tab_learn), "购物车",
				getString(R.string.title_tab_personal) };
		tabBar = (ViewGroup) findViewById(android.R.id.tabs);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			View item = inflater.inflate(R.layout.activity_main_tab_item, tabBar, false);
			((ImageView) item.findViewById(R.id.tab_button_imageview)).setImageResource(TAB_ICONS[i]);
			((TextView) item.findViewById(R.id.tab_button_textview)).setText(titles[i]);
			// The tab index is stored as the tag, and onClick reads it back to choose the tab.
			item.setTag(i);
			item.setOnClickListener(this);
			// Width 0 with weight 1 gives each of the five tabs an equal share of the bar.
			tabBar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// Without a current extra the first tab, index 0, opens.
		isReplace(getIntent().getIntExtra("current", 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see this one.
		setIntent(intent);
		// An intent without current defaults to the tab already shown, which still clears the back
		// stack.
		isReplace(intent.getIntExtra("current", currentTab));
	}

	@Override
	public void onClick(View v) {
		isReplace((Integer) v.getTag());
	}

	/** 显示第type个Tab：先关闭从Tab打开的页面（返回栈），其他Tab的Fragment被detach，再次选中时重新创建视图 */
	@Override
	public void isReplace(int type) {
		FragmentManager fm = getSupportFragmentManager();
		// Pops every back-stack entry, closing pages that were opened on top of a tab before the
		// switch.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_TAGS.length; i++) {
			Fragment fragment = fm.findFragmentByTag(TAB_TAGS[i]);
			if (i == type) {
				if (fragment == null) {
					// First visit to a tab: the fragment is created from its class name and added
					// under its tag, so findFragmentByTag finds it next time.
					ft.add(R.id.real_tabcontent, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), TAB_TAGS[i]);
				} else {
					// A fragment that already exists is reattached, and its view is built again.
					ft.attach(fragment);
				}
			} else if (fragment != null && !fragment.isDetached()) {
				// Only fragments not yet detached are detached, so each switch detaches only what
				// is showing.
				ft.detach(fragment);
			}
			tabBar.getChildAt(i).setSelected(i == type);
		}
		ft.commit();
		// Runs the transaction now instead of later, so the new tab is in place when this method
		// returns.
		fm.executePendingTransactions();
		currentTab = type;
		// For example type 3, the shopping cart, passes false and hides the bar; every other tab
		// shows it.
		tabHostState(type != TAB_SHOPPING_CART);
	}

	@Override
	public void tabHostState(boolean isShow) {
		// GONE frees the bar's space for the content area as well as hiding it.
		tabBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setSelectedFragment(XFragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}

	/** 先交给当前Fragment处理，未处理时返回上一页或退出 */
	@Override
	public void onBackPressed() {
		// When the current fragment reports that it handled back, the activity neither pops nor
		// finishes.
		if (selectedFragment != null && selectedFragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
