/*
 * Shows a two-level product class list that is loaded over HTTP in a chain of requests. A delayed
 * handler message first fetches the classes under gc_id, then each top-level class's subclasses
 * are fetched one after another, in order, with index as the shared cursor. Each subclass list is
 * appended to childrenList, so its position matches its parent's position in class_list. Only
 * after the last subclass request succeeds is the adapter filled and the list shown in place of
 * the login text. Tapping that text restarts the whole chain.
 */
package com.evmelio.android.yidianhui.ui.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.adapter.ClassExpandableListAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsClassBean;
import com.evmelio.android.yidianhui.ui.product.json.Json2GoodsClass;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("ValidFragment")
public class FragmentProductItem extends Fragment implements
		ClassExpandableListAdapter.ClassGroupClickListener,
		View.OnClickListener {
	/**
	 * Cached after the first inflate, so a later onCreateView returns the same view and does not
	 * start another load.
	 */
	private View view;
	private AsyncHttpData asyncHttpData = new AsyncHttpData();
	private ExpandableListView classExpandablelist;
	private ClassExpandableListAdapter expandableListAdapter;
	private TextView login;
	private GoodsClassBean goodsClassBean;
	/**
	 * Holds one subclass list per top-level class, in the same order as goodsClassBean.class_list.
	 */
	private List<List<GoodsClassBean>> childrenList = new ArrayList<List<GoodsClassBean>>();
	private String gc_id;
	private int width;
	/**
	 * Position of the next top-level class whose subclasses are to be requested; it is advanced
	 * after each request is issued.
	 */
	private int index = 0;

	public FragmentProductItem() {
	}

	/**
	 * showWait is not stored.
	 */
	public FragmentProductItem(String gc_id, int width, boolean showWait) {
		Bundle args = new Bundle();
		args.putString("gc_id", gc_id);
		args.putInt("width", width);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			// The class and the width are kept as arguments, so a fragment made anew after the
			// activity is recreated has them too.
			gc_id = getArguments().getString("gc_id");
			width = getArguments().getInt("width");
			view = inflater.inflate(R.layout.fragment_product_item, null);
			initWidget();
			// The first load is started from the handler 100 ms later rather than called directly
			// here.
			mhandler.sendEmptyMessageDelayed(0, 100);
		}
		return view;
	}

	private void initWidget() {
		// The grid column count and the width are passed to the adapter before any data arrives.
		int num = SystemInfo.getGridNums(getActivity());
		expandableListAdapter = new ClassExpandableListAdapter(getActivity(),
				num, width);
		expandableListAdapter.setClassGroupClickListener(this);
		classExpandablelist = (ExpandableListView) view
				.findViewById(R.id.class_expandablelist);
		login = (TextView) view.findViewById(R.id.login);
		login.setOnClickListener(this);
		classExpandablelist.setGroupIndicator(null);
	}

	@Override
	public void groupItemClick(GoodsClassBean bean) {
	}

	@Override
	public void childItemClick(GoodsClassBean bean) {
		startPrductList(bean);
	}

	private void startPrductList(GoodsClassBean bean) {
		Intent mIntent = new Intent(getActivity(), ActivityProductList.class);
		mIntent.putExtra("gc_id", bean.gc_id);
		mIntent.putExtra("keyword", bean.gc_name);
		startActivity(mIntent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 请点击按钮,对数据异常处理
		case R.id.login:
			// The login text doubles as a retry control that reloads the top-level classes; the chain
			// of subclass loads starts again from the first class.
			index = 0;
			childrenList.clear();
			asyncHttpData.getGoodsClassList2(UtilManager.getGoodsClass(gc_id));
			break;
		default:
			break;
		}
	}

	/**
	 * Message 0 is the only case handled; it starts the top-level load.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				asyncHttpData.getGoodsClassList2(UtilManager.getGoodsClass(gc_id));
				break;

			}
		}
	};

	private class AsyncHttpData extends AsyncHttpClient {

		public void getGoodsClassList2(String url) {
			 super.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] result) {

					// The bytes are decoded with the platform default charset.
					String json = new String(result);
					goodsClassBean = new Json2GoodsClass().changJson(json);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// The failure text stays on the visible login view, where a tap retries the
					// load.
					login.setText("加载失败");
				}

				@Override
				public void onFinish() {

					super.onFinish();
					// onFinish runs after either onSuccess or onFailure, so the chain starts from
					// whatever goodsClassBean holds at that point; with no classes nothing further
					// is requested.
					if (goodsClassBean != null
							&& goodsClassBean.class_list.size() > 0) {
						if (index < goodsClassBean.class_list.size()) {
							asyncHttpData.getGoodsClassList3(UtilManager
									.getGoodsClass(goodsClassBean.class_list
											.get(index).gc_id));
						}
						// Example: for three classes, this fetches class 0 and sets index to 1;
						// each subclass success then fetches index 1, then 2, and ends at 3.
						index++;
					}
				}

			});
		}

		public void getGoodsClassList3(String url) {
			super.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] result) {
					String json = new String(result);
					GoodsClassBean classBean = new Json2GoodsClass().changJson(json);
					// The append happens before the cursor check, so the last response is included
					// before the list is shown.
					childrenList.add(classBean.class_list);

					// When index reaches class_list.size(), every subclass list has arrived, and
					// the else branch shows the result.
					if (index < goodsClassBean.class_list.size()) {
						asyncHttpData.getGoodsClassList3(UtilManager
								.getGoodsClass(goodsClassBean.class_list.get(index).gc_id));
						index++;
					} else {
						classExpandablelist.setVisibility(View.VISIBLE);
						login.setVisibility(View.GONE);
						expandableListAdapter.setExpandableBean(childrenList,
								goodsClassBean.class_list);
						classExpandablelist.setAdapter(expandableListAdapter);
						// Every group is expanded, so all subclasses are visible at once.
						for (int i = 0; i < goodsClassBean.class_list.size(); i++) {
							classExpandablelist.expandGroup(i);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// A failed subclass request stops the chain, and nothing is shown until the
					// user retries.
					login.setText("加载失败");
				}

			});
		}
	}

}
