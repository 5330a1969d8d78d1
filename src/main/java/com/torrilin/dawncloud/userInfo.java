/*
 * Keeps the logged-in user's profile in the single table userInfoTable. saveUserInfo inserts the
 * row, and the three update methods change it with no where clause, so they touch every row and
 * report false while the table is empty. getRecord hands callers a cursor over all columns, and
 * they read them by position.
 */
package com.torrilin.dawncloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored user in userInfo.db, one row. Callers read the columns by index: 0 name, 1 staff id,
 * 2 status, 3 contact, 4 username, 5 gender, 6 latitude, 7 longitude, 8 mode_post.
 */
public class userInfo extends SQLiteOpenHelper {
    Context c;
    public userInfo(Context context){
        super(context,"userInfo.db",null,1);
        c=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The _id primary key gets its value from SQLite. mode_post defaults to 0, so a freshly
        // inserted user works online, and lat and longt stay null until upDateUserInfoLocation
        // runs.
        db.execSQL("create table userInfoTable (name text,staff_id text,status text,contact text,username text,gender text,"
                + "lat real,longt real,mode_post integer default 0,_id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops the table, which loses the stored user along with its location
        // and mode.
        db.execSQL("DROP TABLE IF EXISTS userInfoTable");
        onCreate(db);
    }

    public Cursor getRecord()
    {
        SQLiteDatabase db = getWritableDatabase();
        // Null columns select every column in table order, which the by-index reads rely on; the
        // caller must close the cursor.
        return db.query("userInfoTable",null,null,null,null,null,null);
    }

    public boolean saveUserInfo(String name,String staff_id,String status,String contact,String username,String gender)
    {
        SQLiteDatabase db=getWritableDatabase();
        // insert gives -1 on failure. A second call adds a second row rather than replacing the
        // first.
        return db.insert("userInfoTable",null,userValues(name,staff_id,status,contact,username,gender))!=-1;
    }

    /**
     * Overwrites the user row with a new login; the location and mode_post stay.
     */
    public boolean upDateUserInfo(String name,String staff_id,String status,String contact,String username,String gender)
    {
        SQLiteDatabase db=getWritableDatabase();
        return db.update("userInfoTable",userValues(name,staff_id,status,contact,username,gender),null,null)>0;
    }

    public boolean upDateUserInfoLocation(String lat,String longt)
    {
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        // Double.valueOf throws NumberFormatException for text that is not a number, and
        // NullPointerException for null.
        values.put("lat",Double.valueOf(lat));
        values.put("longt",Double.valueOf(longt));
        return db.update("userInfoTable",values,null,null)>0;
    }

    /**
     * Writes mode_post (column 8): 1 reads the lists from the local caches and queues the saves,
     * 0 works online.
     */
    public boolean upDateUserInfoMode(int mode_post)
    {
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("mode_post",mode_post);
        return db.update("userInfoTable",values,null,null)>0;
    }

    private ContentValues userValues(String name,String staff_id,String status,String contact,String username,String gender)
    {
        ContentValues values=new ContentValues();
        values.put("name",name);
        values.put("staff_id",staff_id);
        values.put("status",status);
        values.put("contact",contact);
        values.put("username",username);
        values.put("gender",gender);
        return values;
    }
}
