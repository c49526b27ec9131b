/*
 * Shows the picture sets of one gallery class in a grid and loads them page by page from a web
 * service. The first page loads when the view is built, and later pages load when the last cell
 * scrolls into view. Each successful page is appended to pictureList, which the grid adapter
 * shares, and then advances curPage. The isLoading and hasmore flags stop overlapping requests and
 * stop paging once the server reports no more. A tap on a cell opens ActivityTwoLevelGallery for
 * that set, and after a failure the login text acts as a retry button.
 */
package com.evmelio.android.yidianhui.ui.learn.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureBean;
import com.evmelio.android.yidianhui.ui.product.adapter.ProductGalleryGridAdapter;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图库分类的图集，网格显示，滑到底部加载下一页；点击打开该图集的图片列表
 */
public class FragmentGalleryPager extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Sent as the page parameter, the number of picture sets asked for per request.
	 */
	private static final String PAGE_SIZE = "12";

	private View view;
	private GridView galleryGrid;
	private View isnull;
	private TextView login;
	private ProductGalleryGridAdapter gridAdapter;
	private List<PictureBean.PictureListChildren> pictureList = new ArrayList<PictureBean.PictureListChildren>();
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * The page number requested is curPage + 1, and curPage rises only after a response parses, so
	 * a page that failed is asked for again with the same number.
	 */
	private int curPage = 0;		// 已加载的页数
	/**
	 * Set from browse_page.hasmore; once it is false, onScroll requests no further pages.
	 */
	private boolean hasmore = true;
	/**
	 * Guards onScroll, which fires many times while scrolling, against sending a second request
	 * before the first one ends.
	 */
	private boolean isLoading;

	/**
	 * An empty constructor lets the framework re-create the fragment; the class_id argument then
	 * comes back from the saved arguments.
	 */
	public FragmentGalleryPager() {
	}

	/** classId为空时显示全部图集 */
	public FragmentGalleryPager(String classId) {
		Bundle args = new Bundle();
		// Stored in the arguments rather than in a field, so it survives re-creation;
		// getPictureList reads it from there.
		args.putString("class_id", classId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once, so coming back to this page reuses the grid and the loaded
		// list instead of fetching page 1 again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_gallery_pager, container, false);
			initWidget();
		}
		return view;
	}

	private void initWidget() {
		// Column count is one less than SystemInfo.getGridNums, and each cell is the window width
		// divided by it; for example 4 gives 3 columns, each 360 px on a 1080 px window.
		int num = SystemInfo.getGridNums(getActivity()) - 1;
		gridAdapter = new ProductGalleryGridAdapter(getActivity(), SystemInfo.getWindowWidth(getActivity()) / num);
		// The adapter holds the same list object, so appending to pictureList and then notifying
		// is enough to grow the grid.
		gridAdapter.setPictureList(pictureList);
		galleryGrid = (GridView) view.findViewById(R.id.show_goods_grid);
		isnull = view.findViewById(R.id.isnull);
		login = (TextView) view.findViewById(R.id.login);
		galleryGrid.setNumColumns(num);
		galleryGrid.setAdapter(gridAdapter);
		galleryGrid.setOnItemClickListener(this);
		galleryGrid.setOnScrollListener(this);
		login.setOnClickListener(this);
		getPictureList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent mIntent = new Intent(getActivity(), ActivityTwoLevelGallery.class);
		// Grid positions match pictureList indexes, because the adapter displays that same list.
		mIntent.putExtra("children", pictureList.get(position));
		startActivity(mIntent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一格可见时加载下一页
		if (!isLoading && hasmore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Fires when the last cell is visible; for example with 12 items, first visible 9 and
			// 3 visible, 9 + 3 >= 12 asks for page 2. The totalItemCount > 0 test skips the empty
			// grid shown before the first page arrives.
			getPictureList();
		}
	}

	@Override
	public void onClick(View v) {
		// 加载失败后点击重试
		login.setText("加载中...");
		// Asks again for the page after curPage, the same page that just failed.
		getPictureList();
	}

	/**
	 * 获取下一页图集：{"datas":{"picture_list":[...],"browse_page":{"hasmore":..,"page_total":..}}}
	 */
	private void getPictureList() {
		// Set before the request goes out, so a scroll event during the call does not start
		// another one.
		isLoading = true;
		RequestParams params = new RequestParams();
		params.add("class_id", getArguments().getString("class_id"));
		params.add("curpage", String.valueOf(curPage + 1));
		params.add("page", PAGE_SIZE);
		client.get("http://www.gallery-service.example/mobile/index.php?act=picture&op=picture_list", params,
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The bean is read from the inner datas object; a missing datas or malformed
					// text throws JSONException and leaves curPage and the list untouched.
					JSONObject datas = new JSONObject(new String(responseBody)).getJSONObject("datas");
					PictureBean bean = new Gson().fromJson(datas.toString(), PictureBean.class);
					// curPage advances only here, after a successful parse.
					curPage++;
					hasmore = bean.browse_page.hasmore;
					pictureList.addAll(bean.picture_list);
					gridAdapter.notifyDataSetChanged();
					login.setVisibility(View.GONE);
					// The empty-state view appears only when a successful response leaves the list
					// with no entries.
					isnull.setVisibility(pictureList.size() > 0 ? View.GONE : View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the login text becomes a visible retry button, and onClick sends the
				// request again.
				login.setText("加载失败");
				login.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				// This runs after success and after failure, so paging resumes either way.
				isLoading = false;
			}
		});
	}
}
