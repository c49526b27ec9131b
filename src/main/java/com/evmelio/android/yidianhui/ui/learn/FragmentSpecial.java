/*
 * Shows a pull-to-refresh list of class entries for one special id and opens a tapped entry in a
 * web view fragment. The layout is inflated once and cached; initWidget wires the listeners and
 * starts the first load. The AsyncHttpData inner client fetches the JSON, validates it, parses it
 * with Gson into ClassDatasBean, and then either fills the adapter or shows the empty-state
 * layout. The login TextView serves as both the status label and a retry button, and
 * onResume/onPause pair analytics page events.
 */
package com.evmelio.android.yidianhui.ui.learn;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.FragmentWebView;
import com.evmelio.android.yidianhui.ui.index.adapter.ShowClassListAdapter;
import com.evmelio.android.yidianhui.ui.index.bean.ClassBean;
import com.evmelio.android.yidianhui.ui.index.bean.ClassDatasBean;
import com.evmelio.android.yidianhui.util.JsonValidatorUtil;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshBase;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * The lint check is suppressed because of the extra constructor; special_id goes into the
 * arguments Bundle, which the framework keeps when it recreates the fragment through the empty
 * constructor.
 */
@SuppressLint("ValidFragment")
public class FragmentSpecial extends Fragment implements PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * The view is cached so that repeated onCreateView calls reuse it, and the widgets are set up
	 * and the first request sent only once per instance.
	 */
	private View view;
	/**
	 * Every load goes through this one client, so cancelAllRequests in onClick can drop pending
	 * loads before a new one starts.
	 */
	private AsyncHttpData asyncHttpData = new AsyncHttpData();
	private ShowClassListAdapter classListAdapter;
	private PullToRefreshListView pullToRefreshListView;
	private ListView specialListview;
	private LinearLayout special_isnull;
	private RelativeLayout specialListviewLayout;
	/**
	 * Holds the last parsed response and is replaced on each successful load with valid JSON.
	 */
	private ClassDatasBean classDatasBean;
	/**
	 * Status label that shows loading or failure text, reloads on click, and is hidden after valid
	 * JSON arrives.
	 */
	private TextView login;

	public FragmentSpecial() {
	}

	/**
	 * getSpecialList reads the id back from the arguments under the same "special_id" key.
	 */
	public FragmentSpecial(String special_id) {
		Bundle args = new Bundle();
		args.putString("special_id", special_id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_special, null);
			initWidget();
		}
		return view;
	}

	private void initWidget() {
		classListAdapter = new ShowClassListAdapter(getActivity());
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.special_listview);
		specialListview = pullToRefreshListView.getRefreshableView();
		special_isnull = (LinearLayout) view.findViewById(R.id.special_isnull);
		specialListviewLayout = (RelativeLayout) view
				.findViewById(R.id.special_listview_layout);
		login = (TextView) view.findViewById(R.id.login);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setRefreshEnbled(false);
		specialListview.setOnItemClickListener(this);
		login.setOnClickListener(this);
		specialListview.setAdapter(classListAdapter);
		// The first load happens here, so it runs only when the view is first built.
		asyncHttpData.getSpecialList();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onUpRefresh() {

	}

	@Override
	public void onDownRefresh() {
		// Pulling down reloads the whole list; onRefresh and onUpRefresh do nothing.
		asyncHttpData.getSpecialList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ClassBean bean = (ClassBean) classListAdapter.getItem((int) id);
		Bundle bundle = new Bundle();
		FragmentWebView wFragment = new FragmentWebView();
		String url;
		// Falls back to the image address when the data field is not a web link
		if (!bean.home1.data.startsWith("http://") && !bean.home1.data.startsWith("https://")) {
			url = bean.home1.image;
		} else {
			url = bean.home1.data;
		}
		// FragmentWebView receives the address under the "url" key.
		bundle.putString("url", url);
		wFragment.setArguments(bundle);
		gotoNewFragment(wFragment);

	}

	private void gotoNewFragment(Fragment f) {
		// The web view replaces the content of real_tabcontent under the tag "webviewfragment",
		// and the back-stack entry lets Back return to this list.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.real_tabcontent, f, "webviewfragment");
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		login.setText("加载中...");
		login.setVisibility(View.VISIBLE);
		// Any in-flight request is cancelled, with interruption allowed, before a fresh load
		// starts.
		asyncHttpData.cancelAllRequests(true);
		asyncHttpData.getSpecialList();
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

	private class AsyncHttpData extends AsyncHttpClient {
		public void getSpecialList() {
			// special_id is inserted into the query string through %s.
			super.get(String.format("http://www.shop.example/mobile//index.php?act=index&op=special&special_id=%s", getArguments().getString("special_id")),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFinish() {
							super.onFinish();
							pullToRefreshListView.onRefreshComplete();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The body is decoded with the platform default charset.
							String json = new String(responseBody);
							JsonValidatorUtil jsonValidatorUtil = new JsonValidatorUtil();
							// On invalid JSON the list is hidden, but unlike onFailure the label's
							// visibility is not set here.
							if (!jsonValidatorUtil.validate(json)) {
								login.setText("加载失败");
								pullToRefreshListView.setVisibility(View.GONE);
							} else {
								classDatasBean = new Gson().fromJson(json,
										ClassDatasBean.class);
								// A non-empty list is handed to the adapter and the list layouts
								// are shown; an empty list shows only special_isnull.
								if (classDatasBean.datas.size() > 0) {
									classListAdapter
											.setBeans(classDatasBean.datas);
									classListAdapter.notifyDataSetChanged();
									special_isnull.setVisibility(View.GONE);
									specialListviewLayout
											.setVisibility(View.VISIBLE);
									pullToRefreshListView
											.setVisibility(View.VISIBLE);
								} else {
									special_isnull.setVisibility(View.VISIBLE);
									pullToRefreshListView
											.setVisibility(View.GONE);
									specialListviewLayout
											.setVisibility(View.GONE);
								}
								login.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Making the failure text visible lets the user tap it to retry
							// through onClick.
							login.setText("加载失败");
							login.setVisibility(View.VISIBLE);
							pullToRefreshListView.setVisibility(View.GONE);
						}
					});
		}
	}
}
