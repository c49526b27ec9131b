/*
 * Shows a banner carousel and a paged list of limited-time group-buy goods for one of two daily
 * sessions, 10:00 or 22:00, with a countdown to the next session start. The selected session lives
 * in `time` and is sent as time_id. Choosing a session restarts the countdown through initTime and
 * timeSnap and reloads through getDatas. getDatas clears the list, resets curpage and bumps
 * `load`, so replies to earlier product requests are dropped. The inner AsyncHttpData client
 * fetches the banner and the product pages, and pull-up adds the next page to groupbuyList.
 * Countdown callbacks update the session labels and the timer text, and each finished countdown
 * computes the next target.
 */
package com.evmelio.android.yidianhui.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.bean.BannerDatasBeans;
import com.evmelio.android.yidianhui.ui.index.bean.BannerItemBean;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.product.adapter.GalleryAdapter;
import com.evmelio.android.yidianhui.ui.product.adapter.TimeLimitedBuyAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.TimeLimitedBuyBean;
import com.evmelio.android.yidianhui.util.IndexTimeSnap;
import com.evmelio.android.yidianhui.util.JsonValidatorUtil;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.GalleryBanner;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshBase;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zbar.lib.ActivityWebContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢先购
 */
public class ActivityTimeLimitedBuying extends BaseActitity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, IndexTimeSnap.TimeSnapFinishListener,
		TimeLimitedBuyAdapter.PanicBuyingClickListener {
	private XTitleBar timeBar; // 顶部title
	private GalleryBanner buyingbanner; // 顶部轮播图片
	private GalleryAdapter galleryAdapter; // 顶部轮播图片的适配器
	private TimeLimitedBuyAdapter buyAdapter; // 数据展示的适配器
	private LinearLayout focus_indicator_container; // 轮播圆点父容器
	private LinearLayout ten_points, twenty_two_points; // 10点和22点
	private TextView logining, logining2; // 加载提示
	private TextView ten_title, ten_remark, twenty_remark, twenty_title; // 上下午描述
	private TextView timer; // 时间轴
	private ListView timerGoodsList; // 专场活动的商品展示
	private ImageView timerFenlei; // 定时专场的分类按钮
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Holds 10 or 22; initTime, the tab highlight and the time_id request parameter all read it,
	 * so it must be set before the session setters run.
	 */
	private int time; // 时间选择节点

	private BannerDatasBeans bannerBeans; // 轮播图片的数据Beans
	private TimeLimitedBuyBean limitedBuyBean; // 抢购的子item Beans
	private List<TimeLimitedBuyBean.TimeLimitedBuyChildren> groupbuyList = new ArrayList<TimeLimitedBuyBean.TimeLimitedBuyChildren>();

	private Date nowDate; // 当前时间
	/**
	 * Index of the indicator dot that was last lit; -1 until the first banner selection, so
	 * onItemSelected has nothing to turn off then.
	 */
	private int preSelImgIndex = -1;
	private int curpage = 0; // 当前页码
	private int load; // 第几次getDatas：之前那次的返回不再加入列表
	private IndexTimeSnap timeSnap; // 倒计时器
	private AsyncHttpData asyncHttpData = new AsyncHttpData(); // 后台加载数据
	/**
	 * Full timestamp format; initTime takes its first 10 characters as the date part, and timeSnap
	 * parses both ends of the countdown with it.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Date-only format, used to parse the date and roll it forward one day.
	 */
	private SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_linited_buying);
		initWidget();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initWidget() {
		timeBar = (XTitleBar) findViewById(R.id.time_bar);
		timerFenlei = (ImageView) findViewById(R.id.timer_fenlei);
		// The banner and its loading text take a fifth of the window height, e.g. a 1920 px window
		// gives 384.
		int height = SystemInfo.getWindowHeight(this) / 5;
		galleryAdapter = new GalleryAdapter(this, height); // 广告轮播
		buyAdapter = new TimeLimitedBuyAdapter(this);
		buyingbanner = (GalleryBanner) findViewById(R.id.buying_banner);
		focus_indicator_container = (LinearLayout) findViewById(R.id.focus_indicator_container);
		logining = (TextView) findViewById(R.id.logining);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.timer_goods_list);
		timerGoodsList = pullToRefreshListView.getRefreshableView();
		logining2 = (TextView) findViewById(R.id.logining2);
		ten_points = (LinearLayout) findViewById(R.id.ten_points);
		ten_title = (TextView) findViewById(R.id.ten_title);
		ten_remark = (TextView) findViewById(R.id.ten_remark);
		twenty_remark = (TextView) findViewById(R.id.twenty_remark);
		twenty_title = (TextView) findViewById(R.id.twenty_title);
		twenty_two_points = (LinearLayout) findViewById(R.id.twenty_two_points);
		timer = (TextView) findViewById(R.id.timer);

		buyingbanner.setMinimumHeight(height);
		logining.setMinimumHeight(height);

		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setRefreshEnbled(false);

		buyingbanner.setOnItemClickListener(this);
		buyingbanner.setOnItemSelectedListener(this);
		logining.setOnClickListener(this);
		logining2.setOnClickListener(this);
		ten_points.setOnClickListener(this);
		twenty_two_points.setOnClickListener(this);
		buyAdapter.setPanicBuyingClickListener(this);

		buyingbanner.setAdapter(galleryAdapter);
		timerGoodsList.setAdapter(buyAdapter);
		// 设置标题
		timeBar.setMidddleText("艺闪购");
		timeBar.createActivityBackImageView(this);
		timerFenlei.setOnClickListener(this);

		// 加载顶部轮播图片
		asyncHttpData.getBannerList();

		// 设置时间
		time = new Date().getHours() > 10 ? 22 : 10;
		// Hours 0 through 10 pick the 10:00 session and hours 11 through 23 pick 22:00. At 10:30
		// getHours is 10, so the 10:00 session stays selected.
		if (time == 10) {
			setTenPoints();
		} else if (time == 22) {
			setTwentyTwoPoints();
		}
		// Runs again after the setter's own call; timeSnap cancels the earlier countdown first, so
		// only one keeps running.
		initTime();
	}

	/**
	 * Picks the countdown target from the selected session and the current hour. With 10 selected:
	 * before 10:00 it is today's 10:00, from 10:00 to 21:59 today's 22:00, and from 22:00
	 * tomorrow's 10:00. With 22 selected: before 22:00 it is today's 22:00, otherwise tomorrow's
	 * 10:00. A ParseException is only printed and starts no countdown.
	 */
	private void initTime() {
		try {
			nowDate = new Date();

			String dateStr = df.format(nowDate).substring(0, 10);
			if (time == 10) {
				if (nowDate.getHours() < time) {
					dateStr += " 10:00:00";
				} else if (nowDate.getHours() < 22) {
					dateStr += " 22:00:00";
				} else if (nowDate.getHours() >= 22) {
					// At 23:15 the date alone is parsed and moved one day through Calendar, which
					// carries over month and year ends, and then 10:00:00 is appended.
					Date date = df2.parse(dateStr);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					cal.add(Calendar.DATE, 1);
					dateStr = df2.format(cal.getTime()) + " 10:00:00";
				}
			} else if (time == 22) {
				if (nowDate.getHours() >= 22) {
					Date date = df2.parse(dateStr);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					cal.add(Calendar.DATE, 1);
					dateStr = df2.format(cal.getTime()) + " 10:00:00";
				} else if (nowDate.getHours() < 22) {
					dateStr += " 22:00:00";
				}
			}
			timeSnap(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any running countdown, then starts one that lasts from nowDate to the target. Both
	 * are parsed through df, so nowDate loses its milliseconds. A target of 22:00:00 at 21:59:30
	 * gives 30000 ms.
	 */
	private void timeSnap(String time) {
		try {
			if (timeSnap != null) {
				timeSnap.cancel();
			}
			Date d1 = df.parse(time);
			String date = df.format(nowDate);

			Date d2 = df.parse(date);
			timeSnap = new IndexTimeSnap(d1.getTime() - d2.getTime(), 1000L);
			timeSnap.setTimeSnapFinishListener(this);
			timeSnap.start();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置10点界面
	 */
	private void setTenPoints() {
		initTime();
		// getDatas clears the list and resets the page; a late response for the previous slot is
		// dropped, as its load is no longer the latest.
		asyncHttpData.cancelAllRequests(true);
		getDatas();
		// The chosen tab gets a white background and red text; the other tab is greyed.
		ten_points.setBackgroundColor(Color.parseColor("#ffffff"));
		twenty_two_points.setBackgroundColor(Color.parseColor("#FFD3D7D4"));
		ten_title.setTextColor(Color.parseColor("#FC6C6C"));
		ten_remark.setTextColor(Color.parseColor("#FC6C6C"));
		twenty_remark.setTextColor(Color.parseColor("#99000000"));
		twenty_title.setTextColor(Color.parseColor("#99000000"));
	}

	/**
	 * 设置22点界面
	 */
	private void setTwentyTwoPoints() {
		initTime();
		asyncHttpData.cancelAllRequests(true);
		getDatas();
		ten_points.setBackgroundColor(Color.parseColor("#FFD3D7D4"));
		twenty_two_points.setBackgroundColor(Color.parseColor("#ffffff"));
		twenty_remark.setTextColor(Color.parseColor("#FC6C6C"));
		twenty_title.setTextColor(Color.parseColor("#FC6C6C"));
		ten_title.setTextColor(Color.parseColor("#99000000"));
		ten_remark.setTextColor(Color.parseColor("#99000000"));
	}

	/**
	 * 动态初始化指示器
	 * 
	 * @param index
	 */
	private void InitFocusIndicatorContainer(int index) {
		ImageView imageView = new ImageView(this);
		imageView.setId(index);
		imageView.setPadding(5, 5, 5, 5);
		imageView.setImageResource(R.drawable.banner_focus);

		// Only dot 0 starts enabled, and its view id is the banner index. The enabled flag is what
		// marks the current banner.
		if (index == 0) {
			imageView.setEnabled(true);
		} else {
			imageView.setEnabled(false);
		}
		focus_indicator_container.addView(imageView);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The gallery position is reduced modulo the banner count, e.g. with 4 banners position 9
		// lights dot 1. The banner list must already be loaded and non-empty.
		int i = position % galleryAdapter.getBannerChildrens().size();
		focus_indicator_container.getChildAt(i).setEnabled(true);
		// The previous dot is turned off only when it differs, so selecting the same banner again
		// keeps it lit.
		if (preSelImgIndex > -1 && preSelImgIndex != i) {
			focus_indicator_container.getChildAt(preSelImgIndex)
					.setEnabled(false);
		}
		preSelImgIndex = i;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = null;
		// Only clicks on a view with id home_gallery_layout are handled; any other click leaves
		// mIntent null and opens nothing.
		switch (view.getId()) {
		case R.id.home_gallery_layout:
			BannerItemBean.BannerChildren bannerChildren = (BannerItemBean.BannerChildren) galleryAdapter
					.getItem(position);
			// special builds a mall page URL from data as the id, and url uses data as the
			// address. keyword opens a product search, and goods opens the product details with
			// data as gc_id.
			if (bannerChildren.type.equals("special")
					|| bannerChildren.type.equals("url")) {
				String url;
				if (bannerChildren.type.equals("special")) {
					url = String
							.format("http://www.mall.example/mobile//index.php?act=index&op=special&special_id=%s",
									bannerChildren.data);
				} else {
					url = bannerChildren.data;
				}
				mIntent = new Intent(this, ActivityWebContent.class);
				mIntent.putExtra("webUrl", url);
				mIntent.putExtra("title", "活动内容");
			} else if (bannerChildren.type.equals("keyword")) {
				mIntent = new Intent(this, ActivityProductList.class);
				mIntent.putExtra("keyword", bannerChildren.data);
			} else if (bannerChildren.type.equals("goods")) {
				mIntent = new Intent(this, ActivityProductDetails.class);
				mIntent.putExtra("gc_id", bannerChildren.data);
			}
			// The carousel stops for every handled banner click, even when the type matches no
			// branch and no screen opens.
			buyingbanner.stopGallery();
			break;
		}

		if (mIntent != null) {
			startActivity(mIntent);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		buyingbanner.stopGallery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown re-arms itself when it ends: a closed screen cancels it.
		timeSnap.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 0 and bumps load. On first start this follows the load
		// from onCreate, whose reply is then ignored.
		getDatas();
		if (buyingbanner != null) {
			buyingbanner.playGallery();
		}
	}

	@Override
	public void onClick(View view) {
		Intent mIntent = null;
		switch (view.getId()) {
		case R.id.timer_fenlei:
			mIntent = newInstance(MainActivity.class);
			mIntent.putExtra("current", 1);
			break;
		case R.id.ten_points:
			// time is set before the setter, because initTime and the request URL read it.
			time = 10;
			setTenPoints();
			break;
		case R.id.twenty_two_points:
			time = 22;
			setTwentyTwoPoints();
			break;
		case R.id.logining:
			logining.setText("正在加载...");
			// Tapping the failure text retries the banner request.
			asyncHttpData.getBannerList();
			break;
		case R.id.logining2:
			logining2.setText("正在加载...");
			// The retry keeps curpage and load as they are, so a failed first page is asked for
			// again.
			asyncHttpData.getActivityProduct();
			break;
		}
		if (mIntent != null) {
			startActivity(mIntent);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onUpRefresh() {
		// Pull-up asks for the next page; if that request fails, onFailure steps curpage back.
		curpage++;
		asyncHttpData.getActivityProduct();
	}

	@Override
	public void onDownRefresh() {
	}

	/**
	 * 网络请求获取数据
	 */
	private void getDatas() {
		// Hides the list behind the loading text until the first page replies.
		logining2.setText("正在加载...");
		logining2.setVisibility(View.VISIBLE);
		pullToRefreshListView.setVisibility(View.GONE);
		groupbuyList.clear();
		curpage = 0;
		load++;
		asyncHttpData.getActivityProduct();
	}

	/**
	 * One client carries both requests, so cancelAllRequests in the session setters also cancels a
	 * banner request that is still running.
	 */
	private class AsyncHttpData extends AsyncHttpClient {
		/**
		 * 获取专场图片
		 */
		public void getBannerList() {
			super.get(UtilManager.getSpecialUrl("8"),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String json = new String(responseBody);
							// Text that fails validation leaves the loading placeholder as it is,
							// with no failure message.
							if (new JsonValidatorUtil().validate(json)) {
								bannerBeans = new Gson().fromJson(json,
										BannerDatasBeans.class);
								// Only the first element of datas is used: one indicator dot per
								// advert item, and the gallery count set to match.
								for (int i = 0; i < bannerBeans.datas.get(0).adv_list.item
										.size(); i++) {
									InitFocusIndicatorContainer(i);
								}
								buyingbanner
										.setCount(bannerBeans.datas.get(0).adv_list.item
												.size());
								logining.setVisibility(View.GONE);
								buyingbanner.setVisibility(View.VISIBLE);
								galleryAdapter
										.setBannerChildrens(bannerBeans.datas
												.get(0).adv_list.item);
								galleryAdapter.notifyDataSetChanged();
								buyingbanner.playGallery();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							logining.setVisibility(View.VISIBLE);
							buyingbanner.setVisibility(View.GONE);
							logining.setText("加载失败");
						}
					});
		}

		/**
		 * 获取限时抢购商品
		 */
		public void getActivityProduct() {
			// Captures the load at send time; both handlers return at once when getDatas has run
			// since.
			final int sent = load;
			// curpage and time are read when the URL is built, and the page size is fixed at 10.
			super.get(
					String.format(
							"http://www.mall.example/mobile/index.php?act=goods_groupbuy&op=groupbuy_list&curpage=%s&page=%s&time_id=%s",
							curpage + "", "10", time),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (sent != load) {
								return;
							}
							String json = new String(responseBody);
							try {
								JSONObject jsons = new JSONObject(json);
								// Only the datas member is mapped into TimeLimitedBuyBean; a
								// missing member throws JSONException, which is only printed.
								String datas = jsons.getString("datas");
								limitedBuyBean = new Gson().fromJson(datas,
										TimeLimitedBuyBean.class);
								// An empty first page hides the list and shows the empty message; an empty
								// further page leaves the list as it is.
								if (limitedBuyBean.groupbuy_list.size() > 0) {
									groupbuyList
											.addAll(limitedBuyBean.groupbuy_list);
									// The adapter gets the shared groupbuyList, so later pages
									// appear in the same list after notifyDataSetChanged.
									buyAdapter.setGroupbuyList(groupbuyList);
									buyAdapter
											.setStatus(limitedBuyBean.status);
									buyAdapter.notifyDataSetChanged();

									// Pull-up stays enabled only while the server reports more
									// pages.
									if (!limitedBuyBean.browse_page.hasmore) {
										pullToRefreshListView
												.setPullToRefreshEnabled(false);
									} else {
										pullToRefreshListView
												.setPullToRefreshEnabled(true);
									}

									pullToRefreshListView
											.setVisibility(View.VISIBLE);
									pullToRefreshListView.onRefreshComplete();
									logining2.setVisibility(View.GONE);
								} else if (curpage > 0) {
									pullToRefreshListView.onRefreshComplete();
								} else {
									logining2.setVisibility(View.VISIBLE);
									pullToRefreshListView
											.setVisibility(View.GONE);
									logining2.setText("暂无专场活动");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (sent != load) {
								return;
							}
							// A further page that fails leaves the loaded list; the next pull asks
							// for it again.
							if (curpage > 0) {
								curpage--;
								pullToRefreshListView.onRefreshComplete();
								return;
							}
							logining2.setText("加载失败");
							logining2.setVisibility(View.VISIBLE);
							pullToRefreshListView.setVisibility(View.GONE);
						}
					});
		}
	}

	@Override
	public void timeFinish() {
		// Works out the next target from the new current time. With session 10 selected, reaching
		// 10:00 moves the target to 22:00.
		initTime();
	}

	/**
	 * Labels each session from the hour of nowDate, which only initTime sets. Each label text is
	 * compared first, so a label changes, and the list reloads, only when the state differs. The
	 * hour equal to a session's start gives 抢购进行中 and a reload; for 22 the 已开场 branch needs hour
	 * 23.
	 */
	private void stateRefresh() {
		if (nowDate.getHours() < 10
				&& !"即将开场".equals(ten_remark.getText().toString())) {
			ten_remark.setText("即将开场");
		} else if (nowDate.getHours() == 10
				&& !"抢购进行中".equals(ten_remark.getText().toString())) {
			ten_remark.setText("抢购进行中");
			getDatas();
		} else if (nowDate.getHours() > 10
				&& !"已开场".equals(ten_remark.getText().toString())) {
			ten_remark.setText("已开场");
		}

		if (nowDate.getHours() < 22
				&& !"即将开场".equals(twenty_remark.getText().toString())) {
			twenty_remark.setText("即将开场");
		} else if (nowDate.getHours() == 22
				&& !"抢购进行中".equals(twenty_remark.getText().toString())) {
			twenty_remark.setText("抢购进行中");
			getDatas();
		} else if (nowDate.getHours() > 22
				&& !"已开场".equals(twenty_remark.getText().toString())) {
			twenty_remark.setText("已开场");
		}
	}

	@Override
	public void timeTick(long hours, long minutes, long seconds) {
		stateRefresh();
		// The countdown shows only while the selected session's hour is later than nowDate's hour.
		// Session 22 at 15:00 shows it, and session 10 at 15:00 hides it.
		if(time <= nowDate.getHours()){
			timer.setVisibility(View.GONE);
		}else{
			timer.setVisibility(View.VISIBLE);
			String h, m, s;
			// Each part is zero-padded to two digits, so 5 hours, 7 minutes and 30 seconds read
			// 05:07:30.
			if (hours >= 10) {
				h = hours + "";
			} else {
				h = "0" + hours;
			}

			if (minutes >= 10) {
				m = minutes + "";
			} else {
				m = "0" + minutes;
			}

			if (seconds >= 10) {
				s = seconds + "";
			} else {
				s = "0" + seconds;
			}
			timer.setText("距离本场开始 " + h + ":" + m + ":" + s);
		}

	}

	@Override
	public void panicBuying(TimeLimitedBuyBean.TimeLimitedBuyChildren buyChildren) {
		// Adapter callback for an item's buy action. It opens the details screen with goods_id
		// under gc_id, the same extra key the banner goods branch uses.
		Intent mIntent = newInstance(ActivityProductDetails.class);
		mIntent.putExtra("gc_id", buyChildren.goods_id);
		startActivity(mIntent);
	}
}
