/*
 * Builds the goods category screen: it fetches the category list, then adds one radio button and
 * one divider per category to a side group and one FragmentProductItem page per category to a
 * pager. Button ids are the category indexes, so a tap moves the pager to the same index and a
 * page change checks the matching button. The request shows a progress dialog from start to
 * finish, and on failure a tap on the error text hides it and requests again. Page visits are
 * reported to the analytics agent on resume and pause.
 */
package com.evmelio.android.yidianhui.ui.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.adapter.XFragmentPagerAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsClassBean;
import com.evmelio.android.yidianhui.ui.product.json.Json2GoodsClass;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.widget.NoScrollViewPager;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 商品分类主界面
 */
public class FragmentProduct extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private View view;
    private XFragmentPagerAdapter pagerAdapter; //适配器
    /**
     * Filled by setGoodsClass in category order; page i belongs to button i.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>(); //fragment数组
    private NoScrollViewPager productPager;
    private LayoutInflater inflater;
    private GoodsClassBean classBean;
    private RadioGroup productGroup;
    /**
     * Indexed like the pages; onPageSelected reads it to check the matching button.
     */
    private RadioButton[] radioButton;
    private AsyncHttpData asyncHttpData = new AsyncHttpData();
    private XProgressDialog progressDialog;
    private TextView login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so a later onCreateView returns the same tree
        // without a second request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_product, null);
            // Kept for setGoodsClass, which inflates one button per category after the response
            // arrives.
            this.inflater = inflater;
            initWidget();
        }
        return view;
    }
    //初始化控件
    private void initWidget() {
        pagerAdapter = new XFragmentPagerAdapter(getFragmentManager());
        productPager = (NoScrollViewPager) view.findViewById(R.id.product_viewpager);
        productGroup = (RadioGroup) view.findViewById(R.id.product_group);
        login = (TextView) view.findViewById(R.id.login);
        asyncHttpData.getGoodClass("http://www.mall.example/mobile/index.php?act=goods_class");
        login.setOnClickListener(this);
    }
    //添加商品分类内容
    private void setGoodsClass() {
        // Sized to the category count from classBean, which the response handler sets just before
        // calling this.
        radioButton = new RadioButton[classBean.class_list.size()];
        // Width left for the pages: the window width minus the button group's current width,
        // passed to every page.
        int width = SystemInfo.getWindowWidth(getActivity()) - productGroup.getWidth();
        for (int i=0;i<classBean.class_list.size();i++){
            RadioButton Rbtn = (RadioButton)inflater.inflate(R.layout.product_group_item, null);
            View line = new View(getActivity());
            LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each button is followed by a 2-pixel divider, so the group holds two children per
            // category.
            lLayoutParams.height=2;
            line.setLayoutParams(lLayoutParams);
            line.setBackgroundResource(R.color.product_line);
            LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            Rbtn.setLayoutParams(rLayoutParams);
            Rbtn.setText(classBean.class_list.get(i).gc_name);
            // The id is the index that onClick passes to setCurrentItem.
            Rbtn.setId(i);
            Rbtn.setOnClickListener(this);
            if (i == 0) {
                Rbtn.setChecked(true);
            }
            radioButton[i] = Rbtn;
            productGroup.addView(Rbtn);
            productGroup.addView(line);
            // Each page gets its category gc_id, the shared width, and a flag that is false only
            // for the first category.
            fragments.add(new FragmentProductItem(classBean.class_list.get(i).gc_id, width, i > 0));
        }
        productPager.setOnPageChangeListener(this);
        productPager.setScanScroll(false);
        pagerAdapter.setFragments(fragments);
        productPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onClick(View view) {
        // Category buttons carry ids 0 to n-1 from setGoodsClass, one per page.
        if (view instanceof RadioButton) {
            productPager.setCurrentItem(view.getId());
        }
        // The error text hides itself, shows the pager and requests the categories again.
        if (view.getId() == R.id.login) {
            login.setVisibility(View.GONE);
            productPager.setVisibility(View.VISIBLE);
            asyncHttpData.getGoodClass("http://www.mall.example/mobile/index.php?act=goods_class");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the checked button in step with the page. A page exists only where its button does.
        radioButton[position].setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class AsyncHttpData extends AsyncHttpClient {
        //获取商品分类
        public void getGoodClass(String url) {
            super.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // A new dialog is made for each request and dismissed in onFinish, which runs
                    // after success or failure.
                    progressDialog = new XProgressDialog(getActivity(), getString(R.string.xlistview_header_hint_loading));
                    progressDialog.showProgress();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismissProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json = new String(responseBody);
                    classBean = new Json2GoodsClass().changJson(json);
                    // An empty list shows the no-data text; setGoodsClass still runs and adds no
                    // buttons or pages.
                    if (classBean.class_list.size() == 0) {
                        login.setText("没有数据");
                        login.setVisibility(View.VISIBLE);
                        productPager.setVisibility(View.GONE);
                    }
                    setGoodsClass();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Tapping this text retries through onClick.
                    login.setText("加载失败");
                    login.setVisibility(View.VISIBLE);
                    productPager.setVisibility(View.GONE);
                }
            });
        }
    }
}
