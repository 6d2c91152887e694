/*
 * Reads contacts and their phone numbers from the Android contacts provider. It returns empty
 * results whenever PermissionChecker's cached contacts flag is false. A contact's numbers come
 * from a second query on the phone data table, keyed by the contact id, and ContactInfo normalizes
 * them as they are added.
 */
package com.sydalio.platform.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sydalio.core.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class ContactsReader {

	private Context context;

	public ContactsReader(Context context) {
		this.context = context;
	}

	/**
	 * Reads only the first row of the given URI. An empty cursor yields a ContactInfo with an
	 * empty id and an empty name.
	 */
	public ContactInfo loadContact(Uri contactUri) {
		ContactInfo result = new ContactInfo();

		if (!PermissionChecker.isContactsPermissionGranted())
			return result;

		Cursor cursor = context.getContentResolver().query(contactUri, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			String id = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			result.setId(id);
			result.setDisplayName(cursor
					.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
			// HAS_PHONE_NUMBER is read as text and parsed, and a positive value triggers the phone
			// query for this contact.
			int hasPhone = Integer
					.parseInt(cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
			if (hasPhone > 0) {
				result.addPhoneNumbers(queryPhoneNumbers(id));
			}
		}

		cursor.close();
		return result;
	}

	/**
	 * Returns one entry per stored row. Repeated numbers collapse later in ContactInfo's set once
	 * they are normalized.
	 */
	private List<PhoneNumber> queryPhoneNumbers(String contactId) {
		List<PhoneNumber> result = new ArrayList<PhoneNumber>();

		Cursor phoneCursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);

		while (phoneCursor.moveToNext()) {
			String phone = phoneCursor
					.getString(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			result.add( new PhoneNumber(phone) );
		}

		phoneCursor.close();
		return result;
	}


	/**
	 * Issues one phone query for each contact that has numbers and leaves out contacts without
	 * any, so the list holds only contacts with at least one number.
	 */
	public List<ContactInfo> loadAllContacts() {
		List<ContactInfo> results = new ArrayList<ContactInfo>();

		if (!PermissionChecker.isContactsPermissionGranted())
			return results;

		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		
		// With zero rows the loop is skipped, and the cursor is still closed below.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ContactInfo result = new ContactInfo();

				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				result.setId(id);
				result.setDisplayName(cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				int hasPhone = Integer
						.parseInt(cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
				if (hasPhone > 0) {
					result.addPhoneNumbers(queryPhoneNumbers(id));
					results.add(result);
				}
			}
		}

		cursor.close();
		return results;
	}

}
