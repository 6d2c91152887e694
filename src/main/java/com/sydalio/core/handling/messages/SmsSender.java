/*
 * Records an outgoing text in the system SMS provider, then sends it through SmsManager split into
 * parts. SmsSentBroadcastReceiver switches the row to sent once a part reports success.
 * sendMessage must call insertSentMessage first, because the row's URI becomes the data of every
 * sent intent, and that URI is how the receiver finds the row for markAsSent. The other helpers
 * update read status, delete a row, or build an intent that opens a compose screen.
 */
package com.sydalio.core.handling.messages;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

public class SmsSender {

	private static final String TAG = "SmsSender";
	private static final String[] PROJECTION = new String[] { "_id" };
	private static final Uri SMS_URI = Uri.parse("content://sms");
	public static final Uri SENT_URI = Uri.parse("content://sms/sent");

	private final Context context;
	
	public SmsSender(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Builds one broadcast intent per part, each carrying the row URI as data and aimed at
	 * SmsSentBroadcastReceiver; a null uri yields intents that the receiver logs and ignores.
	 */
	private ArrayList<PendingIntent> createSentIntents(int cnt, Uri uri) {
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(cnt);
		for (int i = 0; i < cnt; i++) {
			Intent sentIntent = new Intent("com.android.mms.transaction.MESSAGE_SENT", uri,
					context, SmsSentBroadcastReceiver.class);

			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
			sentIntents.add(sentPI);
		}
		return sentIntents;
	}

	private void sendIntent(PendingIntent intent) {
		try {
			intent.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(TAG, "unexpected error" + e);
		}
	}

	/**
	 * Fires the intents directly, so the receiver still runs even though the platform never
	 * accepted the message.
	 */
	private void sendAllIntents(ArrayList<PendingIntent> sentIntents) {
		for (PendingIntent intent : sentIntents) {
			if (intent != null) {
				sendIntent(intent);
			}
		}
	}
	
	private Uri insertSentMessage(String phoneNumber, String message) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("type", 3);
		values.put("body", message);
		values.put("read", 1);
		values.put("address", phoneNumber);

		String selection = "type = 3 AND address = ? AND body = ?";
		String[] selectionArgs = new String[] { String.valueOf(phoneNumber), message };

		Cursor cursor = resolver.query(SMS_URI, PROJECTION, selection, selectionArgs,
				"date DESC");
		
		Uri uri;
		if (cursor != null && cursor.moveToFirst()) {
			//getting uri of inserted row
			int columnIndex = 0;
			String id = cursor.getString(columnIndex);

			uri = SENT_URI.buildUpon().appendPath(id).build();
		} else {

			try {
				uri = resolver.insert(SENT_URI, values);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				uri = null;
			} catch (SQLiteException e) {
				e.printStackTrace();
				uri = null;
				
			}
		}

		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return uri;
	}
	
	public int deleteMessage(Uri msg) {
		return context.getContentResolver().delete(msg, null, null);
	}

	public Intent createSmsIntent(String recipient) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String data = "sms:";
		if (recipient != null) {
			data = "smsto:" + recipient;
		}

		intent.setData(Uri.parse(data));
		return intent;
	}
	
	/**
	 * A read value of 0 picks the unmark arguments and any other value the mark arguments, while
	 * the value itself is written to the column; a null URI does nothing.
	 */
	public void updateReadStatus(Uri sms, int read) {
		if (sms == null)
			return;
		final String[] selectionArgs;
		
		if (read == 0) {
			selectionArgs = MessageColumns.MARK_UNREAD_ARGS;
		} else {
			selectionArgs = MessageColumns.MARK_READ_ARGS;
		}

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MessageColumns.COLUMNS[1], read);
		try {
			resolver.update(sms, values, "read = ?", selectionArgs);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return;
	}
	
	public void sendMessage(String phoneNumber, String message) {
		Uri sentUri = insertSentMessage(phoneNumber, message);
		
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(message);
		ArrayList<PendingIntent> sentIntents = createSentIntents(parts.size(), sentUri);
		try {
			smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
					sentIntents, null);
			Log.i(TAG, "message sent");
		} catch (Exception e) {
			Log.e(TAG, "unexpected error" + e);
			sendAllIntents(sentIntents);
		}

	}
	
	public void markAsSent(Uri uri) {
		ContentValues values = new ContentValues(1);
		values.put("type", 2);
		context.getContentResolver().update(uri, values, null, null);
	}
	
}
