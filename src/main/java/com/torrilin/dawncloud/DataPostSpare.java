/*
 * Stores spare-part requests in a local SQLite table, one row per request. The list of spares is
 * kept as a single JSON text column. On a version change the table is dropped and recreated,
 * losing saved rows. saveUserInfo adds a row with status "0", and Delete removes a row by _id.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

public class DataPostSpare extends SQLiteOpenHelper {
    Context c;

    public DataPostSpare(Context context) {
        super(context, "SpareData.db", null, 1);
        this.c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table SpareDataTable (site_id text,tt_id text,request_date text,remark text,spares text,status text,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS SpareDataTable");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS SpareDataTable");

        onCreate(db);
    }

    public boolean saveUserInfo(String site_id,String tt_id,String request_date,String remark,JSONArray spares){
        ContentValues values;
        SQLiteDatabase db = this.getWritableDatabase();
        values = new ContentValues();
        values.put("site_id", site_id);
        values.put("tt_id", tt_id);
        values.put("request_date", request_date);
        values.put("remark", remark);
        // The JSONArray is flattened with toString into one text column, and readers must parse it
        // back. A null spares argument throws here, before the insert's try block is reached.
        values.put("spares", spares.toString());
        values.put("status", "0");
        boolean r_in = false;
        try {
            // insert returns -1 when SQLite rejects the row, which this comparison turns into
            // false.
            r_in = db.insert("SpareDataTable", null, values) != -1;
        }
        catch (Exception e){

        }

        return r_in;
    }

    public boolean Delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete("SpareDataTable", "_id=?", new String[]{String.valueOf(id)}) > 0;
    }
}
