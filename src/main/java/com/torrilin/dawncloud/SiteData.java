/*
 * Stores text data per site in a local SQLite table, where each row holds a site id as text, a
 * type label, the data and an auto-assigned _id. Rows can be added, read all at once or per site,
 * have their data replaced per site, or all be wiped.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SiteData extends SQLiteOpenHelper {
    Context c;
    public SiteData(Context context){
        super(context,"SiteFileData.db",null,1);
        c=context;

    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // site_id is a text column, so the int ids passed in are converted with String.valueOf
        // before they are stored or matched.
        db.execSQL("create table SiteFileDataTable (site_id text,type text,data text,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any schema version change drops all stored rows.
        db.execSQL("DROP TABLE IF EXISTS SiteFileDataTable");
        onCreate(db);
    }
    /**
     * Matches rows by the decimal text of id, for example "7"; the caller must close the returned
     * cursor.
     */
    public Cursor getSpecific(int id)
    {
        SQLiteDatabase db=getWritableDatabase();
        return db.query("SiteFileDataTable",null,"site_id = ?",new String[]{String.valueOf(id)},null,null,null);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS SiteFileDataTable");
        onCreate(db);
    }

    public Cursor getRecord()
    {
        SQLiteDatabase db = getWritableDatabase();
        String query= "select * from SiteFileDataTable";
        Cursor cursor = db.rawQuery(query,null);
        return  cursor;
    }
    public boolean saveUserInfo(String type, String data,int site_id)
    {
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("data",data);
        values.put("type",type);
        values.put("site_id", String.valueOf(site_id));
        boolean r_in=false;
        try {
            // Unlike SendData, success here means insert returned a row id other than -1.
            r_in=db.insert("SiteFileDataTable",null,values)!=-1;
        }
        catch (Exception e)
        {

        }

        return r_in;
    }

    /**
     * Replaces data on every row for the site, whatever its type. True means no exception was
     * thrown, even when no row matched.
     */
    public boolean upDateUserInfo(int site_id,String data)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data",data);

        String whereClause = "site_id=?";
        String[] whereArgs = {
                String.valueOf(site_id)
        };
        boolean r_in=false;
        try{
            db.update("SiteFileDataTable", values, whereClause, whereArgs);
            r_in=true;
        }
        catch (Exception e)
        {

        }
        return  r_in;
    }
    /**
     * A null where clause removes every row; the result is false when the table was already empty.
     */
    public boolean Delete()
    {
        SQLiteDatabase db=getWritableDatabase();
        String table = "SiteFileDataTable";
        String whereClause = null;
        String[] whereArgs = null;
        return db.delete(table,whereClause,whereArgs)>0;
    }
}
