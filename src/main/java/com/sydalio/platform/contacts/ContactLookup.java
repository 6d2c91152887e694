/*
 * Answers whether a phone number belongs to a device contact. It first checks a static in-memory
 * list shared by all instances, and until that list is loaded it falls back to a query to the
 * contacts provider for each number. loadContacts fills the list once through ContactsReader.
 * After that, any number not in the list is reported as unknown without a query.
 */
package com.sydalio.platform.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactLookup {

	private static List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	private static boolean contactsLoaded = false;
	private static boolean loading = false;
	
	private ContactsReader contactsReader;
	private Context context;

	public ContactLookup(Context context) {
		this.contactsReader = new ContactsReader(context);
		this.context = context;
	}
	
	/**
	 * This is an exact string match, so the caller's number must already be in the normalized form
	 * that ContactInfo stores.
	 */
	private boolean containsNumber(ContactInfo contact, String number) {
		for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
			if (phoneNumber.getNumber().equals(number)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The result is not added to the cached list, so every lookup made before loading queries the
	 * provider again.
	 */
	private ContactInfo createContactFromNumber(String number) {
		String displayName = queryDisplayName(number);
		return displayName == null ? null : new ContactInfo(displayName, number);
	}
	
	private ContactInfo findCachedContact(String number) {
		for (ContactInfo contact : contacts) {
			if (containsNumber(contact, number))
				return contact;
		}
		return null;
	}

	@SuppressLint("DefaultLocale")
	private String queryDisplayName(String number) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	              Uri.encode(number));

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
						new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null); 
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		    }
		} catch ( NullPointerException ex ) { // the query may return no cursor
			ex.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
	    return null;
	}

	/**
	 * Before loading, an unknown number costs one provider query. After loading, the same number
	 * returns null at once.
	 */
	public ContactInfo findContact( String number ) {
		ContactInfo cachedContact = findCachedContact(number);
		if (cachedContact != null) return cachedContact;
		else return contactsLoaded ? null : createContactFromNumber(number);
	}

	/**
	 * The body runs at most once. If the reader returns an empty list, for example without
	 * contacts permission, contactsLoaded still becomes true and later lookups never query the
	 * provider.
	 */
	public void loadContacts() {
		if (contacts.size()==0 && !loading && !contactsLoaded) {
			loading = true;
			contacts = contactsReader.loadAllContacts();
			loading = false;
			contactsLoaded = true;
		}
	}

	public boolean hasContact(String number) {
		return findContact(number) != null; 
	}
}
