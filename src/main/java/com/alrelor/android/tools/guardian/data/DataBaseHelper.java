/*
 * Owns the single SQLiteOpenHelper for the app database and hands out one shared writable handle
 * with reference counting. openDatabase opens the database only for the first of any overlapping
 * callers, and closeDatabase closes it only when the last one releases it, so every openDatabase
 * call needs exactly one matching closeDatabase. onCreate builds the tables from raw SQL scripts,
 * and onUpgrade drops five tables and rebuilds them, which discards stored rows whenever
 * DB_VERSION is raised.
 */
package com.alrelor.android.tools.guardian.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述: 数据帮助类.
 */
public class DataBaseHelper extends SQLiteOpenHelper{

    private static DataBaseHelper instance = null;
    private final static String DB_NAME = "JHSJ_GUARDIAN.db";
    private final static int DB_VERSION = 10;
    private SQLiteDatabase sqliteDatabase; 

    private AtomicInteger atomicInteger = new AtomicInteger();
    
    /**
     * 
     * 函数名称:DataBaseHelper
     * 函数说明：创建数据库
     * 参数说明：@param context 上下文
     */
    private DataBaseHelper(Context context) {    
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DataBaseHelper getInstance(Context context){
    	if(instance == null){
    		instance = new DataBaseHelper(context);
    	}
    	return instance;
    }
    
    public synchronized SQLiteDatabase openDatabase(){
    	// Example: with two overlapping callers the count goes 1 then 2, only the first calls
    	// getWritableDatabase, and both receive the same handle.
    	if(atomicInteger.incrementAndGet() == 1){
    		sqliteDatabase = this.getWritableDatabase();
    	}
    	return sqliteDatabase;
    }
    
    public synchronized void closeDatabase(){
    	// The first close takes the count from 2 to 1 and leaves the handle open; the second
    	// reaches 0 and closes it.
    	if(atomicInteger.decrementAndGet() == 0){
    		sqliteDatabase.close();
    	}
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 执行建表语句
		MLog.i("执行建表语句！" + DB_NAME);
		db.execSQL(Util.getRawContents("/res/raw/sql_app_install_log", null));
		db.execSQL(Util.getRawContents("/res/raw/sql_app_intercept", null));
		db.execSQL(Util.getRawContents("/res/raw/sql_app_run_log", null));
		db.execSQL(Util.getRawContents("/res/raw/sql_phone_log", null));
		db.execSQL(Util.getRawContents("/res/raw/sql_run_log_date", null));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MLog.i("删除旧表！");
		db.execSQL("drop table if exists app_install_log ");
		db.execSQL("drop table if exists app_intercept ");
		db.execSQL("drop table if exists app_run_log ");
		db.execSQL("drop table if exists app_phone_log ");
		db.execSQL("drop table if exists run_log_date ");
		onCreate(db);
	}

}
