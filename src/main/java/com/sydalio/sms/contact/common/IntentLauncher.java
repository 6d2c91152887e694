package com.sydalio.sms.contact.common;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Starts the phone's dialer and contacts screens for a recipient.
 */
public class IntentLauncher {

	private final Context context;

	public IntentLauncher(Context context) {
		this.context = context;
	}

	/** Opens the dialer with the recipient's number. */
	public void call(Recipient recipient) {
		// ACTION_DIAL only opens the dialer with the number filled in. It places no call, so no
		// call permission is involved.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + recipient.getPhoneNumber())));
	}

	/** Opens the new-contact screen with the number filled in. */
	public void addContact(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		// The number goes in as an extra; the contacts screen fills its phone field from it.
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
		context.startActivity(intent);
	}

	public void viewContact(Recipient recipient) {
		// For a recipient that is no contact the id is -1, so the uri ends in /-1.
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, recipient.getContactId())));
	}
}
