/*
 * Video-favourites page of the favourites pager: inflates its layout once and keeps it, with an
 * empty initialisation hook.
 */
package com.evmelio.android.yidianhui.ui.personal.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmelio.android.yidianhui.R;

/**
 * 
 * @Title			// FragmentFavoriteLearn.java
 * @Package 		// com.evmelio.android.yidianhui.ui.personal.favorite
 * @Description		// 个人中心---收藏主Activity下的视频收藏
 */
public class FragmentFavoriteLearn extends Fragment{
	private View containView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so a later onCreateView returns the same tree and initView
		// runs only on the first inflation.
		if(containView == null){
			containView = inflater.inflate(R.layout.fragment_favorite_learn, container, false);
			initView();
		}
		return containView;
	}
	
	/**
	 * 视频收藏--控件初始化
	 */
	private void initView(){
		
	}
}
