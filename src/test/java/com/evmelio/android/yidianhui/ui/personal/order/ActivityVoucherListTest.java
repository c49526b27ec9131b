/*
 * Drives the voucher list screen under Robolectric against the local shop server that each test
 * starts first. fromCheckout builds the intent a checkout would send, carrying only a goods sum.
 * open sets the activity up and polls until rows are laid out or a toast appears, and tap clicks a
 * row the way a user would. The tests cover picking a voucher the sum qualifies for, the toasts
 * that refuse unusable ones, the list-only mode opened with isSelectVoucher false, and the toast
 * shown when nobody is logged in.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.personal.order.bean.VoucherListBean;

@RunWith(RobolectricTestRunner.class)
public class ActivityVoucherListTest {

	/**
	 * Runs before every test, so the request the activity sends during setup has a server to
	 * answer it.
	 */
	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** Checkout's intent: the goods sum in a bundle, no isSelectVoucher */
	private static Intent fromCheckout(double goodsSum) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVoucherList.class);
		Bundle bundle = new Bundle();
		bundle.putDouble("goods_sum", goodsSum);
		intent.putExtras(bundle);
		return intent;
	}

	private static ActivityVoucherList open(Intent intent) throws Exception {
		// setup() runs create, start and resume, so the list request is already on its way when
		// the view is looked up.
		ActivityVoucherList vouchers = Robolectric.buildActivity(ActivityVoucherList.class, intent).setup().get();
		ListView list = (ListView) vouchers.findViewById(R.id.voucher_list);
		// Either outcome ends the wait, rows laid out or a toast shown, so the same helper also
		// serves the logged-out test, where only the toast ever appears.
		waitFor(() -> list.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return vouchers;
	}

	private static void tap(ActivityVoucherList vouchers, int position) {
		ListView list = (ListView) vouchers.findViewById(R.id.voucher_list);
		// The click passes the row's view, its position and the adapter's id to the screen's item
		// listener; getChildAt counts only laid-out rows, so a position must be on screen.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void checkoutPicksAUsableVoucher() throws Exception {
		// Logs in as the buyer whose vouchers the server holds; the logged-out test shows that
		// without a login only the login toast comes back.
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// the goods just reach the first voucher's limit of 99
		ActivityVoucherList vouchers = open(fromCheckout(99));

		// Row 0 qualifies because 99 is not below its limit of 99, so the tap ends the screen with
		// a result instead of a toast.
		tap(vouchers, 0);

		assertTrue(vouchers.isFinishing());
		// A pick finishes with result code 2 and puts the chosen row's bean, as a Serializable,
		// under the extra voucherbean.
		assertEquals(2, shadowOf(vouchers).getResultCode());
		VoucherListBean.VoucherListChildren picked = (VoucherListBean.VoucherListChildren) shadowOf(vouchers)
				.getResultIntent().getSerializableExtra("voucherbean");
		assertEquals("童书专营店满99元减10元", picked.voucher_desc);
		assertEquals(10, picked.voucher_price, 0);
		assertEquals("1", picked.voucher_store_id);
		assertEquals("1", picked.store_id);
	}

	@Test
	public void checkoutRefusesVouchersItCannotUse() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityVoucherList vouchers = open(fromCheckout(99));

		tap(vouchers, 1);
		// Row 1 needs 500.00, which 99 does not reach; rows 2 and 3 are refused by their state,
		// used and expired, whatever the sum.
		assertEquals("订单满500.00元才可使用该优惠券", ShadowToast.getTextOfLatestToast());
		tap(vouchers, 2);
		assertEquals("已使用", ShadowToast.getTextOfLatestToast());
		tap(vouchers, 3);
		assertEquals("已过期", ShadowToast.getTextOfLatestToast());
		// None of the refusals finishes the screen or sets a result intent.
		assertFalse(vouchers.isFinishing());
		assertNull(shadowOf(vouchers).getResultIntent());
	}

	@Test
	public void personalCentreOnlyListsThem() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVoucherList.class);
		// isSelectVoucher false and no goods_sum bundle open the list for viewing only.
		intent.putExtra("isSelectVoucher", false);
		ActivityVoucherList vouchers = open(intent);
		ListView list = (ListView) vouchers.findViewById(R.id.voucher_list);

		// All four vouchers are rows, and the empty-list view stays hidden.
		assertEquals(4, list.getChildCount());
		assertEquals(View.GONE, vouchers.findViewById(R.id.null_voucher).getVisibility());
		// Row 3 is the expired voucher; its title and state text come from the server's data.
		View expired = list.getChildAt(3);
		assertEquals("文具旗舰店满100元减20元", ((TextView) expired.findViewById(R.id.voucher_title)).getText().toString());
		assertEquals("已过期", ((TextView) expired.findViewById(R.id.voucher_state)).getText().toString());

		// In this mode even a tap on a usable row leaves the screen open.
		tap(vouchers, 0);
		assertFalse(vouchers.isFinishing());
	}

	@Test
	public void loggedOutMemberIsTold() throws Exception {
		// No login happens here, so the request is answered with the login toast; getCount checks
		// the adapter itself, not just the rows on screen.
		ActivityVoucherList vouchers = open(fromCheckout(99));
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) vouchers.findViewById(R.id.voucher_list)).getCount());
	}
}
