/*
 * Keeps a local SQLite table of text payloads labelled by type, each row holding a type, its data
 * string and an auto-assigned _id. Rows are added, updated or read by type and removed by _id.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SendData extends SQLiteOpenHelper {
    Context c;
    public SendData(Context context){
        super(context,"SendData.db",null,1);
        c=context;

    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Because _id is an integer primary key, SQLite assigns it on insert and callers never
        // supply it.
        db.execSQL("create table SendDataTable (type text,data text,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops the table, so rows still stored are lost.
        db.execSQL("DROP TABLE IF EXISTS SendDataTable");
        onCreate(db);
    }
    /**
     * Returns every row with this type; the caller owns the returned cursor and must close it.
     */
    public Cursor getSpecific(String type)
    {
        SQLiteDatabase db=getWritableDatabase();
        return db.query("SendDataTable",null,"type = ?",new String[]{String.valueOf(type)},null,null,null);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS SendDataTable");
        onCreate(db);
    }


    /**
     * Adds a new row even when the type already exists, so one type can hold several rows.
     */
    public boolean saveUserInfo(String type, String data)
    {
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("data",data);
        values.put("type",type);
        boolean r_in=false;
        try {
            // r_in becomes true once insert returns without throwing; the returned row id is not
            // read.
            db.insert("SendDataTable",null,values);
            r_in=true;
        }
        catch (Exception e)
        {

        }

        return r_in;
    }

    /**
     * Replaces data on every row with this type and returns true whenever update does not throw,
     * including when no row matched.
     */
    public boolean upDateUserInfo(String type,String data)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data",data);

        String whereClause = "type=?";
        String[] whereArgs = {
                String.valueOf(type)
        };
        boolean r_in=false;
        try{
            db.update("SendDataTable", values, whereClause, whereArgs);
            r_in=true;
        }
        catch (Exception e)
        {

        }
        return  r_in;
    }
    /**
     * Returns true only when a row with this _id was removed.
     */
    public boolean Delete(int id)
    {
        SQLiteDatabase db=getWritableDatabase();
        String table = "SendDataTable";
        String whereClause = "_id=?";
        String[] whereArgs = { String.valueOf(id)};
        return db.delete(table,whereClause,whereArgs)>0;
    }
}
