/*
 * Holds text payloads in a local SQLite table, each tagged with a type and a site_id. saveUserInfo
 * adds rows, and upDateUserInfo replaces the data of rows matching a site_id and type pair. Rows
 * are read back as cursors by type, by site_id or all at once, and removed one at a time by _id.
 * Version changes drop and recreate the table. Every returned cursor is left open for the caller
 * to close.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileData extends SQLiteOpenHelper {
    Context c;

    public FileData(Context context) {
        super(context, "FileData.db", null, 1);
        this.c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table FileDataTable (type text,data text,site_id text,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS FileDataTable");
        onCreate(db);
    }
    public Cursor getSpecific(String type) {
        SQLiteDatabase db = this.getWritableDatabase();


        // String.valueOf turns a null type into the text "null". A null argument therefore matches
        // rows stored with that text instead of failing.
        Cursor result = db.query("FileDataTable", null, "type = ?", new String[]{String.valueOf(type)}, null, null, null);


        return result;
    }

    public Cursor getRecord() {
        SQLiteDatabase db = this.getWritableDatabase();


        Cursor result = db.query("FileDataTable", null, null, null, null, null, null);


        return result;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS FileDataTable");

        onCreate(db);
    }
    public boolean saveUserInfo(String type,String data,String site_id){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;


        values = new ContentValues();

        values.put("data", data);
        values.put("type", type);
        values.put("site_id", site_id);

        boolean r_in = false;
        try {
            db.insert("FileDataTable", null, values);

            r_in = true;
        }
        catch (Exception e){

        }

        return r_in;
    }
    public boolean upDateUserInfo(String type,String site_id,String data){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;


        values = new ContentValues();

        values.put("data", data);

        // Every row with this site_id and type gets the new data, so earlier duplicates of the
        // pair are all overwritten. If no row matches, no row is created.
        String where = "site_id=? AND type=?";

        String[] whereArgs = { String.valueOf(site_id), String.valueOf(type)};
        boolean r_in = false;
        try {
            db.update("FileDataTable",values,where,whereArgs);

            r_in = true;
        }
        catch (Exception e){

        }

        return r_in;
    }
    public Cursor getSpecific(int id) {
        SQLiteDatabase db = this.getWritableDatabase();


        // The int is compared with the site_id column as text. For example, 42 matches rows whose
        // site_id is "42", not the row with _id 42.
        Cursor result = db.query("FileDataTable", null, "site_id = ?", new String[]{String.valueOf(id)}, null, null, null);


        return result;
    }
    public boolean Delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete("FileDataTable", "_id=?", new String[]{String.valueOf(id)}) > 0;
    }




}
