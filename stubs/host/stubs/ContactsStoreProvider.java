/*
 * Keeps contacts and their numbers in two in-memory SQLite tables and answers queries through
 * subqueries that add has_phone_number and join each number to its contact's display_name, while
 * phone lookups compare every stored number with PhoneNumberUtils and build rows in a
 * MatrixCursor.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * Stand-in for the phone's contacts provider (authority {@code com.android.contacts}), which
 * Robolectric does not have. In-memory SQLite with the platform's column names:
 * <ul>
 * <li>{@code Contacts.CONTENT_URI} and {@code contacts/<id>} (also {@code contacts/lookup/<key>/<id>}):
 * {@code _id}, {@code display_name}, {@code has_phone_number}; insert takes a display_name.</li>
 * <li>{@code CommonDataKinds.Phone.CONTENT_URI}: {@code _id}, {@code contact_id}, {@code data1}
 * (the number), {@code display_name}; insert takes contact_id and data1.</li>
 * <li>{@code PhoneLookup.CONTENT_FILTER_URI/<number>}: the contacts holding a number equal to it by
 * {@link PhoneNumberUtils#compare(String, String)} ({@code _id}, {@code display_name}, {@code number}).</li>
 * </ul>
 * Tests add contacts with {@link #addContact(Context, String, String...)}. Registered by
 * {@link HostProviders#register()}.
 */
public class ContactsStoreProvider extends ContentProvider {

    private static final String AUTHORITY = ContactsContract.AUTHORITY;
    private static final int CONTACTS = 0, CONTACT = 1, LOOKUP_CONTACT = 2, PHONES = 3, PHONE_LOOKUP = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", LOOKUP_CONTACT);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String CONTACTS_VIEW = "(SELECT _id, display_name,"
            + " (SELECT COUNT(*) > 0 FROM phones p WHERE p.contact_id = c._id) AS has_phone_number FROM contacts c)";
    private static final String PHONES_VIEW = "(SELECT p._id, p.contact_id, p.data1, c.display_name"
            + " FROM phones p JOIN contacts c ON c._id = p.contact_id)";

    private SQLiteOpenHelper helper;

    /** Adds a contact with the given phone numbers through the resolver; returns its id. */
    public static long addContact(Context context, String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query(CONTACTS_VIEW, projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT:
            case LOOKUP_CONTACT:
                return db.query(CONTACTS_VIEW, projection,
                        DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query(PHONES_VIEW, projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                return lookup(db, uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("unknown URI: " + uri);
        }
    }

    private Cursor lookup(SQLiteDatabase db, String number, String[] projection) {
        String[] columns = projection != null ? projection : new String[] { "_id", "display_name", "number" };
        MatrixCursor result = new MatrixCursor(columns);
        Cursor c = db.query(PHONES_VIEW, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                String stored = c.getString(c.getColumnIndexOrThrow("data1"));
                if (!PhoneNumberUtils.compare(stored, number))
                    continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if ("_id".equals(columns[i]))
                        row[i] = c.getLong(c.getColumnIndexOrThrow("contact_id"));
                    else if ("display_name".equals(columns[i]))
                        row[i] = c.getString(c.getColumnIndexOrThrow("display_name"));
                    else if ("number".equals(columns[i]))
                        row[i] = stored;
                }
                result.addRow(row);
            }
        } finally {
            c.close();
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CONTACTS && match != PHONES)
            throw new IllegalArgumentException("cannot insert into " + uri);
        // Contacts are inserted straight into the contacts table here, unlike the platform
        // provider, which refuses inserts on Contacts.CONTENT_URI and makes contacts from raw
        // contacts.
        long id = helper.getWritableDatabase().insert(match == CONTACTS ? "contacts" : "phones", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete always throw here, while the platform provider supports both.
        throw new UnsupportedOperationException("read-only apart from insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only apart from insert");
    }

    @Override
    public String getType(Uri uri) {
        // Only a single contact gets a MIME type here; the platform provider also gives types for
        // the contacts directory and phone rows, where this returns null.
        return MATCHER.match(uri) == CONTACT ? ContactsContract.Contacts.CONTENT_ITEM_TYPE : null;
    }
}
