/*
 * Converts rule scopes to and from the name strings in RuleTypeConstants for the rule_types table.
 */
package com.sydalio.database.dao;

import com.sydalio.model.rule.RuleScope;

public class RuleTypeNames {

    RuleTypeConstants constants = new RuleTypeConstants();

    /**
     * Returns null for an unrecognized name; a null name throws NullPointerException at the first
     * equals call.
     */
    public RuleScope fromName(String name) {
        if (name.equals(constants.getContentName())) {
            return RuleScope.ByContent;
        } else if (name.equals(constants.getSenderName())) {
            return RuleScope.BySender;
        } else if (name.equals(constants.getAllNotFromContactsName())) {
            return RuleScope.ForAllNotFromContacts;
        } else if (name.equals(constants.getAllWithoutNumberName())) {
            return RuleScope.ForAllWithoutNumber;
        }

        return null;
    }

    /**
     * A null scope throws NullPointerException at the switch; the final return null covers any
     * scope not listed in the four cases.
     */
    public String toName(RuleScope type) {
        switch (type) {
            case BySender:
                return constants.getSenderName();
            case ByContent:
                return constants.getContentName();
            case ForAllNotFromContacts:
                return constants.getAllNotFromContactsName();
            case ForAllWithoutNumber:
                return constants.getAllWithoutNumberName();
        }

        return null;
    }

}
