package com.sydalio.sms.contact.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The other party of a thread: its phone number and, when the number belongs to a contact, that
 * contact's name and id.
 */
public class Recipient {

	private final String phoneNumber;
	private final String name;
	private final long contactId;

	private Recipient(String phoneNumber, String name, long contactId) {
		this.phoneNumber = phoneNumber;
		this.name = name;
		this.contactId = contactId;
	}

	/**
	 * Looks the number up in the phone's contacts; an unknown number gives a recipient without a
	 * name (null).
	 */
	public static Recipient lookup(Context context, String phoneNumber) {
		// Null or empty numbers skip the query and give a nameless recipient with id -1.
		if (phoneNumber == null || phoneNumber.length() == 0)
			return new Recipient(phoneNumber, null, -1);
		// Uri.encode keeps a leading + or spaces from being read as part of the uri's syntax.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		// The projection order fixes the indexes read below: 0 is the contact id, 1 the display
		// name.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		try {
			// When several contacts share the number, only the first match is used.
			if (cursor != null && cursor.moveToFirst())
				return new Recipient(phoneNumber, cursor.getString(1), cursor.getLong(0));
		} finally {
			// Reached on every path, including the early return, so the cursor is always closed.
			if (cursor != null)
				cursor.close();
		}
		return new Recipient(phoneNumber, null, -1);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/** The contact's name, or null for a number that is no contact. */
	public String getName() {
		return name;
	}

	/** The contact's id, -1 for a number that is no contact. */
	long getContactId() {
		return contactId;
	}
}
