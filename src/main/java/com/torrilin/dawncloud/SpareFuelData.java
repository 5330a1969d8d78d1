/*
 * Stores text records in a local SQLite table with type, data and site_id columns, plus an integer
 * _id key. Callers add rows with saveUserInfo, change the data of rows matched by site_id and type
 * with upDateUserInfo, read rows back as cursors filtered by type or by site_id, and remove a row
 * by its _id. Every method opens the database through the helper's getWritableDatabase.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SpareFuelData extends SQLiteOpenHelper {
    Context c;

    public SpareFuelData(Context context) {
        super(context, "SpareFuelData.db", null, 1);
        c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because _id is an integer primary key, SQLite assigns it when an insert leaves it out,
        // and it is the only key that Delete matches on.
        db.execSQL("create table SpareFuelDataTable (type text,data text,site_id text,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade and a downgrade both drop and recreate the table, so all stored rows are lost
        // when the version changes.
        db.execSQL("DROP TABLE IF EXISTS SpareFuelDataTable");
        onCreate(db);
    }

    public Cursor getSpecific(String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows whose type text matches exactly are returned, and the caller owns the returned
        // cursor.
        Cursor c = db.query("SpareFuelDataTable", null, "type" + " = ?", new String[]{String.valueOf(type)}, null, null, null);
        return c;
    }

    public Cursor getRecord() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query("SpareFuelDataTable", null, null, null, null, null, null);
        return c;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS SpareFuelDataTable");
        onCreate(db);
    }

    /**
     * Each call inserts a new row and never replaces one, so the same type and site_id pair can
     * appear more than once.
     */
    public boolean saveUserInfo(String type, String data, String site_id) {
        boolean r_in = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("type", type);
        values.put("site_id", site_id);
        try {
            // insert gives -1 when the row was not stored.
            r_in = db.insert("SpareFuelDataTable", null, values) != -1;
        } catch (Exception e) {
            r_in = false;
        }
        return r_in;
    }

    /**
     * The argument order here is type, site_id, data, which differs from saveUserInfo. The method
     * returns true when at least one row matching both site_id and type had its data replaced.
     */
    public boolean upDateUserInfo(String type, String site_id, String data) {
        boolean r_in = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data", data);
        String selection = "site_id" + "=? AND " + "type" + "=?";
        String[] selectionArgs = {String.valueOf(site_id), String.valueOf(type)};
        try {
            r_in = db.update("SpareFuelDataTable", values, selection, selectionArgs) > 0;
        } catch (Exception e) {
            r_in = false;
        }
        return r_in;
    }

    public Cursor getSpecific(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The int is compared against the text site_id column in its string form, so 12 matches
        // the stored value "12".
        Cursor c = db.query("SpareFuelDataTable", null, "site_id" + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        return c;
    }


    /**
     * Returns true only when a row with this _id existed and was removed.
     */
    public boolean Delete(int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "_id" + "=?";
// Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(value)};

// Issue SQL statement.
        int deletedRows = db.delete("SpareFuelDataTable", selection, selectionArgs);
        if (deletedRows > 0) {
            return true;
        } else
            return false;
    }
}
