package com.sydalio.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Blocked messages with the reason they were blocked and the online report counts.
 */
public class MessagesHistoryTable implements SqlTable {

	@Override
	public void createTable(SQLiteDatabase db) {
		// pdu is TEXT because PDUs are stored encoded as text; spam_index and not_spam_index hold
		// the online report counts.
		db.execSQL("CREATE TABLE messages_history ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sender TEXT, "
				+ "body TEXT, "
				+ "timestamp INTEGER, "
				+ "pdu TEXT, "
				+ "block_reason INTEGER, "
				+ "block_reason_description TEXT, "
				+ "spam_index INTEGER, "
				+ "not_spam_index INTEGER)");
	}
}
