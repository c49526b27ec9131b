/*
 * Shows the user's browsing-history products in an XRefreshListView, one row per product with
 * image, name, price and a delete button. Delete opens a confirmation dialog, then posts a delete
 * request carrying the stored token. After any successful delete it reloads the first history
 * page. The reload clears and refills the caller's own list in place, runs onFirstPage, and
 * switches pull-to-load-more on or off by the server's page total. One HTTP client, one
 * progress-dialog field and totalPages are shared by both requests.
 */
package com.evmelio.android.yidianhui.ui.personal.looklook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.personal.looklook.bean.HistoryJsonEntity;
import com.evmelio.android.yidianhui.ui.personal.looklook.bean.HistoryProductEntity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.xdialog.XDefaultDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class HistoryProductListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference, not copied, so the caller's list is the one cleared and refilled on
	 * reload.
	 */
	private List<HistoryProductEntity> productList;
	private XDefaultDialog xDefaultDialog;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Set only by a reload whose data has no error; onFinish reads it, so a failed reload leaves
	 * the previous value in effect.
	 */
	private int totalPages;
	/**
	 * Shared by both requests: each onStart replaces it with a new dialog and each onFinish
	 * dismisses whichever one it holds at that moment.
	 */
	private XProgressDialog mXProgressDialog;
	private XRefreshListView listview;
	/**
	 * Run when a reload has refilled the list from page one, so the caller's paging starts there
	 * again.
	 */
	private Runnable onFirstPage;
	
	public HistoryProductListAdapter(Context mContext,
			List<HistoryProductEntity> productList,XRefreshListView listview) {
		super();
		this.mContext = mContext;
		this.productList = productList;
		this.listview = listview;
	}

	public void setOnFirstPage(Runnable onFirstPage) {
		this.onFirstPage = onFirstPage;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Recycled rows are reused, and every child view is re-bound below, so no text or image
		// from a previous row remains.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.history_product_list_item,viewGroup, false);
		}
		
		ImageView image = (ImageView) view
				.findViewById(R.id.history_goods_image);
		// Rounded corners, memory cache only, image scaled to a 300-pixel target width, with a
		// fallback drawable when no image can be loaded.
		ImageOptions options = new ImageOptions();
		options.round = 4;
		options.memCache = true;
		options.fileCache = false;
		options.targetWidth = 300;
		options.fallback = R.drawable.default_bg2;

		AQuery aquery = new AQuery(image);
		aquery.id(image).image(productList.get(position).getImageUrl(),
				options);
		//图片

		TextView productTitle = (TextView) view
				.findViewById(R.id.history_product_title);
		productTitle.setText(productList.get(position).getName());
		
		TextView promotPrice = (TextView) view
				.findViewById(R.id.history_promot_price);
		// The price text is the currency sign followed by the market-price string as stored, with
		// no number formatting.
		promotPrice.setText("￥" + productList.get(position).getMarketPrice());
		
		ImageView deleteHistoryProduct = (ImageView) view.findViewById(R.id.history_product_delete);
		// A new listener is set on every bind, capturing this row's position; the goods id is
		// looked up only when the user confirms.
		deleteHistoryProduct.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				      // The dialog field is replaced on each click; confirming closes it before
				      // the delete request is sent.
				      xDefaultDialog = new XDefaultDialog(mContext, "确定删除该条历史吗？", "确定", new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							xDefaultDialog.closeDialog();
							cancelHistory(position, productList.get(position).getId());
						}

				      }, "取消");

					xDefaultDialog.openDialog();
			}
			
		});
		return view;
	}
	
	/**
	 * 删除历史商品
	 */
	private void cancelHistory(final int position, String goodId) {
		// The goods id goes into the query string and the token goes into the POST body as "key".
		String url = "https://www.mall.example/mobile/index.php?act=member_goodsbrowse&op=del&goods_id="
				+ goodId;
		RequestParams params = new RequestParams();
		params.put("key", PreferenceManagerUtils.getString(mContext, "token"));
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			public void onStart() {
				mXProgressDialog = new XProgressDialog(mContext);
				mXProgressDialog.showProgress();
			};

			// Any success reloads the list whatever the body says; the body is only logged.
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				Log.i("Yidianhui", "success cancelFavoriteStatusCode="
						+ statusCode);
				String cancelJsonData = new String(response);
				Log.i("Yidianhui", cancelJsonData);
				getBrowseHistory();	
			}

			// A failed delete is only logged, so the list stays as it was.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.i("Yidianhui", "failure cancelFavoriteStatusCode="
						+ statusCode);
			}
			@Override
			public void onFinish() {
				mXProgressDialog.dismissProgress();
			};
		});
	}
	private void getBrowseHistory(){
		// Always requests page "1", so after a delete the list and the caller's paging start over
		// from the top.
		String url = UtilManager
				.getBrowseListURL("5", "1");
		RequestParams params = new RequestParams();
		params.put("key", PreferenceManagerUtils.getString(mContext, "token"));
		client.post(url, params, new AsyncHttpResponseHandler() {

			public void onStart() {
				mXProgressDialog = new XProgressDialog(mContext);
				mXProgressDialog.showProgress();
			};

			public void onSuccess(int HistoryStatusCode, Header[] headers,
					byte[] response) {
				Log.i("Yidianhui", "success HistoryStatusCode="
						+ HistoryStatusCode);
				String historyJsonData = new String(response);
				// An empty body skips the update, but onFinish still refreshes the list and closes
				// the dialog.
				if (!historyJsonData.equals("")) {
					Gson gson = new Gson();
					HistoryJsonEntity historyEntity = gson.fromJson(
							historyJsonData,
							new TypeToken<HistoryJsonEntity>() {
							}.getType());
					String error = historyEntity.getDatas().getError();
					// A non-null error leaves the list untouched.
					if(error == null){
						totalPages = Integer.valueOf(historyEntity.getDatas().getBrowse_page().getPage_total());
						Log.i("Yidianhui", "<History totalPages>="+totalPages);
						// With zero pages the list view is hidden and the old items stay in
						// productList.
						if(totalPages == 0){
							listview.setVisibility(View.GONE);
						}
						else{
						// With one page, load-more is turned off here; with more than one it is
						// turned back on in onFinish.
						if(totalPages>1){
						}else{
							listview.setPullLoadEnable(false);
						}
						// Clearing before the refill keeps deleted rows out: with 3 items, after
						// one delete the server returns 2 and the list ends with 2.
						productList.clear();
						onFirstPage.run();
						List<HistoryJsonEntity.Datas.BrowseList> browseList = historyEntity.getDatas().getBrowselist();
						// A null or empty browse list leaves productList empty after the clear.
						if (browseList != null && browseList.size() > 0) {
							for (HistoryJsonEntity.Datas.BrowseList goods : browseList) {
								String goodsId = goods.getGoods_id();
								String goodsImage = goods.getGoods_image();
								String goodsName = goods.getGoods_name();
								String marketPrice = goods.getGoods_marketprice();
								String promotPrice = goods.getGoods_promotion_price();
								HistoryProductEntity historyProduct = new HistoryProductEntity(
										goodsId,goodsImage,goodsName,marketPrice,promotPrice);
								productList.add(historyProduct);
							}
						}
						}
					}
				}
			}

			@Override
			public void onFailure(int HistoryStatusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.i("Yidianhui", "failure HistoryStatusCode="
						+ HistoryStatusCode);
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the list is refreshed and the
				// dialog closed either way.
				if(totalPages>1){
					listview.setPullLoadEnable(true);
				}
				notifyDataSetChanged();	
				mXProgressDialog.dismissProgress();
			}
		});
	 }

}
