/*
 * Stores text entries in a local SQLite table that has only a data column and an auto-assigned
 * _id. saveUserInfo appends an entry and getRecord returns a cursor over all entries, which the
 * caller must close. Delete clears the whole table at once. A version change drops and recreates
 * the table.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileMaintainData extends SQLiteOpenHelper {
    Context c;

    public FileMaintainData(Context context) {
        super(context, "FileMaintanData.db", null, 1);
        this.c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table FileMaintanDataTable (data text,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS FileMaintanDataTable");
        onCreate(db);
    }


    public Cursor getRecord() {
        SQLiteDatabase db = this.getWritableDatabase();


        // No filter or ordering is applied, so rows come back in whatever order SQLite scans them.
        Cursor result = db.query("FileMaintanDataTable", null, null, null, null, null, null);


        return result;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS FileMaintanDataTable");

        onCreate(db);
    }
    public boolean saveUserInfo(String data){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;


        values = new ContentValues();

        values.put("data", data);

        boolean r_in = false;
        try {
            db.insert("FileMaintanDataTable", null, values);

            r_in = true;
        }
        catch (Exception e){

        }

        return r_in;
    }

    public boolean Delete() {
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause deletes every row. The result is true only if at least one row was
        // removed, so an already empty table gives false.
        return db.delete("FileMaintanDataTable", null, null) > 0;
    }


}
