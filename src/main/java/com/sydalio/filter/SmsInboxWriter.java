/*
 * Writes messages into the system SMS inbox through the content resolver. putIntoInbox copies the
 * sender, body and timestamp of an SmsRecord and marks it read, while insertInbox writes just an
 * address and body. Both return false instead of throwing when the insert fails.
 */
package com.sydalio.filter;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.sydalio.log.AppLog;
import com.sydalio.filter.verdict.SmsRecord;

public class SmsInboxWriter {
    private Context context;
    
    public SmsInboxWriter(Context context) {
        this.context = context;
    }
    
    private static final String[] columns = new String[] { "reply_path_present", "service_center" };
    private static final Uri smsUri = Uri.parse("content://sms");
    private static final Uri mmsSmsUri = Uri.parse("content://mms-sms/");
    
    private int toInt(boolean bool) {
    	// The provider's read column takes an integer, so 1 means read and 0 unread.
    	return bool ? 1 : 0;
    }
    
    public boolean putIntoInbox(SmsRecord record) {
        try {
            ContentValues values = new ContentValues();
            values.put("address", record.getDecodedSender());
            values.put("body", record.getBody());
            values.put("read", toInt(true));
            // Stored in epoch milliseconds, the unit the SMS provider's date column uses.
            values.put("date", record.getTimestamp().getTimeInMillis());
            context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
            AppLog.debug("message put success");
            return true;
        } catch (Exception e) {
            AppLog.debug("message put to sms/inbox error");
            return false;
        }
    }
    
    public boolean insertInbox(String address, String body) {
        try {                           
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            // No read flag or date is set here, so the provider's own defaults apply.
            context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
