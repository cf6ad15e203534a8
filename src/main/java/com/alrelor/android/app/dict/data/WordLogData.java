/*
 * Stores the dictionary lookup history in the dict_word_log table through the shared
 * DataBaseHelper singleton. Each public operation follows one pattern: open() fetches the helper
 * and a writable database into the instance fields, the query or write runs, and close() in a
 * finally block closes the helper, so no database stays open between calls. Beans become rows
 * through fullValues and rows become beans through fullAppRunLogBeanByCursor. Errors are printed
 * and turned into a 0, null or empty result rather than thrown.
 */
package com.alrelor.android.app.dict.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrelor.android.app.dict.bean.WordLogBean;
import com.alrelor.android.tools.util.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查词记录数据库访问类
 * 
 */
public class WordLogData {
	/**
	 * This order fixes the cursor indexes read in fullAppRunLogBeanByCursor (rowid is 0, status is
	 * 7), so reordering or adding a name here means changing those indexes too.
	 */
	private static final String[] COLUMN_NAME_LIST = new String[] {
			"rowid",
			"word",
			"pho",
			"des",
			"dict_id",
			"type",
			"create_time",
			"status" };

	private Context context = null;
	private SQLiteDatabase sqliteDatabase = null;
	private static final String DB_TABLE_NAME = "dict_word_log";
	private DataBaseHelper dataBaseHelper = null;

	public WordLogData(Context context) {
		this.context = context;
	}

	/**
	 * 方法描述：打开数据库
	 * 
	 * @return boolean，是否成功
	 */
	private boolean open() {
		// True only when both the helper and a writable database were obtained; any exception,
		// such as one raised while creating the schema, is printed and yields false.
		boolean isOpen = false;
		try {
			dataBaseHelper = DataBaseHelper.getInstance(context);
			if (dataBaseHelper != null) {
				sqliteDatabase = dataBaseHelper.getWritableDatabase();
				if (sqliteDatabase != null) {
					isOpen = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isOpen;
	}

	/**
	 * 方法描述：关闭数据库
	 * 
	 * @return boolean，是否成功
	 */
	private boolean close() {
		boolean isClose = false;
		try {
			// Closes the whole helper, not a per-call handle; false when the helper was never set.
			if (dataBaseHelper != null) {
				dataBaseHelper.close();
				isClose = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isClose;
	}

	/**
	 * 保存查词记录
	 * 
	 * @param wordLogBean查询记录
	 * @return
	 */
	public long save(WordLogBean wordLogBean) {
		long rtn = 0;
		if (wordLogBean != null) {
			// A positive rowid means the record already came from the table, so it is updated in
			// place; 0 or a negative id is inserted, and a null bean returns 0 without touching
			// the database.
			if (wordLogBean.getRowid() > 0) {
				rtn = update(wordLogBean);
			} else {
				rtn = insert(wordLogBean);
			}
		}
		return rtn;
	}

	/**
	 * 方法描述：插入操作
	 * 
	 * @param WordLogBean
	 * @return long，大于0表示成功
	 */
	public long insert(WordLogBean wordLogBean) {
		MLog.i("插入数据:" + wordLogBean);
		long rtn = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null && wordLogBean != null) {
				ContentValues values = fullValues(wordLogBean);
				// insert returns the new rowid, or -1 when the row could not be written; that
				// value goes back into the bean, so after a failed insert the rowid is -1 and a
				// later save inserts again.
				rtn = sqliteDatabase.insert(DB_TABLE_NAME, null, values);
				wordLogBean.setRowid(rtn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return rtn;
	}

	/**
	 * 方法描述：更新操作
	 * 
	 * @param WordLogBean
	 * @return long,大于0表示成功
	 */
	public long update(WordLogBean wordLogBean) {
		long rtn = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null && wordLogBean != null) {
				ContentValues values = fullValues(wordLogBean);
				// Returns the number of rows changed, at most 1 since rowid is unique.
				rtn = sqliteDatabase.update(DB_TABLE_NAME, values, "rowid = " + wordLogBean.getRowid(), null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return rtn;
	}

	/**
	 * 方法描述：删除操作
	 * 
	 * @param rowid行id
	 * @return int,大于0表示成功
	 */
	public int delete(long rowid) {
		int rtn = 0;
		try {
			boolean isOpen = open();
			// Non-positive ids skip the delete and return 0.
			if (isOpen && sqliteDatabase != null && rowid > 0) {
				rtn = sqliteDatabase.delete(DB_TABLE_NAME, "rowid = " + rowid, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return rtn;
	}
	
	public int deleteAll(){
		int rtn = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null ) {
				// A null where clause removes every row; the return is the count deleted.
				rtn = sqliteDatabase.delete(DB_TABLE_NAME,null,null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return rtn;
	}

	/**
	 * 查询最后一条符合条件的查询记录
	 * 
	 * @param word
	 * @param type
	 * @return
	 */
	public WordLogBean findByWord(String word, int type) {
		WordLogBean rtn = null;
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// Sorting by create_time descending with a limit of 1 returns the newest matching
				// record; the result is null when nothing matches or on error.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "word = ? and type = ?", new String[] { word, Integer.toString(type) }, null, null,
						"create_time desc", "1");
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						rtn = fullAppRunLogBeanByCursor(cursor);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			close();
		}
		return rtn;
	}
	
	/**
	 * 获取所有的查词记录
	 * 
	 * @param start 起始位置
	 * @param length 数组长度
	 * @param type 查词类型 
	 * @return
	 */
	public List<WordLogBean> findAll(int start ,int length,int type) {
		List<WordLogBean> rtn = new ArrayList<WordLogBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// The limit string is SQLite's offset, count form: start 20 and length 10 skip the
				// 20 newest rows of that type and return up to the next 10.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,  "type = ?", new String[] { Integer.toString(type) }, null, null,
						"create_time desc",start+", "+length);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do{
							rtn.add(fullAppRunLogBeanByCursor(cursor));
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			close();
		}
		return rtn;
	}

	/**
	 * 方法描述：填充操作的字段
	 * 
	 * @param WordLogBean
	 * @return ContentValues
	 */
	private ContentValues fullValues(WordLogBean wordLogBean) {
		ContentValues values = null;
		if (wordLogBean != null) {
			values = new ContentValues();
			// rowid is left out, so SQLite assigns it on insert and update never rewrites it.
			values.put("word", wordLogBean.getWord());
			values.put("pho", wordLogBean.getPho());
			values.put("des", wordLogBean.getDes());
			values.put("dict_id", wordLogBean.getDictId());
			values.put("type", wordLogBean.getType());
			values.put("create_time", wordLogBean.getCreateTime());
			values.put("status", wordLogBean.getStatus());
		}
		return values;
	}

	/**
	 * 方法描述：游标转换成WordLogBean
	 * 
	 * @param Cursor
	 * @return WordLogBean
	 */
	private WordLogBean fullAppRunLogBeanByCursor(Cursor cursor) {
		WordLogBean wordLogBean = null;
		if (cursor != null) {
			wordLogBean = new WordLogBean();
			wordLogBean.setRowid(cursor.getLong(0));
			wordLogBean.setWord(cursor.getString(1));
			wordLogBean.setPho(cursor.getString(2));
			wordLogBean.setDes(cursor.getString(3));
			wordLogBean.setDictId(cursor.getLong(4));
			wordLogBean.setType(cursor.getInt(5));
			wordLogBean.setCreateTime(cursor.getLong(6));
			wordLogBean.setStatus(cursor.getInt(7));
		}
		return wordLogBean;
	}

}
