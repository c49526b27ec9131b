/*
 * Tests the address list in its two modes: plain management, and choosing for checkout when the
 * intent's bundle has "CO" set to true. open() builds the screen and returns once either rows or
 * the empty view show. For the seeded buyer the list holds one address and a last row with only
 * the add button. Tests add or delete addresses through direct server calls before opening. They
 * then check row contents, deletion after the confirm dialog, and server refusals. In checkout
 * mode they check the default ticked first, a changed tick surviving a reload, and the prompt when
 * nothing is ticked.
 */
package com.evmelio.android.yidianhui.ui.personal.address;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddressManageTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** Opens the screen with the intent given (the personal tab's and my account's have no extras) once it has loaded */
	static ActivityAddressManage open(Intent intent) throws Exception {
		ActivityAddressManage manage = Robolectric.buildActivity(ActivityAddressManage.class, intent).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
		// The empty view also counts as loaded, which the tests that delete every address need.
		waitFor(() -> list.getChildCount() > 0 || manage.findViewById(R.id.address_null).isShown());
		return manage;
	}

	static Intent manageIntent() {
		// No extras puts the screen in management mode.
		return new Intent(RuntimeEnvironment.getApplication(), ActivityAddressManage.class);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheMembersAddressesAndAnAddRow() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityAddressManage manage = open(manageIntent());
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);

		assertNotNull(ShopTestSupport.findText(manage.getWindow().getDecorView(), "地址管理"));
		assertEquals(View.GONE, manage.findViewById(R.id.confirm_layout).getVisibility());
		// Two rows: buyer's one seeded address and the add row.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("张三", text(row, R.id.true_name));
		assertEquals("13800000000", text(row, R.id.mob_phone));
		assertEquals("北京 北京市 东城区", text(row, R.id.area_info));
		assertEquals("长安街1号", text(row, R.id.address));
		assertEquals(View.VISIBLE, row.findViewById(R.id.address_del).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.address_select).getVisibility());
		// Address rows hide the add button, and the add row hides the address body.
		assertEquals(View.GONE, row.findViewById(R.id.add_address).getVisibility());
		View add = list.getChildAt(1);
		assertEquals(View.GONE, add.findViewById(R.id.display_address).getVisibility());

		add.findViewById(R.id.add_address).performClick();
		Intent started = shadowOf(manage).getNextStartedActivity();
		assertEquals(ActivityCreateAddress.class.getName(), started.getComponent().getClassName());
		assertEquals(null, started.getExtras());
	}

	@Test
	public void withoutAddressesOnlyTheCreateButtonShows() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// Deleting id 1, buyer's only address, leaves the member with none.
		ShopTestSupport.call(key, "act=member_address&op=address_del", "address_id=1");
		ActivityAddressManage manage = open(manageIntent());

		assertEquals(View.VISIBLE, manage.findViewById(R.id.address_null).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.has_address).getVisibility());
		manage.findViewById(R.id.create_address_btn).performClick();
		assertEquals(ActivityCreateAddress.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}

	/** Confirms the delete dialog that the last tap opened, and waits for the answer's toast */
	public static void confirmDelete(String question) throws Exception {
		// The delete tap just showed this confirm dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.my_dialog_textview)).getText().toString());
		ShadowToast.reset();
		// Button 1 confirms, and the dialog must close on the click, before the server answers.
		dialog.findViewById(R.id.my_dialog_button1).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void deletesAnAddressAfterTheConfirm() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityAddressManage manage = open(manageIntent());
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);

		list.getChildAt(0).findViewById(R.id.address_del).performClick();
		confirmDelete("是否删除地址？");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> manage.findViewById(R.id.address_null).isShown());
		assertEquals(View.GONE, manage.findViewById(R.id.has_address).getVisibility());
	}

	@Test
	public void anotherMembersOrAMissingAddressGetsTheServersErrorAndTheDialogCloses() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityAddressManage manage = open(manageIntent());
		// Buyer's only address has id 1, so neither 2 nor 99 is in buyer's list, and both get the
		// same error.
		for (String id : new String[] {"2", "99"}) {
			// No row exists for these ids, so the row's delete handler is called directly with a
			// built entry.
			AddressListBean.AddressInfoChildren other = new AddressListBean().new AddressInfoChildren();
			other.address_id = id;
			manage.itemDelClickListener(other);
			confirmDelete("是否删除地址？");
			assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// After both refusals the list still has its address row and add row.
		assertEquals(2, ((ListView) manage.findViewById(R.id.address_manage_list)).getChildCount());
	}

	/** Checkout's intent: a bundle with "CO" true */
	static Intent chooseIntent() {
		Intent intent = manageIntent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("CO", true);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Form fields for a second address, city 20 and area 24, with area_info already
	 * percent-encoded. is_default is left empty so the caller appends the flag; every call here
	 * appends 0.
	 */
	static final String SECOND = "true_name=李四&mob_phone=13900000000&city_id=20&area_id=24"
			+ "&area_info=%E5%B9%BF%E4%B8%9C&address=x&is_default=";

	@Test
	public void checkoutChoosesTheDefaultFirstOrAnother() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		// Adds a second address that is not the default.
		ShopTestSupport.call(key, "act=member_address&op=address_add", SECOND + "0");
		ActivityAddressManage choose = open(chooseIntent());
		ListView list = (ListView) choose.findViewById(R.id.address_manage_list);

		assertNotNull(ShopTestSupport.findText(choose.getWindow().getDecorView(), "选择地址"));
		assertEquals(View.VISIBLE, choose.findViewById(R.id.confirm_layout).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.address_del).getVisibility());
		CheckBox first = (CheckBox) list.getChildAt(0).findViewById(R.id.address_select);
		CheckBox second = (CheckBox) list.getChildAt(1).findViewById(R.id.address_select);
		// The seeded default address comes first and is ticked when the screen opens.
		assertTrue(first.isChecked());
		assertFalse(second.isChecked());

		second.performClick();
		// Runs the posted refresh, after which only the new tick remains.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isChecked());
		assertFalse(first.isChecked());
		choose.findViewById(R.id.confirm).performClick();

		assertTrue(choose.isFinishing());
		// The screen returns code 1, the chosen address in "address_info", and "CO" echoed back as
		// true.
		assertEquals(1, shadowOf(choose).getResultCode());
		AddressListBean.AddressInfoChildren chosen = (AddressListBean.AddressInfoChildren) shadowOf(choose)
				.getResultIntent().getSerializableExtra("address_info");
		assertEquals("李四", chosen.true_name);
		assertEquals("24", chosen.area_id);
		assertTrue(shadowOf(choose).getResultIntent().getBooleanExtra("CO", false));
	}

	@Test
	public void checkoutKeepsTheTickedAddressWhenTheListIsShownAgain() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ShopTestSupport.call(key, "act=member_address&op=address_add", SECOND + "0");
		ActivityController<ActivityAddressManage> controller = Robolectric.buildActivity(ActivityAddressManage.class,
				chooseIntent()).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.address_manage_list);
		// Three rows: two addresses and the add row.
		waitFor(() -> list.getChildCount() == 3);
		((CheckBox) list.getChildAt(1).findViewById(R.id.address_select)).performClick();

		// back from another screen, the list loads and binds its rows again
		controller.pause().resume();
		// After the reload finishes, the tick on the second address has survived in place of the
		// default.
		ShopTestSupport.finishRequests();
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.address_select)).isChecked());
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.address_select)).isChecked());
		controller.get().findViewById(R.id.confirm).performClick();
		assertEquals("李四", ((AddressListBean.AddressInfoChildren) shadowOf(controller.get()).getResultIntent()
				.getSerializableExtra("address_info")).true_name);
	}

	@Test
	public void checkoutWithoutADefaultAsksForOne() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ShopTestSupport.call(key, "act=member_address&op=address_add", SECOND + "0");
		// Adding a non-default address and deleting the seeded default leaves no default, so no
		// row starts ticked.
		ShopTestSupport.call(key, "act=member_address&op=address_del", "address_id=1");
		ActivityAddressManage choose = open(chooseIntent());
		assertFalse(((CheckBox) ((ListView) choose.findViewById(R.id.address_manage_list)).getChildAt(0)
				.findViewById(R.id.address_select)).isChecked());

		choose.findViewById(R.id.confirm).performClick();
		// With nothing ticked, confirming shows a prompt and the screen stays open.
		assertEquals("请选择送货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(choose.isFinishing());
	}
}
