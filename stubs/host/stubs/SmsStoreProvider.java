package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the phone's SMS store (the telephony provider, authorities {@code sms} and
 * {@code mms-sms}), which Robolectric does not have. An in-memory SQLite table of messages with the
 * platform's column names; every message belongs to a thread, one thread per address.
 * <ul>
 * <li>{@code content://sms}, {@code content://sms/<box>} (inbox 1, sent 2, draft 3, outbox 4,
 * failed 5, queued 6) and {@code .../<id>} (the message, whatever its box): query, insert (a box
 * URI gives the type unless the values hold one; date defaults to now), update, delete.</li>
 * <li>{@code content://mms-sms/conversations}: one row per thread, its latest message (all the
 * message columns, {@code thread_id} among them), newest first.</li>
 * <li>{@code content://mms-sms/conversations/<thread>}: that thread's messages (oldest first);
 * delete removes the thread.</li>
 * </ul>
 * Every write notifies the written URI and {@code content://mms-sms/}. Registered by
 * {@link HostProviders#register()}.
 */
public class SmsStoreProvider extends ContentProvider {

    private static final String[] BOXES = { "inbox", "sent", "draft", "outbox", "failed", "queued" };
    private static final int ALL = 0, BOX = 1, BOX_ID = 2, ID = 3, THREADS = 4, THREAD = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "#", ID);
        MATCHER.addURI("sms", "*", BOX);
        MATCHER.addURI("sms", "*/#", BOX_ID);
        MATCHER.addURI("mms-sms", "conversations", THREADS);
        MATCHER.addURI("mms-sms", "conversations/#", THREAD);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                        + " protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                        + " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                        + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int boxType(String box) {
        int i = java.util.Arrays.asList(BOXES).indexOf(box);
        if (i < 0)
            throw new IllegalArgumentException("unknown box: " + box);
        return i + 1;
    }

    /** The rows of table sms the URI names, as a WHERE clause (null: all). */
    private static String where(Uri uri, String selection) {
        String own;
        switch (MATCHER.match(uri)) {
            case ALL: own = null; break;
            case ID:
            case BOX_ID: own = "_id = " + ContentUris.parseId(uri); break;
            case BOX: own = "type = " + boxType(uri.getLastPathSegment()); break;
            case THREAD: own = "thread_id = " + ContentUris.parseId(uri); break;
            default: throw new IllegalArgumentException("unknown URI: " + uri);
        }
        return DatabaseUtils.concatenateWhere(own == null ? "" : own, selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String where = match == THREADS
                ? DatabaseUtils.concatenateWhere("_id IN (SELECT (SELECT m._id FROM sms m WHERE m.thread_id = t._id"
                        + " ORDER BY m.date DESC, m._id DESC LIMIT 1) FROM threads t)", selection)
                : where(uri, selection);
        String order = sortOrder != null ? sortOrder : match == THREAD ? "date ASC" : "date DESC";
        Cursor c = helper.getReadableDatabase().query("sms", projection, where, selectionArgs, null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private long threadId(SQLiteDatabase db, String address) {
        String[] key = { address == null ? "" : address };
        // Threads match by the exact address string, whereas the platform matches phone numbers
        // loosely, so differently written forms of one number get separate threads here.
        Cursor c = db.query("threads", new String[] { "_id" }, "address = ?", key, null, null, null);
        try {
            if (c.moveToFirst())
                return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues t = new ContentValues();
        t.put("address", key[0]);
        return db.insert("threads", null, t);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        int match = MATCHER.match(uri);
        if (match != ALL && match != BOX)
            throw new IllegalArgumentException("cannot insert into " + uri);
        ContentValues values = new ContentValues(initial);
        if (!values.containsKey("type"))
            values.put("type", match == BOX ? boxType(uri.getLastPathSegment()) : 1);
        if (!values.containsKey("date"))
            values.put("date", System.currentTimeMillis());
        SQLiteDatabase db = helper.getWritableDatabase();
        values.put("thread_id", threadId(db, values.getAsString("address")));
        long id = db.insert("sms", null, values);
        if (id == -1)
            return null;
        Uri row = ContentUris.withAppendedId(Uri.parse("content://sms"), id);
        notifyWrite(row);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        if (v.containsKey("address"))
            v.put("thread_id", threadId(db, v.getAsString("address")));
        int count = db.update("sms", v, where(uri, selection), selectionArgs);
        if (count > 0)
            notifyWrite(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete("sms", where(uri, selection), selectionArgs);
        db.delete("threads", "_id NOT IN (SELECT thread_id FROM sms)", null);
        if (count > 0)
            notifyWrite(uri);
        return count;
    }

    private void notifyWrite(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        return match == ID || match == BOX_ID ? "vnd.android.cursor.item/sms" : "vnd.android.cursor.dir/sms";
    }
}
