/*
 * Tests the area picker, opened for a result from the create-address screen's area field. Each tap
 * on a row loads that area's children and shows the path chosen so far as the title. tap() waits
 * for the next level's first row, or for the picker to finish when the tapped area has no
 * children. The test walks three levels and checks the area the picker returns.
 */
package com.evmelio.android.yidianhui.ui.personal.address;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddressLinkageTest {

	@Before
	public void startServer() throws Exception {
		ShopTestSupport.startServer();
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	private static String row(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.address_name)).getText().toString();
	}

	/** Taps the area at the position, then waits until the next level shows its first area (or the picker ends) */
	private static void tap(ActivityAddressLinkage picker, int position, String nextFirst) throws Exception {
		ListView list = (ListView) picker.findViewById(R.id.address_linkage_list);
		// Passes the row view, position and id as a real ListView tap would.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// A null nextFirst means the tapped area is the last level, so the picker finishing is the
		// signal to wait for.
		waitFor(() -> nextFirst == null ? picker.isFinishing()
				: list.getChildCount() > 0 && row(list, 0).equals(nextFirst));
	}

	@Test
	public void picksLevelByLevelUntilALevelHasNoAreas() throws Exception {
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
		ActivityCreateAddress create = Robolectric.buildActivity(ActivityCreateAddress.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityCreateAddress.class)).setup().get();
		create.findViewById(R.id.area_txt).performClick();
		Intent intent = shadowOf(create).getNextStartedActivityForResult().intent;
		ActivityAddressLinkage picker = Robolectric.buildActivity(ActivityAddressLinkage.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.address_linkage_list);
		// The first level has three areas, and the one walked here is at position 2.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("广东", row(list, 2));

		// Position 2 leads to two cities and the title "广东"; position 1 of those adds its name to
		// the title and leads to the districts, and position 0 there ends the picker.
		tap(picker, 2, "广州市");
		assertEquals(2, list.getChildCount());
		assertEquals("广东", ((TextView) picker.findViewById(R.id.address_title)).getText().toString().trim());
		tap(picker, 1, "南山区");
		assertEquals("广东 深圳市", ((TextView) picker.findViewById(R.id.address_title)).getText().toString().trim());
		tap(picker, 0, null);

		// The picker finishes with code 2 and the last tapped area in the "area" extra.
		assertEquals(2, shadowOf(picker).getResultCode());
		AddressListBean.AddressInfoChildren area = (AddressListBean.AddressInfoChildren) shadowOf(picker)
				.getResultIntent().getSerializableExtra("area");
		// City 20 and area 24 are the same ids that the address tests post for their second
		// address.
		assertEquals("20", area.city_id);
		assertEquals("24", area.area_id);
		// area_info joins the names of the three chosen levels with spaces.
		assertEquals("广东 深圳市 南山区", area.area_info.trim());
		assertTrue(picker.isFinishing());
	}
}
