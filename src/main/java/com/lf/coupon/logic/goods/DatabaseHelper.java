/*
 * Opens the SQLite database under the name the caller passes. On first creation it makes a history
 * table with a unique name column and an integer time column. The version is fixed at 1, so
 * onUpgrade, which is empty, runs only if that number is raised.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int mVersion = 1;
    public static final String DATABASE_NAME = "coupon.db";
    public static final String TABLENAME_HISTORY = "history";

    public DatabaseHelper(Context context, String name) {
        super(context, name,null, mVersion);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because name is UNIQUE, a second plain insert of the same name fails unless the caller
        // uses a conflict rule such as replace.
        String sql = "create table history(name TEXT UNIQUE,time INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
