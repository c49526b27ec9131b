/*
 * Shows goods matching a search keyword or a category id in a grid inside a ScrollView, loading
 * one page per request and appending each page to a single list. The scroll listener asks for the
 * next page when the bottom is reached, and the loading flag together with the hasmore flag from
 * the last response keeps it from repeating or overrunning requests. Tapping an item opens the
 * details screen. The cart button checks login, fetches the goods details, then either opens a
 * spec dialog or posts the goods straight to the cart. All requests share one AsyncHttpClient, and
 * their callbacks update the views.
 */
package com.evmelio.android.yidianhui.ui.product;

import org.apache.http.Header;
import org.json.JSONObject;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.product.adapter.ProductDetailsGridAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsListBean;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;
import com.evmelio.android.yidianhui.ui.product.dialog.GoodsColorDialog;
import com.evmelio.android.yidianhui.ui.product.dialog.GoodsOtherDialog;
import com.evmelio.android.yidianhui.ui.product.dialog.ShowPromptDialog;
import com.evmelio.android.yidianhui.ui.product.json.Json2GoodsList;
import com.evmelio.android.yidianhui.ui.product.json.Json2ProductDetails;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.XGridView;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 商品列表：按搜索关键词"keyword"或分类"gc_id"分页显示商品，滑到底部加载下一页
 */
