/*
 * Shows the user's favourite products in a list and lets each one be removed after a confirmation
 * dialog. A delete tap leads to cancelFavorite, which posts the row's fav id along with the stored
 * token. When that request finishes, whether it succeeded or failed, getFavorites fetches the
 * first page again. The reload clears and refills the caller's productList in place, runs
 * onFirstPage, adjusts the list view's pull-to-load state and invalidates the list. Both requests
 * share one HTTP client, the progress dialog field and totalPages, and each dialog is shown in
 * onStart and dismissed in onFinish.
 */
package com.evmelio.android.yidianhui.ui.personal.favorite.adapter;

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
import com.evmelio.android.yidianhui.ui.personal.favorite.bean.FavoritesGoodsJsonBean;
import com.evmelio.android.yidianhui.ui.personal.favorite.bean.ProductEntity;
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

/**
 * @ClassName: FavoriteProductListAdapter
 *
 * @Description 收藏商品信息适配器
 */
public class FavoriteProductListAdapter extends BaseAdapter{

    private Context mContext;// 上下文对象

    /**
     * One client is reused for both the delete request and the reload that follows it.
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Replaced in each request's onStart and dismissed in its onFinish, so the delete request and
     * the reload both write this one field.
     */
    private XProgressDialog mXProgressDialog;//等待进度条对话框

    /**
     * Kept in a field so the confirm listener, created inside the same click, can close the dialog
     * it belongs to.
     */
    private XDefaultDialog xDefaultDialog;//自定义对话框

    private XRefreshListView listview;
    /**
     * Set from page_total on each successful reload and read in onFinish. If a reload fails or the
     * server reports an error, it keeps its previous value.
     */
    private int totalPages;

    /**
     * This is the same list object the caller passed in, not a copy. Reloads clear and refill it
     * in place, so the caller's list changes too.
     */
    private List<ProductEntity> productList; // 商品实体

    /**
     * Run when a reload has refilled the list from page one, so the caller's paging starts there
     * again.
     */
    private Runnable onFirstPage;

    /**
     * References are stored as given. The list must be non-null because getCount calls size on it
     * directly.
     */
    public FavoriteProductListAdapter(Context mContext,List<ProductEntity> productLists,XRefreshListView listview) {
        this.mContext = mContext;
        this.productList = productLists;
        this.listview=listview;
    }

    /**
     * Must be set before a reload returns at least one page, because getFavorites calls run on it
     * without checking it first.
     */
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
        // The id is the row position, not a product or favourite id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A new row is inflated against the parent for its
        // layout parameters but is not attached to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.favorite_product_list_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.favorites_goods_image);
        // A fresh options object is built for every row: corners rounded by 4, memory cache only,
        // target width 300 px, and the fallback drawable if loading fails.
        ImageOptions options = new ImageOptions();
        options.round = 4;
        options.memCache = true;// 缓存到内存，默认true,
        options.fileCache = false;// 缓存到文件，默认true

        //目标宽度300px
        options.targetWidth=300;
        // 失败的占位属性
        options.fallback = R.drawable.default_bg2;

        AQuery aquery = new AQuery(image);

        // AQuery loads the URL into this ImageView asynchronously, so a recycled row may show its
        // old image until the load completes.
        aquery.id(image).image(productList.get(position).getImageUrl(), options);

        // 商品名称
        TextView productTitle = (TextView) convertView.findViewById(R.id.favorite_product_title);
        productTitle.setText(productList.get(position).getName());
        //商品价格
        TextView productPrice = (TextView) convertView.findViewById(R.id.favorite_product_price);
        // The price string is shown exactly as the server sent it, with only a yen sign added in
        // front.
        productPrice.setText("￥" + productList.get(position).getPrice());

