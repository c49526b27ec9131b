/*
 * Shows a confirm-order list grouped by store. Each group is a header with the store name. A group
 * whose goods list is non-empty gets exactly one child: a nested XListView fed by an
 * OrderConfirmListAdapter. setGoodslistChildren supplies the groups. Taps on a goods row come back
 * through itemClick, which opens the product details screen for that goods id.
 */
package com.evmelio.android.yidianhui.ui.personal.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.ActivityProductDetails;
import com.evmelio.android.yidianhui.ui.product.bean.CartBuyStep1Bean;
import com.evmelio.android.yidianhui.widget.XListView;

import java.util.List;

/**
 * Registers itself as the click listener of every nested adapter it builds, so row taps from any
 * store end up in itemClick.
 */
public class ConfirmationOrderExpandableAdapter extends
        BaseExpandableListAdapter implements
        OrderConfirmListAdapter.OnConfirmListItemClickListener {
    private Context mContext;
    private List<CartBuyStep1Bean.GoodslistChildren> goodslistChildren;

    public ConfirmationOrderExpandableAdapter(Context context) {
        this.mContext = context;
    }

    public void setGoodslistChildren(List<CartBuyStep1Bean.GoodslistChildren> goodslistChildren) {
        this.goodslistChildren = goodslistChildren;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Ignores childPosition and returns the group's whole goods_list, because a group's single
        // child shows all of its goods.
        return goodslistChildren.get(groupPosition).goods_list;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The group position serves as the child id, which is unique only because each group has
        // at most one child.
        return groupPosition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.xlistview, null);
        }
        // The unchecked cast matches what getChild returns, the group's goods_list.
        List<CartBuyStep1Bean.GoodslistChildren> goods_list = (List<CartBuyStep1Bean.GoodslistChildren>) getChild(groupPosition, childPosition);
        // A new inner adapter is built on every call, even for a recycled convertView, so the
        // nested list always shows the current group's goods.
        OrderConfirmListAdapter listAdapter = new OrderConfirmListAdapter(
                mContext);
        XListView orderList = (XListView) convertView
                .findViewById(R.id.order_list);
        listAdapter.setGoods_list(goods_list);
        listAdapter.setOnConfirmListItemClickListener(this);
        orderList.setAdapter(listAdapter);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives 1 for a store with goods and 0 for an empty one; for example, 3 goods still give 1
        // child, not 3.
        return goodslistChildren.get(groupPosition).goods_list.size() > 0 ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return goodslistChildren.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list before setGoodslistChildren gives zero groups, so getGroup and
        // getChildrenCount, which have no null check, are not asked for any position.
        return goodslistChildren == null ? 0 : goodslistChildren.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.confirmation_order_expandable_title, null);
        }
        CartBuyStep1Bean.GoodslistChildren bean = (CartBuyStep1Bean.GoodslistChildren) getGroup(groupPosition);
        TextView storeName = (TextView) convertView
                .findViewById(R.id.store_name);
        // A fixed label goes before the store name.
        storeName.setText("店铺名称:" + bean.store_name);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void itemClick(String good_id) {
        // Puts the goods id under the extra key gc_id for the product details screen.
        Intent mIntent = new Intent(mContext, ActivityProductDetails.class);
        mIntent.putExtra("gc_id", good_id);
        mContext.startActivity(mIntent);
    }
}
