package com.sydalio.sms;

import android.database.ContentObserver;
import android.os.Handler;

import com.sydalio.log.AppLog;

class MessageChangeObserver extends ContentObserver {

    final ConversationCursorAdapter listQuery;

    MessageChangeObserver(ConversationCursorAdapter listQueryIn, Handler handler) {
        super(handler);
        listQuery = listQueryIn;
    }

    @Override public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        if (selfChange == false) {
            AppLog.debugWithTag("coa", "call startMsgListQuery();");
            listQuery.startMsgListQuery();
            AppLog.debugWithTag("coa", "invalidate cache");
            Conversation.invalidateCache();
        }
    }
}
