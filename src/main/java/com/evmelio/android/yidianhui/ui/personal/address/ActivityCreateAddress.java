/*
 * Shows a form for creating a new delivery address or editing an existing one, and posts it to the
 * server. When the launching intent carries an "address" extra, the form is prefilled and confirm
 * sends an edit request; otherwise a blank bean is made and confirm sends an add request. The
 * contacts picker (request code 1) fills the name and phone fields, and the area picker (request
 * code 2) fills the area text and the bean's area and city ids. On confirm the text fields are
 * copied into the shared `address` bean, checked in a fixed order, then posted by `AsyncHttpData`
 * with the stored token. A successful response shows a toast and finishes the activity 300 ms
 * later through `mHandler`.
 */
package com.evmelio.android.yidianhui.ui.personal.address;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreateAddress extends BaseActitity {
    private XTitleBar createAddressbar;
    private TextView openContent, true_name, mob_phone, area_txt,
            detailed_address;
    private Button confirm;
    private CheckBox shoppingCartSelect;

    /**
     * Single bean that both modes write into; in edit mode it also carries fields such as
     * address_id and tel_phone from the caller, which the requests send unchanged.
     */
    private AddressListBean.AddressInfoChildren address;
    private XProgressDialog progressDialog;
    private AsyncHttpData asyncHttpData = new AsyncHttpData();
    private String token;
    /**
     * Any message finishes the activity; a save posts one with a 300 ms delay, so the success
     * toast is already shown when the screen closes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_address);
        initWidget();
    }

    @Override
    protected void initWidget() {
        createAddressbar = (XTitleBar) findViewById(R.id.create_address_bar);
        openContent = (TextView) findViewById(R.id.open_content);
        true_name = (TextView) findViewById(R.id.true_name);
        mob_phone = (TextView) findViewById(R.id.mob_phone);
        area_txt = (TextView) findViewById(R.id.area_txt);
        detailed_address = (TextView) findViewById(R.id.detailed_address);
        confirm = (Button) findViewById(R.id.confirm);
        shoppingCartSelect = (CheckBox) findViewById(R.id.shopping_cart_select);

        createAddressbar.setMidddleText(getString(R.string.create_consignee));
        createAddressbar.createActivityBackImageView(this);
        // A non-null extra puts the screen into edit mode: the title, fields, button label and
        // default box are all taken from it.
        address = (AddressListBean.AddressInfoChildren) getIntent()
                .getSerializableExtra("address");
        confirm.setOnClickListener(this);
        if (address != null) {
            createAddressbar.setMidddleText("修改收货地址");
            true_name.setText(address.true_name);
            mob_phone.setText(address.mob_phone);
            area_txt.setText(address.area_info);
            detailed_address.setText(address.address);
            confirm.setText("修改");
            // Only the exact string "1" ticks the box; "0", null or any other value leaves it
            // unticked.
            if ("1".equals(address.is_default)) {
                shoppingCartSelect.setChecked(true);
            } else {
                shoppingCartSelect.setChecked(false);
            }
        } else {
            // The inner bean needs an enclosing AddressListBean instance; its fields start unset,
            // so area_id and city_id stay unset unless the area picker returns a result.
            address = (new AddressListBean()).new AddressInfoChildren();
        }
        // Read once here and sent as the "key" parameter of both requests.
        token = PreferenceManagerUtils.getString(this, "token");

        area_txt.setOnClickListener(this);
        openContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                // Fields are copied into the bean before validation, so even a rejected attempt
                // overwrites the bean's values.
                address.address = detailed_address.getText().toString();
                address.area_info = area_txt.getText().toString();
                address.mob_phone = mob_phone.getText().toString();
                address.true_name = true_name.getText().toString();
                if (shoppingCartSelect.isChecked()) {
                    address.is_default = "1";
                } else {
                    address.is_default = "0";
                }
                // Checks run in order and stop at the first empty field; with both name and phone
                // empty, only the name prompt appears.
                if (TextUtils.isEmpty(address.true_name)) {
                    showToast("请填写收货人名称");
                    break;
                } else if (TextUtils.isEmpty(address.mob_phone)) {
                    showToast("请填写联系方式");
                    break;
                } else if (TextUtils.isEmpty(address.area_info)) {
                    showToast("请选择所在地区");
                    break;
                } else if (TextUtils.isEmpty(address.address)) {
                    showToast("请填写详细地址");
                    break;
                } else if (confirm.getText().toString().equals("修改")) {// 修改地址
                    asyncHttpData
                            .postEditAddress("https://shop.example/mobile/index.php?act=member_address&op=address_edit");
                    break;
                } else {// 添加地址
                    asyncHttpData.postAddAddress("https://shop.example/mobile/index.php?act=member_address&op=address_add");
                    break;
                }
            // Picks a contact; the chosen contact's URI comes back in onActivityResult under
            // request code 1.
            case R.id.open_content:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
                break;
            case R.id.area_txt:
                // Opens the area picker; its result arrives under request code 2 with the chosen
                // area in the "area" extra.
                startActivityForResult(
                        ActivityCreateAddress.this.newInstance(ActivityAddressLinkage.class),
                        2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            // Contact result: the display name and _ID come from the first row of the picked
            // contact, then a second query finds that contact's phone rows.
            case (1):
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    ContentResolver cr = getContentResolver();
                    Cursor cursor = cr.query(contactData, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String contact;
                        String PhoneNumber = null;
                        int nameFieldColumnIndex = cursor
                                .getColumnIndex(PhoneLookup.DISPLAY_NAME);
                        contact = cursor.getString(nameFieldColumnIndex);
                        String ContactId = cursor.getString(cursor
                                .getColumnIndex(BaseColumns._ID));
                        // Phone rows are matched by CONTACT_ID equal to the picked contact's _ID.
                        Cursor phone = cr.query(Phone.CONTENT_URI, null,
                                Phone.CONTACT_ID + "=" + ContactId, null, null);
                        // The loop keeps only the last row's number; a contact with no numbers
                        // leaves PhoneNumber null, so the phone field is set to empty text.
                        while (phone.moveToNext()) {
                            PhoneNumber = phone.getString(phone
                                    .getColumnIndex(Phone.NUMBER));
                        }
                        phone.close();
                        cursor.close();
                        true_name.setText(contact);
                        mob_phone.setText(PhoneNumber);
                    }
                }
                break;

            case 2:
                // A cancelled picker can return no intent or no extras; either way nothing here
                // changes.
                Bundle bunde = null;
                if (data != null) {
                    bunde = data.getExtras();
                }
                if (bunde != null) {
                    AddressListBean.AddressInfoChildren children = (AddressListBean.AddressInfoChildren) bunde
                            .getSerializable("area");
                    area_txt.setText(children.area_info);
                    // Only the ids go into the bean here; area_info is copied from the text field
                    // when confirm is pressed.
                    address.area_id = children.area_id;
                    address.city_id = children.city_id;
                }
                break;
            default:
                break;

        }
    }

    /**
     * HTTP helper whose two post methods read the shared `address` bean and `token` at call time,
     * so they must run after onClick has filled the bean.
     */
    private class AsyncHttpData extends AsyncHttpClient {

        /**
         * The edit request sends the same fields as the add request plus address_id, which
         * identifies the record to change.
         */
        public void postEditAddress(String url) {
            RequestParams params = new RequestParams();
            params.add("area_id", address.area_id);
            params.add("key", token);
            params.add("address_id", address.address_id);
            params.add("true_name", address.true_name);
            params.add("city_id", address.city_id);
            params.add("area_info", address.area_info);
            params.add("address", address.address);
            params.add("tel_phone", address.tel_phone);
            params.add("mob_phone", address.mob_phone);
            params.add("is_default", address.is_default);
            super.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // A new progress dialog is made for each request in onStart and dismissed in
                    // onFinish through the same field.
                    progressDialog = new XProgressDialog(
                            ActivityCreateAddress.this,
                            getString(R.string.xlistview_header_hint_loading));
                    progressDialog.showProgress();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismissProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    String json = new String(responseBody);
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Edit succeeds when "datas" is the string "1"; otherwise "datas" is
                        // parsed as an object and its "error" text, if present, is shown.
                        if ("1".equals(obj.getString("datas"))) {
                            Toast.makeText(ActivityCreateAddress.this, "地址修改成功", Toast.LENGTH_LONG)
                                    .show();
                            mHandler.sendEmptyMessageDelayed(0, 300);
                        } else {
                            JSONObject datas = new JSONObject(obj
                                    .getString("datas"));
                            if (datas.has("error")) {
                                Toast.makeText(ActivityCreateAddress.this,
                                        datas.getString("error"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A "datas" value that is neither "1" nor a JSON object ends up here, so
                        // no toast is shown and the screen stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                }
            });
        }

        /**
         * Same parameters as the edit request except address_id, which the server supplies for a
         * new record.
         */
        public void postAddAddress(String url) {
            RequestParams params = new RequestParams();
            params.add("area_id", address.area_id);
            params.add("key", token);
            params.add("true_name", address.true_name);
            params.add("city_id", address.city_id);
            params.add("area_info", address.area_info);
            params.add("address", address.address);
            params.add("tel_phone", address.tel_phone);
            params.add("mob_phone", address.mob_phone);
            params.add("is_default", address.is_default);
            super.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog = new XProgressDialog(
                            ActivityCreateAddress.this,
                            getString(R.string.xlistview_header_hint_loading));
                    progressDialog.showProgress();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismissProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    String json = new String(responseBody);
                    try {
                        JSONObject obj = new JSONObject(json);
                        // For an add, "datas" is always parsed as an object; having an
                        // "address_id" key marks success.
                        JSONObject datas = new JSONObject(obj
                                .getString("datas"));
                        if (datas.has("address_id")) {
                            if(!TextUtils.isEmpty(datas.getString("address_id"))){
                                Toast.makeText(ActivityCreateAddress.this, "地址添加成功", Toast.LENGTH_LONG)
                                        .show();
                            }
                            // Having the key finishes the screen even when its value is empty; the
                            // toast appears only for a non-empty id.
                            mHandler.sendEmptyMessageDelayed(0, 300);
                        } else {
                            if (datas.has("error")) {
                                Toast.makeText(ActivityCreateAddress.this, datas.getString("error"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {

                }
            });
        }
    }
}
