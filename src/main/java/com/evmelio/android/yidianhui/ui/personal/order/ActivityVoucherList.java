/*
 * Lists the user's vouchers from the server and can also act as a picker. In select mode, the
 * default, a tap returns the voucher to the caller with result code 2, provided its state is 1 and
 * goods_sum meets its limit. With isSelectVoucher false there is no tap handling. The parsed
 * response is kept in bean so taps can read the entries, and an empty list shows a placeholder.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.order.adapter.VoucherListAdapter;
import com.evmelio.android.yidianhui.ui.personal.order.bean.VoucherListBean;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 描述：我的优惠券。确认订单时（传入goods_sum）点击一张可用的优惠券，以结果码2返回"voucherbean"；
 * 个人中心传入isSelectVoucher=false时只显示列表
 */
public class ActivityVoucherList extends BaseActitity implements AdapterView.OnItemClickListener {
	/**
	 * Result code set when a voucher is chosen; the caller tells this result apart by its value.
	 */
	private static final int VOUCHER_RESULT = 2;

	private XTitleBar voucherListBar;
	private ListView voucherList;
	private View nullVoucher;
	private VoucherListAdapter adapter;
	private XProgressDialog progressDialog;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Kept from the last good response; onItemClick reads the tapped voucher from here.
	 */
	private VoucherListBean bean;
	private boolean isSelectVoucher;
	private double goodsSum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher_list);
		// A missing extra means select mode.
		isSelectVoucher = getIntent().getBooleanExtra("isSelectVoucher", true);
		// A missing extra means 0, so in select mode any voucher with a positive limit is refused.
		goodsSum = getIntent().getDoubleExtra("goods_sum", 0);
		initWidget();
	}

	@Override
	protected void initWidget() {
		adapter = new VoucherListAdapter(this);
		voucherListBar = (XTitleBar) findViewById(R.id.voucher_list_bar);
		voucherList = (ListView) findViewById(R.id.voucher_list);
		nullVoucher = findViewById(R.id.null_voucher);
		voucherListBar.createActivityBackImageView(this);
		voucherListBar.setMidddleText(isSelectVoucher ? "选择优惠券" : "我的优惠券");
		voucherList.setAdapter(adapter);
		if (isSelectVoucher) {
			// Taps are handled only in select mode; the list-only view ignores them.
			voucherList.setOnItemClickListener(this);
		}
		getVoucherList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions match voucher_list, because the adapter was given this same list.
		VoucherListBean.VoucherListChildren voucher = bean.datas.voucher_list.get(position);
		// State 1 is the usable state; any other state shows the server's own text explaining why.
		if (!"1".equals(voucher.voucher_state)) {
			showToast(voucher.voucher_state_text);
		} else if (goodsSum < voucher.voucher_limit) {
			// For example, a 100 limit on an 80 order is refused with the limit shown to two
			// decimals, 100.00.
			showToast("订单满" + String.format("%.2f", voucher.voucher_limit) + "元才可使用该优惠券");
		} else {
			// The launching intent is reused as the result, so its extras go back along with the
			// voucher.
			Intent mIntent = getIntent();
			mIntent.putExtra("voucherbean", voucher);
			setResult(VOUCHER_RESULT, mIntent);
			finish();
		}
	}

	/**
	 * 优惠券列表：{"datas":{"voucher_list":[...]},"page_total":1,"hasmore":false}，失败返回{"datas":{"error":"..."}}
	 */
	private void getVoucherList() {
		RequestParams params = new RequestParams();
		params.add("key", PreferenceManagerUtils.getString(this, "token"));
		client.post("http://www.mall.example/mobile/index.php?act=member_voucher&op=voucher_list", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				progressDialog = new XProgressDialog(ActivityVoucherList.this, getString(R.string.xlistview_header_hint_loading));
				progressDialog.showProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JsonObject answer = new JsonParser().parse(new String(responseBody)).getAsJsonObject();
				JsonObject datas = answer.getAsJsonObject("datas");
				// An error reply shows its message and leaves the list and placeholder as they
				// are.
				if (datas.has("error")) {
					showToast(datas.get("error").getAsString());
					return;
				}
				// The whole answer is mapped, not only datas, because VoucherListBean reaches the
				// list through its datas field.
				bean = new Gson().fromJson(answer, VoucherListBean.class);
				// A null or empty voucher_list hides the list and shows the no-voucher
				// placeholder.
				if (bean.datas.voucher_list != null && bean.datas.voucher_list.size() > 0) {
					adapter.setVoucher_list(bean.datas.voucher_list);
					adapter.notifyDataSetChanged();
					voucherList.setVisibility(View.VISIBLE);
					nullVoucher.setVisibility(View.GONE);
				} else {
					voucherList.setVisibility(View.GONE);
					nullVoucher.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器忙，请稍后重试");
			}

			@Override
			public void onFinish() {
				// Runs after success and after failure alike, closing the dialog that onStart
				// opened.
				progressDialog.dismissProgress();
			}
		});
	}
}
