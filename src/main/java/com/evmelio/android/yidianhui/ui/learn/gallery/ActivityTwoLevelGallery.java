/*
 * Lists the images of one picture set in a multi-column list. initWidget reads the set entry from
 * the "children" extra, titles the bar with it and requests the set's details. The response is
 * parsed into detailsBean, whose image list feeds the adapter. Tapping an image opens
 * ActivityBrowseGallery with detailsBean, the tapped position and the title. The login TextView
 * serves as both error text and retry button, and a tap on it re-sends the same request.
 */
package com.evmelio.android.yidianhui.ui.learn.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.adapter.TwoLevelListAdapter;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureBean;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureDetailsBean;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.widget.MultiColumnListView;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.internal.PLA_AdapterView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTwoLevelGallery extends BaseActitity implements PLA_AdapterView.OnItemClickListener{

	private MultiColumnListView columnListView;
	private TwoLevelListAdapter levelListAdapter;
	private XTitleBar titleBar;
	private PictureBean.PictureListChildren children;
	private TextView login;
	private LinearLayout galleryIsnull;
	private PictureDetailsBean detailsBean;
	

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tow_level_gallery);
		
		initWidget();
	}

	@Override
	protected void initWidget() {
		levelListAdapter=new TwoLevelListAdapter(this);
		columnListView=(MultiColumnListView) findViewById(R.id.multi_listview);
		titleBar=(XTitleBar) findViewById(R.id.towlevel_bar);
		login=(TextView) findViewById(R.id.login);
		galleryIsnull=(LinearLayout) findViewById(R.id.gallery_isnull);
		
		
		children=(PictureBean.PictureListChildren) getIntent().getSerializableExtra("children");
		
		
		
		titleBar.createActivityBackImageView(this);
		titleBar.setMidddleText(children.picture_title);
		columnListView.setAdapter(levelListAdapter);
		columnListView.setOnItemClickListener(this);
		login.setOnClickListener(this);
		
		asyncTaskHttp.getPictureDetail();
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		
		// position indexes detailsBean.picture_image_list, the list the adapter shows, so the
		// browser opens on the tapped image.
		Intent mIntent=newInstance(ActivityBrowseGallery.class);
		mIntent.putExtra("imagebean", detailsBean);
		mIntent.putExtra("current", position);
		mIntent.putExtra("title", children.picture_title);
		startActivity(mIntent);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login:
			// retry loading
			login.setText("正加载中...");
			asyncTaskHttp.getPictureDetail();
			break;

		default:
			break;
		}
	}
	/**
	 * Field initializers run when the activity object is constructed, before onCreate, so this
	 * client exists by the time initWidget calls it even though it is declared below.
	 */
	private AsyncTaskHttp asyncTaskHttp=	new AsyncTaskHttp();
	
	private class AsyncTaskHttp extends AsyncHttpClient{
		
		public void getPictureDetail() {
			
			// A GET request whose picture_id query parameter is the set entry's id.
			super.get(String.format("http://www.gallery-service.example/mobile/index.php?act=picture&op=picture_detail&picture_id=%s",children.picture_id),
					new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String json=	new String(responseBody);
							
							try {
								JSONObject response=new JSONObject(json);
								// The "datas" value is read as a string and parsed again into its
								// own object, so it must hold JSON object text. If either parse
								// fails, the JSONException is only logged and the views stay as
								// they were.
								JSONObject datas=new JSONObject(response.getString("datas"));
								
								galleryIsnull.setVisibility(View.GONE);
								// An "error" key in datas means no details are available, and its
								// message replaces the login text.
								if (datas.has("error")) {
									
									login.setVisibility(View.VISIBLE);
									login.setText(datas.getString("error"));
								}else{
								
									
									Gson gson=new Gson();
									// Gson maps the datas keys to the bean's field names, so the
									// response must use the keys picture_image_list and
									// picture_detail.
									detailsBean= gson.fromJson(datas.toString(), PictureDetailsBean.class);
									
									login.setVisibility(View.GONE);
									// An empty image list shows the empty-state layout instead of
									// the list.
									if (detailsBean.picture_image_list.size()>0) {
										levelListAdapter.setPictureImageList(detailsBean.picture_image_list);
										columnListView.setVisibility(View.VISIBLE);
										levelListAdapter.notifyDataSetChanged();
									}
                              else{
									
                            	  galleryIsnull.setVisibility(View.VISIBLE);
								}
									
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							
							// On failure the list and the empty state are hidden, and only the
							// retry text shows.
							login.setVisibility(View.VISIBLE);
							login.setText("加载失败");
							galleryIsnull.setVisibility(View.GONE);
							columnListView.setVisibility(View.GONE);
						}
						
					});
			
		}
	}
}
