/*
 * Product-favourites page: fetches the user's favourite goods five per page and shows them in a
 * pull-to-refresh list. The first load runs lazily, with a progress dialog, once the page is
 * prepared and visible. Pull-down reloads page 1, and pull-up fetches the next page while curPage
 * is below totalPages. Responses append to productList, which the adapter shares, and the list is
 * redrawn when each request ends. Tapping a row opens product details for its goods id.
 */
package com.evmelio.android.yidianhui.ui.personal.favorite;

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
import com.evmelio.android.yidianhui.ui.personal.favorite.adapter.FavoriteProductListAdapter;
import com.evmelio.android.yidianhui.ui.personal.favorite.bean.FavoritesGoodsJsonBean;
import com.evmelio.android.yidianhui.ui.personal.favorite.bean.ProductEntity;
import com.evmelio.android.yidianhui.ui.product.ActivityProductDetails;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * @Title			// FragmentFavoriteProduct.java
 * @Package 		// com.evmelio.android.yidianhui.ui.personal.favorite
 * @Description		// 个人中心---收藏主Activity下的商品收藏
 */
public class FragmentFavoriteProduct extends BaseFragment implements XRefreshListView.IXListViewListener{
	private View containView;
	
	/**
	 * hasLoadOnce keeps lazyLoad from repeating the first load; isPrepared is set in initView once
	 * the client and productList exist.
	 */
	private boolean hasLoadOnce;
	private boolean isPrepared;
	
	private XRefreshListView showGoodsList;
	private FavoriteProductListAdapter goodsListAdapter;
	private AsyncHttpClient client;
	private XProgressDialog mXProgressDialog;
	private List<ProductEntity> productList;

	/**
	 * curPage is the last requested page, starting at 1. totalPages comes from each response and
	 * is 0 until the first one arrives, so an early load-more just turns paging off.
	 */
	private int curPage = 1;
	private int totalPages;						//总页数
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(containView == null){
			containView = inflater.inflate(R.layout.fragment_favorite_product, container, false);
			initView();
		}
		return containView;
	}
	
	/**
	 * 商品收藏--控件初始化
	 */
	private void initView(){
		client = new AsyncHttpClient();
		productList = new ArrayList<ProductEntity>();
		
		// lazyLoad also needs the inherited isVisible flag, so this call may do nothing.
		isPrepared = true;
		lazyLoad();
		
		showGoodsList = (XRefreshListView)containView.findViewById(R.id.favorite_product_xrefreshlistview);
		goodsListAdapter = new FavoriteProductListAdapter(getActivity(), productList, showGoodsList);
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
		
		showGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// Row positions run one ahead of productList indices, so position 1 maps to the
				// first product.
				String goodsId = productList.get(position - 1).getId();
				Intent mIntent = new Intent(getActivity(), ActivityProductDetails.class);
				mIntent.putExtra("gc_id", goodsId);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Clearing first and resetting curPage makes the list hold only the new page 1. Load-more
		// is re-enabled because reaching an earlier last page may have turned it off.
		productList.clear();
		goodsListAdapter.notifyDataSetChanged();
		curPage = 1;
		getFavorites(false, "5", "1");
		showGoodsList.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		// Example: with totalPages 3, load-more asks for page 2 and then page 3. When page 3
		// arrives, onSuccess sees curPage equal to totalPages, turns load-more off and resets
		// curPage to 1.
		if(curPage < totalPages){
			curPage ++;
			getFavorites(false, "5", String.valueOf(curPage));
		}else{
			showGoodsList.setPullLoadEnable(false);
			curPage = 1;
		}
	}
	
	@Override
	protected void lazyLoad() {
		Log.i("Yidianhui", "FragmentFavoriteProduct lazyLoad().");
		// The first load runs only when the view is prepared, the page is visible, and nothing has
		// loaded before.
		if(isVisible && isPrepared && !hasLoadOnce){
			productList.clear();
			//发送获取商品收藏列表请求
			getFavorites(true, "5" ,"1");
		}
	}
	
	/**
	 * 获取商品收藏列表
	 */
	private void getFavorites(final boolean isOnResume, String pagesize, String curpage){
		// isOnResume true marks the lazy first load, which shows a progress dialog. False marks a
		// pull gesture, whose refresh and load-more indicators are stopped instead when the
		// request ends.
		String url = UtilManager.getFavoritesListURL(pagesize, curpage);
		RequestParams params = new RequestParams();
		params.put("key", PreferenceManagerUtils.getString(getActivity(), "token"));
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if(isOnResume){
					mXProgressDialog = new XProgressDialog(getActivity());
					mXProgressDialog.showProgress();
				}
			}
			
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	Log.i("Yidianhui", "success FavoritesStatusCode="+statusCode);
                String favoritesJsonData = new String(responseBody);
                if(!favoritesJsonData.equals("")){
                	Gson gson = new Gson();
                	FavoritesGoodsJsonBean mFavoritesGoodsJsonBean = gson.fromJson(favoritesJsonData, 
                			new TypeToken<FavoritesGoodsJsonBean>(){}.getType());
                	
                	// A non-null error in datas is shown as a toast, and the list is left
                	// unchanged.
                	String error = mFavoritesGoodsJsonBean.getDatas().getError();
                	if(error != null){
                		showToast(error);
                	}else{
						totalPages = Integer.valueOf(mFavoritesGoodsJsonBean.getPage_total());
						Log.i("Yidianhui", "<Favorites totalPages>="+ totalPages);
						// Zero pages hides the list. A single page, or reaching the last page,
						// turns off load-more.
						if(totalPages == 0){
							showGoodsList.setVisibility(View.GONE);
						}else{
							if(totalPages <= 1){
								showGoodsList.setPullLoadEnable(false);
							}
							if(curPage == totalPages){
								showGoodsList.setPullLoadEnable(false);
								curPage = 1;
							}
							
							List<FavoritesGoodsJsonBean.Datas.FavoritesGoods> goodsList = mFavoritesGoodsJsonBean.getDatas().getFavorites_list();
							if(goodsList != null && goodsList.size() > 0){
								for (FavoritesGoodsJsonBean.Datas.FavoritesGoods favoritesGoods : goodsList) {
									String goodsId = favoritesGoods.getGoods_id();
									String goodsImage = favoritesGoods.getGoods_image_url();
									String goodsName = favoritesGoods.getGoods_name();
									String goodsPrice = favoritesGoods.getGoods_price();
									String favId = favoritesGoods.getFav_id();
									// Entries are appended, so pages accumulate; the adapter is
									// notified only in onFinish.
									productList.add(new ProductEntity(goodsId, goodsImage, goodsName, goodsPrice, favId));
								}
							}
						}
                	}
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	Log.i("Yidianhui", "failure FavoritesStatusCode="+statusCode);
            }

			@Override
			public void onFinish() {
				goodsListAdapter.notifyDataSetChanged();
				// This is set after a failure too, so lazyLoad will not try again on its own; a
				// pull-down refresh can still reload.
				hasLoadOnce = true;
				if(isOnResume){
					mXProgressDialog.dismissProgress();
				}else{
					showGoodsList.stopRefresh();
					showGoodsList.stopLoadMore();
				}
			}
        });
	}
}
