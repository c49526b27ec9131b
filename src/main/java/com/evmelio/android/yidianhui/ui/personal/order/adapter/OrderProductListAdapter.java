/*
 * Supplies the rows of the goods list nested inside each order row, showing the image, name, price
 * and quantity of each GoodsEntity. Each row reads its entry by position from the list given to
 * the constructor.
 */
package com.evmelio.android.yidianhui.ui.personal.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.personal.order.bean.GoodsEntity;

import java.util.List;

public class OrderProductListAdapter extends BaseAdapter{
    private Context mContext;
    private List<GoodsEntity> productList;

    public OrderProductListAdapter(Context context, List<GoodsEntity> productList) {
        mContext = context;
        this.productList = productList;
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
    public View getView(int postion, View view, ViewGroup viewGroup) {
        // A recycled row is reused here because its fields are all overwritten below, so no stale
        // data stays.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.order_product_list_item,viewGroup,false);
        }

        ImageView product_image = (ImageView) view.findViewById(R.id.order_product_list_item_product_image);
        // Images are kept in the memory cache but not the file cache. A target width of 300 has
        // AQuery scale the image to about that width, and default_bg2 is shown when loading fails.
        ImageOptions imageOptions = new ImageOptions();
        imageOptions.round = 0;
        imageOptions.memCache = true;
        imageOptions.fileCache = false;
        imageOptions.targetWidth = 300;
        imageOptions.fallback = R.drawable.default_bg2;
        AQuery image = new AQuery(product_image);
        image.id(product_image).image(productList.get(postion).getImageUrl(),imageOptions);

        TextView product_name = (TextView) view.findViewById(R.id.order_product_list_item_product_name);
        product_name.setText(productList.get(postion).getName());
        TextView product_price = (TextView) view.findViewById(R.id.order_product_list_item_product_price);
        // Prices and counts are shown as received, with a currency prefix here and an "x" prefix
        // below, so a count of 2 shows as x2.
        product_price.setText("￥"+productList.get(postion).getPrice());
        TextView product_count = (TextView) view.findViewById(R.id.order_product_list_item_product_count);
        product_count.setText("x"+productList.get(postion).getCount());
        return view;
    }
}
