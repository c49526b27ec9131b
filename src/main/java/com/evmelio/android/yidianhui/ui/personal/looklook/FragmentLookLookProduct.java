/*
 * Loads the user's browse history from the server page by page and shows it in a pull-to-refresh
 * list whose rows open product details. initView builds the list and adapter and triggers
 * lazyLoad, which fetches page 1 with a progress dialog once the fragment is prepared and its
 * inherited isVisible flag is set. Pulling down calls onRefresh to start again from page 1, and
 * pulling up calls onLoadMore for the next page. Every request goes through getBrowseHistory,
 * whose response appends the returned products to productList and updates curPage, totalPages and
 * the load-more switch, which those paths share.
 */
package com.evmelio.android.yidianhui.ui.personal.looklook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseFragment;
import com.evmelio.android.yidianhui.ui.personal.looklook.adapter.HistoryProductListAdapter;
import com.evmelio.android.yidianhui.ui.personal.looklook.bean.HistoryJsonEntity;
import com.evmelio.android.yidianhui.ui.personal.looklook.bean.HistoryJsonEntity.Datas.BrowseList;
import com.evmelio.android.yidianhui.ui.personal.looklook.bean.HistoryProductEntity;
import com.evmelio.android.yidianhui.ui.product.ActivityProductDetails;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView.IXListViewListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Yidianhui.中看过(首页)->宝贝
 * 
 * @package com.evmelio.android.yidianhui.ui.personal.looklook
 * @FileName FragmentLookLookProduct.java
 * 
 */
