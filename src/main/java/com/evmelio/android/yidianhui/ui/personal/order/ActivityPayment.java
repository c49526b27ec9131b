/*
 * Lets the user pick a payment method for the order given by the pay_sn extra, then sends the
 * payment. On start it fetches the available method codes and keeps only codes that newChildren
 * knows. A row is built for each kept code, and the codes are stored in paymentCodes in the same
 * order so a selected row index maps back to a code. Both requests use PaymentResponseHandler for
 * the progress dialog and the failure toast. A successful payment returns RESULT_OK and closes the
 * screen.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.order.adapter.PaymentAdapter;
import com.evmelio.android.yidianhui.ui.personal.order.bean.PaymentListBean;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择支付方式并支付订单，需传入支付单号pay_sn
 */
public class ActivityPayment extends BaseActitity {
	private XTitleBar paymentBar;
	private ListView paymentList;
	private Button nowPay;
	private PaymentAdapter adapter;
	private XProgressDialog progressDialog;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Read once from the launching intent and sent with the pay request.
	 */
	private String paySn;
	/**
	 * Login token from preferences, sent as the key parameter on both requests.
	 */
	private String token;
	/** 与列表中的支付方式一一对应的支付代码 */
	private List<String> paymentCodes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		paySn = getIntent().getStringExtra("pay_sn");
		token = PreferenceManagerUtils.getString(this, "token");
		initWidget();
	}

	@Override
	protected void initWidget() {
		adapter = new PaymentAdapter(this);
		paymentBar = (XTitleBar) findViewById(R.id.payment_bar);
		paymentList = (ListView) findViewById(R.id.payment_list);
		nowPay = (Button) findViewById(R.id.now_pay);
		paymentBar.createActivityBackImageView(this);
		paymentBar.setMidddleText("选择支付方式");
		paymentList.setAdapter(adapter);
		nowPay.setOnClickListener(this);
		getPaymentList();
	}

	@Override
	public void onClick(View v) {
		// The base handler does nothing; the switch below does the work.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.now_pay:
			// The adapter's selection is a map whose keys index paymentCodes; an empty map means
			// nothing has been chosen yet.
			if (adapter.getSelect().isEmpty()) {
				showToast("请选择支付方式");
			} else {
				// The first key picks the code. For example, if the server lists alipay, an
				// unknown code and wxpay, paymentCodes is alipay and wxpay, so row 1 pays with
				// wxpay.
				pay(paymentCodes.get(adapter.getSelect().keySet().iterator().next()));
			}
			break;
		default:
			break;
		}
	}

	/** 支付代码对应的图标、名称和说明，不认识的支付方式返回null */
	private PaymentListBean.PaymentListChildren newChildren(PaymentListBean bean, String code) {
		// PaymentListChildren is an inner class, so it is created through the bean instance.
		PaymentListBean.PaymentListChildren children = bean.new PaymentListChildren();
		switch (code) {
		case "alipay":
			children.pic = R.drawable.alipay_pay;
			children.title = getString(R.string.alipay_pay);
			children.remark = "";
			break;
		case "wxpay":
			children.pic = R.drawable.wechat_pay;
			children.title = getString(R.string.wechat_pay);
			children.remark = getString(R.string.wechat_remark);
			break;
		case "ydhpay":
			children.pic = R.drawable.ydh_pay;
			children.title = getString(R.string.ydh_pay);
			children.remark = getString(R.string.ydh_pay_remark);
			break;
		case "quickpay":
			children.pic = R.drawable.quick_payment;
			children.title = getString(R.string.quick_payment);
			children.remark = getString(R.string.quick_payment_remark);
			break;
		default:
			// An unrecognized code gets no row, and its code is also left out of paymentCodes.
			return null;
		}
		return children;
	}

	/**
	 * 可用的支付方式：{"datas":{"payment_list":["alipay","wxpay",...]}}，失败返回{"datas":{"error":"..."}}
	 */
	private void getPaymentList() {
		RequestParams params = new RequestParams();
		params.add("key", token);
		client.post("http://www.mall.example/mobile/index.php?act=member_payment&op=payment_list", params,
				new PaymentResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject datas = new JSONObject(new String(responseBody)).getJSONObject("datas");
					// An error reply shows its message and leaves the existing list unchanged.
					if (datas.has("error")) {
						showToast(datas.getString("error"));
						return;
					}
					PaymentListBean bean = new Gson().fromJson(datas.toString(), PaymentListBean.class);
					// Cleared before rebuilding so the codes line up with the new rows from index
					// 0.
					paymentCodes.clear();
					for (String code : bean.payment_list) {
						PaymentListBean.PaymentListChildren children = newChildren(bean, code);
						if (children != null) {
							// Adding the code and the row together, and only for known codes,
							// keeps paymentCodes index for index with the rows.
							paymentCodes.add(code);
							bean.childrens.add(children);
						}
					}
					adapter.setChildrens(bean.childrens);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 支付：成功返回{"datas":1}，失败返回{"datas":{"error":"..."}}
	 */
	private void pay(String paymentCode) {
		RequestParams params = new RequestParams();
		params.add("key", token);
		params.add("pay_sn", paySn);
		params.add("payment_code", paymentCode);
		client.post("http://www.mall.example/mobile/index.php?act=member_payment&op=pay", params,
				new PaymentResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject answer = new JSONObject(new String(responseBody));
					// A success reply has datas equal to 1, and getString turns it into the text 1
					// for this test.
					if ("1".equals(answer.getString("datas"))) {
						showToast("支付成功");
						// Tells the caller that payment went through before this screen closes.
						setResult(RESULT_OK);
						finish();
					} else {
						// Any other datas is expected to be an object; if it is not, getJSONObject
						// throws and the catch below only prints the error.
						JSONObject datas = answer.getJSONObject("datas");
						if (datas.has("error")) {
							showToast(datas.getString("error"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 两个请求共用：请求时显示加载框，结束时关闭，失败时提示服务器忙 */
	private abstract class PaymentResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			// Each request creates and shows a new dialog, which onFinish closes.
			progressDialog = new XProgressDialog(ActivityPayment.this, getString(R.string.xlistview_header_hint_loading));
			progressDialog.showProgress();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			showToast("服务器忙，请稍后重试");
		}

		@Override
		public void onFinish() {
			// onFinish runs after success and after failure, so the dialog always closes.
			progressDialog.dismissProgress();
		}
	}
}
