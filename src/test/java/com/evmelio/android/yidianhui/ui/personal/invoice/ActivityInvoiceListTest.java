/*
 * Tests the invoice list as checkout opens it, with no extras, against the local server. The list
 * shows the member's invoices above an add row and returns a tapped invoice to the caller. It
 * shows an empty view with a create button when there are none. It deletes only after a confirm,
 * and it shows the server's error when the invoice was already deleted elsewhere. open and text
 * are shared with the invoice form test.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.personal.address.ActivityAddressManageTest;
import com.evmelio.android.yidianhui.ui.personal.invoice.bean.InvoiceListBean;

@RunWith(RobolectricTestRunner.class)
public class ActivityInvoiceListTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** Opens the list with checkout's intent (no extras) once it has loaded */
	static ActivityInvoiceList open() throws Exception {
		ActivityInvoiceList invoices = Robolectric.buildActivity(ActivityInvoiceList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityInvoiceList.class)).setup().get();
		ListView list = (ListView) invoices.findViewById(R.id.invoice_list);
		// Loading is asynchronous and ends in either laid-out rows or the shown empty view, so the
		// wait accepts either.
		waitFor(() -> list.getChildCount() > 0 || invoices.findViewById(R.id.invoice_null).isShown());
		return invoices;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheInvoicesAndATapReturnsOne() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityInvoiceList invoices = open();
		ListView list = (ListView) invoices.findViewById(R.id.invoice_list);

		// The seeded invoice is row 0. Row 1 shows only the add button, with the invoice display
		// part gone.
		assertEquals(2, list.getChildCount());
		assertEquals("个人", text(list.getChildAt(0), R.id.inv_title));
		assertEquals("图书", text(list.getChildAt(0), R.id.inv_content));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.add_invoice).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.display_invoice).getVisibility());

		// A tap on a row's click layout finishes the list with result code 3 and that row's bean
		// under "invoice".
		list.getChildAt(0).findViewById(R.id.invoice_click_layout).performClick();
		assertTrue(invoices.isFinishing());
		assertEquals(3, shadowOf(invoices).getResultCode());
		InvoiceListBean.InvInfoChildren invoice = (InvoiceListBean.InvInfoChildren) shadowOf(invoices)
				.getResultIntent().getSerializableExtra("invoice");
		assertEquals("1", invoice.inv_id);
		assertEquals("个人", invoice.inv_title);
		assertEquals("图书", invoice.inv_content);
	}

	@Test
	public void withoutInvoicesOnlyTheCreateButtonShows() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// Deletes the seeded invoice 1 on the server before opening, so the list loads empty.
		ShopTestSupport.call(key, "act=member_invoice&op=invoice_del", "inv_id=1");
		ActivityInvoiceList invoices = open();

		assertEquals(View.VISIBLE, invoices.findViewById(R.id.invoice_null).getVisibility());
		assertEquals(View.GONE, invoices.findViewById(R.id.has_invoice).getVisibility());
		invoices.findViewById(R.id.create_invoice_btn).performClick();
		assertEquals(ActivityInvoiceInformation.class.getName(),
				shadowOf(invoices).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletesAnInvoiceAfterTheConfirm() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityInvoiceList invoices = open();
		ListView list = (ListView) invoices.findViewById(R.id.invoice_list);

		list.getChildAt(0).findViewById(R.id.inv_delect).performClick();
		// The same confirm helper the address tests use, given this screen's question.
		ActivityAddressManageTest.confirmDelete("是否删除发票？");
		assertEquals("删除发票成功", ShadowToast.getTextOfLatestToast());
		// After a successful delete the empty view shows, and the list stays open.
		waitFor(() -> invoices.findViewById(R.id.invoice_null).isShown());
		assertFalse(invoices.isFinishing());
	}

	@Test
	public void anInvoiceDeletedElsewhereGetsTheServersErrorAndTheDialogCloses() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityInvoiceList invoices = open();
		// The row stays on screen, but the server no longer holds invoice 1 when the delete is
		// confirmed.
		ShopTestSupport.call(key, "act=member_invoice&op=invoice_del", "inv_id=1");

		((ListView) invoices.findViewById(R.id.invoice_list)).getChildAt(0).findViewById(R.id.inv_delect).performClick();
		ActivityAddressManageTest.confirmDelete("是否删除发票？");
		// The server's message is shown as the toast, and the confirm dialog is closed.
		assertEquals("发票不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
