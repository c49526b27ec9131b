/*
 * Robolectric tests of the order list screen and the screens it opens: payment, customer service,
 * logistics, product list and evaluation. open() logs in as the seeded buyer and starts the screen
 * on one of its five tabs. page() and list() poll the fragment manager until that tab's fragment
 * has a view and its list shows the wanted number of pay groups. Cancel and confirm-receive go
 * through a dialog that confirm() answers. The tests then wait for the list to shrink or the empty
 * view to show, and some check that the order requests did not go in cleartext.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MeiQiaActivity;
import com.evmelio.android.yidianhui.ui.personal.order.bean.OrderGroupEntity;
import com.evmelio.android.yidianhui.ui.product.ActivityProductList;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActivityOrderTest {

	/**
	 * The running test's server, kept for the cleartext checks.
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

	/** The orders screen as the personal tab opens it, on tab type (0 all ... 4 after-sale) */
	private static ActivityOrder open(int type) throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOrder.class).putExtra("order_intent_type", type);
		return Robolectric.buildActivity(ActivityOrder.class, intent).setup().get();
	}

	/** The view of the tab's fragment, once it has one */
	private static View page(ActivityOrder order, Class<? extends Fragment> tab) throws Exception {
		// A one-slot array, because the lambda can only capture effectively final locals; if
		// several fragments match, the last one found wins.
		View[] page = new View[1];
		waitFor(() -> {
			for (Fragment fragment : order.getSupportFragmentManager().getFragments()) {
				// A tab's fragment can exist before its view does, so both are required.
				if (tab.isInstance(fragment) && fragment.getView() != null) {
					page[0] = fragment.getView();
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** The tab's order list once it holds that many pay groups */
	private static ListView list(ActivityOrder order, Class<? extends Fragment> tab, int groups) throws Exception {
		XRefreshListView list = (XRefreshListView) page(order, tab).findViewById(R.id.order_list);
		// The adapter count includes the refresh list's header and footer rows, so they are
		// subtracted; the child count check makes sure rows past the header are laid out for
		// findText and findViewById.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == groups
				&& list.getChildCount() > list.getHeaderViewsCount());
		return list;
	}

	private static void confirm() {
		// Clicks the dialog button labelled 确定, the confirm choice of each cancel or receive
		// prompt.
		findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
	}

	private static Intent started(ActivityOrder order) throws Exception {
		// Waits because the start can follow a network reply.
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		return shadowOf(order).getNextStartedActivity();
	}

	@Test
	public void eachTabListsTheOrdersOfItsStateAndPages() throws Exception {
		// a seventh order, in a sixth pay group: goods 100 x3 of the cart, 105.00 + 8.00 freight - a 10.00 voucher
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// The extra order is made by posting the second buy step over HttpURLConnection with
		// form-encoded cart row, address and voucher, %7C being the encoded |.
		HttpURLConnection conn = (HttpURLConnection) new URL("https://www.mall.example/mobile/index.php?act=member_buy&op=buy_step2").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(("key=" + key + "&ifcart=1&cart_id=1%7C3&address_id=1&voucher=1%7C1%7C10").getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		// The reply's datas.pay_sn shows the order was made before the screen opens.
		assertEquals("800000000000000006", new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("datas").getString("pay_sn"));
		in.close();

		ActivityOrder order = open(0);
		ListView all = list(order, FragmentOrderAll.class, 5);
		assertNotNull(findText(all, "订单号：9000000000000007"));
		// 105.00 + 8.00 - 10.00 = 103.00, the total of the order made above.
		assertNotNull(findText(all, "￥103.00"));
		assertNotNull(findText(all, "（含运费￥8.00）"));
		// The fragment is taken from the manager so its load-more and refresh handlers can be
		// called directly instead of scrolling or pulling.
		FragmentOrderAll allTab = (FragmentOrderAll) order.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FragmentOrderAll).findFirst().get();
		// seven orders, each a row of its own, five a page
		allTab.onLoadMore();
		list(order, FragmentOrderAll.class, 7);
		// A refresh drops back to the first page of five.
		allTab.onRefresh();
		list(order, FragmentOrderAll.class, 5);

		RadioGroup tabs = (RadioGroup) order.findViewById(R.id.order_group);
		// Each tab button switches to its fragment, whose list is awaited with its own count:
		// three unpaid groups, then one each to send, to receive and after-sale.
		tabs.getChildAt(1).performClick();
		list(order, FragmentOrderWaitToPay.class, 3);
		tabs.getChildAt(2).performClick();
		assertNotNull(findText(list(order, FragmentOrderWaitToSend.class, 1), "订单号：9000000000000003"));
		tabs.getChildAt(3).performClick();
		assertNotNull(findText(list(order, FragmentOrderWaitToReceive.class, 1), "订单号：9000000000000004"));
		tabs.getChildAt(4).performClick();
		assertNotNull(findText(list(order, FragmentOrderCustomerService.class, 1), "订单号：9000000000000005"));
	}

	@Test
	public void anUnpaidOrderIsPaidOrCancelledFromTheList() throws Exception {
		ActivityOrder order = open(1);
		ListView unpaid = list(order, FragmentOrderWaitToPay.class, 2);
		assertNotNull(findText(unpaid, "待付款"));

		// findViewById on the list returns the first match among its children, so each button used
		// belongs to the first shown group.
		unpaid.findViewById(R.id.order_btn_pay).performClick();
		Intent payment = started(order);
		assertEquals(ActivityPayment.class.getName(), payment.getComponent().getClassName());
		// Pay opens the payment screen with that group's pay_sn.
		assertEquals("800000000000000001", payment.getStringExtra("pay_sn"));
		unpaid.findViewById(R.id.order_btn_contact_service).performClick();
		assertEquals(MeiQiaActivity.class.getName(), started(order).getComponent().getClassName());

		// the pay group's two orders (stores 1 and 2) are cancelled one after the other and leave
		assertNotNull(findText(unpaid, "订单号：9000000000000001"));
		unpaid.findViewById(R.id.order_btn_order_cancel).performClick();
		confirm();
		list(order, FragmentOrderWaitToPay.class, 1);
		assertNotNull(findText(unpaid, "订单号：9000000000000002"));
		unpaid.findViewById(R.id.order_btn_order_cancel).performClick();
		confirm();
		// After the second cancel the list is hidden and the empty view shows.
		View none = page(order, FragmentOrderWaitToPay.class).findViewById(R.id.order_all_view_no_order);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, unpaid.getVisibility());
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_order&op=order_cancel"));
		// The unpaid tab's reload must not go in cleartext either.
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_order&op=order_list&page=5&curpage=1&getpayment=true&state_type=10"));
		// The empty view's button opens the product list.
		none.findViewById(R.id.order_look_look).performClick();
		assertEquals(ActivityProductList.class.getName(), started(order).getComponent().getClassName());
	}

	@Test
	public void aCancelInTheAllTabKeepsTheOtherOrdersListed() throws Exception {
		ActivityOrder order = open(0);
		ListView all = list(order, FragmentOrderAll.class, 5);
		// In the all tab a cancelled order stays listed with its new state, so there are still
		// five groups.
		all.findViewById(R.id.order_btn_order_cancel).performClick();
		confirm();
		ShopTestSupport.finishRequests();
		list(order, FragmentOrderAll.class, 5);
		// the first page of all orders, the cancelled one among them
		StringBuilder states = new StringBuilder();
		// Only group entries are read; the list's other items are skipped.
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			if (all.getAdapter().getItem(i) instanceof OrderGroupEntity) {
				// Each group's first order gives the state listed.
				states.append(((OrderGroupEntity) all.getAdapter().getItem(i)).getOrderList().get(0).getOrderStatus()).append(' ');
			}
		}
		assertEquals("已取消 待付款 待发货 待收货 已完成 ", states.toString());
	}

	@Test
	public void anOrderWithoutGoodsListsNoGoodsOfTheOrderBefore() throws Exception {
		// seeded: newcomer's unpaid orders 7000000000000001 (one 经典童话绘本) and 7000000000000002 (no goods)
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "newcomer", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOrder.class).putExtra("order_intent_type", 1);
		ActivityOrder order = Robolectric.buildActivity(ActivityOrder.class, intent).setup().get();
		ListView unpaid = list(order, FragmentOrderWaitToPay.class, 2);
		StringBuilder rows = new StringBuilder();
		// Laid-out children without a product-count view are skipped.
		for (int i = 0; i < unpaid.getChildCount(); i++) {
			TextView count = (TextView) unpaid.getChildAt(i).findViewById(R.id.order_list_item_total_product_count);
			if (count != null) {
				rows.append(((TextView) unpaid.getChildAt(i).findViewById(R.id.order_id)).getText()).append(' ').append(count.getText()).append('\n');
			}
		}
		// The order without goods shows 0 items, not the count of the order before it.
		assertEquals("订单号：7000000000000001 共1件商品\n订单号：7000000000000002 共0件商品\n", rows.toString());
	}

	@Test
	public void payingMovesThePayGroupsOrdersToTheToSendTab() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// The group is paid on the payment screen first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPayment.class).putExtra("pay_sn", "800000000000000001");
		ActivityPayment payment = Robolectric.buildActivity(ActivityPayment.class, intent).setup().get();
		ListView ways = (ListView) payment.findViewById(R.id.payment_list);
		waitFor(() -> ways.getChildCount() > 0);
		payment.findViewById(R.id.now_pay).performClick();
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));

		ActivityOrder order = open(2);
		// The to-send tab then holds three groups, the paid one among them.
		assertNotNull(findText(list(order, FragmentOrderWaitToSend.class, 3), "订单号：9000000000000001"));
	}

	@Test
	public void aSentOrderIsTrackedAndReceived() throws Exception {
		ActivityOrder order = open(3);
		ListView sent = list(order, FragmentOrderWaitToReceive.class, 1);

		// The logistics screen is built from the started intent to check the carrier, waybill and
		// three tracking steps it shows.
		sent.findViewById(R.id.order_btn_check_logistics).performClick();
		Intent logistics = started(order);
		assertEquals(ActivityLogisticsInfo.class.getName(), logistics.getComponent().getClassName());
		ActivityLogisticsInfo info = Robolectric.buildActivity(ActivityLogisticsInfo.class, logistics).setup().get();
		assertEquals("物流名称：顺丰速运", ((TextView) info.findViewById(R.id.logistics_name)).getText().toString());
		assertEquals("物流单号：SF1000000004", ((TextView) info.findViewById(R.id.logistics_num)).getText().toString());
		ListView steps = (ListView) info.findViewById(R.id.logistics_list);
		assertEquals(3, steps.getCount());
		assertEquals("快件已到达北京东城营业点，正在派送", ((TextView) steps.getChildAt(0).findViewById(R.id.logistics_content)).getText().toString());
		assertEquals("2026-12-16 18:20:00", ((TextView) steps.getChildAt(0).findViewById(R.id.logistics_time)).getText().toString());

		// Confirming receipt empties the to-receive tab and moves the order to after-sale, which
		// goes from one group to two.
		sent.findViewById(R.id.order_btn_confirm_receive).performClick();
		confirm();
		View none = page(order, FragmentOrderWaitToReceive.class).findViewById(R.id.order_all_view_no_order);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		((RadioGroup) order.findViewById(R.id.order_group)).getChildAt(4).performClick();
		list(order, FragmentOrderCustomerService.class, 2);
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_order&op=search_deliver"));
		assertFalse(server.sentInCleartext("/mobile/index.php?act=member_order&op=order_receive"));
	}

	@Test
	public void theEvaluateScreenOpens() {
		// Built with no intent; only the title text and the rating bar are checked.
		ActivityOrderEvaluate evaluate = Robolectric.buildActivity(ActivityOrderEvaluate.class).setup().get();
		assertNotNull(findText(evaluate.getWindow().getDecorView(), "评价订单"));
		assertNotNull(evaluate.findViewById(R.id.ratingBar));
	}
}
