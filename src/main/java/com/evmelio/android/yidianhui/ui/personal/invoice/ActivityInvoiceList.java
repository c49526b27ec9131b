/*
 * Shows the member's saved invoices and lets the user pick one to return to the caller, delete
 * one, or open ActivityInvoiceInformation to add one. onResume posts the list request each time
 * the page comes forward, so returning from the add page refreshes it. The list reply switches
 * between the has_invoice and invoice_null layouts. Picking an entry finishes with result code 3
 * and the entry under "invoice". Deleting goes through a confirm dialog and then invoiceDel, which
 * posts the list request again on success. Both requests share the single progressDialog field.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice;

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
import com.evmelio.android.yidianhui.ui.personal.invoice.adapter.InvoiceListAdapter;
import com.evmelio.android.yidianhui.ui.personal.invoice.bean.InvoiceListBean;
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
 *  描述：发票列表页
 */
public class ActivityInvoiceList extends BaseActitity implements InvoiceListAdapter.InvoiceItemClickListener {

	private ListView invoice_list;
	private XTitleBar titlebar;
	private InvoiceListAdapter adapter;
	private Button createInvoiceBtn;
	/**
	 * Shared by both requests. The delete success path leaves it open, so the list request that
	 * follows reuses it and closes it in onFinish.
	 */
	private XProgressDialog progressDialog;
	private LinearLayout invoice_null, has_invoice;
	private XDefaultDialog mxDefaultDialog;
	private String token;
	private AsyncHttpTask asyncHttpTask = new AsyncHttpTask();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_list);
		// Read before initWidget and sent as the "key" parameter on every request.
		token = PreferenceManagerUtils.getString(this, "token");
		initWidget();
	}

	@Override
	protected void initWidget() {
		adapter = new InvoiceListAdapter(this);
		titlebar = (XTitleBar) findViewById(R.id.invoice_bar);
		createInvoiceBtn = (Button) findViewById(R.id.create_invoice_btn);
		invoice_null = (LinearLayout) findViewById(R.id.invoice_null);
		has_invoice = (LinearLayout) findViewById(R.id.has_invoice);
		invoice_list = (ListView) findViewById(R.id.invoice_list);
		titlebar.createActivityBackImageView(this);
		titlebar.setMidddleText("发票列表");
		createInvoiceBtn.setOnClickListener(this);
		invoice_list.setAdapter(adapter);
		adapter.setInvoiceItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//发票列表数据接口
		asyncHttpTask.postMemberInvoicList("http://www.mall.example/mobile/index.php?act=member_invoice&op=invoice_list");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.create_invoice_btn:
			startActivity(newInstance(ActivityInvoiceInformation.class));
			break;
		default:
			break;
		}
	}

	//点击选择发票
	@Override
	public void itemClickListener(InvoiceListBean.InvInfoChildren bean) {
		// A null entry has nothing to return, so the add page opens instead of finishing.
		if (bean != null) {
			Intent mIntent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("invoice", bean);
			mIntent.putExtras(bundle);
			ActivityInvoiceList.this.setResult(3, mIntent);
			this.finish();
		} else {
			startActivity(newInstance(ActivityInvoiceInformation.class));
		}
	}
	
	public void showDialog(Context mContext,final InvoiceListBean.InvInfoChildren bean) {
		// Only the confirm button gets a listener. It closes the dialog and posts the delete for
		// the captured entry.
		mxDefaultDialog = new XDefaultDialog(mContext,
				R.style.XDialog, "是否删除发票？", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mxDefaultDialog.dismiss();
						asyncHttpTask.invoiceDel(
								"http://www.mall.example/mobile/index.php?act=member_invoice&op=invoice_del", bean);
					}
				}, "取消", null);
		mxDefaultDialog.show();
	}
	
	//删除发票
	@Override
	public void itemDelClickListener(InvoiceListBean.InvInfoChildren bean) {
		showDialog(ActivityInvoiceList.this,bean);
	}

	private class AsyncHttpTask extends AsyncHttpClient {
		
		//发票列表获取
		public void postMemberInvoicList(String url) {
			RequestParams params = new RequestParams();
			params.add("key", token);
			super.post(url, params,new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					// Creates a dialog only when none is showing. After a delete, the delete
					// dialog is still open, isShow is true and that dialog is reused.
					boolean isShow = false;
					if (progressDialog != null) {
						isShow = progressDialog.isShow();
					}
					if (!isShow) {
						progressDialog = new XProgressDialog(
								ActivityInvoiceList.this,
								getString(R.string.xlistview_header_hint_loading));
						progressDialog.showProgress();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismissProgress();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					// The whole reply is mapped by Gson, unlike the delete path, which reads
					// "datas" by hand.
					InvoiceListBean bean = new Gson().fromJson(json,InvoiceListBean.class);
					if(bean.datas.invoice_list!=null){
						if(bean.datas.invoice_list.size()>0){
							// A non-empty list gets one blank InvInfoChildren appended after the
							// real entries, so two saved invoices give three rows in the adapter.
							bean.datas.invoice_list.add((new  InvoiceListBean()).new InvInfoChildren());
							adapter.setInvInfoChildrens(bean.datas.invoice_list);
							adapter.notifyDataSetChanged();
							has_invoice.setVisibility(View.VISIBLE);
							invoice_null.setVisibility(View.GONE);
						}else{
							has_invoice.setVisibility(View.GONE);
							invoice_null.setVisibility(View.VISIBLE);
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
				}
			});
		}
		
		//发票删除
		public void invoiceDel(String url,final InvoiceListBean.InvInfoChildren bean){
			RequestParams params = new RequestParams();
			params.add("key", token);
			params.add("inv_id", bean.inv_id);
			super.post(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					progressDialog = new XProgressDialog(
							ActivityInvoiceList.this,
							getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(json);
						// A "datas" of "1" means deleted; the dialog stays open and the refresh
						// below closes it. Any other value is parsed as an object, and its "error"
						// text is shown if present.
						if("1".equals(obj.getString("datas"))){
							Toast.makeText(ActivityInvoiceList.this, "删除发票成功", Toast.LENGTH_LONG).show();
							asyncHttpTask.postMemberInvoicList("http://www.mall.example/mobile/index.php?act=member_invoice&op=invoice_list");
						}else{
							progressDialog.dismissProgress();
							JSONObject datas = new JSONObject(obj.getString("datas"));
							if(datas.has("error")){
								Toast.makeText(ActivityInvoiceList.this, datas.getString("error"), Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// Closes the dialog on a failed delete, since no list refresh follows to close
					// it.
					progressDialog.dismissProgress();
				}
			});
		}
	}
}
