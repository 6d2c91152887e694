/*
 * Shared CRUD base for the table DAOs: subclasses name their table and convert between a record
 * and a row through fillValues and fromCursor, while this class runs the queries. Each public
 * operation opens a database from the helper, runs one query, insert or delete, and closes the
 * database before returning, so no connection is held between calls.
 */
package com.sydalio.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydalio.database.DbHelper;
import com.sydalio.model.BaseRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T extends BaseRecord> implements Dao<T> {
    protected DbHelper helper;
    protected String tableName;

    /**
     * Appended to an ORDER BY column to sort descending, so "timestamp" becomes "timestamp desc".
     */
    protected static String DESC_SUFFIX = " desc";

    /**
     * getTableName is called from this constructor, so subclass overrides must return a constant
     * and must not depend on their own fields, which are not initialized yet.
     */
    protected BaseDao(DbHelper helper) {
        this.helper = helper;
        this.tableName = this.getTableName();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    protected long insert(final ContentValues values) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        long result = db.insert(tableName, null, values);
        db.close();
        return result;
    }

    protected ContentValues toContentValues(T entity) {
        ContentValues values = new ContentValues();
        this.fillValues(entity, values);

        return values;
    }

    protected Cursor queryById(long id, SQLiteDatabase db) {
        return db.query(this.getTableName(), null, "_id = ?", new String[]{id + ""}, null, null, null);
    }

    protected abstract T fromCursor(Cursor cursor);

    public List<T> findAll() {
        return queryList(null, null, null, null, null, null);
    }

    /**
     * Passes every argument straight to SQLiteDatabase.query; readList closes the cursor before
     * the database is closed here.
     */
    protected List<T> queryList(String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.query(this.getTableName(), projection, selection, selectionArgs, groupBy, having, orderBy);
        List<T> result = this.readList(cursor);
        db.close();
        return result;
    }

    public void deleteById(long id) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.delete(this.tableName, "_id = ?", new String[]{id + ""});
        db.close();
    }

    protected abstract void fillValues(T entity, ContentValues values);

    public long save(T entity) {
        return this.insert(toContentValues(entity));
    }

    /**
     * Throws IndexOutOfBoundsException instead of returning null when no row has the id; the
     * cursor and the database are closed on both paths.
     */
    public T findById(long id) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        T row = null;
        Cursor cursor = this.queryById(id, db);
        if (cursor.moveToFirst()) {
            row = this.readRow(cursor);
        } else {
            cursor.close();
            db.close();
            throw new IndexOutOfBoundsException("Empty result");
        }
        cursor.close();
        db.close();
        return row;
    }

    protected final T readRow(Cursor cursor) {
        return this.fromCursor(cursor);
    }

    protected abstract String getTableName();

    /**
     * Every fromCursor implementation calls this, so each table read here needs an _id column.
     */
    protected long readId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    protected List<T> readList(Cursor cursor) {
        List<T> list = new ArrayList<T>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                list.add(this.readRow(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
