package com.sydalio.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of the app's database, created when the database is first opened.
 */
public interface SqlTable {

	/**
	 * Runs while the database is being created; a table's seed rows belong here too.
	 */
	void createTable(SQLiteDatabase db);
}
