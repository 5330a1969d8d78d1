/*
 * Stores records with balance, purchase, token and top-up fields in a local SQLite table, all as
 * text, with a status flag and an auto-assigned _id. The table is created on first open. Any
 * version change drops and recreates it, which discards every saved row. saveUserInfo appends a
 * row and Delete removes one row by _id. Each method opens the writable database itself, so no
 * setup call is needed first.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataPostLuku extends SQLiteOpenHelper {
    Context c;

    public DataPostLuku(Context context) {
        // Version 1 is the schema version, and changing it in either direction triggers the
        // drop-and-recreate handlers below.
        super(context, "LukuData.db", null, 1);
        this.c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table LukuDataTable (current_date text,previous_date text,balance text,balance_date text,purchase_date text,unit text,cost text,token text,receipt_no text,remarks text,topup_date text,new_balance text,status text,site_id text,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS LukuDataTable");
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS LukuDataTable");

        onCreate(db);
    }
    /**
     * Returns true once the row is inserted. _id is never put, so SQLite assigns it.
     */
    public boolean saveUserInfo(String current_date,String previous_date,String balance,String balance_date,String purchase_date,String unit,String cost,String token,String receipt_no,String remarks,String topup_date,String new_balance,String site_id){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;


        values = new ContentValues();
        values.put("current_date", current_date);
        values.put("previous_date", previous_date);
        values.put("balance", balance);
        values.put("balance_date", balance_date);
        values.put("purchase_date", purchase_date);
        values.put("unit", unit);
        values.put("cost", cost);
        values.put("token", token);
        values.put("receipt_no", receipt_no);

        values.put("remarks", remarks);
        values.put("topup_date", topup_date);
        values.put("new_balance", new_balance);
        values.put("site_id", site_id);
        // Rows are always saved with status "0". This class has no method that updates status.
        values.put("status", "0");
        boolean r_in = false;
        try {


            r_in = db.insert("LukuDataTable", null, values) != -1;
        }
        catch (Exception e){

        }

        return r_in;
    }

    public boolean Delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns true only if a row with this _id existed and was removed. For example, deleting
        // the same id twice gives true and then false.
        return db.delete("LukuDataTable", "_id=?", new String[]{String.valueOf(id)}) > 0;
    }


}
