/*
 * Wraps one cached SQLiteDatabase and uses a busy flag, guarded by the helper's monitor, as a
 * lock. open waits while another caller holds the lock, marks it busy and opens the file only if
 * nothing is open yet. release clears the flag and wakes any waiters. Each open must be paired
 * with a release, even when opening fails. execute, insert and tableExists do this pairing
 * themselves; query, rawQuery and execAndLastId work on a database the caller already holds.
 */
package com.nordelor.bookdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

    private SQLiteDatabase database = null;

    private boolean busy = false;

    private boolean waiting = false;

    public DatabaseHelper() {

    }

    public void close() {
        if (null != database && database.isOpen())
            database.close();
    }

    /**
     * While the cached database stays open, it is returned even if filePath names another file, so
     * close must run first to switch files.
     */
    public SQLiteDatabase open(String filePath) {
        synchronized (this) {
            // every waiter waits until the helper is free, however many there are
            while (busy) {
                try {
                    waiting = true;
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            busy = true;
            if (null == database || !database.isOpen()) {
                try {
                    database = SQLiteDatabase.openOrCreateDatabase(filePath,
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return database;
    }
    
    public void release() {
        synchronized (this) {
            busy = false;
            if (waiting) {
                waiting = false;
                notifyAll();
            }
        }
    }

    /**
     * Leaves BookDatabase.dbEnabled showing whether this statement ran without an exception.
     */
    public void execute(String fileName, String string) {
        open(fileName);
        BookDatabase.dbEnabled = true;
        try {
            database.execSQL(string);
        } catch (Exception e) {
            BookDatabase.dbEnabled = false;
            e.printStackTrace();
        }
        release();
    }

    /**
     * Runs sql with optional bind values and returns the new row id from last_insert_rowid(), or
     * -1 on any failure. That query returns one row per table row, and the first row is read.
     */
    public int insert(String filePath, String tableName, String sql,
            Object[] columns) {
        int id = -1;
        open(filePath);
        Cursor cursor = null;
        try {
            if (null == columns) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, columns);
            }
            cursor = rawQuery(database, "SELECT last_insert_rowid() FROM "
                    + tableName);
            id = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeCursor(cursor);
        release();
        return id;
    }

    /**
     * Runs sql on the given database but reads the id through the helper's cached database, so
     * both must be the same open connection; returns -1 on failure.
     */
    public int execAndLastId(SQLiteDatabase database, String sql,
            String tableName) {
        int id = -1;
        Cursor cursor = null;
        try {
            database.execSQL(sql);
            cursor = rawQuery(this.database,
                    "SELECT last_insert_rowid() FROM " + tableName);
            id = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return id;
    }

    /**
     * Returns null on any error; a returned cursor is already moved to its first row.
     */
    public Cursor query(SQLiteDatabase database, String tables,
            String[] columns, String selection, String[] where, String s1,
            String s2, String s3, String string) {
        Cursor cursor = null;
        try {
            cursor = database.query(tables, columns, selection, where, s1, s2,
                    s3, string);
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }

        return cursor;
    }

    /**
     * Unlike query, this lets exceptions reach the caller; the cursor is moved to its first row
     * before it is returned.
     */
    public Cursor rawQuery(SQLiteDatabase database, String sql) {
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor;
    }

    public void closeCursor(Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }
    
    /**
     * Counts sqlite_master rows of type table with that name; returns false when none exist or
     * when the query fails.
     */
    public boolean tableExists(String filePath, String tableName) {
        SQLiteDatabase db = open(filePath);
        String where = "(name = ? and type = 'table')";
        Cursor cursor = query(db, "sqlite_master", null, where,
                new String[] { tableName }, null, null, null, null);
        if (null == cursor) {
            release();
            return false;
        }
        int count = cursor.getCount();
        closeCursor(cursor);
        release();
        if (0 < count)
            return true;
        return false;
    }
}
