package com.sydalio.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sydalio.database.dao.RuleTypeConstants;

/**
 * The rule scopes by name; it is filled on creation, so every scope has an id before any rule
 * refers to it.
 */
public class RuleTypesTable implements SqlTable {

	@Override
	public void createTable(SQLiteDatabase db) {
		// UNIQUE keeps each scope name to one row.
		db.execSQL("CREATE TABLE rule_types ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT NOT NULL UNIQUE)");
		// In a new table ids follow getAllNames order, starting at 1. A duplicate name fails its
		// insert, which returns -1 without throwing.
		for (String name : new RuleTypeConstants().getAllNames()) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			db.insert("rule_types", null, values);
		}
	}
}
