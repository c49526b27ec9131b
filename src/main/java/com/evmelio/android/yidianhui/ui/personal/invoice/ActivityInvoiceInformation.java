/*
 * Collects an invoice's title type, company name and content, then posts them to the server as a
 * new invoice. onClick drives the two check boxes as a mutually exclusive pair, starting on the
 * individual choice. The content text is not typed; it comes back from ActivityInvoiceContent
 * through onActivityResult. Confirming validates the fields and copies them into the inv_ fields,
 * and only then calls postAddInvoice, which reads those fields when it builds the request. A reply
 * whose "datas" object has an "inv_id" closes the page.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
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
 * 描述：发票信息
 */
public class ActivityInvoiceInformation extends BaseActitity {

	private XTitleBar invoiceInformationbar;
	private CheckBox company;// 公司
	private CheckBox individual;// 个人
	private EditText pleaseInputCompany;// 请输入公司名称
	private CheckBox listGoods;// 明细商品
	private TextView selectType;// 选择内容
	private Button confirm;
	private String token;
	/**
	 * Set in onClick to "person" or "company" and sent as is, so it must be filled before
	 * postAddInvoice runs.
	 */
	private String inv_title_select;// 抬头类型
	private String inv_title;// 发票抬头
	private String inv_content;// 发票内容

	private AsyncHttpData asyncHttpData = new AsyncHttpData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_invoice_information);
		initWidget();
	}

	@Override
	protected void initWidget() {
		invoiceInformationbar = (XTitleBar) findViewById(R.id.invoice_information_bar);
		company = (CheckBox) findViewById(R.id.company);
		individual = (CheckBox) findViewById(R.id.individual);
		pleaseInputCompany = (EditText) findViewById(R.id.please_input_company);
		listGoods = (CheckBox) findViewById(R.id.list_goods);
		selectType = (TextView) findViewById(R.id.select_type);
		token = PreferenceManagerUtils.getString(this, "token");
		confirm = (Button) findViewById(R.id.confirm);
		invoiceInformationbar
				.setMidddleText(getString(R.string.invoice_information));
		invoiceInformationbar.createActivityBackImageView(this);
		
		// Makes individual the default, so one of the two boxes is checked from the start.
		individual.setChecked(true);
		company.setOnClickListener(this);
		individual.setOnClickListener(this);
		listGoods.setOnClickListener(this);
		selectType.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.company:
			// Each box forces its own state on and the other off, so clicking an already checked
			// box keeps it checked instead of toggling it off.
			company.setChecked(true);
			individual.setChecked(false);
			break;
		case R.id.individual:
			individual.setChecked(true);
			company.setChecked(false);
			break;
		case R.id.list_goods:
			break;
		case R.id.select_type:
			// Request code 4 is not checked on return; onActivityResult reacts only to result code
			// 3.
			startActivityForResult(newInstance(ActivityInvoiceContent.class),4);
			break;
		case R.id.confirm:
			// Company with an empty name stops here and shows the field's hint as the message.
			// Individual skips the name check entirely.
			if (company.isChecked()
					&& TextUtils.isEmpty(pleaseInputCompany.getText()
							.toString())) {
				showToast(pleaseInputCompany.getHint().toString());
				return;
			} else {
				if (TextUtils.isEmpty(selectType.getText().toString())) {
					showToast("请选择发票内容");
					return;
				}
				if (individual.isChecked()) {
					inv_title_select = "person";
				} else if (company.isChecked()) {
					inv_title_select = "company";
					inv_title = pleaseInputCompany.getText().toString();
				}
				// Whatever text the content view shows is what gets sent, and that text is filled
				// only by the content page's result.
				inv_content = selectType.getText().toString();
				asyncHttpData.postAddInvoice();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ActivityInvoiceContent sets code 3 when an item is tapped. Backing out without a choice
		// gives a different code and leaves the text untouched.
		switch (resultCode) {// resultCode为回传的标记
		case 3:
			Bundle b = null;
			if(data!=null){
				b = data.getExtras(); // data为发票内容页回传的Intent
			}
			if(b!=null){
				selectType.setText(b.getString("invoicecontent"));// 回传的发票内容
			}
			break;
		default:
			break;
		}
	}

	private class AsyncHttpData extends AsyncHttpClient {

		public void postAddInvoice() {
			RequestParams params = new RequestParams();
			params.add("key", token);
			params.add("inv_title_select", inv_title_select);
			params.add("inv_title", inv_title);
			params.add("inv_content", inv_content);
			super.post("http://www.mall.example/mobile/index.php?act=member_invoice&op=invoice_add", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody);
								JSONObject obj = new JSONObject(json);
								JSONObject datas = new JSONObject(
										obj.getString("datas"));
								// Success is judged by the presence of "inv_id" in the parsed
								// "datas". After this page finishes, ActivityInvoiceList reloads
								// in onResume and shows the new entry.
								if (datas.has("inv_id")) {
									showToast("发票添加成功");
									ActivityInvoiceInformation.this.finish();
								} else {
									showToast("发票添加失败");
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
