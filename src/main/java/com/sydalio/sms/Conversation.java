package com.sydalio.sms;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sydalio.sms.contact.common.Recipient;

import java.util.HashMap;

/**
 * A thread of the SMS store, built from a row of ConversationCursorAdapter's cursor (the thread's
 * latest message). Conversations are cached per thread, so a row's contact is looked up once,
 * until the store changes.
 */
public class Conversation {

	static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");

	private static final HashMap<Long, Conversation> cache = new HashMap<Long, Conversation>();

	private final long threadId;
	private Recipient recipient;
	private String snippet;

	private Conversation(long threadId) {
		this.threadId = threadId;
	}

	/**
	 * @param sync true where the recipient's name is needed at once and must be current (a long
	 *            press): the contact is looked up again even for a cached thread
	 * @param twoPane the list's layout mode (AppSettings.isTwoPaneEnabled()); a thread reads the
	 *            same in either mode
	 */
	public static Conversation fromCursor(Context context, Cursor cursor, boolean sync, boolean twoPane) {
		long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
		Conversation conversation = cache.get(threadId);
		if (conversation == null) {
			conversation = new Conversation(threadId);
			// Kept for the life of the process, until invalidateCache.
			cache.put(threadId, conversation);
		}
		String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
		if (sync || conversation.recipient == null)
			conversation.recipient = Recipient.lookup(context, address);
		// The snippet is taken from every row, cached or not, because the row is the thread's
		// latest message.
		conversation.snippet = cursor.getString(cursor.getColumnIndexOrThrow("body"));
		return conversation;
	}

	public static void invalidateCache() {
		cache.clear();
	}

	/** The thread in the SMS store. */
	public Uri getUri() {
		return ContentUris.withAppendedId(CONVERSATIONS_URI, threadId);
	}

	public Recipient getRecipient() {
		return recipient;
	}

	/** The text of the thread's latest message. */
	String getSnippet() {
		return snippet;
	}
}
