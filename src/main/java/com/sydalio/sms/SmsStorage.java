package com.sydalio.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the phone's SMS inbox.
 */
public class SmsStorage {

	private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

	private final Context context;

	public SmsStorage(Context context) {
		this.context = context;
	}

	/**
	 * How many inbox messages are stored from this address; a null address has none, and an
	 * unreadable store counts as empty.
	 */
	public int countStoredFrom(String address) {
		if (address == null) {
			return 0;
		}
		// Only _id is projected, since just the row count is used.
		Cursor cursor = context.getContentResolver().query(INBOX_URI, new String[] { "_id" },
				"address = ?", new String[] { address }, null);
		// ContentResolver.query returns null when the provider cannot be reached; that counts as
		// zero.
		if (cursor == null) {
			return 0;
		}
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