        ImageView deleteFavoriteProduct= (ImageView)convertView.findViewById(R.id.favorite_product_delete);
        // The listener is set again on each getView call, so it always captures the position this
        // row is currently showing.
        deleteFavoriteProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                xDefaultDialog = new XDefaultDialog(mContext, "确定取消收藏该商品吗？",
                        "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xDefaultDialog.closeDialog();
                        // The fav id is looked up by position when confirm is tapped, not when the
                        // row was drawn.
                        cancelFavorite(position,productList.get(position).getFavId());
                    }
                }, "取消");
                xDefaultDialog.openDialog();

            }
        });
       return convertView;
    }
    /**
     * @param position
     * @param fav_id
     * 取消收藏的商品
     */
    private void cancelFavorite(final int position, String fav_id) {

        String url = "https://www.shop.example/mobile/index.php?act=member_favorites&op=favorites_del";
        // The request sends the token saved under the "token" preference as key, together with the
        // favourite's fav_id.
        RequestParams cancelFavoriteParams = new RequestParams();
        cancelFavoriteParams.put("key", PreferenceManagerUtils.getString(mContext,"token"));
        cancelFavoriteParams.put("fav_id", fav_id);

        client.post(url, cancelFavoriteParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // 初始化进度条对话框
                mXProgressDialog = new XProgressDialog(mContext);
                mXProgressDialog.showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The response is only logged and never parsed, so the reload in onFinish shows
                // whatever the server now holds, whether or not the delete worked.
                Log.i("Yidianhui", "success cancelFavoriteStatusCode="
                        + statusCode);
                String cancelJsonData = new String(responseBody);
                Log.i("Yidianhui", cancelJsonData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Log.i("Yidianhui", "failure cancelFavoriteStatusCode="
                        + statusCode);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so every delete attempt is
                // followed by a reload.
                mXProgressDialog.dismissProgress();
                //重新获取收藏信息
                getFavorites();
            }

        });
    }
    /**
     * 获取收藏信息
     */
    private void getFavorites() {
        // Always asks for the first page, using the arguments "5" and "1", which is why a refill
        // here resets the caller's paging through onFirstPage.
        String url = UtilManager.getFavoritesListURL("5", "1");
        final RequestParams favoritesParams = new RequestParams();
        favoritesParams.put("key", PreferenceManagerUtils.getString(mContext,"token"));

        client.post(url, favoritesParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // 初始化进度条对话框
                mXProgressDialog = new XProgressDialog(mContext);
                mXProgressDialog.showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Log.i("Yidianhui", "success FavoritesStatusCode="
                        + statusCode);
                String favoritesJsonData = new String(responseBody);
                // An empty body skips all parsing and leaves the list untouched, but onFinish
                // still invalidates the list and dismisses the dialog.
                if (!favoritesJsonData.equals("")) {
                    Gson gson = new Gson();
                    // Json数据生成实体FavoritesGoodsJsonBean
                    FavoritesGoodsJsonBean favorites = gson.fromJson(
                            favoritesJsonData,
                            new TypeToken<FavoritesGoodsJsonBean>() {
                            }.getType());
                    // 判断是否返回错误
                    String error = favorites.getDatas().getError();
                    // A null error field is the only case treated as success.
                    if (error == null) {
                        // 获取收藏记录总页码
                        totalPages = Integer.valueOf(favorites.getPage_total());
                        Log.i("Yidianhui", "<Favorites totalPages>="
                                + totalPages);
                        // With zero pages the whole list view is hidden, and productList is left
                        // as it was.
                        if (totalPages==0) {
                            //隐藏列表
                            listview.setVisibility(View.GONE);
                        }else {
                            // A single page turns pull-to-load off here. It is only turned back on
                            // in onFinish when totalPages is greater than 1.
                            if (totalPages <= 1) {
                                //隐藏上拉加载更多
                                listview.setPullLoadEnable(false);
                            }
                            //先清空集合，防止已经删除商品数据，仍然显示在页面
                            productList.clear();
                            // Runs after clearing and before refilling, so the caller resets its
                            // page counter for a list that now starts at page one.
                            onFirstPage.run();

                            List<FavoritesGoodsJsonBean.Datas.FavoritesGoods> favoritesGoodsList = favorites
                                    .getDatas().getFavorites_list();
                            // A null or empty favourites list leaves productList empty after the
                            // clear.
                            if (favoritesGoodsList != null
                                    && favoritesGoodsList.size() > 0) {

                                for (FavoritesGoodsJsonBean.Datas.FavoritesGoods favoritesGoods : favoritesGoodsList) {
                                    // 商品ID
                                    String goods_id = favoritesGoods
                                            .getGoods_id();
                                    // 商品图片
                                    String goods_image_url = favoritesGoods
                                            .getGoods_image_url();

                                    // 商品名称
                                    String goods_name = favoritesGoods
                                            .getGoods_name();
                                    // 商品价格
                                    String goods_price = favoritesGoods
                                            .getGoods_price();
                                    String favId = favoritesGoods.getFav_id();
                                    // Each server record becomes one entity holding goods id,
                                    // image URL, name, price and fav id, in the order getView and
                                    // cancelFavorite read them.
                                    ProductEntity productEntity = new ProductEntity(
                                            goods_id, goods_image_url,
                                            goods_name, goods_price,favId);

                                    productList.add(productEntity);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Log.i("Yidianhui", "failure FavoritesStatusCode="
                        + statusCode);
            }

            @Override
            public void onFinish() {
                // 设置加载更多状态
                if (totalPages>1) {
                    //显示和设置上拉加载更多
                    listview.setPullLoadEnable(true);
                }
                // Invalidated rather than just changed, so the list view rebuilds from the
                // refilled list.
                notifyDataSetInvalidated();
                mXProgressDialog.dismissProgress();
            }

        });
    }
}
