/*
 * Robolectric tests of the payment screen against the shop server. open() starts the screen with a
 * pay_sn and waits until the payment ways have loaded or a toast has appeared. payAndWait() clicks
 * pay and waits for the toast that ends each attempt. Toasts are reset before each wait, since the
 * wait only checks that some toast exists and an older one would end it at once. The tests cover
 * choosing a way and paying, paying twice, and a logged-out member.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityPaymentTest {

	/** member 1's unpaid pay group of two orders (stubs/data/orders.json) */
	private static final String UNPAID = "800000000000000001";

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** Opens the screen as the order list does, once the payment ways have loaded (or a toast came). */
	private static ActivityPayment open(String paySn) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPayment.class);
		intent.putExtra("pay_sn", paySn);
		ShadowToast.reset();
		ActivityPayment payment = Robolectric.buildActivity(ActivityPayment.class, intent).setup().get();
		ListView list = (ListView) payment.findViewById(R.id.payment_list);
		// Either condition ends the wait, so a load that fails with no rows does not hang the
		// test.
		waitFor(() -> list.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return payment;
	}

	private static void payAndWait(ActivityPayment payment) throws Exception {
		ShadowToast.reset();
		payment.findViewById(R.id.now_pay).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void paysTheOrderWithTheChosenWay() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityPayment payment = open(UNPAID);
		ListView list = (ListView) payment.findViewById(R.id.payment_list);
		// Four ways are listed, and the first is chosen by default.
		assertEquals(4, list.getCount());
		assertEquals("支付宝支付", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("微信支付", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.pay_select)).isChecked());

		// Choosing the second row's button must uncheck the first; the wait gives the list time to
		// redraw.
		list.getChildAt(1).findViewById(R.id.pay_select).performClick();
		waitFor(() -> !((RadioButton) list.getChildAt(0).findViewById(R.id.pay_select)).isChecked());
		assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.pay_select)).isChecked());

		payAndWait(payment);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A successful payment closes the screen.
		assertTrue(payment.isFinishing());
	}

	@Test
	public void aPaidOrderCannotBePaidAgain() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// The first payment uses up the group, so a second screen for the same pay_sn is refused
		// with a toast and stays open.
		payAndWait(open(UNPAID));

		ActivityPayment again = open(UNPAID);
		payAndWait(again);
		assertEquals("订单不存在或已支付", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void loggedOutMemberIsToldAndCannotPay() throws Exception {
		// Without a login, loading the ways fails with a login toast and leaves the list empty.
		ActivityPayment payment = open(UNPAID);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) payment.findViewById(R.id.payment_list)).getCount());

		// With no way listed, pay asks for one and the screen stays open.
		payment.findViewById(R.id.now_pay).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertFalse(payment.isFinishing());
	}
}
