/*
 * Opens the app's SQLite database and, when the database is first created, builds its tables by
 * asking each table object in a fixed list to create itself. The DAOs get readable or writable
 * database handles from this helper.
 */
package com.sydalio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydalio.database.table.MessagesHistoryTable;
import com.sydalio.database.table.MessagesQueueTable;
import com.sydalio.database.table.RuleTypesTable;
import com.sydalio.database.table.RulesTable;
import com.sydalio.database.table.SqlTable;

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(final Context context) {
        // The database file is "SydaLioDb" at schema version 1; raising the version runs
        // onUpgrade, which leaves the schema unchanged.
        super(context, "SydaLioDb", null, 1);
    }

    /**
     * Builds new table objects on each call. onCreate creates the tables in this order, with rule
     * types before rules.
     */
    private SqlTable[] getTables() {
        return new SqlTable[]{
                new RuleTypesTable(),
                new RulesTable(),
                new MessagesHistoryTable(),
                new MessagesQueueTable()
        };
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (SqlTable table : this.getTables()) {
            table.createTable(db);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
