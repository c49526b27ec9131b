/*
 * Shows the picture subcategories of one parent class as a row of radio tabs above a ViewPager of
 * FragmentGalleryPager pages. onCreate inflates the layout, and initWidget reads father_id and
 * class_name from the launching intent and then requests the subcategory list. On success,
 * addClass builds one tab and one page per returned entry, and each tab's view id is its page
 * index. Tabs and pager drive each other: a tab click selects its page, and a page change checks
 * its tab and scrolls the tab strip. The login text serves as the loading message, the failure
 * message and the retry control.
 */
package com.evmelio.android.yidianhui.ui.learn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.adapter.XFragmentPagerAdapter;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureClassBean;
import com.evmelio.android.yidianhui.ui.learn.gallery.FragmentGalleryPager;
import com.evmelio.android.yidianhui.ui.learn.json.PictureClassListJson;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.util.JsonValidatorUtil;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ActivityPictorial extends BaseActitity implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener{

    /**
     * One client per activity, so a retry can cancel this screen's pending requests before issuing
     * a new one.
     */
    private AsyncTaskHttp asyncTaskHttp = new AsyncTaskHttp();

    private TextView login;
    /**
     * Parent category id taken from the intent extras and sent as the father_id query parameter.
     */
    private String fatherId;
    private RadioGroup activityGalleryGroup;
    private ViewPager activityGalleryPager;
    private HorizontalScrollView galleryHscroll;
    private XTitleBar titleBar;

    private LinearLayout galleryIsnull;

    /**
     * Pages kept in step with the tabs: entry i belongs to the radio whose id is i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private XFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Replaced by each valid response; addClass reads it to build tabs and pages.
     */
    private List<PictureClassBean> list = new ArrayList<>();

    /**
     * width is the pixel width of one tab, num the number of tabs that fit, lastPage the previously
     * selected page.
     */
    private int width = 0;
    private int num = 0;
    private int lastPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initWidget();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initWidget() {
        fragmentPagerAdapter = new XFragmentPagerAdapter(getSupportFragmentManager());
        activityGalleryGroup = (RadioGroup) findViewById(R.id.activity_gallery_group);
        activityGalleryPager = (ViewPager) findViewById(R.id.activity_gallery_pager);
        galleryHscroll = (HorizontalScrollView) findViewById(R.id.gallery_hscroll);
        titleBar = (XTitleBar) findViewById(R.id.activity_gallery_bar);
        galleryIsnull = (LinearLayout) findViewById(R.id.gallery_isnull);
        login = (TextView) findViewById(R.id.login);

        // num is one more than the grid count SystemInfo reports, and each tab gets an equal share
        // of the window width. For example, a 1080-pixel window with num 4 gives 270-pixel tabs.
        num = SystemInfo.getGridNums(ActivityPictorial.this) + 1;
        width = SystemInfo.getWindowWidth(ActivityPictorial.this) / num;

        activityGalleryPager.addOnPageChangeListener(this);
        login.setOnClickListener(this);
        titleBar.createActivityBackImageView(this);
        activityGalleryPager.setAdapter(fragmentPagerAdapter);
        // The launching intent must carry a bundle with father_id and class_name, as
        // FragmentPictorialClass's onItemClick supplies.
        Bundle bundle = getIntent().getExtras();
        fatherId = bundle.getString("father_id");
        titleBar.setMidddleText(bundle.getString("class_name"));

        // The request is asynchronous, so tabs and pages appear only once its response arrives.
        asyncTaskHttp.getPictureClassList();
    }

    @Override
    public void onClick(View view) {
        // Tab ids equal page indexes (set in addClass), so the clicked radio's id selects its page
        // directly.
        if (view instanceof RadioButton) {
            activityGalleryPager.setCurrentItem(view.getId());
        } else if (view.getId() == R.id.login){
            // Retry: shows the loading text, cancels any pending request so an older response
            // cannot land after the new one, then asks again.
            login.setText("正在加载...");
            login.setVisibility(View.VISIBLE);
            asyncTaskHttp.cancelAllRequests(true);
            asyncTaskHttp.getPictureClassList();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Checks the radio at the same index as the page, which relies on addClass having added tabs
     * in page order.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) activityGalleryGroup.getChildAt(position)).setChecked(true);
        // The strip scrolls the selected tab to its left edge on reaching a page that is a multiple
        // of num or on moving backwards. lastPage holds the previous page, which detects the
        // backward move. Example: width 270 and page 4 scroll to 1080.
        if (position % num == 0) galleryHscroll.smoothScrollTo(width * position, 0);
        if (lastPage > position) galleryHscroll.smoothScrollTo(width * position, 0);
        lastPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Builds one radio tab and one FragmentGalleryPager per entry, in list order, so tab i and
     * page i describe the same subcategory. The first tab starts checked.
     */
    private void addClass() {
        int i = 0;
        for (PictureClassBean bean : list) {
            final RadioButton radio = (RadioButton) LayoutInflater.from(ActivityPictorial.this)
                    .inflate(R.layout.activity_gallery_group, null);
            if (i == 0) radio.setChecked(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            // The FILL_PARENT width is replaced by the computed tab width, so num tabs fill the
            // strip and any further tabs scroll into view.
            params.width = width;
            radio.setText(bean.class_name);
            radio.setId(i);
            radio.setLayoutParams(params);
            radio.setOnClickListener(this);
            activityGalleryGroup.addView(radio);
            // Each page is given its subcategory's class_id.
            fragments.add(new FragmentGalleryPager(bean.class_id));
            i++;
        }
        fragmentPagerAdapter.setFragments(fragments);
        fragmentPagerAdapter.notifyDataSetChanged();
        // lastPage is reapplied after the adapter refresh so the pager shows the same page as
        // before.
        activityGalleryPager.setCurrentItem(lastPage);
    }

    /**
     * Adds the picture-class request to AsyncHttpClient. Its callbacks write straight to the
     * activity's list and views.
     */
    private class AsyncTaskHttp extends AsyncHttpClient {
        public void getPictureClassList() {

            final String url = "http://www.store.example/mobile/index.php?act=picture&op=picture_class";
            RequestParams params = new RequestParams();
            params.add("father_id", fatherId);
            // getUrlWithQueryString appends father_id to the query string the address already
            // carries.
            super.get(AsyncHttpClient.getUrlWithQueryString(true, url, params), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decodes the body with the platform default charset before validation.
                    String json = new String(responseBody);
                    JsonValidatorUtil util = new JsonValidatorUtil();
                    // A body that fails validation is shown as a load failure, the same as a
                    // network error in onFailure.
                    if (util.validate(json)) {
                        list = new PictureClassListJson().json2PictureClassList(json);
                        // A valid but empty list shows the empty-state view instead of tabs.
                        if (list.size() > 0) {
                            addClass();
                            activityGalleryPager.setVisibility(View.VISIBLE);
                            galleryIsnull.setVisibility(View.GONE);
                        }else {
                            galleryIsnull.setVisibility(View.VISIBLE);
                        }
                        // The status text is hidden after any valid response, empty or not.
                        login.setVisibility(View.GONE);
                    }else {
                        login.setText("加载失败");
                        login.setVisibility(View.VISIBLE);
                        activityGalleryPager.setVisibility(View.GONE);
                        galleryIsnull.setVisibility(View.GONE);
                    }
                }

                // On a network or HTTP error only the failure text stays visible, and tapping it
                // retries through onClick.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    login.setText("加载失败");
                    login.setVisibility(View.VISIBLE);
                    galleryIsnull.setVisibility(View.GONE);
                    activityGalleryPager.setVisibility(View.GONE);
                }
            });
        }
    }

}
