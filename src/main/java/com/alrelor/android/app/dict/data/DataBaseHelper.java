package com.alrelor.android.app.dict.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 词库数据库打开类
 * 
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "JHSJ_DICT.db";//数据库名称
	private static final int DB_VERSION = 2;
	private static DataBaseHelper instance = null;
	private SQLiteDatabase sqliteDatabase;
	private AtomicInteger atomicInteger = new AtomicInteger();

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * One helper is shared per process; only the context passed on the first call is used to build
	 * it.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context);
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// The counter tracks open callers: only the first caller obtains the database, and later
		// callers share the same handle.
		if (atomicInteger.incrementAndGet() == 1) {
			sqliteDatabase = getWritableDatabase();
		}
		return sqliteDatabase;
	}

	public synchronized void closeDatabase() {
		// The database is closed only when the last caller releases it, so each openDatabase call
		// must be matched by exactly one closeDatabase call.
		if (atomicInteger.decrementAndGet() == 0) {
			sqliteDatabase.close();
		}
	}

	/**
	 * Called when the database is created for the first time. This is where the
	 * creation of tables and the initial population of the tables should
	 * happen.
	 * 
	 * @param db
	 *            The database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 执行建表语句
		MLog.i("执行建表语句！"+DB_NAME);
		// The schema comes from a raw resource script, and execSQL runs it as one statement.
		String sql = Util.getRawContents("/res/raw/sql_dict", null);
		db.execSQL(sql);
	}

	/**
	 * Called when the database needs to be upgraded. Drops the old word log
	 * table and recreates the schema.
	 * 
	 * @param db
	 *            The database.
	 * @param oldVersion
	 *            The old database version.
	 * @param newVersion
	 *            The new database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MLog.i("删除旧表！");
		// Raising DB_VERSION drops the word log table, so all saved lookup history is lost before
		// onCreate rebuilds the schema.
		db.execSQL("drop table if exists dict_word_log ");
		this.onCreate(db);
	}

}
