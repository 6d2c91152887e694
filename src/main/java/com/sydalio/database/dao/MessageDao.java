/*
 * Shared layer for DAOs whose rows hold an SMS: it writes and reads the sender, body, timestamp
 * and pdu columns and lists rows ordered by timestamp. Subclasses supply the table name and build
 * the record in fromCursor from these readers.
 */
package com.sydalio.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sydalio.database.DbHelper;
import com.sydalio.filter.verdict.SmsRecord;

import java.util.List;

public abstract class MessageDao<T extends SmsRecord> extends BaseDao<T> {
    public MessageDao(DbHelper helper) {
        super(helper);
    }

    @Override
    protected void fillValues(T entity, ContentValues values) {
        values.put("sender", entity.getDecodedSender());
        values.put("body", entity.getBody());
        // The Calendar is stored as epoch milliseconds, so sorting by this column puts messages in
        // time order.
        values.put("timestamp", entity.getTimestamp().getTimeInMillis());
        values.put("pdu", entity.getPduText());
    }

    public List<T> findAllSorted() {
        return this.queryList(null, null, null, null, null, "timestamp");
    }

    /**
     * Newest first; findAllSorted gives oldest first.
     */
    public List<T> findAllSortedDesc() {
        return this.queryList(null, null, null, null, null, "timestamp" + BaseDao.DESC_SUFFIX);
    }

    protected String readBody(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("body"));
    }

    protected String readSender(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("sender"));
    }

    protected String readPdu(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("pdu"));
    }

    protected long readTimestamp(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("timestamp"));
    }
}
