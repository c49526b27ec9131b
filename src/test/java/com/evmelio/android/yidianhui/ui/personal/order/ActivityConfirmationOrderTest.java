/*
 * Robolectric tests of the order confirmation screen, each driven from a checkout of the seeded
 * buyer's cart through the shop server. checkout() opens the loaded cart and clicks settlement. It
 * then takes the intent started for a result, builds the confirmation activity from it and waits
 * until the freight has loaded. The address and invoice pickers are answered by handing results
 * straight back with receiveResult. Only the voucher list is also built as a real screen. The
 * tests check per-store goods and freight totals, picker results, the voucher limit, a failed
 * freight load and the missing-address case.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.personal.address.ActivityAddressManage;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;
import com.evmelio.android.yidianhui.ui.personal.invoice.ActivityInvoiceList;
import com.evmelio.android.yidianhui.ui.personal.invoice.bean.InvoiceListBean;
import com.evmelio.android.yidianhui.ui.personal.order.bean.VoucherListBean;
import com.evmelio.android.yidianhui.ui.product.FragmentShoppingCartTest;
import com.evmelio.android.yidianhui.ui.product.json.Json2CartBuyStep1;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
// a phone's screen, where the goods list has room between the address and the amounts
@Config(qualifiers = "w360dp-h640dp")
public class ActivityConfirmationOrderTest {

	/**
	 * The running test's server, kept so a test can ask whether a request went in cleartext or
	 * make requests fail.
	 */
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/**
	 * The id must name a TextView in the activity's layout, or the cast throws.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen that the activity started last, once it has started one */
	private static ShadowActivity.IntentForResult started(Activity activity) throws Exception {
		// The start can follow a network reply, hence the wait; peek leaves the intent queued so
		// the get that follows takes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The member's whole cart checked out from the cart tab, once checkout has the freight */
	private static ActivityConfirmationOrder checkout() throws Exception {
		MainActivity main = FragmentShoppingCartTest.openLoadedCart(4);
		main.findViewById(R.id.settlement).performClick();
		Intent intent = started(main).intent;
		assertEquals(ActivityConfirmationOrder.class.getName(), intent.getComponent().getClassName());
		// Each cart row with its count, as row 1 with three items and rows 2 to 4 with one each.
		assertEquals("1|3,2|1,3|1,4|1", intent.getStringExtra("cart_id"));
		ActivityConfirmationOrder checkout = Robolectric.buildActivity(ActivityConfirmationOrder.class, intent).setup().get();
		// Freight reads ￥0.00 until its reply arrives, so any other value ends the wait; a failed
		// freight load would leave this waiting, which is why the failure test builds the screen
		// itself.
		waitFor(() -> !"￥0.00".equals(text(checkout, R.id.goods_sum_freight)));
		return checkout;
	}

	@Test
	public void settlementShowsAddressGoodsPerStoreInvoiceAndFreightOncePerStore() throws Exception {
		ActivityConfirmationOrder checkout = checkout();
		// The first buy step must not have gone over plain HTTP.
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_buy&op=buy_step1"));
		assertEquals("张三", text(checkout, R.id.true_name));
		assertEquals("北京 北京市 东城区 长安街1号", text(checkout, R.id.area_info));
		assertEquals("个人 图书", text(checkout, R.id.need_invoice));
		ExpandableListView stores = (ExpandableListView) checkout.findViewById(R.id.order_expandablelist);
		assertEquals(2, stores.getExpandableListAdapter().getGroupCount());
		assertNotNull(findText(stores, "店铺名称:示例商城自营店"));
		assertNotNull(findText(stores, "经典童话绘本"));
		assertEquals("￥297.50", text(checkout, R.id.goods_sum_money));
		// each store has two goods and is charged 8.00 once for area 2
		assertEquals("￥16.00", text(checkout, R.id.goods_sum_freight));
		// 297.50 of goods plus 16.00 of freight gives the 313.50 to pay.
		assertEquals("￥313.50", text(checkout, R.id.real_payment));
	}

	@Test
	public void addressAndInvoicePickersChangeTheFreightAndTheInvoice() throws Exception {
		ActivityConfirmationOrder checkout = checkout();

		checkout.findViewById(R.id.address_layout).performClick();
		ShadowActivity.IntentForResult address = started(checkout);
		assertEquals(ActivityAddressManage.class.getName(), address.intent.getComponent().getClassName());
		assertTrue(address.intent.getBooleanExtra("CO", false));
		// AddressInfoChildren is an inner class, so it is created through an AddressListBean
		// instance.
		AddressListBean.AddressInfoChildren picked = new AddressListBean().new AddressInfoChildren();
		picked.address_id = "2";
		picked.true_name = "李四";
		picked.area_info = "上海 上海市 浦东新区";
		picked.address = "世纪大道2号";
		picked.area_id = "9";
		picked.city_id = "9";
		// The picked address goes back under address_info with result code 1; the name shows at
		// once, and the freight follows the new area.
		shadowOf(checkout).receiveResult(address.intent, 1, new Intent(address.intent).putExtra("address_info", picked));
		assertEquals("李四", text(checkout, R.id.true_name));
		// another area pays the default 12.00 a store
		waitFor(() -> "￥24.00".equals(text(checkout, R.id.goods_sum_freight)));
		// Two stores at 12.00 make 24.00, and 297.50 + 24.00 = 321.50.
		assertEquals("￥321.50", text(checkout, R.id.real_payment));

		checkout.findViewById(R.id.invoice_layout).performClick();
		ShadowActivity.IntentForResult invoice = started(checkout);
		assertEquals(ActivityInvoiceList.class.getName(), invoice.intent.getComponent().getClassName());
		InvoiceListBean.InvInfoChildren chosen = new InvoiceListBean().new InvInfoChildren();
		chosen.inv_id = "1";
		chosen.inv_title = "单位";
		chosen.inv_content = "办公用品";
		Bundle bundle = new Bundle();
		bundle.putSerializable("invoice", chosen);
		// The invoice goes back as a Serializable under invoice with result code 3; the screen
		// shows title and content joined by a space.
		shadowOf(checkout).receiveResult(invoice.intent, 3, new Intent(invoice.intent).putExtras(bundle));
		assertEquals("单位 办公用品", text(checkout, R.id.need_invoice));
	}

	@Test
	public void aVoucherLowersThePaymentAndNowPayMakesTheOrdersAndOpensPayment() throws Exception {
		ActivityConfirmationOrder checkout = checkout();
		checkout.findViewById(R.id.cash_coupon_layout).performClick();
		ShadowActivity.IntentForResult voucherIntent = started(checkout);
		// The voucher list is opened with the goods total, compared exactly.
		assertEquals(297.5, voucherIntent.intent.getDoubleExtra("goods_sum", 0), 0);
		// The real voucher list is built from that intent; picking its first row sets its result,
		// which is then handed to the confirmation screen.
		ActivityVoucherList vouchers = Robolectric.buildActivity(ActivityVoucherList.class, voucherIntent.intent).setup().get();
		ListView list = (ListView) vouchers.findViewById(R.id.voucher_list);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(checkout).receiveResult(voucherIntent.intent, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
		assertEquals("童书专营店满99元减10元", text(checkout, R.id.cash_coupon_txt));
		// The 10.00 voucher takes 313.50 down to 303.50.
		assertEquals("￥303.50", text(checkout, R.id.real_payment));

		checkout.findViewById(R.id.now_pay).performClick();
		Intent payment = started(checkout).intent;
		assertEquals(ActivityPayment.class.getName(), payment.getComponent().getClassName());
		// The pay_sn of the pay group the server makes for the new orders.
		assertEquals("800000000000000006", payment.getStringExtra("pay_sn"));
		// Confirmation closes itself once payment is started.
		assertTrue(checkout.isFinishing());

		// the ordered rows left the cart
		ShopTestSupport.finishRequests();
		// The cart reopens after the order and must show its empty view.
		MainActivity cart = FragmentShoppingCartTest.openCart();
		waitFor(() -> cart.findViewById(R.id.cart_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void nowPayMakesTheOrdersWhenTheFreightFailedToLoad() throws Exception {
		MainActivity main = FragmentShoppingCartTest.openLoadedCart(4);
		main.findViewById(R.id.settlement).performClick();
		Intent intent = started(main).intent;
		// Failing starts only after the cart intent is taken, so only the confirmation screen's
		// loads fail, and ends once they finish, so the order request can succeed.
		server.setFailing(true);
		ActivityConfirmationOrder checkout = Robolectric.buildActivity(ActivityConfirmationOrder.class, intent).setup().get();
		ShopTestSupport.finishRequests();
		server.setFailing(false);
		// With no freight reply the sum stays at its initial ￥0.00.
		assertEquals("￥0.00", text(checkout, R.id.goods_sum_freight));

		checkout.findViewById(R.id.now_pay).performClick();
		Intent payment = started(checkout).intent;
		assertEquals(ActivityPayment.class.getName(), payment.getComponent().getClassName());
		assertEquals("800000000000000006", payment.getStringExtra("pay_sn"));
	}

	@Test
	public void theServerRefusesAVoucherWhoseStoreDoesNotReachItsLimit() throws Exception {
		ActivityConfirmationOrder checkout = checkout();
		// store 2's goods come to 167.00, under the 500.00 of its voucher
		VoucherListBean.VoucherListChildren voucher = new VoucherListBean().new VoucherListChildren();
		voucher.voucher_store_id = "2";
		voucher.store_id = "2";
		voucher.voucher_price = 50;
		Bundle bundle = new Bundle();
		bundle.putSerializable("voucherbean", voucher);
		checkout.findViewById(R.id.cash_coupon_layout).performClick();
		// Result code 2 with the bean under voucherbean is the voucher reply; the voucher screen
		// itself is not built.
		shadowOf(checkout).receiveResult(started(checkout).intent, 2, new Intent().putExtras(bundle));

		checkout.findViewById(R.id.now_pay).performClick();
		// The refusal comes back as a toast, and the screen stays open.
		waitFor(() -> "代金券不可用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(checkout.isFinishing());
	}

	@Test
	public void withNoAddressNowPayAsksForOne() throws Exception {
		// The screen is built directly from an intent with the login token and a first-step bean
		// parsed from JSON with no addresses and no store carts.
		String token = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityConfirmationOrder.class);
		intent.putExtra("cartbuystep1bean", new Json2CartBuyStep1().changJson("{\"datas\": {\"address_info\": [], \"store_cart_list\": {}}}"));
		intent.putExtra("cart_id", "1|3");
		intent.putExtra("token", token);
		ActivityConfirmationOrder checkout = Robolectric.buildActivity(ActivityConfirmationOrder.class, intent).setup().get();
		// An empty address list shows the no-address view instead of the address block.
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.null_address).getVisibility());
		assertEquals(View.GONE, checkout.findViewById(R.id.address_layout).getVisibility());

		checkout.findViewById(R.id.now_pay).performClick();
		// The toast comes on the click itself; even after pending requests finish, nothing has
		// been started.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		ShopTestSupport.finishRequests();
		assertEquals(null, shadowOf(checkout).getNextStartedActivity());
	}
}
