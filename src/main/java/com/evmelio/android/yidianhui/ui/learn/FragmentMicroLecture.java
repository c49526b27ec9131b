/*
 * Shows the groups of MicoLectureExpandableAdapter in an ExpandableListView, built on the first
 * onCreateView and reused afterwards. Nothing is loaded here; the list shows whatever the adapter
 * itself provides.
 */
package com.evmelio.android.yidianhui.ui.learn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.adapter.MicoLectureExpandableAdapter;

/**
 * 微课堂视频界面
 */

public class FragmentMicroLecture extends Fragment {

    private View view;

    private MicoLectureExpandableAdapter expandableAdapter;
    private ExpandableListView microLectureEx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_micro_lecture, null);
            initWidget();
        }
        return view;
    }

    private void initWidget() {
        expandableAdapter = new MicoLectureExpandableAdapter(getActivity());
        microLectureEx = (ExpandableListView) view.findViewById(R.id.mico_lecture_expandablelist);
        // Null removes the default group indicator arrow.
        microLectureEx.setGroupIndicator(null);
        microLectureEx.setAdapter(expandableAdapter);
    }

}