public class ActivityProductList extends BaseActitity implements
		ProductDetailsGridAdapter.ProductDetailsItemClickListener, ViewTreeObserver.OnScrollChangedListener {

	/**
	 * Sent as the page query parameter, meaning goods per request, while curpage picks which page
	 * is returned.
	 */
	private static final String PAGE_SIZE = "10";

	private ScrollView scrollView;
	private XGridView goodsGrid;
	private View goodsIsnull;
	private ProductDetailsGridAdapter adapter;
	/**
	 * initWidget hands goods_list to the adapter once; later pages are appended to this same list
	 * before notifyDataSetChanged, so the list object is never replaced.
	 */
	private GoodsListBean goodsList = new GoodsListBean();
	private AsyncHttpClient client = new AsyncHttpClient();
	private XProgressDialog progressDialog;

	private String keyword;
	private String gcId;
	/**
	 * One-based number of the next page to request. It rises only after a successful response, so
	 * a failed page is asked for again on the next scroll to the bottom.
	 */
	private int curpage = 1;
	/**
	 * Set before each page request and cleared in onFinish, so scrolling while a page is in flight
	 * does not start a duplicate request.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		// Either extra may be null; getGoodsList then sends an empty keyword or gc_id parameter.
		keyword = getIntent().getStringExtra("keyword");
		gcId = getIntent().getStringExtra("gc_id");
		// Must run after keyword is read, because the title bar text is taken from it.
		initWidget();
		getGoodsList();
	}

	@Override
	protected void initWidget() {
		XTitleBar titleBar = (XTitleBar) findViewById(R.id.details_bar);
		titleBar.createActivityBackImageView(this);
		titleBar.setMidddleText(TextUtils.isEmpty(keyword) ? "全部商品" : keyword);
		scrollView = (ScrollView) findViewById(R.id.product_details_scroll);
		goodsGrid = (XGridView) findViewById(R.id.show_goods_grid);
		goodsIsnull = findViewById(R.id.goods_isnull);
		findViewById(R.id.back_home).setOnClickListener(this);

		// Uses one column fewer than SystemInfo reports and gives the same count to the adapter
		// and to the grid so they agree; for example, a reported 3 gives 2 columns.
		int num = SystemInfo.getGridNums(this) - 1;
		adapter = new ProductDetailsGridAdapter(this, num);
		adapter.setGoodsList(goodsList.goods_list);
		adapter.setProductDetailsItemClickListener(this);
		goodsGrid.setNumColumns(num);
		goodsGrid.setAdapter(adapter);
		// Hooking the ScrollView's tree observer makes onScrollChanged fire on every scroll, which
		// is where the bottom check lives.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
	}

	/** 加载第curpage页 */
	private void getGoodsList() {
		// The keyword is free text, so it is URL-encoded ("a b" becomes "a%20b"); gc_id is
		// appended unchanged.
		String url = "http://www.mall.example/mobile/index.php?act=goods&op=goods_list&page=" + PAGE_SIZE
				+ "&curpage=" + curpage + "&keyword=" + (keyword == null ? "" : Uri.encode(keyword))
				+ "&gc_id=" + (gcId == null ? "" : gcId);
		loading = true;
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				GoodsListBean page = new Json2GoodsList().changJson(new String(responseBody));
				goodsList.goods_list.addAll(page.goods_list);
				// hasmore from the latest page alone decides whether further scrolling requests
				// more.
				goodsList.hasmore = page.hasmore;
				adapter.notifyDataSetChanged();
				curpage++;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("加载失败");
			}

			@Override
			public void onFinish() {
				loading = false;
				// Runs after both success and failure: when nothing has loaded, for example
				// because the first page failed or was empty, the empty view is shown and the
				// scroll view hidden.
				goodsIsnull.setVisibility(goodsList.goods_list.isEmpty() ? View.VISIBLE : View.GONE);
				scrollView.setVisibility(goodsList.goods_list.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onScrollChanged() {
		View content = scrollView.getChildAt(0);
		// Bottom test: the scroll offset plus the viewport height reaches the content height. With
		// content 2000 px high and a viewport of 800 px, it fires once scrollY reaches 1200.
		if (!loading && goodsList.hasmore && content != null
				&& scrollView.getScrollY() + scrollView.getHeight() >= content.getHeight()) {
			getGoodsList();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_home) {
			Intent mIntent = newInstance(MainActivity.class);
			mIntent.putExtra("current", 0);
			startActivity(mIntent);
			// Finishing removes this list from the back stack after switching to the main screen's
			// first tab.
			finish();
		}
	}

	@Override
	public void itemClick(GoodsListBean goodsListBean) {
		Intent mIntent = newInstance(ActivityProductDetails.class);
		mIntent.putExtra("gc_id", goodsListBean.goods_id);
		startActivity(mIntent);
	}

	/** 有规格时选择规格，否则直接加入购物车 */
	@Override
	public void clickAddShopCart(GoodsListBean goodsListBean) {
		// getString returns "" when nothing is stored, so the isEmpty check also covers a user who
		// never logged in.
		final String token = PreferenceManagerUtils.getString(this, "token");
		final String username = PreferenceManagerUtils.getString(this, "username");
		if (TextUtils.isEmpty(token)) {
			ShowPromptDialog.showDialog(this);
			return;
		}
		progressDialog = new XProgressDialog(this);
		progressDialog.showProgress();
		client.get(UtilManager.getGoodsDetailsUrl(goodsListBean.goods_id, username), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				GoodsDetailsBean bean = new Json2ProductDetails().changJson(new String(responseBody));
				// Exactly one spec whose key is "1" opens the colour dialog; any other non-empty
				// spec list opens the general dialog; no specs at all adds the goods directly with
				// quantity 1.
				if (bean.specName.size() == 1 && bean.specName.get(0).key.equals("1")) {
					GoodsColorDialog colorDialog = new GoodsColorDialog(ActivityProductList.this, bean);
					colorDialog.setFinishActivity(false);
					colorDialog.setUsername(username);
					colorDialog.showAtLocation(goodsGrid, Gravity.TOP, 0, 0);
				} else if (bean.specName.size() > 0) {
					GoodsOtherDialog otherDialog = new GoodsOtherDialog(ActivityProductList.this, bean);
					otherDialog.setFinishActivity(false);
					otherDialog.setUsername(username);
					otherDialog.showAtLocation(goodsGrid, Gravity.TOP, 0, 0);
				} else {
					addShoppingCart(token, bean.goods_info.goods_id);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("加入购物车失败");
			}

			@Override
			public void onFinish() {
				// Called after success or failure, so the progress dialog never stays open.
				progressDialog.dismissProgress();
			}
		});
	}

	private void addShoppingCart(String token, String goodsId) {
		RequestParams params = new RequestParams();
		// The stored token is sent as key, and the quantity is fixed at 1 for this quick-add path.
		params.put("key", token);
		params.put("goods_id", goodsId);
		params.put("quantity", "1");
		client.post("http://www.mall.example/mobile/index.php?act=member_cart&op=cart_add", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject answer = new JSONObject(new String(responseBody));
							// Success is datas equal to the string "1". Otherwise datas is read as
							// an object holding error; any other shape throws and falls back to
							// the generic failure toast.
							if ("1".equals(answer.getString("datas"))) {
								ShowPromptDialog.showCartDialog(ActivityProductList.this, "加入购物车成功", false);
							} else {
								showToast(answer.getJSONObject("datas").getString("error"));
							}
						} catch (Exception e) {
							showToast("加入购物车失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						showToast("加入购物车失败");
					}
				});
	}
}
