/*
 * Shares one SQLite helper per process and counts how many callers hold the database open.
 * openDatabase opens the writable database on the first call, and closeDatabase closes it when the
 * count drops back to zero. Every open must therefore be matched by exactly one close. onCreate
 * builds the six tables from raw SQL scripts. onUpgrade drops those tables and rebuilds them,
 * which discards all their rows on any version rise.
 */
package com.bribevex.app.nwyy.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.concurrent.atomic.AtomicInteger;

public class DataBaseHelper extends SQLiteOpenHelper {

	/** 用于为每个数据库增加独特的标识，用于创建数据库，另一个是检测是否升级 **/
	private static final String DB_NAME = "STUDY_MANAGER.db";
	/*
	 * 用来检测版本号，如果传入的值大于当前数据库的版本，就会调用本类的onUpgrade进行升级
	 */
	private static final int DB_VERSION = 11;
	private static DataBaseHelper instance = null;
	private SQLiteDatabase sqliteDatabase;

	private AtomicInteger atomicInteger = new AtomicInteger();

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls make only one helper; the context from the first
	 * call is the one kept.
	 */
	public synchronized static DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context);
		}
		return instance;
	}

	/**
	 * 记录当前有多少个连接，即 OpenHelper 被 open 的次数。
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// 如果是第一个呼叫的 cnn
		if (atomicInteger.incrementAndGet() == 1) {
			// Later callers get this same instance without reopening it.
			sqliteDatabase = getWritableDatabase();
		}
		return sqliteDatabase;
	}

	/**
	 * 记录当前 OpenHelper 被 open 的次数。
	 * 
	 */
	public synchronized void closeDatabase() {
		// 如果是最后一个呼叫的 cnn
		if (atomicInteger.decrementAndGet() == 0) {
			// Closing here while another caller still held the database would break that caller,
			// which is why opens and closes must stay balanced.
			sqliteDatabase.close();
		}
	}

	/** 自动回调方法，第一次创建数据库时执行 **/
	@Override
	public void onCreate(SQLiteDatabase db) {
		MLog.i("执行建表语句！" + DB_NAME);
		db.execSQL(Util.getRawContents("/res/raw/sql_book_table",null));
		db.execSQL(Util.getRawContents("/res/raw/sql_media_table",null));
		db.execSQL(Util.getRawContents("/res/raw/sql_word_history_table",null));
		db.execSQL(Util.getRawContents("/res/raw/sql_study_log_table",null));
		db.execSQL(Util.getRawContents("/res/raw/sql_today_plan_table", null));
		db.execSQL(Util.getRawContents("/res/raw/sql_plan_table", null));
	}

	/** 数据库版本号升高时调用 **/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MLog.i("删除旧表！");
		db.execSQL("drop table if exists book ");
		db.execSQL("drop table if exists media ");
		db.execSQL("drop table if exists word_history ");
		db.execSQL("drop table if exists study_log ");
		db.execSQL("drop table if exists today_plan ");
		db.execSQL("drop table if exists plan ");
		onCreate(db);
	}

}
