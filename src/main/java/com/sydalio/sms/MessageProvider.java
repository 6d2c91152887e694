/*
 * Serves the body of one SMS as a read-only file descriptor, and every other provider operation
 * throws UnsupportedOperationException. openFile takes the numeric id from the URI, reads that row
 * from the system SMS provider, writes the body to a temp file, opens the file and then deletes
 * its name. A missing row, an empty cursor or an IO failure gives null.
 */
package com.sydalio.sms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.sydalio.core.handling.messages.MessageColumns;
import com.sydalio.log.AppLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class MessageProvider extends ContentProvider {

    public static final Uri contentUri = Uri.parse("content://com.sydalio.sms/msg");

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override public String getType(Uri uri) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * Nothing needs setting up here, since openFile queries the system SMS provider afresh on each
     * call.
     */
    @Override public boolean onCreate() {
        return true;
    }

    // Writes the body of the given SMS to a temp file and hands it out read-only.
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
        AppLog.debugWithTag("mp", "openFile(" + uri + ")");

        final long messageId = ContentUris.parseId(uri);

        final Cursor cr = getContext().getContentResolver().query(Uri.parse("content://sms/" + messageId),
                MessageColumns.PROJECTION, /* where */ null, /* selectionArgs */ null, /* sortOrder */ null);

        // Stays null when the query returns no cursor or no row, which leads to the null return at
        // the end.
        String messageBody = null;

        if (cr != null) {
            if (cr.moveToFirst() == true) {
                // column 6 of the projection holds the message body
                messageBody = cr.getString(6);
            }
        }

        // Closed before any file work, on both the found and the not-found paths.
        if (cr != null && cr.isClosed() == false) {
            cr.close();
        }

        if (messageBody != null) {
            try {
                // With a suffix of "txt" and no dot, the name comes out as "message.42", a random
                // part and then "txt".
                File tmp = File.createTempFile("message." + messageId, "txt");
                tmp.createNewFile();
                FileWriter os = new FileWriter(tmp);
                os.append(messageBody);
                os.close();

                // The file is opened first, so that the delete below removes only its name.
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(tmp, ParcelFileDescriptor.MODE_READ_ONLY);
                // The open descriptor still reads the file once its name is deleted.
                tmp.delete();
                return descriptor;
            } catch (IOException e) {
                AppLog.errorWithTag("mp", "IO ERROR " + e.getMessage());
                // openFile runs on a binder thread, which has no looper for a toast.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "IO ERROR", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }

        // Reached when no row was found or the body column was null.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not implemented");
    }
}
