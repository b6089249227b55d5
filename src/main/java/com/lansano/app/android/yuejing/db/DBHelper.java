/*
 * SQLiteOpenHelper over a database file at an absolute path given by the caller, fixed at version
 * 1.
 */
package com.lansano.app.android.yuejing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开给定绝对路径上的数据库（由MainActivity从res/raw复制，表结构随库提供）
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The path is passed as the database name; onUpgrade runs only if the version constant is
     * raised.
     */
    public DBHelper(Context context, String path) {
        super(context, path, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
