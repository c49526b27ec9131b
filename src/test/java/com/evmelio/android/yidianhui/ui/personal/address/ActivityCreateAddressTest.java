/*
 * Drives the address form in Robolectric against the local server that ShopTestSupport starts
 * before each test and finishes after it. The first two tests reach the form from the address
 * manager's list. One uses the last row's add button to create an address, and one uses a row's
 * click layout to edit it. Each fills fields, feeds back the area picker's result, saves, and
 * checks the toast, that the form is finishing, and that the manager shows the change after a
 * pause and resume. The third test opens the form bare and presses save after each field it fills.
 * It checks that each missing field is named in form order, that no dialog appears, and that the
 * form stays open.
 */
package com.evmelio.android.yidianhui.ui.personal.address;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;

@RunWith(RobolectricTestRunner.class)
public class ActivityCreateAddressTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/**
	 * Sets a field's text straight through its view, with no key events, so any TextView or
	 * EditText in the form can be filled the same way.
	 */
	static void type(ActivityCreateAddress create, int id, String text) {
		((TextView) create.findViewById(id)).setText(text);
	}

	/** What the area picker hands back for a district of Shenzhen */
	static Intent shenzhen() {
		// AddressInfoChildren is an inner, non-static class, so it needs an enclosing
		// AddressListBean instance, hence the qualified new.
		AddressListBean.AddressInfoChildren area = new AddressListBean().new AddressInfoChildren();
		area.city_id = "20";
		area.area_id = "24";
		area.area_info = "广东 深圳市 南山区";
		Intent data = new Intent();
		// The first test checks that the form shows this area_info and that the server stores
		// city_id 20 and area_id 24 from it.
		data.putExtra("area", area);
		return data;
	}

	/** Saves the form and waits for its answer */
	static void save(ActivityCreateAddress create) throws Exception {
		// Clearing the toast record first means the wait below ends on this save's answer and not
		// on an earlier toast.
		ShadowToast.reset();
		create.findViewById(R.id.confirm).performClick();
		// The server answers asynchronously, so this polls until a toast appears instead of
		// reading it at once.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void addsANewDefaultAddressThatTheListShows() throws Exception {
		String key = ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityController<ActivityAddressManage> manageController = Robolectric.buildActivity(
				ActivityAddressManage.class, ActivityAddressManageTest.manageIntent()).setup();
		ActivityAddressManage manage = manageController.get();
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
		// Two children are the one seeded address row and the last row, which holds the add
		// button.
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.add_address).performClick();
		// The click only records the started intent, so the test builds the form from that intent
		// itself.
		ActivityCreateAddress create = Robolectric.buildActivity(ActivityCreateAddress.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals("新建收货地址", ShopTestSupport.findText(create.getWindow().getDecorView(), "新建收货地址").getText());

		type(create, R.id.true_name, "李四");
		type(create, R.id.mob_phone, "13900000000");
		type(create, R.id.detailed_address, "科技园2号");
		create.findViewById(R.id.area_txt).performClick();
		// Tapping the area text starts the picker for a result, and the test checks that it
		// targets ActivityAddressLinkage.
		Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(ActivityAddressLinkage.class.getName(), picker.getComponent().getClassName());
		// Hands the picker's answer back with result code 2, the same code the empty-field test
		// uses.
		shadowOf(create).receiveResult(picker, 2, shenzhen());
		assertEquals("广东 深圳市 南山区", ((TextView) create.findViewById(R.id.area_txt)).getText().toString());
		((CheckBox) create.findViewById(R.id.shopping_cart_select)).setChecked(true);
		save(create);

		assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
		// Advances the main looper's clock by 300 ms, so tasks posted with up to that delay run
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(create.isFinishing());
		// A pause and resume of the manager is what makes its list show the new address, which
		// lands as the second of three children, before the add row.
		manageController.pause().resume();
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("李四", ActivityAddressManageTest.text(list.getChildAt(1), R.id.true_name));
		assertEquals("广东 深圳市 南山区", ActivityAddressManageTest.text(list.getChildAt(1), R.id.area_info));
		assertEquals("科技园2号", ActivityAddressManageTest.text(list.getChildAt(1), R.id.address));

		// Reads the stored addresses straight from the server with the login key, so the check
		// does not depend on the list's display.
		JSONArray stored = new JSONObject(ShopTestSupport.call(key, "act=member_address&op=address_list", ""))
				.getJSONObject("datas").getJSONArray("address_list");
		// Checking the default box made the new address default and cleared the flag on the older
		// one: index 0 reads "0" and index 1 reads "1".
		assertEquals("0", stored.getJSONObject(0).getString("is_default"));
		assertEquals("1", stored.getJSONObject(1).getString("is_default"));
		assertEquals("20", stored.getJSONObject(1).getString("city_id"));
		assertEquals("24", stored.getJSONObject(1).getString("area_id"));
	}

	@Test
	public void aTapOnARowEditsThatAddress() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityController<ActivityAddressManage> manageController = Robolectric.buildActivity(
				ActivityAddressManage.class, ActivityAddressManageTest.manageIntent()).setup();
		ActivityAddressManage manage = manageController.get();
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
		waitFor(() -> list.getChildCount() == 2);
		// A tap on the row's click layout opens the same form in edit mode, with the title, the
		// fields, the default box and a confirm button reading 修改 all prefilled from that row.
		list.getChildAt(0).findViewById(R.id.address_click_layout).performClick();
		ActivityCreateAddress edit = Robolectric.buildActivity(ActivityCreateAddress.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();

		assertEquals("修改收货地址", ShopTestSupport.findText(edit.getWindow().getDecorView(), "修改收货地址").getText());
		assertEquals("张三", ((TextView) edit.findViewById(R.id.true_name)).getText().toString());
		assertEquals("13800000000", ((TextView) edit.findViewById(R.id.mob_phone)).getText().toString());
		assertEquals("北京 北京市 东城区", ((TextView) edit.findViewById(R.id.area_txt)).getText().toString());
		assertEquals("长安街1号", ((TextView) edit.findViewById(R.id.detailed_address)).getText().toString());
		assertTrue(((CheckBox) edit.findViewById(R.id.shopping_cart_select)).isChecked());
		assertEquals("修改", ((TextView) edit.findViewById(R.id.confirm)).getText().toString());

		type(edit, R.id.detailed_address, "长安街8号");
		save(edit);
		assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(edit.isFinishing());
		manageController.pause().resume();
		// The reload is asynchronous, so this waits for the edited text itself. The count of two
		// after it shows that the edit replaced the row and did not add one.
		waitFor(() -> ActivityAddressManageTest.text(list.getChildAt(0), R.id.address).equals("长安街8号"));
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void anEmptyFieldIsToldInFormOrderAndNothingIsSent() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityCreateAddress create = Robolectric.buildActivity(ActivityCreateAddress.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityCreateAddress.class)).setup().get();
		// Reset so the null check at the end sees only dialogs from this test.
		ShadowDialog.reset();

		// With every field empty, the toast names the receiver first. Later presses name the
		// phone, then the area, then the detailed address, each once the fields before it are
		// filled.
		create.findViewById(R.id.confirm).performClick();
		assertEquals("请填写收货人名称", ShadowToast.getTextOfLatestToast());
		type(create, R.id.true_name, "李四");
		create.findViewById(R.id.confirm).performClick();
		assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
		type(create, R.id.mob_phone, "13900000000");
		create.findViewById(R.id.confirm).performClick();
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.area_txt).performClick();
		// The area can only be set through the picker's result, as the first test does.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 2, shenzhen());
		create.findViewById(R.id.confirm).performClick();
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());

		// No dialog and no finishing after four rejected presses.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(create.isFinishing());
	}
}
