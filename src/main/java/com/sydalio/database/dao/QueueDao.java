/*
 * Reads and writes pending messages in the messages_queue table as plain SmsRecord rows with no
 * verdict columns.
 */
package com.sydalio.database.dao;

import android.database.Cursor;

import com.sydalio.database.DbHelper;
import com.sydalio.filter.verdict.SmsRecord;

import java.util.List;

public class QueueDao extends MessageDao<SmsRecord> {

    public QueueDao(DbHelper helper) {
        super(helper);
    }

    @Override
    protected SmsRecord fromCursor(Cursor cursor) {
        return new SmsRecord(
                this.readId(cursor),
                this.readSender(cursor),
                this.readBody(cursor),
                this.readTimestamp(cursor),
                this.readPdu(cursor)
        );
    }

    @Override
    protected String getTableName() {
        return "messages_queue";
    }

    /**
     * Loads the whole queue sorted by ascending timestamp and returns the oldest entry, or null
     * when the queue is empty.
     */
    public SmsRecord getFirst() {
        List<SmsRecord> rows = this.findAllSorted();
        if (rows.size() == 0) return null;
        return rows.get(0);
    }
}
