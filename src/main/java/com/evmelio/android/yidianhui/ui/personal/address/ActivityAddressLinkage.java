/*
 * Lets the user pick an address region one level at a time from a server list. Each pick stores
 * the chosen id in area_id, appends its name to area_title and requests the children of that id.
 * The first pick fills children.city_id and the second fills children.area_id. When a response
 * comes back with an empty list, the accumulated entry is put into the launching intent under
 * "area" and returned with result code 2.
 */
package com.evmelio.android.yidianhui.ui.personal.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.address.adapter.AddressLinkageListAdapter;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AreaListBean;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 地址的三级联动
 */
public class ActivityAddressLinkage extends BaseActitity implements AdapterView.OnItemClickListener {

    private XTitleBar addressLinkageBar;
    private ListView addressLinkageList;
    private String area_id;
    private TextView address_title;
    private XProgressDialog dialog;
    private String token;
    private Intent mIntent;
    private AreaListBean areaListBean;
    /**
     * Starts empty, so the first pick yields a leading space: "" + " " + "A" gives " A". After any
     * pick it is no longer empty, which makes the title bar visible.
     */
    private String area_title="";
    /**
     * The region fields above and children below form the state that carries the selection across
     * successive requests.
     */
    private AsyncHttpData asyncHttpData = new AsyncHttpData();
    private AddressLinkageListAdapter linkageListAdapter;
    /**
     * Accumulates the chosen ids across picks; area_info is filled only when the final level is
     * reached.
     */
    private AddressListBean.AddressInfoChildren children=new AddressListBean().new AddressInfoChildren();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_linkage);
        initWidget();
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initWidget() {
        linkageListAdapter = new AddressLinkageListAdapter(this);
        addressLinkageBar = (XTitleBar) findViewById(R.id.address_linkage_bar);
        addressLinkageList = (ListView) findViewById(R.id.address_linkage_list);
        address_title = (TextView) findViewById(R.id.address_title);
        addressLinkageBar.createActivityBackImageView(this);
        addressLinkageBar.setMidddleText("选择地址");
        addressLinkageList.setOnItemClickListener(this);
        addressLinkageList.setAdapter(linkageListAdapter);
        token = PreferenceManagerUtils.getString(this, "token");
        mIntent=getIntent();
        // The first request runs before any pick, so area_id is still unset and the top level is
        // loaded.
        asyncHttpData.postAddressLinkage("https://www.mall.example/mobile/index.php?act=member_address&op=area_list");
    }

    /**
     * 点击后联动获取下级地区，并且标题联动
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AreaListBean.AreaListChildren areaListChildren= (AreaListBean.AreaListChildren) linkageListAdapter.getItem(position);
        // The order of these checks assigns the first pick to city_id and the second to area_id;
        // later picks change neither field.
        if (TextUtils.isEmpty(children.city_id)){
            children.city_id=areaListChildren.area_id;
        }else if (TextUtils.isEmpty(children.area_id)){
                children.area_id=areaListChildren.area_id;
        }

        // area_id must be set before the request below, because postAddressLinkage reads it when
        // it builds its parameters.
        area_id=areaListChildren.area_id;
        area_title=area_title+" "+areaListChildren.area_name;
        asyncHttpData.postAddressLinkage("https://www.mall.example/mobile/index.php?act=member_address&op=area_list");
    }

    /**
     * 获取地区列表
     */
    private class AsyncHttpData extends AsyncHttpClient {

        /**
         * token and area_id are read from the activity at call time, so each request sends the
         * current selection.
         */
        public void postAddressLinkage(String url) {
            RequestParams params = new RequestParams();
            params.add("key", token);
            params.add("area_id",area_id);
            super.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // A new dialog is created for every request and assigned to the shared field
                    // that onFinish dismisses.
                    dialog = new XProgressDialog(ActivityAddressLinkage.this, getString(R.string.xlistview_header_hint_loading));
                    dialog.showProgress();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismissProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    String json = new String(binaryData);
                    areaListBean = new Gson().fromJson(json, AreaListBean.class);
                    linkageListAdapter.setAreaList(areaListBean.datas.area_list);
                    linkageListAdapter.notifyDataSetChanged();
                    // A non-empty list means there is another level to choose. The title stays
                    // hidden only before the first pick, while area_title is still empty.
                    if (areaListBean.datas.area_list.size()>0){
                        if (TextUtils.isEmpty(area_title)){
                            address_title.setVisibility(View.GONE);
                        }else {
                            address_title.setText(area_title);
                            address_title.setVisibility(View.VISIBLE);
                        }
                    }else {
                            // no further level: return the chosen area to the caller
                            Bundle bundle=new Bundle();
                            children.area_info=area_title;
                            bundle.putSerializable("area",children);
                            mIntent.putExtras(bundle);
                            // The launching intent is reused as the result, so the extras it
                            // arrived with are returned as well.
                            setResult(2,mIntent);
                            finish();

                    }
                }

                // On failure the list keeps its previous contents and no message is shown.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                }
            });
        }

    }

}
