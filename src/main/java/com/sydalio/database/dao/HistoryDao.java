/*
 * Stores and reads filter verdicts in the messages_history table. MessageDao handles the message
 * columns, and this class adds the block reason, stored as an integer code through CheckTypeCodes,
 * its description and the two index counts.
 */
package com.sydalio.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sydalio.database.DbHelper;
import com.sydalio.database.table.CheckTypeCodes;
import com.sydalio.filter.verdict.FilterReason;
import com.sydalio.filter.verdict.FilterResult;

public class HistoryDao extends MessageDao<FilterResult> {

    public HistoryDao(DbHelper helper) {
        super(helper);
    }

    /**
     * toReasonCode and fromReasonCode must stay inverses in CheckTypeCodes so that a saved reason
     * reads back unchanged.
     */
    private int toReasonCode(FilterReason reason) {
        return CheckTypeCodes.toCode(reason);
    }

    private FilterReason fromReasonCode(int code) {
        return CheckTypeCodes.fromCode(code);
    }

    private FilterReason readBlockReason(Cursor cursor) {
        int code = cursor.getInt(cursor.getColumnIndex("block_reason"));
        return this.fromReasonCode(code);
    }

    private String readBlockReasonDescription(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("block_reason_description"));
    }

    private int readSpamIndex(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("spam_index"));
    }

    public int readNotSpamIndex(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("not_spam_index"));
    }

    @Override
    protected FilterResult fromCursor(Cursor cursor) {
        // Argument order must match the FilterResult constructor: id, sender, body, timestamp in
        // epoch milliseconds, pdu, reason, description, spam count, then not-spam count.
        return new FilterResult(
                this.readId(cursor),
                this.readSender(cursor),
                this.readBody(cursor),
                this.readTimestamp(cursor),
                this.readPdu(cursor),
                this.readBlockReason(cursor),
                this.readBlockReasonDescription(cursor),
                this.readSpamIndex(cursor),
                this.readNotSpamIndex(cursor)
        );
    }

    @Override
    protected void fillValues(FilterResult entity, ContentValues values) {
        // The superclass writes sender, body, timestamp and pdu; this method adds only the history
        // columns.
        super.fillValues(entity, values);
        values.put("block_reason", this.toReasonCode(entity.getReason()));
        values.put("block_reason_description", entity.getText());
        // spam_index is written from getSpamCount() and not_spam_index from getNotSpamCount();
        // fromCursor reads them back in the same positions.
        values.put("spam_index", entity.getSpamCount());
        values.put("not_spam_index", entity.getNotSpamCount());
    }

    @Override
    protected String getTableName() {
        return "messages_history";
    }
}
