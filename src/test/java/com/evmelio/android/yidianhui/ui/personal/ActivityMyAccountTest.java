/*
 * Robolectric tests for the account screen, run against a ShopServer started before each test with
 * the seeded buyer logged in; ShopTestSupport.finishRequests runs after each test. open() reaches
 * the screen the way a user does, through the personal tab's avatar, and returns only once the
 * loaded username shows. The edit test changes the name, sex, birthday and avatar through a
 * dialog, a child activity for result, a date dialog and an avatar result. It submits, then
 * reopens the screen to check that the server kept each change. The refusal test ends the login
 * key before submitting.
 */
package com.evmelio.android.yidianhui.ui.personal;

import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XAvatarSelector;

import net.simonvt.datepicker.DatePicker;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyAccountTest {

	/**
	 * Kept so a test can ask afterwards whether a request path went over clear text.
	 */
	private ShopServer server;

	@Before
	public void login() throws Exception {
		server = ShopTestSupport.startServer();
		ShopTestSupport.login(RuntimeEnvironment.getApplication(), "buyer", "123456");
	}

	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** Opens the screen from the personal tab's avatar, once the profile has loaded. */
	static ActivityMyAccount open() throws Exception {
		// Extra "current" set to 4 selects the personal tab, where the avatar click starts this
		// screen.
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current", 4);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
		main.findViewById(R.id.personal_center_user_avatar).performClick();
		// Robolectric only records the started intent, so the account activity is built from it by
		// hand.
		ActivityMyAccount account = Robolectric
				.buildActivity(ActivityMyAccount.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The username is the first sign that the profile request has answered; every later read
		// of the screen comes after it.
		waitFor(() -> text(account, R.id.modify_username_textview).equals("buyer"));
		return account;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The avatar's width, or -1 while AQuery shows none during its load */
	private static int avatarWidth(Activity account) {
		Drawable avatar = ((ImageView) account.findViewById(R.id.modify_avator)).getDrawable();
		return avatar == null ? -1 : avatar.getIntrinsicWidth();
	}

	private static void confirm(Dialog dialog) {
		// Finds the confirm-labelled view from the dialog window's root view and clicks it.
		ShopTestSupport.findText(dialog.getWindow().getDecorView(), "确定").performClick();
	}

	@Test
	public void showsTheProfile() throws Exception {
		ActivityMyAccount account = open();
		assertEquals("张三", text(account, R.id.modify_truename_textview));
		assertEquals("男", text(account, R.id.modify_sex_textview));
		assertEquals("1990-5-20", text(account, R.id.modify_birth_textview));
		// 40 px is the member's stored picture; the edit test uploads a 30 px one and waits for
		// that width instead.
		waitFor(() -> avatarWidth(account) == 40);
	}

	@Test
	public void editedNameSexBirthdayAndAvatarAreSavedBySubmit() throws Exception {
		ActivityMyAccount account = open();

		account.findViewById(R.id.modify_truename_layout).performClick();
		// The row click shows a dialog whose edit text starts filled with the current name.
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) nameDialog.findViewById(R.id.x_edittext_dialog_edittext);
		assertEquals("张三", name.getText().toString());
		name.setText("李四");
		confirm(nameDialog);
		assertEquals("李四", text(account, R.id.modify_truename_textview));

		account.findViewById(R.id.modify_sex_layout).performClick();
		// The sex screen is started for a result and carries the current value in the "sex" extra.
		ShadowActivity.IntentForResult sex = shadowOf(account).getNextStartedActivityForResult();
		assertEquals("男", sex.intent.getStringExtra("sex"));
		ActivityModifySex modifySex = Robolectric.buildActivity(ActivityModifySex.class, sex.intent).setup().get();
		// Index 2 of getCompoundDrawables is the right-hand drawable, present only on the
		// currently chosen option.
		assertNotNull(((TextView) modifySex.findViewById(R.id.male)).getCompoundDrawables()[2]);
		assertNull(((TextView) modifySex.findViewById(R.id.female)).getCompoundDrawables()[2]);
		modifySex.findViewById(R.id.female).performClick();
		assertTrue(modifySex.isFinishing());
		// Robolectric does not pass results between separately built activities, so the child's
		// code and intent are handed back by hand.
		shadowOf(account).receiveResult(sex.intent, shadowOf(modifySex).getResultCode(), shadowOf(modifySex).getResultIntent());
		assertEquals("女", text(account, R.id.modify_sex_textview));

		account.findViewById(R.id.modify_birth_layout).performClick();
		Dialog dateDialog = ShadowDialog.getLatestDialog();
		DatePicker picker = (DatePicker) dateDialog.findViewById(R.id.x_date_picker_dialog_select_date);
		assertEquals(1990, picker.getYear());
		// a day after today is taken back to today
		Calendar today = Calendar.getInstance();
		// January 1 of next year is always after today, so the clamp is visible as the year
		// falling back to this year.
		picker.updateDate(today.get(Calendar.YEAR) + 1, 0, 1);
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		// Months are zero-based here: year 1991, month 0, day 2 shows as 1991-1-2, with no zero
		// padding.
		picker.updateDate(1991, 0, 2);
		confirm(dateDialog);
		assertEquals("1991-1-2", text(account, R.id.modify_birth_textview));

		account.findViewById(R.id.modify_avator).performClick();
		ShadowActivity.IntentForResult avatar = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(XAvatarSelector.class.getName(), avatar.intent.getComponent().getClassName());
		// 30 px differs from the stored 40 px avatar, so the reopened screen's width shows whether
		// the upload was kept.
		Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF00AA00);
		// Stands in for the avatar selector's answer: RESULT_OK with the bitmap in the "data"
		// extra.
		shadowOf(account).receiveResult(avatar.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		// Clearing earlier toasts makes the wait below see only the submit's answer.
		ShadowToast.reset();
		account.findViewById(R.id.modify_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(account.isFinishing());

		// A fresh screen loads the profile from the server again, so these checks prove that the
		// submit saved every field.
		ActivityMyAccount again = open();
		assertEquals("李四", text(again, R.id.modify_truename_textview));
		assertEquals("女", text(again, R.id.modify_sex_textview));
		assertEquals("1991-1-2", text(again, R.id.modify_birth_textview));
		waitFor(() -> avatarWidth(again) == 30);
		// None of the three member_information calls this flow made may have gone over clear text.
		for (String op : new String[] { "get_information", "upload", "edit_information" }) {
			assertFalse(server.sentInCleartext("/mobile/index.php?act=member_information&op=" + op));
		}
	}

	@Test
	public void aSaveTheServerRefusesIsToldAndTheScreenStays() throws Exception {
		ActivityMyAccount account = open();
		// Lets the profile load finish before the key is ended, so only the submit meets the ended
		// key.
		ShopTestSupport.finishRequests();
		// the key ends on another device
		ShopTestSupport.call(PreferenceManagerUtils.getString(account, "token"), "act=logout", "client=android");

		ShadowToast.reset();
		account.findViewById(R.id.modify_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The server's refusal is shown as a toast, and unlike a successful save the screen does
		// not finish.
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertFalse(account.isFinishing());
	}
}
