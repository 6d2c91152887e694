/*
 * Loads every message in the SMS inbox content provider into SmsMessage objects, newest first.
 * Each row's millisecond timestamp is turned into a Calendar.
 */
package com.sydalio.platform.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmsReader {

	private Context context;

	public SmsReader(Context context) {
		this.context = context;
	}

	/**
	 * Sorting by date descending puts the newest message first in the list that readInbox returns.
	 */
	private Cursor queryInbox() {
		Uri mSmsQueryUri = Uri.parse("content://sms/inbox");
		return context.getContentResolver().query(mSmsQueryUri, null, null, null,
				"date DESC");
	}
	
	public List<SmsMessage> readInbox() {
		ArrayList<SmsMessage> results = new ArrayList<SmsMessage>();
		
		Cursor c = queryInbox();
		while (c.moveToNext()) {
			long recid = c.getLong(c.getColumnIndex("_id"));
			String fromAddr = c.getString(c.getColumnIndex("address"));
			String person = c.getString(c.getColumnIndex("person"));
			// Only body uses getColumnIndexOrThrow, so a missing body column throws
			// IllegalArgumentException.
			String body = c.getString(c.getColumnIndexOrThrow("body"));
			// The date column holds epoch milliseconds, and Calendar.getInstance uses the default
			// time zone and locale.
			long receivedMillis = c.getLong(c.getColumnIndex("date"));
			Calendar receivingTime = Calendar.getInstance();
			receivingTime.setTimeInMillis(receivedMillis);

			SmsMessage msg = new SmsMessage(
					recid, fromAddr, person, body, receivingTime);
			results.add(msg);
		}

		c.close();
		return results;
	}
	
}
