/*
 * Reloads the conversation list when the observed messages change: each change not caused by this
 * observer restarts the adapter's message list query and then invalidates the Conversation cache,
 * with callbacks delivered on the given handler.
 */
package com.sydalio.sms;

import android.database.ContentObserver;
import android.os.Handler;

import com.sydalio.log.AppLog;

class MessageChangeObserver extends ContentObserver {

    final ConversationCursorAdapter adapter;

    MessageChangeObserver(ConversationCursorAdapter adapter, Handler handler) {
        super(handler);
        this.adapter = adapter;
    }

    @Override public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Self-triggered changes are skipped, so reloads only follow outside edits.
        if (selfChange == false) {
            AppLog.debugWithTag("coa", "call startMsgListQuery();");
            adapter.startMsgListQuery();
            AppLog.debugWithTag("coa", "invalidate cache");
            Conversation.invalidateCache();
        }
    }
}
