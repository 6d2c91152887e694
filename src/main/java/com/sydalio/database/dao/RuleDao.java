/*
 * Persists filtering rules in the rules table. Each rule stores its scope as a row id from
 * rule_types, and its action as 0 for Allow or 1 for any other action. Id lookups in both
 * directions go through RuleTypeDao and are cached in two maps for the life of this object. Saving
 * avoids duplicates: scope-wide rules are kept once per scope and action, and other rules once per
 * pattern, scope and action.
 */
package com.sydalio.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sydalio.database.DbHelper;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleKind;
import com.sydalio.model.rule.RuleScope;

import java.util.HashMap;
import java.util.List;

public class RuleDao extends BaseDao<Rule> {
    /**
     * Cache entries are never removed, so a RuleDao that already exists does not see later changes
     * to rule_types.
     */
    private HashMap<Long, RuleScope> typeById = new HashMap<>();
    private HashMap<RuleScope, Long> idByType = new HashMap<>();
    private RuleTypeDao ruleTypeDao;

    public RuleDao(DbHelper helper) {
        super(helper);
        this.ruleTypeDao = new RuleTypeDao(helper);
    }

    private int toActionCode(RuleAction action) {
        // Any action other than Allow is stored as 1, and fromActionCode reads every nonzero code
        // back as Forbid.
        return action == RuleAction.Allow ? 0 : 1;
    }

    /**
     * Caches whatever findIdByType returns, including -1 when the scope has no row in rule_types.
     */
    private long getTypeId(RuleScope type) {
        if (this.idByType.containsKey(type)) {
            return this.idByType.get(type);
        }

        long id = this.ruleTypeDao.findIdByType(type);
        this.idByType.put(type, id);
        return id;
    }

    private RuleAction fromActionCode(int code) {
        return code == 0 ? RuleAction.Allow : RuleAction.Forbid;
    }

    /**
     * Returns -1 without inserting when a rule with the same pattern, scope and action already
     * exists; otherwise returns the new row id.
     */
    public long saveIfNew(Rule rule) {
        if (this.exists(rule)) return -1;

        return super.save(rule);
    }

    public long saveRule(Rule rule) {
        // rules that apply to all senders are kept once per scope and action
        if (rule.getScope() == RuleScope.ForAllNotFromContacts ||
                rule.getScope() == RuleScope.ForAllWithoutNumber) {
            return this.findOrSaveId(rule);
        } else {
            return this.saveIfNew(rule);
        }
    }

    /**
     * Ignores the pattern: any stored rule with the same scope and action counts as a match, and
     * its id is returned instead of inserting a new row.
     */
    private long findOrSaveId(Rule rule) {
        List<Rule> rows = this.findRulesByType(rule.getScope(), rule.getAction());
        if (rows.size() >= 1) {
            return rows.get(0).getId();
        }
        return super.save(rule);
    }

    /**
     * findById throws IndexOutOfBoundsException when the id has no rule_types row, and nothing is
     * cached in that case.
     */
    private RuleScope getTypeById(long typeId) {
        if (this.typeById.containsKey(typeId)) return this.typeById.get(typeId);
        RuleTypeEntity typeRow = this.ruleTypeDao.findById(typeId);
        this.typeById.put(typeId, typeRow.getType());
        return typeRow.getType();
    }

    private boolean exists(Rule rule) {
        return this.findRule(rule.getPattern(), rule.getScope(), rule.getAction()) != null;
    }

    @Override
    protected Rule fromCursor(Cursor cursor) {
        return new Rule(
                this.readId(cursor),
                this.readAction(cursor),
                this.readRuleType(cursor),
                this.readData(cursor),
                this.readDescription(cursor)
        );
    }

    private RuleAction readAction(Cursor cursor) {
        int actionCode = cursor.getInt(cursor.getColumnIndex("action"));
        return this.fromActionCode(actionCode);
    }

    private String readData(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("data"));
    }

    private String readDescription(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("description"));
    }

    private RuleScope readRuleType(Cursor cursor) {
        long typeId = cursor.getInt(cursor.getColumnIndex("rule_type_id"));
        return this.getTypeById(typeId);
    }

    /**
     * Filters by pattern in SQL, then by scope and action in Java, and returns the first match in
     * query order or null.
     */
    public Rule findRule(String pattern, RuleScope type, RuleAction action) {
        List<Rule> rows = this.queryList(null, "data = ?", new String[]{pattern}, null, null, null);
        for (Rule row : rows) {
            if(row.getScope() == type && row.getAction() == action) return row;
        }
        return null;
    }

    /**
     * ByContent and BySender each map to one scope; any other kind returns ForAllWithoutNumber
     * rules followed by ForAllNotFromContacts rules.
     */
    public List<Rule> findRulesByKind(RuleKind kind, RuleAction action) {
        if (kind == RuleKind.ByContent) {
            return this.findRulesByType(RuleScope.ByContent, action);
        }
        if (kind == RuleKind.BySender) {
            return this.findRulesByType(RuleScope.BySender, action);
        }

        List<Rule> list = this.findRulesByType(RuleScope.ForAllWithoutNumber, action);
        List<Rule> allNotFromContacts = this.findRulesByType(RuleScope.ForAllNotFromContacts, action);
        list.addAll(allNotFromContacts);
        return list;
    }

    public List<Rule> findRulesByType(RuleScope type, RuleAction action) {
        // The ids are numbers built into the selection string: a type id of 3 with Forbid gives
        // "rule_type_id = 3 and action = 1".
        return this.queryList(null, "rule_type_id = " + this.getTypeId(type) + " and action = " + this.toActionCode(action), null, null, null, null);
    }

    @Override
    protected void fillValues(Rule entity, ContentValues values) {
        values.put("action", this.toActionCode(entity.getAction()));
        values.put("rule_type_id", this.getTypeId(entity.getScope()));
        values.put("data", entity.getPattern());
        values.put("description", entity.getNote());
    }

    @Override
    protected String getTableName() {
        return "rules";
    }
}
