/*
 * Fills one store's nested order list from the list given through setGoods_list. Each row shows a
 * goods item's image, unit price times count, line total and name. The last row also shows a
 * footer with the store total and a freight line. Every row carries its goods id as a keyed tag.
 * The adapter handles each row's click itself and passes that id to the listener set with
 * setOnConfirmListItemClickListener.
 */
package com.evmelio.android.yidianhui.ui.personal.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.CartBuyStep1Bean;
import com.evmelio.android.yidianhui.widget.ScaleImageView;

import java.util.List;

/**
 * 确认订单的子adapter
 *
 */
public class OrderConfirmListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<CartBuyStep1Bean.GoodslistChildren> goods_list;
    /**
     * Holds the row bound most recently; it is reassigned on every getView call, so it is not
     * per-row state.
     */
    private OrderListView orderListView;
    /**
     * AQuery used for image loading; it is created only when a row is inflated.
     */
    private AQuery query;

    public void setGoods_list(List<CartBuyStep1Bean.GoodslistChildren> goods_list) {
        this.goods_list = goods_list;
    }

    public OrderConfirmListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return goods_list != null ? goods_list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goods_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getItem has no null guard, so this call relies on position being below getCount.
        final CartBuyStep1Bean.GoodslistChildren children = (CartBuyStep1Bean.GoodslistChildren) getItem(position);
        if (convertView == null) {
            orderListView = new OrderListView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.confirmation_order_list_item, null);
            orderListView.order_pic = (ScaleImageView) convertView
                    .findViewById(R.id.order_pic);
            orderListView.order_money = (TextView) convertView
                    .findViewById(R.id.order_money);
            orderListView.order_sum_money = (TextView) convertView
                    .findViewById(R.id.order_sum_money);
            orderListView.order_title = (TextView) convertView
                    .findViewById(R.id.order_title);
            orderListView.footer = (LinearLayout) convertView.findViewById(R.id.footer);
            orderListView.all_order_sum_money = (TextView) convertView.findViewById(R.id.all_order_sum_money);
            orderListView.goods_freight = (TextView) convertView.findViewById(R.id.goods_freight);
            orderListView.order_content = (LinearLayout) convertView.findViewById(R.id.order_content);
            query = new AQuery(convertView);
            // The holder goes in the unkeyed tag, and the goods id goes in the keyed tag_save
            // slot, so both live on the same view.
            convertView.setTag(orderListView);
        } else {
            orderListView = (OrderListView) convertView.getTag();
        }

        // Loads goods_image_url with memory and file caching at a target width of 250, falling
        // back to default_bg2.
        query.id(orderListView.order_pic).image(children.goods_image_url, true, true, 250, R.drawable.default_bg2);
        // For example, price 12.00 and count 3 show as ￥12.00 x 3.
        orderListView.order_money.setText("￥" + children.goods_price + " x "
                + children.goods_num);
        orderListView.order_sum_money.setText("总价:￥"
                + children.goods_total);
        orderListView.order_title.setText(children.goods_name);

        // Only the last row shows the footer and hides order_content. Other rows set both
        // visibilities back, which a recycled former last row needs.
        if (position == getCount() - 1) {
            orderListView.footer.setVisibility(View.VISIBLE);
            orderListView.order_content.setVisibility(View.GONE);
            // store_goods_total must parse as a number; for example, 25.5 is shown with two
            // decimals as 25.50.
            orderListView.all_order_sum_money.setText("合计:￥" + String.format("%.2f", Double.valueOf(children.store_goods_total)));
            // Stays empty when freight is neither "0" nor "1", which leaves the freight line
            // blank.
            String freight = "";
            if ("0".equals(children.freight)) {
                freight = "免运费(说明:" + children.freight_message + ")";
            } else if ("1".equals(children.freight)) {
                // An empty value or the literal text null is shown as zero freight.
                if (TextUtils.isEmpty(children.freight_money) || "null".equals(children.freight_money)) {
                    freight = "运费:￥0.00";
                } else {
                    freight = "运费:￥" + children.freight_money;
                }
            }
            orderListView.goods_freight.setText(freight);
        } else {
            orderListView.order_content.setVisibility(View.VISIBLE);
            orderListView.footer.setVisibility(View.GONE);
        }
        // onClick reads this tag to learn which goods the tapped row holds.
        convertView.setTag(R.id.tag_save, children.goods_id);
        // Every row gets the same listener, so onClick tells rows apart only by this tag.
        convertView.setOnClickListener(this);
        return convertView;
    }

    private class OrderListView {
        TextView order_sum_money;
        TextView order_money;
        TextView order_title;
        ScaleImageView order_pic;
        LinearLayout footer;
        TextView all_order_sum_money;
        TextView goods_freight;
        LinearLayout order_content;
    }

    private OnConfirmListItemClickListener onConfirmListItemClickListener;

    public void setOnConfirmListItemClickListener(OnConfirmListItemClickListener onConfirmListItemClickListener) {
        this.onConfirmListItemClickListener = onConfirmListItemClickListener;
    }

    public interface OnConfirmListItemClickListener {
        void itemClick(String good_id);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (onConfirmListItemClickListener != null) {
            onConfirmListItemClickListener.itemClick(v.getTag(R.id.tag_save).toString());
        }
    }
}
