/*
 * Backs the address list in two modes set by setSelect: select mode shows a checkbox per row and
 * manage mode shows a delete button instead. The last position is always drawn as the add-address
 * entry, hiding that item's own details, so callers pass one trailing item for it. Selection state
 * is shared between getView and onClick through `oldbox`, `children` and `address_id`: binding
 * ticks the selected or default row, and ticking a box moves the selection. Row, delete and add
 * clicks go to the registered AddressItemClickListener; the add entry passes null.
 */
package com.evmelio.android.yidianhui.ui.personal.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;

import java.util.List;

public class AddressManageAdapter extends BaseAdapter implements View.OnClickListener {

    private List<AddressListBean.AddressInfoChildren> address_list;
    private Context mContext;
    /**
     * The checkbox most recently ticked, either during binding or by a click; ticking another box
     * unticks this one.
     */
    private CheckBox oldbox;
    /**
     * The selected address bean, updated whenever a row is ticked.
     */
    private AddressListBean.AddressInfoChildren children;
    /**
     * Id of the selected address; while null, binding falls back to the row whose is_default is
     * "1".
     */
    private String address_id;
    private AddressItemClickListener addressItemClickListener;
    private AddressManagetView managetView;
    private boolean isSelect;

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public AddressManageAdapter(Context context) {
        this.mContext = context;
    }

    public void setChildren(AddressListBean.AddressInfoChildren children) {
        this.children = children;
    }

    public AddressListBean.AddressInfoChildren getChildren() {
        return children;
    }

    public void setAddress_list(List<AddressListBean.AddressInfoChildren> address_list) {
        this.address_list = address_list;
    }

    @Override
    public int getCount() {
        return address_list != null ? address_list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return address_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This local shadows the field of the same name, so the field is assigned through `this`
        // below.
        AddressListBean.AddressInfoChildren children = (AddressListBean.AddressInfoChildren) getItem(position);
        // A new row gets its view holder stored as the tag; recycled rows take it back from the
        // tag.
        if (convertView == null) {
            managetView = new AddressManagetView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.address_manage_list_item, null);
            managetView.box = (CheckBox) convertView
                    .findViewById(R.id.address_select);
            managetView.addressClick = (LinearLayout) convertView
                    .findViewById(R.id.address_click_layout);
            managetView.addAddress = (TextView) convertView
                    .findViewById(R.id.add_address);
            managetView.displayAddress = (LinearLayout) convertView
                    .findViewById(R.id.display_address);
            managetView.true_name = (TextView) convertView
                    .findViewById(R.id.true_name);
            managetView.area_info = (TextView) convertView
                    .findViewById(R.id.area_info);
            managetView.address = (TextView) convertView
                    .findViewById(R.id.address);
            managetView.mob_phone = (TextView) convertView
                    .findViewById(R.id.mob_phone);
            managetView.address_del = (TextView) convertView
                    .findViewById(R.id.address_del);
            convertView.setTag(managetView);
        } else {
            managetView = (AddressManagetView) convertView.getTag();
        }
        // With 3 items, positions 0 and 1 show addresses and position 2 shows only the add entry.
        if (position == getCount() - 1) {
            managetView.addAddress.setVisibility(View.VISIBLE);
            managetView.displayAddress.setVisibility(View.GONE);
        } else {
            managetView.addAddress.setVisibility(View.GONE);
            managetView.displayAddress.setVisibility(View.VISIBLE);
        }
        if (isSelect) {
            managetView.box.setVisibility(View.VISIBLE);
            managetView.address_del.setVisibility(View.GONE);
            // In select mode the default address is the selection until the user ticks another;
            // the selected row is ticked each time it is bound.
            if (address_id == null ? "1".equals(children.is_default) : address_id.equals(children.address_id)) {
                managetView.box.setChecked(true);
                oldbox = managetView.box;
                this.children = children;
                // Once set from the default row, later binds match by this id rather than by
                // is_default.
                address_id = children.address_id;
            } else {
                managetView.box.setChecked(false);
            }
        } else {
            managetView.address_del.setVisibility(View.VISIBLE);
            managetView.box.setVisibility(View.GONE);
        }
        managetView.true_name.setText(children.true_name);
        managetView.area_info.setText(children.area_info);
        managetView.address.setText(children.address);
        managetView.mob_phone.setText(children.mob_phone);

        // 监听
        managetView.addressClick.setTag(children);
        managetView.addressClick.setOnClickListener(this);
        managetView.addAddress.setOnClickListener(this);
        managetView.box.setOnClickListener(this);
        managetView.address_del.setOnClickListener(this);
        managetView.box.setTag(children);
        managetView.address_del.setTag(children);
        return convertView;
    }

    public String getAddress_id() {
        return address_id;
    }

    /**
     * Unchecks the box last ticked, but oldbox itself stays set.
     */
    public void setAddress_id(String address_id) {
        // Passing null makes the next bind select the default row again.
        this.address_id = address_id;
        if (oldbox != null) {
            oldbox.setChecked(false);
        }
    }

    public void setAddressItemClickListener(
            AddressItemClickListener addressItemClickListener) {
        this.addressItemClickListener = addressItemClickListener;
    }

    /**
     * Receives row taps and delete taps with the row's bean; itemClickListener gets null for the
     * add entry.
     */
    public static interface AddressItemClickListener {
        abstract void itemClickListener(AddressListBean.AddressInfoChildren addressInfo);

        abstract void itemDelClickListener(AddressListBean.AddressInfoChildren addressInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The box is set checked explicitly because a click on a ticked box toggles it off
            // first; this keeps exactly the tapped box ticked.
            case R.id.address_select:
                if (oldbox != null) {
                    oldbox.setChecked(false);
                }
                ((CheckBox) v).setChecked(true);
                oldbox = (CheckBox) v;
                children = (AddressListBean.AddressInfoChildren) v.getTag();
                address_id = children.address_id;
                break;
            case R.id.address_click_layout:
                if (addressItemClickListener != null) {
                    addressItemClickListener
                            .itemClickListener((AddressListBean.AddressInfoChildren) v.getTag());
                }
                break;
            case R.id.address_del:
                if (addressItemClickListener != null) {
                    addressItemClickListener
                            .itemDelClickListener((AddressListBean.AddressInfoChildren) v.getTag());
                }
                break;
            // Null tells the listener this is the add entry rather than an existing address.
            case R.id.add_address:
                if (addressItemClickListener != null) {
                    addressItemClickListener
                            .itemClickListener(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * View holder cached in each row's tag so views are looked up once per inflated row.
     */
    private class AddressManagetView {
        CheckBox box;
        LinearLayout addressClick, displayAddress;
        TextView addAddress;
        TextView true_name;
        TextView area_info;
        TextView address;
        TextView mob_phone;
        TextView address_del;
    }
}
