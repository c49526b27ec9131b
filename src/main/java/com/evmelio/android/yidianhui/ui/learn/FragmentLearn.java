/*
 * Hosts the learning section: a horizontally scrolling row of radio tabs, labeled from the
 * learn_group_item string array, above a ViewPager of four fixed pages. initWidget runs once, on
 * the first onCreateView. It builds one tab per label, using the label's index as the view id, and
 * lists the pages in tab order. Tab clicks select pages, and page changes check tabs and scroll
 * the strip. onResume and onPause report page start and end to MobclickAgent under the class's
 * simple name.
 */
package com.evmelio.android.yidianhui.ui.learn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.adapter.XFragmentPagerAdapter;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentLearn extends Fragment implements
        View.OnClickListener,
        ViewPager.OnPageChangeListener{

    private View view;
    private RadioGroup learnGroup;
    private ViewPager learnViewPager;
    private HorizontalScrollView learnHscroll;
    private LayoutInflater inflater;
    private String[] learnGroups;

    private XFragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    private int lastPage = 0;
    private int num = 0;
    private int width = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_learn, null);
            // The inflater is kept so initWidget can inflate the tab buttons.
            this.inflater = inflater;
            initWidget();
        }
        return view;
    }

    @SuppressWarnings("deprecation")
    private void initWidget() {
        pagerAdapter = new XFragmentPagerAdapter(getFragmentManager());
        learnViewPager = (ViewPager) view.findViewById(R.id.learn_pager);
        learnGroup = (RadioGroup) view.findViewById(R.id.learn_group);
        learnHscroll = (HorizontalScrollView) view.findViewById(R.id.learn_hscroll);
        learnGroups = getResources().getStringArray(R.array.learn_group_item);
        num = SystemInfo.getGridNums(getActivity()) + 1;
        // Divides the window width by num, capped at the label count so a few labels still fill
        // the width. For example, a 1080-pixel window with num 4 gives 360-pixel tabs for three
        // labels and 270-pixel tabs for six.
        width = SystemInfo.getWindowWidth(getActivity()) / (num > learnGroups.length ? learnGroups.length : num);
        for (int i = 0; i < learnGroups.length; i++) {
            final RadioButton radio = (RadioButton) inflater.inflate(R.layout.learn_group_item, null);
            if (i == 0) radio.setChecked(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.FILL_PARENT);
            radio.setText(learnGroups[i]);
            radio.setId(i);
            radio.setOnClickListener(this);

            radio.setLayoutParams(params);
            learnGroup.addView(radio);
        }
        // Tab i matches page i only while the label array lists entries in this page order. Page 2
        // is the picture-category list, and the strings given to the FragmentSpecial pages at 0, 1
        // and 3 are "3", "4" and "6", not their indexes.
        fragments.add(new FragmentSpecial("3"));
        fragments.add(new FragmentSpecial("4"));
        fragments.add(new FragmentPictorialClass());
        fragments.add(new FragmentSpecial("6"));
        pagerAdapter.setFragments(fragments);
        learnViewPager.addOnPageChangeListener(this);
        learnViewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof RadioButton) {
            // Tab ids equal page indexes, so the clicked radio's id selects its page.
            learnViewPager.setCurrentItem(view.getId());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) learnGroup.getChildAt(position)).setChecked(true);
        // ActivityPictorial's scroll rule for the pages before num and for page num, but it jumps
        // instead of scrolling smoothly.
        if (position == num) learnHscroll.scrollTo(width * position, 0);
        if ((position < num) && (lastPage > position)) learnHscroll.scrollTo(width * position, 0);
        lastPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name labels the analytics page, so renaming the class changes the name
        // that is reported.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same name, so each start gets an end.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

}
