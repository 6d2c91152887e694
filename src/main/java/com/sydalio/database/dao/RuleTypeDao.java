/*
 * Reads and writes rule_types rows, each holding a scope as a name string, and looks up the row id
 * for a scope. RuleDao uses it to translate between scopes and the ids stored in rules.
 */
package com.sydalio.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydalio.database.DbHelper;
import com.sydalio.model.rule.RuleScope;

public class RuleTypeDao extends BaseDao<RuleTypeEntity> {

    RuleTypeNames names = new RuleTypeNames();

    protected RuleTypeDao(DbHelper helper) {
        super(helper);
    }

    /**
     * A name that RuleTypeNames does not recognize yields a null scope.
     */
    private RuleScope readRuleType(Cursor cursor) {
        String typeName = cursor.getString(cursor.getColumnIndex("name"));
        return names.fromName(typeName);
    }

    /**
     * Queries with a limit of 1 on the scope's name and returns that row's id, or -1 when no row
     * has that name.
     */
    public long findIdByType(RuleScope type) {
        String typeName = names.toName(type);
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.query("rule_types", null, "name = ?", new String[]{typeName}, null, null, null, "1");
        long id = -1;
        if (cursor.moveToFirst()) {
            RuleTypeEntity row = this.readRow(cursor);
            id = row.getId();
        }
        cursor.close();
        db.close();
        return id;
    }

    @Override
    protected RuleTypeEntity fromCursor(Cursor cursor) {
        return new RuleTypeEntity(
                this.readId(cursor),
                this.readRuleType(cursor)
        );
    }

    @Override
    protected void fillValues(RuleTypeEntity entity, ContentValues values) {
        values.put("name", names.toName(entity.getType()));
    }

    @Override
    protected String getTableName() {
        return "rule_types";
    }
}
