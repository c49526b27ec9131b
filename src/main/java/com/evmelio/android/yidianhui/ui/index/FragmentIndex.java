/*
 * Builds a shop home screen with a rotating banner, two product grids, a category list, a search
 * box, a scan button, an unread-message badge and a countdown to the next timed sale. onCreateView
 * inflates the layout once, wires the widgets, starts the countdown and fires the home, special
 * and message requests through the inner AsyncHttpData client. Each response handler fills an
 * adapter and swaps a loading or retry text for the loaded view. Clicks are dispatched by view id,
 * either to an activity Intent or to a FragmentWebView pushed onto the back stack. The token and
 * username fields are re-read from preferences before each logged-in action, and the bean field
 * carries parsed goods details from getProductDetails to addShoppingCart.
 */
package com.evmelio.android.yidianhui.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.adapter.IndexGroupGridAdapter;
import com.evmelio.android.yidianhui.ui.index.adapter.ShowClassListAdapter;
import com.evmelio.android.yidianhui.ui.index.adapter.ShowGoodsGrid2Adapter;
import com.evmelio.android.yidianhui.ui.index.adapter.ShowGoodsGridAdapter;
import com.evmelio.android.yidianhui.ui.index.bean.BannerDatasBeans;
import com.evmelio.android.yidianhui.ui.index.bean.BannerItemBean;
import com.evmelio.android.yidianhui.ui.index.bean.ClassBean;
import com.evmelio.android.yidianhui.ui.index.bean.ClassDatasBean;
import com.evmelio.android.yidianhui.ui.index.bean.SpecialAndGoodsDatasBean;
import com.evmelio.android.yidianhui.ui.index.bean.SpecialAndGoodsItemBean;
import com.evmelio.android.yidianhui.ui.main.listener.ReplaceFragmentListener;
import com.evmelio.android.yidianhui.ui.personal.ActivityMessage;
import com.evmelio.android.yidianhui.ui.personal.bean.MessageEntity;
import com.evmelio.android.yidianhui.ui.product.ActivityGenuineGuarantee;
import com.evmelio.android.yidianhui.ui.product.ActivityProductDetails;
import com.evmelio.android.yidianhui.ui.product.ActivityProductList;
import com.evmelio.android.yidianhui.ui.product.ActivityTimeLimitedBuyingCopy;
import com.evmelio.android.yidianhui.ui.product.adapter.GalleryAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;
import com.evmelio.android.yidianhui.ui.product.dialog.GoodsColorDialog;
import com.evmelio.android.yidianhui.ui.product.dialog.GoodsOtherDialog;
import com.evmelio.android.yidianhui.ui.product.dialog.ShowPromptDialog;
import com.evmelio.android.yidianhui.ui.product.json.Json2ProductDetails;
import com.evmelio.android.yidianhui.util.IndexTimeSnap;
import com.evmelio.android.yidianhui.util.JsonValidatorUtil;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UpdateApp;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.GalleryBanner;
import com.evmelio.android.yidianhui.widget.XGridView;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xfragment.XFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class FragmentIndex extends XFragment implements View.OnClickListener,AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener,TextView.OnEditorActionListener, IndexTimeSnap.TimeSnapFinishListener, ShowGoodsGrid2Adapter.ShowGoodsGridItemClickListener{
	private View view;
	private GalleryBanner gallery;//广告轮播
	private GalleryAdapter galleryAdapter;//轮播适配器
	private LinearLayout focus_indicator_container;// 焦点父容器
	private ReplaceFragmentListener fragmentListener;//替换Fragment监听

	/**
	 * Column base from SystemInfo.getGridNums: the goods grids use num-1 columns and the icon grid
	 * uses num+1, capped at the number of icon titles.
	 */
	private int num;
	/**
	 * Index of the banner dot that is currently enabled; -1 means no dot has been selected yet, so
	 * there is nothing to disable.
	 */
	private int preSelImgIndex = -1;
	private TextView hours,minutes,seconds,soldRemark,all_goods;
	private TextView logining,logining2,logining3,notify_count;//加载中,
	private EditText indexSearch;//搜索框
	private ImageView indexSearchbtn,indexScanbtn,indexEmailPic;//搜索按钮,扫描按钮,邮件图标
	private FrameLayout showClassLayout,indexTimerLayout;//显示分类列表
	private LinearLayout mallLayout;
	private ListView showClassList;
	private GridView showGoodsGrid,showGoodsGrid2;
	private XGridView indexGroupGrid;//显示GridView列表
	private RadioGroup mainGroup;
	private ShowGoodsGridAdapter goodsGridAdapter;//商品列表适配器
	private ShowGoodsGrid2Adapter goodsGrid2Adapter;//商品列表适配器
	private ShowClassListAdapter classListAdapter;//分类列表适配器
	private IndexGroupGridAdapter indexGroupGridAdapter;//显示GridView列表适配器

	/**
	 * Login key read from preferences, sent as "key" when adding to the cart and passed to the
	 * message URL; an empty value is treated as logged out.
	 */
	private String token;
	private String username;
	private XProgressDialog progressDialog;
	/**
	 * Goods details parsed by getProductDetails; addShoppingCart reads its goods_id, so it must be
	 * set before a cart add is sent.
	 */
	private GoodsDetailsBean bean;
	private GoodsColorDialog colorDialog;
	private GoodsOtherDialog goodsOtherDialog;

	private BannerDatasBeans bannerBeans;
	private ClassDatasBean classDatasBean;
	private MessageEntity msgEntity;
	private SpecialAndGoodsDatasBean specialAndGoodsBean;


	/**
	 * A single client instance sends every request; its methods return the same instance, so home,
	 * special and message requests can be chained and all start without waiting for one another.
	 */
	private AsyncHttpData asyncHttpData=new AsyncHttpData();

	/**
	 * Inflates and wires the view only on the first call; later calls return the cached view, so
	 * listeners, the countdown and the initial requests are not set up again. Inflating with a
	 * null parent means layout params from the container are not applied to the root.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_index, null);
			// 初始化数据
			initWidget();
			initTime();
			// Token is read before getSystemMsgs so the message URL is built with the current
			// login key.
			token = PreferenceManagerUtils.getString(getActivity(), "token");
			asyncHttpData.getIndexData("http://www.shop.example/mobile/index.php?act=index")
					.getSpecial(UtilManager.getSpecialUrl("1"))
					.getSystemMsgs();
		}
		return view;
	}

	private void initWidget() {
		// Checks for an app update on every first inflation of this screen.
		UpdateApp update = new UpdateApp(getActivity(),false);
		update.checkUpdate();
		TypedArray item_icon = getResources().obtainTypedArray(R.array.index_group_grid_item_icon);
		String[] item_title = getResources().getStringArray(R.array.index_group_grid_item_title);
		num = SystemInfo.getGridNums(getActivity());
		// Banner height is one fifth of the window height and also serves as the minimum height of
		// the home loading text, so both areas take the same space.
		int height = SystemInfo.getWindowHeight(getActivity()) / 5;
		goodsGridAdapter = new ShowGoodsGridAdapter(getActivity(),num-1);
		// Columns are capped by the title count: with num 4 and 5 titles the grid shows 5 items
		// per row, with 3 titles only 3.
		indexGroupGridAdapter = new IndexGroupGridAdapter(getActivity(),num+1 > item_title.length ? item_title.length:num+1);
		classListAdapter = new ShowClassListAdapter(getActivity());
		galleryAdapter = new GalleryAdapter(getActivity(), height);
		goodsGrid2Adapter = new ShowGoodsGrid2Adapter(getActivity(),num-1);

		showGoodsGrid = (GridView) view.findViewById(R.id.show_goods_grid);
		showGoodsGrid2 = (GridView) view.findViewById(R.id.show_goods_grid2);
		mainGroup = (RadioGroup)view.findViewById(R.id.main_group);
		showClassList = (ListView)view.findViewById(R.id.show_class_list);
		mallLayout = (LinearLayout)view.findViewById(R.id.main_mall_layout);

		indexGroupGrid = (XGridView)view.findViewById(R.id.index_group_grid);

		indexEmailPic = (ImageView)view.findViewById(R.id.index_email_pic);
		focus_indicator_container = (LinearLayout) view.findViewById(R.id.focus_indicator_container);
		indexSearch = (EditText)view.findViewById(R.id.main_query_edit);
		indexScanbtn = (ImageView)view.findViewById(R.id.index_scan_btn);
		indexSearchbtn = (ImageView)view.findViewById(R.id.index_search);
		all_goods = (TextView)view.findViewById(R.id.all_goods);
		logining = (TextView)view.findViewById(R.id.logining);
		logining2 = (TextView)view.findViewById(R.id.logining2);//特卖推荐加载
		logining3 = (TextView)view.findViewById(R.id.logining3);//分类加载
		gallery = (GalleryBanner) view.findViewById(R.id.index_gallery_banner);
		notify_count = (TextView) view.findViewById(R.id.notify_count);
		showClassLayout = (FrameLayout)view.findViewById(R.id.show_class_layout);
		hours = (TextView)view.findViewById(R.id.hours);
		minutes = (TextView)view.findViewById(R.id.minutes);
		seconds = (TextView)view.findViewById(R.id.seconds);
		soldRemark = (TextView)view.findViewById(R.id.sold_remark);
		indexTimerLayout = (FrameLayout)view.findViewById(R.id.index_timer_layout);

		// Checks the first tab of the main group and lets this fragment handle clicks on every
		// tab.
		for (int i = 0; i < mainGroup.getChildCount(); i++) {
			if(i == 0){
				((RadioButton)mainGroup.getChildAt(i)).setChecked(true);
			}
			((RadioButton)mainGroup.getChildAt(i)).setOnClickListener(this);
		}

		logining.setMinimumHeight(height);

		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(this);
		showGoodsGrid.setOnItemClickListener(this);
		showClassList.setOnItemClickListener(this);
		indexGroupGrid.setOnItemClickListener(this);//显示列表点击监听

		indexEmailPic.setOnClickListener(this);//邮件图标监听
		indexSearch.setOnEditorActionListener(this);
		indexScanbtn.setOnClickListener(this);
		indexSearch.setOnClickListener(this);
		indexSearchbtn.setOnClickListener(this);
		all_goods.setOnClickListener(this);
		indexTimerLayout.setOnClickListener(this);

		logining.setOnClickListener(this);//重新加载
		logining2.setOnClickListener(this);//重新加载
		logining3.setOnClickListener(this);//重新加载

		goodsGrid2Adapter.setShowGoodsGridItemClickListener(this);//列表按钮监听

		indexGroupGridAdapter.setGroupTxtParams(item_icon,item_title);

		showGoodsGrid.setNumColumns(num-1);
		indexGroupGrid.setNumColumns(num+1 > item_title.length ? item_title.length:num+1);//适配列数
		showGoodsGrid2.setNumColumns(num-1);

		gallery.setAdapter(galleryAdapter);
		showGoodsGrid.setAdapter(goodsGridAdapter);
		showGoodsGrid2.setAdapter(goodsGrid2Adapter);//适配商品列表1
		showClassList.setAdapter(classListAdapter);//分类列表
		indexGroupGrid.setAdapter(indexGroupGridAdapter);
	}

	//获取消息
	public void getSystemMsg(){
		// Refreshes the stored login so that a login made elsewhere counts; the badge is requested
		// only when a token exists.
		this.username = PreferenceManagerUtils.getString(getActivity(),"username");
		this.token = PreferenceManagerUtils.getString(getActivity(),"token");
		if(!TextUtils.isEmpty(token)){
			asyncHttpData.getSystemMsgs();
		}
	}


	/**
	 * 初始化焦点图片
	 *
	 * @param i
	 *            焦点序号
	 */
	private void InitFocusIndicatorContainer(int i) {
		// Adds one banner dot whose id is its position; dot 0 starts enabled and the rest
		// disabled, and onItemSelected later moves the enabled state between dots.
		ImageView imageView = new ImageView(getActivity());
		imageView.setId(i);
		imageView.setPadding(5, 5, 5, 5);
		imageView.setImageResource(R.drawable.banner_focus);
		if (i == 0) {
			imageView.setEnabled(true);// 第一个设为选中 android:state_enabled
		} else {
			imageView.setEnabled(false);// 其余设为未选中
		}
		focus_indicator_container.addView(imageView);
	}

	/**
	 * Replaces the content area with the given fragment and adds it to the back stack, so pressing
	 * back returns to this screen.
	 */
	private void gotoNewFragment(Fragment f) {
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		ft.replace(R.id.real_tabcontent, f, "webviewfragment");
		ft.addToBackStack(null);
		ft.commit();
	}


	/**
	 * Ends the analytics page that onResume started for this class name.
	 */
	@Override
	public void onPause() {
		Log.i("Yidianhui", "FragmentIndex onPause().");
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	/**
	 * Starts the analytics page, restarts the banner rotation stopped by onStop or a banner click,
	 * and reloads the login so the badge is refreshed or hidden after logging out.
	 */
	@Override
	public void onResume() {
		Log.i("Yidianhui", "FragmentIndex onResume().");
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		if(gallery!=null){
			gallery.playGallery();//自动轮播图片
		}
		this.username = PreferenceManagerUtils.getString(getActivity(),"username");
		this.token = PreferenceManagerUtils.getString(getActivity(),"token");
		if(!TextUtils.isEmpty(token)){
			asyncHttpData.getSystemMsgs();
		}else{
			notify_count.setVisibility(View.GONE);
		}
	}

	/**
	 * Cases that open an activity with extras put their Intent in mIntent, which is started once
	 * after the switch; the others start their activity directly or only change visibility.
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
			case R.id.index_email_pic:
				// Without a token the login is reloaded and a prompt dialog is shown, so a click
				// after logging in elsewhere opens the message screen.
				if(!TextUtils.isEmpty(token)){
					startActivity(newInstance(ActivityMessage.class));
				}else {
					getSystemMsg();
					ShowPromptDialog.showDialog(getActivity());
				}
				break;
			case R.id.logining://重新加载首页
				// The retry text reruns all three home requests, not only the failed one.
				logining.setText("正在加载...");
				asyncHttpData.getIndexData("http://www.shop.example/mobile/index.php?act=index")
						.getSpecial(UtilManager.getSpecialUrl("1"))
						.getSystemMsgs();
				break;
			case R.id.main_group_mall:
				showClassLayout.setVisibility(View.GONE);
				mallLayout.setVisibility(View.VISIBLE);
				all_goods.setVisibility(View.VISIBLE);
				break;
			case R.id.main_group_class:
				showClassLayout.setVisibility(View.VISIBLE);
				mallLayout.setVisibility(View.GONE);
				all_goods.setVisibility(View.GONE);
				// Category data is loaded lazily, only the first time the category tab is opened
				// with an empty list; after that the loaded list is reused.
				if(classListAdapter.getCount() == 0){
					asyncHttpData.getClassData(UtilManager.getSpecialUrl("2"));
				}
				break;
			case R.id.index_timer_layout:
				mIntent=newInstance(ActivityTimeLimitedBuyingCopy.class);
				break;
			case R.id.logining3://重新加载分类
				logining3.setText("正在加载...");
				asyncHttpData.getClassData(UtilManager.getSpecialUrl("2"));
				break;
			case R.id.all_goods:
				mIntent=newInstance(ActivityProductList.class);
				break;
			case R.id.index_scan_btn:
				startActivity(newInstance(CaptureActivity.class));
				break;
			case R.id.index_search:
				// Hides the soft keyboard before opening the product list with the typed text as
				// "keyword"; an empty box passes an empty keyword.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(indexSearch.getWindowToken(), 0);
				mIntent=newInstance(ActivityProductList.class);
				mIntent.putExtra("keyword", indexSearch.getText().toString());
				break;
		}

		if(mIntent!=null){
			startActivity(mIntent);
		}
	}

	//创建跳转到指定activity的Intent
	private Intent newInstance(Class<?> mClass) {
		// Builds an explicit Intent from the host activity to the given activity class.
		return new Intent(getActivity(), mClass);
	}

	/**
	 * The gallery position is mapped onto a dot by modulo, so with 3 banners position 7 enables
	 * dot 1; the dot enabled before is then disabled and remembered as the new previous index.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View itemView,
							   int position, long id) {
		// 切换焦点的图片
		int index = position % galleryAdapter.getBannerChildrens().size();
		focus_indicator_container.getChildAt(index).setEnabled(true);// enabled:属性用于控制是否可以对此组件进行操作。
		if (preSelImgIndex > -1) {
			focus_indicator_container.getChildAt(preSelImgIndex).setEnabled(false);
		}
		preSelImgIndex = index;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Dispatches on the id of the clicked item view rather than on the parent list, so each
	 * adapter's item layout id chooses the branch.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
							long id) {
		Intent mIntent = null;
		String url;
		Bundle bundle = new Bundle();
		FragmentWebView wFragment = new FragmentWebView();

		switch (itemView.getId()) {
			case R.id.home_gallery_layout:
				BannerItemBean.BannerChildren bannerChildren = (BannerItemBean.BannerChildren) galleryAdapter.getItem(position);
				// Banner types: "special" builds a special page address from the id in data, "url"
				// opens data as the address, both in a web view fragment; "keyword" opens a
				// product search and "goods" opens product details with data as "gc_id".
				if(bannerChildren.type.equals("special") || bannerChildren.type.equals("url")){
					if(bannerChildren.type.equals("special")){
						url = String.format("http://www.shop.example/mobile//index.php?act=index&op=special&special_id=%s", bannerChildren.data);
					}else{
						url = bannerChildren.data;
					}
					bundle.putString("url",url);
					wFragment.setArguments(bundle);
					gotoNewFragment(wFragment);
				}else if(bannerChildren.type.equals("keyword")){
					mIntent = newInstance(ActivityProductList.class);
					mIntent.putExtra("keyword", bannerChildren.data);
				}else if(bannerChildren.type.equals("goods")){
					mIntent = newInstance(ActivityProductDetails.class);
					mIntent.putExtra("gc_id", bannerChildren.data);
				}
				// Rotation stops on any banner click, even when the type matches no branch and
				// nothing opens; onResume restarts it.
				gallery.stopGallery();//停止轮播
				break;
			case R.id.index_group_grid_item://点击正品保证
				startActivity(newInstance(ActivityGenuineGuarantee.class));
				break;
			case R.id.display_invoice:
				mIntent=newInstance(ActivityProductList.class);
				mIntent.putExtra("keyword", "图书");
				break;
			case R.id.invoice_click_layout:
				if(!TextUtils.isEmpty(token)){
					// Logged-in users ask the host activity, through the attached listener, to
					// switch to page 3; others get the login prompt as in the email case.
					fragmentListener.isReplace(3);
				}else {
					getSystemMsg();
					ShowPromptDialog.showDialog(getActivity());
				}
				break;
			case R.id.inv_title:
				startActivity(newInstance(ActivityProductList.class));
				break;
			// 点击显示分类列表Item
			case R.id.class_item_layout:
				// Each category item opens its home1 data as the web view address.
				bundle.putString("url",((ClassBean)classListAdapter.getItem(position)).home1.data);
				wFragment.setArguments(bundle);
				gotoNewFragment(wFragment);
				break;
			case R.id.goods_grid_item_layout://商品列表点击事件
				// Goods grid items follow the same four type rules as the banner, read from the
				// special children set by getSpecial.
				SpecialAndGoodsItemBean.SpecialChildren bean = (SpecialAndGoodsItemBean.SpecialChildren)goodsGridAdapter.getItem(position);
				//1.type=special    内部专题     跳转专题链接
				//2.type=url        外部网页     直接将data中数据作为网页地址
				//3.type=goods      商品详情     跳转商品详情页，参数为商品ID
				//4.type=keyword    搜索关键词   跳转商品列表
				if(bean.type.equals("special") || bean.type.equals("url")){
					if(bean.type.equals("special")){
						url = String.format("http://www.shop.example/mobile//index.php?act=index&op=special&special_id=%s", bean.data);
					}else{
						url = bean.data;
					}
					bundle.putString("url",url);
					wFragment.setArguments(bundle);
					gotoNewFragment(wFragment);
				}else if(bean.type.equals("keyword")){
					mIntent = newInstance(ActivityProductList.class);
					mIntent.putExtra("keyword", bean.data);
				}else if(bean.type.equals("goods")){
					mIntent = newInstance(ActivityProductDetails.class);
					mIntent.putExtra("gc_id", bean.data);
				}
				break;
			default:
				break;
		}
		if(mIntent!=null){
			startActivity(mIntent);
		}
	}

	/**
	 * 停止广告轮播
	 */
	@Override
	public void onStop() {
		// Stops banner rotation while the screen is not visible; onResume starts it again.
		super.onStop();
		gallery.stopGallery();//停止轮播
	}

	/*
	 * 搜索监听
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action, not only a search key, hides the keyboard and opens the product list
		// with the current text; returning true consumes the action.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(indexSearch.getWindowToken(), 0);
		Intent mIntent= newInstance(ActivityProductList.class);
		mIntent.putExtra("keyword", indexSearch.getText().toString());
		startActivity(mIntent);
		return true;
	}


	@Override
	public void setSelectedFragment(XFragment selectedFragment) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * 倒计时至下一场限时抢购（10点或22点），以整秒计
	 */
	private void initTime() {
		// Milliseconds are cleared so the difference below is a whole number of seconds. Before
		// 10:00 the target is 10:00 today, from 10:00 to 21:59 it is 22:00 today, and from 22:00
		// it is 10:00 tomorrow. At 14:30:15 the target is 22:00:00, giving 26,985,000 ms (7 h 29
		// min 45 s) counted down in 1000 ms ticks.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.MILLISECOND, 0);
		Calendar next = (Calendar) now.clone();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		if (hour >= 22) {
			next.add(Calendar.DATE, 1);
		}
		next.set(Calendar.HOUR_OF_DAY, hour >= 10 && hour < 22 ? 22 : 10);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		IndexTimeSnap timeSnap = new IndexTimeSnap(next.getTimeInMillis() - now.getTimeInMillis(), 1000L);
		timeSnap.setTimeSnapFinishListener(this);
		timeSnap.start();
	}

	/**
	 * Pads each part to two digits, so 7 minutes shows as "07".
	 */
	@Override
	public void timeTick(long hours, long minutes, long seconds) {
		this.hours.setText(String.format("%02d", hours));
		this.minutes.setText(String.format("%02d", minutes));
		this.seconds.setText(String.format("%02d", seconds));
	}
	/**
	 * When the countdown reaches a sale start, initTime runs again: finishing at 22:00 sets the
	 * next target to 10:00 the next day, and finishing at 10:00 sets it to 22:00.
	 */
	@Override
	public void timeFinish() {
		// 本场开始，倒计时下一场
		initTime();
	}

	/**
	 * 网络操作类
	 */
	private class AsyncHttpData extends AsyncHttpClient {
		/*
		 * @param 主页数据
		 */
		public AsyncHttpData getIndexData(String url) {
			// Home data: only the first datas entry supplies banners, with one dot added per
			// banner; every entry with goods items fills the second goods grid, so a later entry
			// replaces an earlier one. JSON that fails validation changes nothing and leaves the
			// loading text as it is.
			super.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					JsonValidatorUtil util = new JsonValidatorUtil();
					if (util.validate(json)) {
						bannerBeans = new Gson().fromJson(json, BannerDatasBeans.class);
						for (int i = 0; i < bannerBeans.datas.get(0).adv_list.item.size(); i++) {
							InitFocusIndicatorContainer(i);// 初始化焦点图片
						}
						//显示第二组显示商品列表
						for (BannerItemBean bean : bannerBeans.datas) {
							if (bean.goods.item.size() > 0) {
								showGoodsGrid2.setVisibility(View.VISIBLE);
								all_goods.setVisibility(View.VISIBLE);
								goodsGrid2Adapter.setItems(bean.goods.item);//绑定数据源
								goodsGrid2Adapter.notifyDataSetChanged();
							}
						}
						gallery.setCount(bannerBeans.datas.get(0).adv_list.item.size());
						galleryAdapter.setBannerChildrens(bannerBeans.datas.get(0).adv_list.item);
						gallery.setVisibility(View.VISIBLE);
						logining.setVisibility(View.GONE);
						galleryAdapter.notifyDataSetChanged();
						gallery.playGallery();//自动轮播图片
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On failure the banner is hidden and the loading text becomes a "load failed"
					// message that reruns the home requests when clicked.
					gallery.setVisibility(View.GONE);
					logining.setVisibility(View.VISIBLE);
					logining.setText("加载失败");
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
			return this;
		}

		/*
		 * @param 专题数据
		 */
		public AsyncHttpData getSpecial(String url) {
			// Special data fills the first goods grid from each entry's home3 items; when several
			// entries have items, the last one is shown. Failures are ignored, so the grid stays
			// as it was.
			super.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					JsonValidatorUtil util = new JsonValidatorUtil();
					if (util.validate(json)) {
						specialAndGoodsBean = new Gson().fromJson(json, SpecialAndGoodsDatasBean.class);
						//显示第二组商品列表
						for (SpecialAndGoodsItemBean bean : specialAndGoodsBean.datas) {
							if (bean.home3.item.size() > 0) {
								goodsGridAdapter.setSpecialChildrens(bean.home3.item);
								goodsGridAdapter.notifyDataSetChanged();
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
			return this;
		}

		/**
		 * 点击购物车获取商品详情
		 */
		public void getProductDetails(String url){
			// Fetches goods details after a cart button click; onStart closes any progress dialog
			// still showing before opening a new one, and onFinish closes it once the request
			// ends.
			super.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					if (progressDialog!=null&&progressDialog.isShow()) {
						progressDialog.dismissProgress();
					}
					progressDialog = new XProgressDialog(getActivity(),
							getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}


				@Override
				public void onFinish() {
					super.onFinish();
					if (progressDialog.isShow()) {
						progressDialog.dismissProgress();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json=new String(responseBody);
					try {
						// A parse error or a failed lookup below shows an "add to cart failed"
						// toast instead of opening a dialog.
						bean = new Json2ProductDetails().changJson(json);
						if(bean.specName.size()>0){
							// Exactly one spec whose key is "1" opens the color dialog; any other
							// set of specs opens the general dialog; with no specs the goods is
							// added to the cart at once, using the bean just stored.
							boolean colorSpecOnly = bean.specName.size() == 1 & bean.specName.get(0).key.equals("1");
							if(colorSpecOnly){
								if(bean!=null){
									colorDialog = new GoodsColorDialog(getActivity(),bean);
									colorDialog.setFinishActivity(false);
									colorDialog.setUsername(username);
									colorDialog.showAtLocation(view, Gravity.TOP, 0, 0);
								}
							}else {
								goodsOtherDialog = new GoodsOtherDialog(getActivity(),bean);
								goodsOtherDialog.setFinishActivity(false);
								goodsOtherDialog.setUsername(username);
								goodsOtherDialog.showAtLocation(view, Gravity.TOP, 0, 0);//显示对话框
							}
						}else{
							asyncHttpData.addShoppingCart("https://www.shop.example/mobile/index.php?act=member_cart&op=cart_add");
						}
					} catch (Exception e) {
						Log.i("tag", String.valueOf(e));
						Toast.makeText(getActivity(), "加入购物车失败", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}

		/**
		 * 添加到购物车
		 */
		public void addShoppingCart(String url){
			// Adds one unit of the goods held in the bean field, with the current token as the
			// login key.
			RequestParams params = new RequestParams();
			params.add("key",token);
			params.add("goods_id", bean.goods_info.goods_id);
			params.add("quantity", "1");
			super.post(url,params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json=new String(responseBody);
					try {
						JSONObject obj = new JSONObject(json);
						// A "datas" value of "1" means success; any other value is parsed as an
						// object, and its "error" text, if present, is shown; a value that is not
						// an object falls into the catch and shows the failure toast.
						if("1".equals(obj.getString("datas"))){
							ShowPromptDialog.showCartDialog(getActivity(),"加入购物车成功",false);
						}else {
							JSONObject datas = new JSONObject(obj.getString("datas"));
							if(datas.has("error")){
								Toast.makeText(getActivity(), datas.getString("error"), Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "加入购物车失败", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}

		/*
 		 * @param 分类数据
		 */
		public AsyncHttpData getClassData(String url) {
			// Category data: on success the list is shown and the category loading text is hidden;
			// on failure the list is hidden and the text becomes a retry message handled in
			// onClick.
			super.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					JsonValidatorUtil util = new JsonValidatorUtil();
					if (util.validate(json)) {
						classDatasBean = new Gson().fromJson(json, ClassDatasBean.class);
						classListAdapter.setBeans(classDatasBean.datas);
						classListAdapter.notifyDataSetChanged();
						showClassList.setVisibility(View.VISIBLE);
						logining3.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showClassList.setVisibility(View.GONE);//显示失败
					logining3.setVisibility(View.VISIBLE);
					logining3.setText("加载失败");
				}
			});
			return this;
		}

		/**
		 * Uses the token field as it is at call time, so callers reload it from preferences first;
		 * the badge shows the new message count when it is above zero and is hidden otherwise.
		 */
		public AsyncHttpData getSystemMsgs() {
			super.get(UtilManager.getSystemMsgUrl(token, "0", "10"),new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					try {
						JSONObject object = new JSONObject(json);
						String datas = object.getString("datas");
						msgEntity = new Gson().fromJson(datas,MessageEntity.class);
						if(msgEntity.new_message_num > 0){
							notify_count.setVisibility(View.VISIBLE);
							notify_count.setText(msgEntity.new_message_num+"");
						}else {
							notify_count.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
			return this;
		}
	}

	/**
	 * 加載activity
	 */
	@Override
	public void onAttach(Activity activity) {
		// Stores the host as the page-switch listener only when it implements
		// ReplaceFragmentListener; otherwise the cast fails, the exception is dropped and the
		// field keeps its previous value.
		super.onAttach(activity);
		try {
			fragmentListener = (ReplaceFragmentListener) activity;
		} catch (Exception e) {
		}
	}

	/**
	 * 商品详情
	 * @param bean
	 */
	@Override
	public void itemClick(BannerItemBean.GoodsChildren bean) {
		// Opens product details for a goods grid item, passing its goods_id under the "gc_id" key
		// used by the other detail links.
		Intent mIntent = newInstance(ActivityProductDetails.class);
		mIntent.putExtra("gc_id", bean.goods_id);
		startActivity(mIntent);
	}
	/**
	 *添加购物车
	 * @param bean
	 */
	@Override
	public void clickAddShopCart(BannerItemBean.GoodsChildren bean) {
		// Reloads the login first; with a token the goods details are fetched to choose a spec
		// dialog or add directly, otherwise the login prompt is shown.
		this.username = PreferenceManagerUtils.getString(getActivity(),"username");
		this.token = PreferenceManagerUtils.getString(getActivity(),"token");
		if(!TextUtils.isEmpty(token)){
			asyncHttpData.getProductDetails(UtilManager.getGoodsDetailsUrl(bean.goods_id, username));
		}else {
			getSystemMsg();
			ShowPromptDialog.showDialog(getActivity());
		}
	}
}
