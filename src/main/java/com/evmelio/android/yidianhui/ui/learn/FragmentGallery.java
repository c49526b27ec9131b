/*
 * Shows six fixed design category names as the groups of an ExpandableListView. The view is
 * inflated and wired on the first onCreateView and the same view is returned on later calls.
 */
package com.evmelio.android.yidianhui.ui.learn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.adapter.GalleryExpandableAdapter;

/**
 * 美图设计页面
 */

public class FragmentGallery extends Fragment {

    private GalleryExpandableAdapter galleryExpandableAdapter;
    private ExpandableListView galleryExpandablelist;
    private View view;

    private String[] items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caching the inflated view means initWidget runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_gallery, null);
            initWidget();
        }
        return view;
    }

    private void initWidget() {
        items = new String[] {
                "广告设计",
                "字体设计",
                "海报设计",
                "图案设计",
                "建筑设计",
                "工业设计"
        };
        galleryExpandableAdapter = new GalleryExpandableAdapter(getActivity());
        galleryExpandablelist = (ExpandableListView) view.findViewById(R.id.gallery_expandablelist);
        // Passing null removes the default expand and collapse arrow.
        galleryExpandablelist.setGroupIndicator(null);
        // Items are set before the adapter is attached, so the list's first layout already has the
        // groups.
        galleryExpandableAdapter.setItems(items);
        galleryExpandablelist.setAdapter(galleryExpandableAdapter);
    }

}
