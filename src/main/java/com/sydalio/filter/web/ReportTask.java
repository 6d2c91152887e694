/*
 * Runs one user report off the main thread, choosing a spam or not-spam report from the item's
 * list type.
 */
package com.sydalio.filter.web;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalio.model.rule.RuleAction;

public class ReportTask extends AsyncTask<ReportItem, String, Void> {

    ReportSender reporter;

    public ReportTask(Context context) {
        reporter = new ReportSender(context);
    }

    @Override
    protected Void doInBackground(ReportItem... reports) {
        // Only the first item is used and any others are ignored; executing the task with no items
        // throws ArrayIndexOutOfBoundsException.
        ReportItem report = reports[0];
        String sender = report.getSender();
        String body = report.getBody();
        // Forbid means spam, and any other RuleAction, null included, is reported as not spam.
        boolean forbid = report.getListType() == RuleAction.Forbid;
        if (forbid) {
            reporter.reportSpam(sender, body);
        } else {
            reporter.reportNotSpam(sender, body);
        }
        return null;
    }
}
