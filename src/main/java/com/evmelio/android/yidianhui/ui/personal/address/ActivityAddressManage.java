/*
 * Shows the member's saved addresses from the server. When launched with the boolean extra "CO" it
 * also acts as a picker: the confirm button returns the adapter's selected entry under
 * "address_info" with result code 1. The list is reloaded on every onResume, so coming back from
 * the create or edit screen refreshes it. Tapping an entry opens ActivityCreateAddress with that
 * entry. A delete tap asks for confirmation, posts the delete and, on success, clears the
 * adapter's selected id and reloads the list. The list and delete requests share one
 * progressDialog field.
 */
package com.evmelio.android.yidianhui.ui.personal.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.address.adapter.AddressManageAdapter;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XDefaultDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理
 */
public class ActivityAddressManage extends BaseActitity implements AddressManageAdapter.AddressItemClickListener {

    private XTitleBar addressManageBar;
    private Button createAddressbtn;
    private ListView mListView;
    private AsyncHttpTask asyncHttpTask = new AsyncHttpTask();
    private String token;
    private AddressListBean addressListBean;
    private AddressManageAdapter manageAdapter;
    private LinearLayout address_null, has_address, confirm_layout;
    private Button confirm;
    /**
     * Stays false unless the launching intent carries a "CO" extra set to true; it controls both
     * the confirm bar and the adapter's selection mode.
     */
    private boolean CO = false;
    private Intent mIntent;
    private XDefaultDialog mxDefaultDialog;
    private XProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        token =PreferenceManagerUtils.getString(this, "token");
        initWidget();
    }

    @Override
    protected void initWidget() {
        manageAdapter = new AddressManageAdapter(this);
        addressManageBar = (XTitleBar) findViewById(R.id.address_manage_bar);
        createAddressbtn = (Button) findViewById(R.id.create_address_btn);
        mListView = (ListView) findViewById(R.id.address_manage_list);
        address_null = (LinearLayout) findViewById(R.id.address_null);
        has_address = (LinearLayout) findViewById(R.id.has_address);
        confirm = (Button) findViewById(R.id.confirm);
        confirm_layout = (LinearLayout) findViewById(R.id.confirm_layout);
        addressManageBar.createActivityBackImageView(this);
        createAddressbtn.setOnClickListener(this);
        confirm.setOnClickListener(this);
        //判断初始化中是否需要CO 点击进入
        mIntent = getIntent();
        // getExtras returns null when the activity is started without extras; CO then keeps its
        // default.
        Bundle b = mIntent.getExtras();
        if (b != null) {
            CO = b.getBoolean("CO");
        }
        if (CO) {
            addressManageBar.setMidddleText("选择地址");
            confirm_layout.setVisibility(View.VISIBLE);
        }else {
            confirm_layout.setVisibility(View.GONE);
            addressManageBar.setMidddleText(getString(R.string.address_manage));
        }
        manageAdapter.setAddressItemClickListener(this);
        // Must run before setAdapter so the first rows are built in the matching mode.
        manageAdapter.setSelect(CO);
        mListView.setAdapter(manageAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched here rather than in onCreate so that returning from the create or
        // edit screen shows fresh data.
        asyncHttpTask.postMemberAddressList("https://www.mall.example/mobile/index.php?act=member_address&op=address_list");
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only the two buttons below are handled
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.create_address_btn:
                ActivityAddressManage.this.startActivity(newInstance(ActivityCreateAddress.class));
                break;
            case R.id.confirm:
                // getChildren is null until an entry is selected; the user gets a toast and the
                // screen stays open.
                if (manageAdapter.getChildren() == null) {
                    showToast("请选择送货地址");
                    break;
                }
                // The entry is sent as a serializable extra on the launching intent, which is then
                // returned as the result.
                mIntent.putExtra("address_info", manageAdapter.getChildren());
                setResult(1, mIntent);
                finish();
                break;

        }
    }

    /**
     * 确认是否删除地址
     */
    public void showDialog(Context mContext,final AddressListBean.AddressInfoChildren children) {
        mxDefaultDialog = new XDefaultDialog(mContext, R.style.XDialog
                , "是否删除地址？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mxDefaultDialog.dismiss();
                // The dialog is closed before the request starts; children is final so the
                // listener can capture it.
                asyncHttpTask.addressDel("https://www.mall.example/mobile/index.php?act=member_address&op=address_del",children);
            }
        }, "取消", null);
        mxDefaultDialog.show();
    }

    @Override
    public void itemClickListener(AddressListBean.AddressInfoChildren children) {
        // This local intent shadows the mIntent field. A null entry opens the create screen empty,
        // for adding a new address.
        Intent mIntent = newInstance(ActivityCreateAddress.class);
        if (children != null) {
            mIntent.putExtra("address", children);
        }
        startActivity(mIntent);
    }

    @Override
    public void itemDelClickListener(AddressListBean.AddressInfoChildren children) {
        showDialog(this,children);
    }

    /**
     * 用于地址的获取
     */
    private class AsyncHttpTask extends AsyncHttpClient {
        /**
         * 获取地址列表.
         *
         * @param url
         */
        public void postMemberAddressList(String url) {
            RequestParams params = new RequestParams();
            params.add("key", token);
            super.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // After a successful delete the delete dialog is still showing when this
                    // reload starts. Checking isShow reuses that dialog instead of stacking a
                    // second one, and onFinish below then closes it.
                    boolean isShow=false;
                    if (progressDialog!=null){
                        isShow=progressDialog.isShow();
                    }
                    if (!isShow){
                        progressDialog=new XProgressDialog(ActivityAddressManage.this, getString(R.string.xlistview_header_hint_loading));
                        progressDialog.showProgress();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Dismisses whichever dialog is currently in the shared field, including one
                    // left open by a delete.
                    progressDialog.dismissProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    String json = new String(binaryData);
                    addressListBean = new Gson().fromJson(json, AddressListBean.class);
                    if (addressListBean.datas.address_list != null && addressListBean.datas.address_list.size() > 0) {
                        // One blank entry is appended after the real ones, so two saved addresses
                        // give the adapter three entries.
                        addressListBean.datas.address_list.add(new AddressListBean().new AddressInfoChildren());
                        manageAdapter.setAddress_list(addressListBean.datas.address_list);
                        manageAdapter.notifyDataSetChanged();
                        has_address.setVisibility(View.VISIBLE);
                        address_null.setVisibility(View.GONE);//判断是否有地址，没有只看到创建地址的按钮.
                    } else {
                        // A missing or empty list shows only the empty-state view with the create
                        // button.
                        address_null.setVisibility(View.VISIBLE);
                        has_address.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // The dialog is still closed by onFinish after this toast.
                    showToast("服务器忙，请稍后重试");
                }
            });
        }

        /**
         * 删除地址
         *
         * @param url
         */
        public void addressDel(String url, AddressListBean.AddressInfoChildren children) {
            RequestParams params = new RequestParams();
            params.add("key", token);
            // The server identifies the address to delete by its address_id alone.
            params.add("address_id", children.address_id);
            super.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Each delete replaces the shared dialog field; on success this dialog stays
                    // open until the follow-up list request finishes.
                    progressDialog = new XProgressDialog(ActivityAddressManage.this, getString(R.string.xlistview_header_hint_loading));
                    progressDialog.showProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    String json = new String(binaryData);
                    try {
                        JSONObject object=new JSONObject(json);
                        // A "datas" value of "1" means success. Any other value is parsed as an
                        // object that may carry an "error" message.
                        if ("1".equals(object.getString("datas"))){
                            Toast.makeText(ActivityAddressManage.this,"删除成功",Toast.LENGTH_LONG).show();
                            // Clearing the selected id keeps the adapter from holding the id of
                            // the address that was just removed.
                            manageAdapter.setAddress_id("");
                            asyncHttpTask.postMemberAddressList("https://www.mall.example/mobile/index.php?act=member_address&op=address_list");
                        }else{
                            // No reload follows on this path, so the dialog has to be closed here.
                            progressDialog.dismissProgress();
                            JSONObject datas=new JSONObject(object.getString("datas"));
                            if (datas.has("error")){
                                Toast.makeText(ActivityAddressManage.this,datas.getString("error"),Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed response is only logged; the user sees no message.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // On network failure the dialog is closed without a toast, and the list is
                    // left unchanged.
                    progressDialog.dismissProgress();
                }
            });
        }
    }

}
