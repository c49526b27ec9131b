/*
 * Lists invoice content options fetched from the server and returns the one the user taps to the
 * calling screen. initWidget binds the list to its adapter, then the inner client posts the stored
 * login token. The success callback parses the "datas" member into an InvoiceContentBean and hands
 * its content list to the adapter. A tap reads the item's string from the adapter and finishes
 * with result code 3, which is the code ActivityInvoiceInformation checks for in onActivityResult.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.invoice.adapter.InvoiceContentListItemAdapter;
import com.evmelio.android.yidianhui.ui.personal.invoice.bean.InvoiceContentBean;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  描述：发票内容选择页
 */
public class ActivityInvoiceContent extends BaseActitity implements
		AdapterView.OnItemClickListener {

	private XTitleBar invoiceContentbar;
	private ListView invoiceList;
	private InvoiceContentListItemAdapter itemAdapter;

	/**
	 * Created with the activity. Its callbacks write into bean and itemAdapter, so initWidget must
	 * create the adapter before the request is posted.
	 */
	private AsyncHttpData asyncHttpData = new AsyncHttpData();
	private InvoiceContentBean bean;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_contnt);
		initWidget();
	}

	@Override
	protected void initWidget() {
		itemAdapter = new InvoiceContentListItemAdapter(this);
		invoiceList = (ListView) findViewById(R.id.invoice_content_list);
		invoiceContentbar = (XTitleBar) findViewById(R.id.invoice_content_bar);
		// Read before the request at the end of this method, because the client sends it as the
		// "key" parameter.
		token = PreferenceManagerUtils.getString(this, "token");
		invoiceContentbar.setMidddleText("发票内容");
		invoiceContentbar.createActivityBackImageView(this);
		invoiceList.setAdapter(itemAdapter);
		invoiceList.setOnItemClickListener(this);
		// 获取数据
		asyncHttpData.postInvoiceListContent();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String content = (String) itemAdapter.getItem(position);

		// The launching intent is reused to carry the result. The string goes under
		// "invoicecontent", the key the information page reads back.
		Intent mIntent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("invoicecontent", content);
		mIntent.putExtras(bundle);
		ActivityInvoiceContent.this.setResult(3, mIntent);
		this.finish();
	}

	private class AsyncHttpData extends AsyncHttpClient {

		public void postInvoiceListContent() {
			RequestParams params = new RequestParams();
			params.add("key", token);
			super.post("http://www.mall.example/mobile/index.php?act=member_invoice&op=invoice_content_list", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody);
								JSONObject obj = new JSONObject(json);
								// The response carries the payload in "datas" as a nested JSON
								// string, which Gson maps onto the bean. A missing "datas" ends in
								// the JSONException handler and leaves the list unchanged.
								String datas = obj.getString("datas");
								bean = new Gson().fromJson(datas,
										InvoiceContentBean.class);
								itemAdapter
										.setInvoiceContent(bean.invoice_content_list);
								itemAdapter.notifyDataSetChanged();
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
