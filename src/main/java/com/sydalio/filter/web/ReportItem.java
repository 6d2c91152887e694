/*
 * Holds one user report, with sender, body and the list type that ReportTask turns into a spam or
 * not-spam report; there are no setters, so the values stay as constructed.
 */
package com.sydalio.filter.web;

import com.sydalio.model.rule.RuleAction;

public class ReportItem {
    private String sender;
    private String body;
    private RuleAction listType;

    public ReportItem(String sender, String body, RuleAction listType) {
        this.sender = sender;
        this.body = body;
        this.listType = listType;
    }

    public RuleAction getListType() {
        return listType;
    }

    public String getBody() {
        return body;
    }

    public String getSender() {
        return sender;
    }
}
