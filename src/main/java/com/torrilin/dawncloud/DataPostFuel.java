/*
 * Keeps fuel records in a local SQLite database file. Each form field gets its own text column,
 * alongside a status flag and an integer _id key. The helper creates the table on first open. On
 * any version change, up or down, it drops and recreates the table, so stored rows do not survive
 * a schema change. saveUserInfo adds one row and Delete removes one row by _id, and each opens the
 * writable database itself.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataPostFuel extends SQLiteOpenHelper {
    Context c;

    public DataPostFuel(Context context) {
        // The final argument is the schema version. Raising or lowering it runs onUpgrade or
        // onDowngrade, and both of those wipe the table.
        super(context, "FuelData.db", null, 1);
        this.c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declaring _id as integer primary key makes it the SQLite rowid, so each insert receives
        // the next free number.
        db.execSQL("create table FuelDataTable (date text,login_time text,logout_time text,previous_date text,previous_quantity text,current_date text,current_quantity text,remark_grid text,remark_hybrid text,status text,site_id text,noc_id text,code_id text,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS FuelDataTable");
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS FuelDataTable");

        onCreate(db);
    }
    /**
     * Returns true when the row was inserted. _id is never put, so SQLite assigns it.
     */
    public boolean saveUserInfo(String date,String login_time,String logout_time,String previous_date,String previous_quantity,String current_date,String current_quantity,String remark_grid,String remark_hybrid,String site_id,String noc_id,String code_id){
        ContentValues values;
        SQLiteDatabase db = this.getWritableDatabase();
        values = new ContentValues();
        values.put("current_date", current_date);
        values.put("previous_date", previous_date);
        values.put("date", date);
        values.put("login_time", login_time);
        values.put("logout_time", logout_time);
        values.put(" previous_quantity", previous_quantity);
        values.put("current_quantity", current_quantity);
        values.put("remark_grid", remark_grid);
        values.put("remark_hybrid", remark_hybrid);
        values.put("site_id", site_id);
        values.put("noc_id", noc_id);
        values.put("code_id", code_id);
        // Every new row starts with status "0", and nothing in this class changes it afterwards.
        values.put("status", "0");
        boolean r_in = false;
        try {
            r_in = db.insert("FuelDataTable", null, values) != -1;
        }
        catch (Exception e){

        }

        return r_in;
    }

    public boolean Delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is bound as text. The result is true only when at least one row matched, so an
        // unknown id gives false.
        return db.delete("FuelDataTable", "_id=?", new String[]{String.valueOf(id)}) > 0;
    }


}
