package com.sydalio.core.handling.messages;

/**
 * Columns of the phone's SMS store.
 */
public class MessageColumns {

	/**
	 * A message's row; index 6 is the body.
	 */
	public static final String[] PROJECTION = new String[] {
			"_id", "thread_id", "address", "date", "read", "type", "body" };

	/**
	 * A message's id and its read flag.
	 */
	public static final String[] COLUMNS = new String[] { "_id", "read" };

	/**
	 * Arguments of "read = ?" that pick the rows a change to read (or to unread) alters.
	 */
	public static final String[] MARK_READ_ARGS = new String[] { "0" };
	/**
	 * Marking unread alters the rows now read, so its argument is "1"; marking read alters the
	 * unread ones, "0".
	 */
	public static final String[] MARK_UNREAD_ARGS = new String[] { "1" };
}
