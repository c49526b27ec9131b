/*
 * Shows a grid of goods through ShowGoodsGridAdapter, using one column fewer than the grid count
 * SystemInfo reports. The view and adapter are built on the first onCreateView, and the cached
 * view is returned afterwards.
 */
package com.evmelio.android.yidianhui.ui.learn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.adapter.ShowGoodsGridAdapter;
import com.evmelio.android.yidianhui.util.SystemInfo;

/**
 * 视频展示
 */

public class FragmentLearnVideo extends Fragment {

    private View view;
    private GridView videoGrid;

    private ShowGoodsGridAdapter goodsGridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_learn_video, null);
            initWidget();
        }
        return view;
    }

    private void initWidget() {
        // The same num - 1 goes to the adapter and to the column count, keeping the two in step.
        // For example, a count of 3 gives two columns.
        int num = SystemInfo.getGridNums(getActivity());
        goodsGridAdapter = new ShowGoodsGridAdapter(getActivity(), num - 1);
        videoGrid = (GridView) view.findViewById(R.id.show_goods_grid);
        videoGrid.setNumColumns(num - 1);
        videoGrid.setAdapter(goodsGridAdapter);
    }

}
