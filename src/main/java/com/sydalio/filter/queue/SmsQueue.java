/*
 * Keeps incoming SMS groups in a database-backed queue through QueueDao and points an ask-user
 * screen at the oldest stored entry. enqueue saves a record built from the group and returns the
 * id that QueueDao reports. sendNext reads the first stored record and launches the dialog with
 * that id, and callers then read or drop entries by id with get, peek and remove.
 */
package com.sydalio.filter.queue;

import android.content.Context;

import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.QueueDao;
import com.sydalio.filter.SmsMessageGroup;
import com.sydalio.ui.AskUserActivity;
import com.sydalio.ui.UserNotifier;
import com.sydalio.model.BaseRecord;
import com.sydalio.filter.verdict.SmsRecord;

public class SmsQueue {
    Context context;

    QueueDao store;
    private final Class<? extends AskUserActivity> askActivityClass;

    public SmsQueue(Context context, Class<? extends AskUserActivity> askActivityClass) {
        this.context = context;
        store = new QueueDao(new DbHelper(context));
        this.askActivityClass = askActivityClass;
    }

    public long enqueue(SmsMessageGroup sms) {
        // The record starts with id 0 before saving, and withForwarding may adjust it from the
        // group before store.save persists it.
        SmsRecord sr = sms.withForwarding(new SmsRecord(0, sms.getMessages()));
        return store.save(sr);
    }

    public SmsRecord peek() {
        return store.getFirst();
    }

    public void remove(long id) {
        store.deleteById(id);
    }

    public SmsRecord get(long id) {
        try {
            return store.findById(id);
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * Send signal to user activity
     */
    public void sendNext() {
        BaseRecord sms = store.getFirst();
        // With an empty queue no dialog is launched.
        if (sms == null) {
            return;
        }
        UserNotifier notifier = new UserNotifier(context, askActivityClass);
        notifier.launchAskDialog(sms.getId());
    }

    public boolean isEmpty() {
        // Loads every stored record just to count them.
        return store.findAll().size() == 0;
    }
}