public class FragmentLookLookProduct extends BaseFragment implements
		IXListViewListener {

	/** Xlistview组件 **/
	private XRefreshListView showGoodsList;
	/** Xlistview对应的Adapter **/
	private HistoryProductListAdapter goodsListAdapter;
	/** 看过商品的容器 **/
	private List<HistoryProductEntity> productList;
	/** 控制请求结果的 **/
	private AsyncHttpClient client;
	/** 当前页码 **/
	private int curPage = 1;
	/** 总共页数 **/
	private int totalPages;
	/** Fragment全局View **/
	private View containView;
	/** 控制Fragment是否加载数据完成 **/
	private boolean isPrepared;
	/** 控制Fragment只加载一次 **/
	private boolean hasLoadOnce;
	/** 加载数据提示zi **/
	private XProgressDialog mXProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("Yidianhui", "FragmentLookLookProduct onCreateView().");
		if (containView == null) {
			containView = inflater.inflate(R.layout.fragment_looklook_product,
					container, false);
			initView();
		}
		return containView;
	}

	/**
	 * 方法描述：初始化全局控件
	 */
	private void initView() {
		client = new AsyncHttpClient();
		productList = new ArrayList<HistoryProductEntity>();
		// isPrepared is set before lazyLoad so that its guard passes; the list view and adapter
		// assigned below are only used later, from the response callbacks.
		isPrepared = true;
		lazyLoad();
		showGoodsList = (XRefreshListView) containView
				.findViewById(R.id.looklook_product_xrefreshlistview);
		goodsListAdapter = new HistoryProductListAdapter(getActivity(),
				productList, showGoodsList);
		// After a delete the adapter reloads page one alone, so the next load-more asks for page 2.
		goodsListAdapter.setOnFirstPage(new Runnable() {
			@Override
			public void run() {
				curPage = 1;
			}
		});
		showGoodsList.setAdapter(goodsListAdapter);
		showGoodsList.setPullLoadEnable(true);
		showGoodsList.setPullRefreshEnable(true);
		showGoodsList.setXListViewListener(this);
		showGoodsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions are shifted by one, treating row 0 as a header rather than a
						// product, so position 1 opens productList[0].
						String goodsId = productList.get(position - 1)
								.getId();
						Intent mIntent = new Intent(getActivity(),
								ActivityProductDetails.class);
						mIntent.putExtra("gc_id", goodsId);
						startActivity(mIntent);
					}
				});
	}

	@Override
	public void onRefresh() {
		// Clearing and notifying first empties the screen before page 1 arrives.
		productList.clear();
		goodsListAdapter.notifyDataSetChanged();
		// refresh restarts paging from the first page
		curPage = 1;
		getBrowseHistory(false, "5", "1");
		// Re-enables pull-up, which a last page or a single-page result switches off.
		showGoodsList.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		// Example with totalPages 3: pull-ups request pages 2 and 3, and the page-3 response finds
		// curPage equal to totalPages, so it disables pull-up and resets curPage to 1. This else
		// branch covers a pull-up when curPage has already reached totalPages.
		if (curPage < totalPages) {
			curPage++;
			getBrowseHistory(false, "5", String.valueOf(curPage));
		} else {
			showGoodsList.setPullLoadEnable(false);
			curPage = 1;
		}

	}

	@Override
	protected void lazyLoad() {
		Log.i("Yidianhui", "FragmentFavoriteProduct lazyLoad().");
		// hasLoadOnce turns true in onFinish after every request, whether it succeeded or failed,
		// so later visibility changes do not reload.
		if (!isVisible || !isPrepared || hasLoadOnce) {
			return;
		}
		productList.clear();
		getBrowseHistory(true, "5", "1");
	}

	/**
	 * 方法描述：网络请求获取历史商品
	 * 
	 * @param isOnResume
	 *            是否可见
	 * @param pagesize
	 *            查看数据量
	 * @param curpage
	 *            当前页码
	 * @return void
	 */
	private void getBrowseHistory(final boolean isOnResume, String pagesize,
			String curpage) {
		String url = UtilManager.getBrowseListURL(pagesize, curpage);
		RequestParams params = new RequestParams();
		params.put("key", PreferenceManagerUtils
				.getString(getActivity(), "token"));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Only lazyLoad passes true; refresh and load-more use the list's own indicators
				// instead, which onFinish stops.
				if (isOnResume) {
					mXProgressDialog = new XProgressDialog(getActivity());
					mXProgressDialog.showProgress();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Log.i("Yidianhui", "success HistoryStatusCode=" + statusCode);
				String historyJsonData = new String(body);
				// An empty body changes nothing, though onFinish still runs.
				if (!historyJsonData.equals("")) {
					Gson gson = new Gson();
					HistoryJsonEntity historyEntity = gson.fromJson(
							historyJsonData,
							new TypeToken<HistoryJsonEntity>() {
							}.getType());

					String error = historyEntity.getDatas().getError();
					// A non-null error is shown as a toast and leaves the list and the paging
					// state untouched.
					if (error != null) {
						showToast(error);
					} else {
						totalPages = Integer.valueOf(historyEntity.getDatas()
								.getBrowse_page().getPage_total());
						Log.i("Yidianhui", "<History totalPages>="
								+ totalPages);
						// Zero pages means there is no history, so the list is hidden instead of
						// shown empty.
						if (totalPages == 0) {
							showGoodsList.setVisibility(View.GONE);
						} else {
							if (totalPages <= 1) {
								showGoodsList.setPullLoadEnable(false);
							}

							// Reaching the last page disables pull-up. With totalPages 1 this also
							// fires on the first load, because curPage is 1.
							if (curPage == totalPages) {
								showGoodsList.setPullLoadEnable(false);
								curPage = 1;
							}

							List<BrowseList> browseList = historyEntity
									.getDatas().getBrowselist();
							if (browseList != null && browseList.size() > 0) {
								// Entries are appended in server order, so load-more pages extend
								// the list below the earlier ones.
								for (BrowseList goods : browseList) {
									String goodsId = goods.getGoods_id();
									String goodsImage = goods
											.getGoods_image();
									String goodsName = goods.getGoods_name();
									String marketPrice = goods
											.getGoods_marketprice();
									String promotPrice = goods
											.getGoods_promotion_price();
									productList.add(new HistoryProductEntity(
											goodsId, goodsImage, goodsName,
											marketPrice, promotPrice));
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				// A failure is logged and shown; the list keeps whatever it held.
				Log.i("Yidianhui", "failure HistoryStatusCode=" + statusCode);
				showToast("服务器忙，请稍后重试");
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the adapter is refreshed and hasLoadOnce
				// set whatever the outcome.
				goodsListAdapter.notifyDataSetChanged();
				hasLoadOnce = true;
				if (isOnResume) {
					mXProgressDialog.dismissProgress();
				} else {
					showGoodsList.stopRefresh();
					showGoodsList.stopLoadMore();
				}
			}
		});
	}
}
