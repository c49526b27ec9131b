/*
 * Tests the invoice form against the local server, reached either from the invoice list's add row
 * or opened directly. The first test picks the invoice content through ActivityInvoiceContent and
 * passes its result back to the form by hand. It then saves a personal invoice and checks that the
 * list shows it after a pause and resume. The second test checks the form's order of checks:
 * content first, then a company name once company is chosen. It also checks that the server still
 * holds only the seeded invoice until both are given.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityInvoiceInformationTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	private static void save(ActivityInvoiceInformation information) throws Exception {
		// Clearing the toast record means the wait ends on this save's answer and not on an
		// earlier validation toast.
		ShadowToast.reset();
		information.findViewById(R.id.confirm).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void addsAPersonalInvoiceWithAContentFromTheServersList() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityController<ActivityInvoiceList> listController = Robolectric.buildActivity(ActivityInvoiceList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityInvoiceList.class)).setup();
		ActivityInvoiceList invoices = listController.get();
		ListView list = (ListView) invoices.findViewById(R.id.invoice_list);
		// The seeded invoice plus the last row holding the add button.
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.add_invoice).performClick();
		ActivityInvoiceInformation information = Robolectric.buildActivity(ActivityInvoiceInformation.class,
				shadowOf(invoices).getNextStartedActivity()).setup().get();
		// A new form starts as a personal invoice.
		assertTrue(((CheckBox) information.findViewById(R.id.individual)).isChecked());

		information.findViewById(R.id.select_type).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(information).getNextStartedActivityForResult();
		// The content picker is started with request code 4.
		assertEquals(4, pick.requestCode);
		ActivityInvoiceContent contents = Robolectric.buildActivity(ActivityInvoiceContent.class, pick.intent).setup().get();
		ListView contentList = (ListView) contents.findViewById(R.id.invoice_content_list);
		// Four content rows load from the server, and the one at index 2 is 办公用品.
		waitFor(() -> contentList.getChildCount() == 4);
		assertEquals("办公用品", ((TextView) contentList.getChildAt(2)).getText().toString());
		contentList.performItemClick(contentList.getChildAt(2), 2, 2);
		// Choosing a content finishes the content screen with a result. The test hands that result
		// code and intent to the form itself, since Robolectric does not pass them between
		// activities.
		assertTrue(contents.isFinishing());
		shadowOf(information).receiveResult(pick.intent, shadowOf(contents).getResultCode(),
				shadowOf(contents).getResultIntent());
		assertEquals("办公用品", ((TextView) information.findViewById(R.id.select_type)).getText().toString());

		save(information);
		assertEquals("发票添加成功", ShadowToast.getTextOfLatestToast());
		// Unlike the address form, this one is already finishing when the toast is seen, with no
		// clock advance.
		assertTrue(information.isFinishing());
		// After the pause and resume, the new invoice is the second of three children, with 个人 as
		// its title.
		listController.pause().resume();
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("个人", ActivityInvoiceListTest.text(list.getChildAt(1), R.id.inv_title));
		assertEquals("办公用品", ActivityInvoiceListTest.text(list.getChildAt(1), R.id.inv_content));
	}

	@Test
	public void aCompanyNeedsItsNameAndEveryInvoiceAContent() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityInvoiceInformation information = Robolectric.buildActivity(ActivityInvoiceInformation.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityInvoiceInformation.class)).setup().get();

		// On an empty form, the content is the first thing asked for.
		information.findViewById(R.id.confirm).performClick();
		assertEquals("请选择发票内容", ShadowToast.getTextOfLatestToast());
		// Choosing company clears the individual box.
		information.findViewById(R.id.company).performClick();
		assertFalse(((CheckBox) information.findViewById(R.id.individual)).isChecked());
		((TextView) information.findViewById(R.id.select_type)).setText("图书");
		// With content set but no company name, the form asks for the name.
		information.findViewById(R.id.confirm).performClick();
		assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
		ShopTestSupport.finishRequests();
		// nothing was sent: the member still has the one seeded invoice
		assertEquals(1, new JSONObject(ShopTestSupport.call(key, "act=member_invoice&op=invoice_list", ""))
				.getJSONObject("datas").getJSONArray("invoice_list").length());

		((TextView) information.findViewById(R.id.please_input_company)).setText("某某科技有限公司");
		// Once a name is given the save goes through. The server stores the company name as
		// inv_title, where a personal invoice stores 个人.
		save(information);
		assertEquals("发票添加成功", ShadowToast.getTextOfLatestToast());
		JSONArray stored = new JSONObject(ShopTestSupport.call(key, "act=member_invoice&op=invoice_list", ""))
				.getJSONObject("datas").getJSONArray("invoice_list");
		assertEquals("某某科技有限公司", stored.getJSONObject(1).getString("inv_title"));
		assertEquals("图书", stored.getJSONObject(1).getString("inv_content"));
	}
}
