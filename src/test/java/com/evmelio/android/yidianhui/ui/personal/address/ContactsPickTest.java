/*
 * Registers a fake contacts provider under ContactsContract.AUTHORITY and checks the address
 * form's contact button. The button must start ACTION_PICK on Contacts.CONTENT_URI. Given the
 * picked contact's URI, the form must fill the name and phone fields from that provider's answers.
 * The provider's contact has two numbers, and the form is expected to show the one in the second
 * row.
 */
package com.evmelio.android.yidianhui.ui.personal.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

@RunWith(RobolectricTestRunner.class)
public class ContactsPickTest {

	/** The phone's contacts: contact 7, 王五, with two numbers */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers by URI alone. Any path starting with /contacts/7 gets one row with _ID 7 and a
		 * name. Every other query gets an empty cursor with CONTACT_ID and NUMBER columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (uri.getPath().startsWith("/contacts/7")) {
				MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME});
				contact.addRow(new Object[] {7, "王五"});
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
			// Numbers are added only for Phone.CONTENT_URI with a selection equal to exactly
			// Phone.CONTACT_ID + "=7", so a selection with spaces or one using selectionArgs gets
			// no rows.
			if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=7").equals(selection)) {
				phones.addRow(new Object[] {7, "010-12345678"});
				phones.addRow(new Object[] {7, "13700000000"});
			}
			return phones;
		}

		/**
		 * Returning true reports the provider as loaded. The write methods below do nothing and
		 * report no rows changed.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void thePickedContactGivesTheNameAndItsLastNumber() {
		// Registered before the activity is built, so the form's content resolver reaches this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityCreateAddress create = Robolectric.buildActivity(ActivityCreateAddress.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityCreateAddress.class)).setup().get();

		create.findViewById(R.id.open_content).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// The returned URI is Contacts.CONTENT_URI with "7" appended, whose path /contacts/7 hits
		// the provider's first branch.
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

		assertEquals("王五", ((TextView) create.findViewById(R.id.true_name)).getText().toString());
		// Of the two numbers returned, in the order 010-12345678 then 13700000000, the field shows
		// the second.
		assertEquals("13700000000", ((TextView) create.findViewById(R.id.mob_phone)).getText().toString());
	}
}
