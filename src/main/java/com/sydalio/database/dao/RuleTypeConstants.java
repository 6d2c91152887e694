/*
 * Fixed strings stored in the rule_types name column, one for each rule scope; RuleTypeNames maps
 * scopes to and from them.
 */
package com.sydalio.database.dao;

public class RuleTypeConstants {
    public String[] getAllNames() {
        return new String[] { this.getSenderName(), this.getContentName(), this.getAllWithoutNumberName(), this.getAllNotFromContactsName() };
    }

    public String getContentName() {
        return "content";
    }

    public String getSenderName() {
        return "sender";
    }

    public String getAllNotFromContactsName() {
        return "all_not_from_contacts";
    }

    public String getAllWithoutNumberName() {
        return "all_without_number";
    }
}
