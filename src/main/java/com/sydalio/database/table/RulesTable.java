package com.sydalio.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Rules: action 0 allows, 1 forbids; data is the pattern, description the user's note.
 */
public class RulesTable implements SqlTable {

	@Override
	public void createTable(SQLiteDatabase db) {
		// rule_type_id points into rule_types, which is why that table is filled as it is created.
		db.execSQL("CREATE TABLE rules ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "action INTEGER NOT NULL, "
				+ "rule_type_id INTEGER NOT NULL REFERENCES rule_types(_id), "
				+ "data TEXT NOT NULL, "
				+ "description TEXT)");
	}
}
