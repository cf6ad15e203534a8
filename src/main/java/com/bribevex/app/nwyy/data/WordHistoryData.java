/*
 * Stores a word lookup history in the SQLite table word_history, one row per word with its
 * phonetic text, description, creation time and status. Every public method opens the database
 * through the DataBaseHelper singleton, runs one statement and closes it again in a finally block,
 * so no connection is left open between calls. Rows pass between SQL and WordHistoryBean only
 * through fullValues on the way in and fullBeanByCursor on the way out. addWord is the entry
 * point: it uses findWord to decide between refreshing an existing row with update and adding one
 * with insert.
 */
package com.bribevex.app.nwyy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevex.app.nwyy.bean.WordHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class WordHistoryData {
	private Context context = null;
	private SQLiteDatabase sqliteDatabase = null;
	private static final String DB_TABLE_NAME = "word_history";
	/**
	 * Column order matters: fullBeanByCursor reads these by index 0 to 5, so reordering or
	 * inserting a name here shifts every field it fills.
	 */
	private static final String[] COLUMN_NAME_LIST = new String[] { "id", "word",
			"pho", "des", "create_time", "status" };

	public WordHistoryData(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns true only when the helper hands back a non-null database; any exception is printed
	 * and reported as false, so callers test the result before touching sqliteDatabase.
	 */
	private boolean open() {
		boolean result = false;
		try {
			sqliteDatabase = DataBaseHelper.getInstance(context).openDatabase();
			if (sqliteDatabase != null) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	private boolean close() {
		boolean result = false;
		try {
			DataBaseHelper.getInstance(context).closeDatabase();
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 on an SQLite error, or 0 when
	 * the database did not open or the bean is null.
	 */
	public long insert(WordHistoryBean wordHistoryBean) {
		long result = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null && wordHistoryBean != null) {
				ContentValues values = fullValues(wordHistoryBean);
				result = sqliteDatabase.insert(DB_TABLE_NAME, null, values);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return result;
	}

	public int update(WordHistoryBean wordHistoryBean) {
		int result = 0;
		// Only rows with a positive id can be updated; a bean with id 0 yields 0 without opening
		// the database.
		if (wordHistoryBean != null && wordHistoryBean.getId() > 0) {
			try {
				boolean isOpen = open();
				if (isOpen && sqliteDatabase != null && wordHistoryBean != null) {
					ContentValues values = fullValues(wordHistoryBean);
					result = sqliteDatabase.update(DB_TABLE_NAME, values,
							"id = ?",
							new String[] { Long.toString(wordHistoryBean.getId()) });
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
		return result;
	}

	/**
	 * Returns the number of deleted rows; ids of zero or below delete nothing and give 0.
	 */
	public int delete(long id) {
		int result = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null && id > 0) {
				result = sqliteDatabase.delete(DB_TABLE_NAME, "id = "
						+ id, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return result;
	}

	public int deleteAll() {
		int result = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// A null where clause deletes every row, and the returned count is the number
				// removed.
				result = sqliteDatabase.delete(DB_TABLE_NAME, null, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Moves a word to the top of the history: if a row with the same word exists, only its create
	 * time is refreshed and the update count is returned; otherwise a new row is inserted and its
	 * row id returned. Null or empty words return 0 without touching the database.
	 */
	public long addWord(String word, String pho, String des) {
		long result = 0;
		if (word == null || word.length() < 1)
			return result;
		WordHistoryBean bean = findWord(word);
		if (bean != null) {
			bean.setCreateTime(System.currentTimeMillis());
			result = update(bean);
		} else {
			bean = new WordHistoryBean();
			// word pho des
			if (word.length() > 40) {
				word = word.substring(0, 40);
			}
			if (pho != null && pho.length() > 40) {
				pho = pho.substring(0, 40);
			}
			if (des != null && des.length() > 190) {
				des = des.substring(0, 190);
			}
			bean.setWord(word);
			bean.setPho(pho);
			bean.setDes(des);
			bean.setCreateTime(System.currentTimeMillis());
			result = insert(bean);
		}
		return result;
	}

	/**
	 * Matches the word exactly and returns the first matching row, or null when the word is empty
	 * or absent, or when the query fails.
	 */
	public WordHistoryBean findWord(String word) {
		WordHistoryBean result = null;
		if (word == null || word.length() < 1)
			return result;
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase
						.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
								"word = ?", new String[] { word },
								null,
								null, null, null);
				// getCount and moveToFirst both guard against an empty result, so fullBeanByCursor
				// never reads a row that is not there.
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					result = fullBeanByCursor(cursor);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The cursor is closed in its own try, so a failure there still lets close() run.
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			close();
		}
		return result;
	}

	/**
	 * Returns every row in table order with no sorting; the list is empty, not null, when there
	 * are no rows or the query fails.
	 */
	public List<WordHistoryBean> findAll() {
		List<WordHistoryBean> result = new ArrayList<WordHistoryBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						null, null, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						result.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			close();
		}
		return result;
	}

	public List<WordHistoryBean> findNewHistory() {
		List<WordHistoryBean> result = new ArrayList<WordHistoryBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// Sorted newest first by create_time and capped at 100 rows by the limit argument.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						null, null, null, null, "create_time desc", "100");
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						result.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			close();
		}
		return result;
	}

	/**
	 * Leaves id out, so update never changes a row's key and insert leaves the id to the table;
	 * returns null for a null bean.
	 */
	private ContentValues fullValues(WordHistoryBean wordHistoryBean) {
		ContentValues result = null;
		if (wordHistoryBean != null) {
			result = new ContentValues();
			// word pho des
			result.put("word", wordHistoryBean.getWord());
			result.put("pho", wordHistoryBean.getPho());
			result.put("des", wordHistoryBean.getDes());
			result.put("create_time", wordHistoryBean.getCreateTime());
			result.put("status", wordHistoryBean.getStatus());
		}
		return result;
	}

	/**
	 * Reads columns by position in COLUMN_NAME_LIST order; the cursor must already sit on a row.
	 */
	private WordHistoryBean fullBeanByCursor(Cursor cursor) {
		WordHistoryBean result = null;
		if (cursor != null) {
			result = new WordHistoryBean();
			result.setId(cursor.getLong(0));
			// word pho des
			result.setWord(cursor.getString(1));
			result.setPho(cursor.getString(2));
			result.setDes(cursor.getString(3));

			result.setCreateTime(cursor.getLong(4));
			result.setStatus(cursor.getInt(5));
		}
		return result;
	}

}
