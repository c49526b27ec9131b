/*
 * Shows a flash-sale screen: a rotating banner at the top and a paged list of group-buy items,
 * with two radio buttons that switch between items on sale now and items starting soon. The banner
 * is requested once at setup and again when its error text is tapped. The list is rebuilt by
 * getDatas on every resume and tab switch, and pull-up appends further pages through onUpRefresh.
 * The inner HTTP client's callbacks write into fields the activity also changes (url, curpage,
 * status, load, groupbuyList), and the load counter lets a list callback drop itself once a newer
 * getDatas has run.
 */
package com.evmelio.android.yidianhui.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限时抢购
 */
public class  ActivityTimeLimitedBuyingCopy extends BaseActitity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener, TimeLimitedBuyAdapter.PanicBuyingClickListener {

    /**
     * Receives the whole accumulated groupbuyList and the current tab status after each non-empty
     * page.
     */
    private TimeLimitedBuyAdapter buyAdapter; //适配器
    private GalleryBanner buyingbanner; //广告栏目
    private TextView logining, logining2; //加载TEXT
    private List<TimeLimitedBuyBean.TimeLimitedBuyChildren> groupbuyList = new ArrayList<TimeLimitedBuyBean.TimeLimitedBuyChildren>(); //专场活动数据
    private BannerDatasBeans bannerBeans; //广告栏目的数据
    /**
     * Index of the indicator dot last enabled by onItemSelected; -1 until the first selection, so
     * no dot is disabled on that first call.
     */
    private int preSelImgIndex = -1;
    private GalleryAdapter galleryAdapter; //广告栏目适配器
    private XTitleBar timeBar; //头部
    private LinearLayout focus_indicator_container; //轮播视图
    private ImageView timerFenlei; //分类标
    /**
     * Zero-based page index sent in the request. getDatas resets it to 0, each pull-up raises it,
     * and a failed further page lowers it again.
     */
    private int curpage = 0; //专场活动数据页面
    /**
     * Starts at 0 and is raised by each getDatas; getActivityProduct captures it when sending, and
     * a callback whose captured value no longer matches returns at once.
     */
    private int load; // 第几次getDatas：之前那次的返回不再加入列表
    private TimeLimitedBuyBean limitedBuyBean; //专场活动数据
    /**
     * Format string with two slots: the page index, and a page size that getActivityProduct always
     * fills as 10. onClick replaces it when the tab changes.
     */
    private String url = "http://www.mall.example/mobile/index.php?act=goods_groupbuy&op=groupbuy_list&curpage=%s&page=%s"; //专场活动的URL
    private ListView timerGoodsList; //专场活动
    private PullToRefreshListView pullToRefreshListView; //刷新
    /**
     * 0 for the on-sale tab and -1 for the coming-soon tab; passed to the adapter with each page.
     */
    private int status = 0; //专场活动的类型 默认为正在抢购
    private RadioButton left, right;//进行中  即将开始
    /**
     * One client serves both the banner and the list. Its requests are sent without a Context, so
     * cancelAllRequests on it cancels none of them.
     */
    private AsyncHttpData asyncHttpData = new AsyncHttpData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget, whose findViewById calls read from it.
        setContentView(R.layout.activity_time_linited_buying_copy);
        initWidget();
    }

    @Override
    protected void initWidget() {
        timeBar = (XTitleBar) findViewById(R.id.time_bar);
        timerFenlei = (ImageView) findViewById(R.id.timer_fenlei);
        // The banner and its loading text both get a fifth of the window height, e.g. 320 px on a
        // 1600 px tall window.
        int height = SystemInfo.getWindowHeight(this) / 5;
        galleryAdapter = new GalleryAdapter(this, height);
        buyAdapter = new TimeLimitedBuyAdapter(this);
        buyingbanner = (GalleryBanner) findViewById(R.id.buying_banner);
        focus_indicator_container = (LinearLayout) findViewById(R.id.focus_indicator_container);
        logining = (TextView) findViewById(R.id.logining);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.timer_goods_list);
        // Items go into the inner ListView; the wrapper handles the pull gesture and its refresh
        // callbacks.
        timerGoodsList = pullToRefreshListView.getRefreshableView();
        logining2 = (TextView) findViewById(R.id.logining2);
        left = (RadioButton) findViewById(R.id.buying_left_btn);
        right = (RadioButton) findViewById(R.id.buying_right_btn);
        //默认选中左边
        left.setChecked(true);
        //初始化高度
        buyingbanner.setMinimumHeight(height);
        logining.setMinimumHeight(height);
        //监听器
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setRefreshEnbled(false);
        buyingbanner.setOnItemClickListener(this);
        buyingbanner.setOnItemSelectedListener(this);
        logining.setOnClickListener(this);
        logining2.setOnClickListener(this);
        buyAdapter.setPanicBuyingClickListener(this);
        buyingbanner.setAdapter(galleryAdapter);
        timerGoodsList.setAdapter(buyAdapter);
        timeBar.setMidddleText("艺闪购");
        timeBar.createActivityBackImageView(ActivityTimeLimitedBuyingCopy.this);
        timerFenlei.setOnClickListener(this);
        // Only the banner is requested here; the first list request comes from onResume, which
        // runs after onCreate.
        asyncHttpData.getBannerList();
    }

    @Override
    public void onClick(View view) {
        // Only the category icon sets an intent; the retry texts and tabs start requests instead.
        Intent mIntent = null;
        switch (view.getId()) {
            case R.id.timer_fenlei:
                // Opens the main screen with the extra current set to 1.
                mIntent = newInstance(MainActivity.class);
                mIntent.putExtra("current", 1);
                break;
            case R.id.logining:
                logining.setText("正在加载...");
                asyncHttpData.getBannerList();
                break;
            case R.id.logining2:
                logining2.setText("正在加载...");
                // Retries the list with the current url, curpage and load, without clearing what
                // is already loaded.
                asyncHttpData.getActivityProduct();
                break;
            case R.id.buying_left_btn:
            case R.id.buying_right_btn:
                // getDatas clears the list; a late response for the previous tab is dropped, as its
                // load is no longer the latest.
                asyncHttpData.cancelAllRequests(true);
                if (view.getId() == R.id.buying_left_btn) {
                    url = "http://www.mall.example/mobile/index.php?act=goods_groupbuy&op=groupbuy_list&curpage=%s&page=%s";
                    status = 0;
                } else {
                    url = "http://www.mall.example/mobile/index.php?act=goods_groupbuy&op=groupbuy_soon&curpage=%S&page=%S";
                    status = -1;
                }
                getDatas();
                break;

        }
        if (mIntent != null) {
            startActivity(mIntent);
        }
    }

    /**
     * Adds one indicator dot for banner item num, with num as its view id; only the first dot
     * starts enabled. Called once per item in order, so child index i of the container is the dot
     * for item i.
     */
    private void InitFocusIndicatorContainer(int num) {
        ImageView imageView = new ImageView(this);
        imageView.setId(num);
        imageView.setPadding(5, 5, 5, 5);
        imageView.setImageResource(R.drawable.banner_focus);
        if (num == 0) {
            imageView.setEnabled(true);
        } else {
            imageView.setEnabled(false);
        }
        focus_indicator_container.addView(imageView);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The gallery position can grow past the item count, so it is reduced modulo that count;
        // e.g. position 7 with 3 items lights dot 1. The new dot is enabled and the previous one
        // disabled unless both are the same.
        position = position % galleryAdapter.getBannerChildrens().size();
        focus_indicator_container.getChildAt(position).setEnabled(true);
        if (preSelImgIndex > -1 && preSelImgIndex != position) {
            focus_indicator_container.getChildAt(preSelImgIndex).setEnabled(false);
        }
        preSelImgIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent = null;
        // Only item views with id home_gallery_layout are handled; a tap on any other view does
        // nothing.
        switch (view.getId()) {
            case R.id.home_gallery_layout:
                BannerItemBean.BannerChildren bannerChildren = (BannerItemBean.BannerChildren) galleryAdapter.getItem(position);
                // special and url open a web page, keyword opens a product list and goods opens
                // product details; any other type sets no intent and only stops the gallery.
                if (bannerChildren.type.equals("special") || bannerChildren.type.equals("url")) {
                    String url;
                    if (bannerChildren.type.equals("special")) {
                        // For special, data is an id formatted into the special-page address; for
                        // url, data is used as the address itself.
                        url = String.format("http://www.mall.example/mobile//index.php?act=index&op=special&special_id=%s", bannerChildren.data);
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
                // Rotation stops before leaving; onResume restarts it when the screen returns.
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
        // Pairs with playGallery in onResume, so the banner rotates only while the screen is
        // visible.
        buyingbanner.stopGallery();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list from page 0 on every resume, including the first one after onCreate.
        getDatas();
        if (buyingbanner != null) {
            buyingbanner.playGallery();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onUpRefresh() {
        // Asks for the next page under the current load, so its items are appended to groupbuyList
        // rather than replacing it.
        curpage++;
        asyncHttpData.getActivityProduct();
    }

    @Override
    public void onDownRefresh() {
    }
    //获取数据
    private void getDatas() {
        // Hides the list behind the loading text, empties groupbuyList, resets to page 0 and
        // raises load before sending, so the request goes out as page 0 under the new load.
        logining2.setText("正在加载...");
        logining2.setVisibility(View.VISIBLE);
        pullToRefreshListView.setVisibility(View.GONE);
        groupbuyList.clear();
        curpage = 0;
        load++;
        asyncHttpData.getActivityProduct();
    }

    @Override
    public void panicBuying(TimeLimitedBuyBean.TimeLimitedBuyChildren buyChildren) {
        // Called by the adapter's buy action; sends the item's goods_id under the gc_id key, the
        // same key the banner's goods route uses.
        Intent mIntent = newInstance(ActivityProductDetails.class);
        mIntent.putExtra("gc_id", buyChildren.goods_id);
        startActivity(mIntent);
    }

    /**
     * HTTP client whose response handlers write straight into the activity's fields and views.
     */
    private class AsyncHttpData extends AsyncHttpClient {

        //获取轮播器数据
        public void getBannerList() {
            super.get(UtilManager.getSpecialUrl("8"), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decoded with the platform default charset.
                    String json = new String(responseBody);
                    JsonValidatorUtil jsonValidatorUtil = new JsonValidatorUtil();
                    // A body that fails validation leaves the banner hidden and the loading text
                    // unchanged, with no failure message.
                    if (jsonValidatorUtil.validate(json)) {
                        Gson gson = new Gson();
                        bannerBeans = gson.fromJson(json, BannerDatasBeans.class);
                        // One dot per item in the first data entry's adv_list; the banner gets the
                        // same count before the adapter gets the items.
                        for (int i = 0; i < bannerBeans.datas.get(0).adv_list.item.size(); i++) {
                            InitFocusIndicatorContainer(i);
                        }
                        buyingbanner.setCount(bannerBeans.datas.get(0).adv_list.item.size());
                        logining.setVisibility(View.GONE);
                        buyingbanner.setVisibility(View.VISIBLE);
                        galleryAdapter.setBannerChildrens(bannerBeans.datas.get(0).adv_list.item);
                        galleryAdapter.notifyDataSetChanged();
                        buyingbanner.playGallery();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    logining.setVisibility(View.VISIBLE);
                    buyingbanner.setVisibility(View.GONE);
                    // The error text is tappable and onClick retries the banner from it.
                    logining.setText("加载失败");
                }
            });
        }

        //获取专场活动数据
        public void getActivityProduct() {
            // Captured at send time; both callbacks compare it with load and return if getDatas
            // has run since.
            final int sent = load;
            // e.g. curpage 2 fills the first slot with 2 and the second with 10.
            super.get(String.format(url, curpage + "", "10"), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (sent != load) {
                        return;
                    }
                    String json = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The list payload sits under datas; getString returns it as text, which
                        // Gson then parses into the bean.
                        String dataS = jsonObject.getString("datas");
                        Gson gson = new Gson();
                        limitedBuyBean = gson.fromJson(dataS, TimeLimitedBuyBean.class);
                        // An empty first page replaces the list with the "暂无专场活动" message; an
                        // empty further page leaves the list as it is.
                        if (limitedBuyBean.groupbuy_list.size() > 0) {
                            groupbuyList.addAll(limitedBuyBean.groupbuy_list);
                            // The adapter gets the whole accumulated list each time, not only the
                            // new page.
                            buyAdapter.setGroupbuyList(groupbuyList);
                            buyAdapter.setStatus(status);
                            buyAdapter.notifyDataSetChanged();
                            // hasmore false stops further pull-ups on this list; true allows them.
                            if (!limitedBuyBean.browse_page.hasmore) {
                                pullToRefreshListView.setPullToRefreshEnabled(false);
                            } else {
                                pullToRefreshListView.setPullToRefreshEnabled(true);
                            }
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                            pullToRefreshListView.onRefreshComplete();
                            logining2.setVisibility(View.GONE);
                        } else if (curpage > 0) {
                            pullToRefreshListView.onRefreshComplete();
                        } else {
                            logining2.setVisibility(View.VISIBLE);
                            pullToRefreshListView.setVisibility(View.GONE);
                            logining2.setText("暂无专场活动");
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object only logs the trace; the loading text
                        // and list stay as they were.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (sent != load) {
                        return;
                    }
                    // A further page that fails leaves the loaded list; the next pull asks for it
                    // again.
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
}
