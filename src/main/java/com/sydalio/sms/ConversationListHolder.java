package com.sydalio.sms;

import android.net.Uri;
import android.os.Handler;

/**
 * Holds the conversation list on screen; only that list follows the SMS store's changes (through a
 * MessageChangeObserver), so a hidden list is not refreshed.
 */
public class ConversationListHolder {

	private static final Uri STORE_URI = Uri.parse("content://mms-sms/");

	private static ConversationCursorAdapter activeAdapter;
	private static MessageChangeObserver observer;

	/** null: no list on screen. */
	public static void setActiveAdapter(ConversationCursorAdapter adapter) {
		// observer is set only while activeAdapter is, so the old adapter's resolver unregisters
		// it.
		if (observer != null) {
			activeAdapter.activity.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		activeAdapter = adapter;
		if (adapter != null) {
			// new Handler() uses the calling thread's looper, so this must run on a thread that
			// has one.
			observer = new MessageChangeObserver(adapter, new Handler());
			adapter.activity.getContentResolver().registerContentObserver(STORE_URI, true, observer);
		}
	}
}
