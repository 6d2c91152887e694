package com.sydalio.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Messages waiting for the user's answer in the ask dialog.
 */
public class MessagesQueueTable implements SqlTable {

	@Override
	public void createTable(SQLiteDatabase db) {
		// The message columns of messages_history without the reason and counts, so a queued
		// message can be rebuilt from pdu.
		db.execSQL("CREATE TABLE messages_queue ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sender TEXT, "
				+ "body TEXT, "
				+ "timestamp INTEGER, "
				+ "pdu TEXT)");
	}
}
