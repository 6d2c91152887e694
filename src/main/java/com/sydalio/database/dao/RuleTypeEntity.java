/*
 * Holds one rule_types row: the id, passed to BaseRecord, and the scope that the row names.
 */
package com.sydalio.database.dao;

import com.sydalio.model.BaseRecord;
import com.sydalio.model.rule.RuleScope;

public class RuleTypeEntity extends BaseRecord {

    private RuleScope type;

    public RuleTypeEntity(long id, RuleScope type) {
        super(id);
        this.type = type;
    }

    public RuleScope getType() {
        return type;
    }
}
