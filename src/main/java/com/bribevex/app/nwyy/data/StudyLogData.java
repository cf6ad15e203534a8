/*
 * Stores study log rows in the study_log SQLite table, reads them back as StudyLogBean objects and
 * builds per-day totals. Each public method that reaches the database opens it through
 * DataBaseHelper, works on the shared sqliteDatabase field, and closes it in a finally block, so
 * no connection is held between calls. Writes map a bean to columns with fullValues, and plain row
 * reads map back with fullBeanByCursor. The grouped queries instead build beans by hand from a
 * leading sum column. Exceptions are printed and swallowed, so callers get 0, an empty list or
 * null rather than an exception.
 */
package com.bribevex.app.nwyy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.alrelor.android.tools.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StudyLogData {
	private static final String DB_TABLE_NAME = "study_log";
	/**
	 * The order of this array fixes the cursor indices read in fullBeanByCursor, from index 0 for
	 * log_id to index 10 for study_type; reordering it changes which bean field receives which
	 * value.
	 */
	private static final String[] COLUMN_NAME_LIST = new String[] {"log_id",
																		"book_id",
																		"media_id",
																		"media_no",
																		"title",
																		"study_times",
																		"sta_time",
																		"end_time",
																		"create_time",
																		"create_date",
																		"study_type"
																		};

	/**
	 * Kept only to reach the DataBaseHelper instance on every open and close.
	 */
	private Context context = null;
	/**
	 * Set by open on each call and shared by all methods; it is only meant to be used between a
	 * call's open and the close in its finally block.
	 */
	private SQLiteDatabase sqliteDatabase = null;

	public StudyLogData(Context context){
		this.context = context;
	}

	/**
	 * Returns false if the helper yields null or throws, and every caller checks this before
	 * touching sqliteDatabase.
	 */
	private boolean open()
	{
		boolean isOpen = false;
		
		try {
			sqliteDatabase = DataBaseHelper.getInstance(context).openDatabase();
			
			if (sqliteDatabase != null) {
				isOpen = true;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return isOpen;
	}
	
	/**
	 * Closes through the helper rather than on sqliteDatabase itself; the field keeps its old
	 * reference afterwards, so it should not be used again until open runs.
	 */
	private boolean close()
	{
		boolean isClose = false;
		
		try {
			
			DataBaseHelper.getInstance(context).closeDatabase();
			isClose = true;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return isClose;
	}
	
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. Returns 0
	 * when the bean is null, the database cannot be opened or an exception is thrown. Because
	 * log_id is not among the values, the new row's log_id is left to the table.
	 */
	public long insert(StudyLogBean studyLogBean)
	{
		long id = 0;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null && studyLogBean != null) {
				ContentValues values = fullValues(studyLogBean);
				
				id = sqliteDatabase.insert(DB_TABLE_NAME, null, values);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		
		return id;
	}
	
	/**
	 * Only beans with a positive log id are written; for any other bean the database is never
	 * opened and 0 is returned. All ten non-key columns are overwritten with whatever the bean
	 * holds, so a partly filled bean replaces stored values with its defaults. Returns the number
	 * of rows changed.
	 */
	public int update(StudyLogBean studyLogBean)
	{
		int flag = 0;
		
		if (studyLogBean != null && studyLogBean.getLogId() > 0) {
			try {
				boolean isOpen = open();
				
				if (isOpen && sqliteDatabase != null) {
					ContentValues values = fullValues(studyLogBean);
					
					flag = sqliteDatabase.update(DB_TABLE_NAME, values, "log_id = ?", new String[] {Long.toString(studyLogBean.getLogId())});
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
		
		return flag;
	}
	
	/**
	 * Removes every log row of one book and returns the delete count. A book id of zero or less
	 * deletes nothing, though the database is still opened and closed.
	 */
	public int delete(long bookId)
	{
		int flag = 0;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null && bookId > 0) {
				flag = sqliteDatabase.delete(DB_TABLE_NAME, "book_id = " + bookId, null);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		
		return flag;
	}
	
	/**
	 * Empties the whole table and returns the result of SQLiteDatabase.delete.
	 */
	public int deleteAll()
	{
		int flag = 0;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null) {
				flag = sqliteDatabase.delete(DB_TABLE_NAME, null, null);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		
		return flag;
	}
	
	/**
	 * Returns every raw row created on the given date, newest create_time first, each mapped
	 * through fullBeanByCursor. On any failure the list is empty, never null.
	 */
	public List<StudyLogBean> findAllByDate(int date) {
		List<StudyLogBean> list = new ArrayList<StudyLogBean>();
		Cursor cursor = null;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME,
	                    COLUMN_NAME_LIST,
	                    "create_date = ?",
	                    new String[]{Integer.toString(date)},
	                    null,
	                    null,
	                    "create_time desc",
	                    null);
				
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							list.add(fullBeanByCursor(cursor));
						} while(cursor.moveToNext());
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The cursor is closed before the database so it is not left open over a closed
			// connection.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			close();
		}
	
		return list;
	}
	
	/**
	 * Sums study_times per study type for one date, giving one bean per type. The other selected
	 * columns are not aggregated, so SQLite fills them from one row of each group. Returns an
	 * empty list when nothing matches, but null when the database cannot be opened or the query
	 * throws, which lets callers tell the two cases apart.
	 */
	public List<StudyLogBean> findGroupInfoByDate(int date)
	{
		List<StudyLogBean> list = null;
		Cursor cursor = null;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null) {
				list = new ArrayList<StudyLogBean>();
				
				StringBuilder sql = new StringBuilder();
				sql.append("select sum(study_times), book_id, media_id, media_no, title, sta_time, end_time, create_time, create_date, study_type ");
				sql.append(" from ");
				sql.append(DB_TABLE_NAME);
				sql.append(" where create_date = ?");
				sql.append(" group by study_type");
				sql.append(" order by create_time desc");
				
				cursor = sqliteDatabase.rawQuery(sql.toString(), new String[] {Integer.toString(date)});
				
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							StudyLogBean slb = new StudyLogBean();
							// Indices start with the sum at 0, so they are shifted by one from
							// fullBeanByCursor. The stored title at index 4 is skipped here.
							slb.setStudyTimes(cursor.getInt(0));
							slb.setBookId(cursor.getLong(1));
							slb.setMediaId(cursor.getLong(2));
							slb.setMediaNo(cursor.getString(3));
							slb.setStaTime(cursor.getLong(5));
							slb.setEndTime(cursor.getLong(6));
							slb.setCreateTime(cursor.getLong(7));
							slb.setCreateDate(cursor.getInt(8));
							slb.setStudyType(cursor.getInt(9));
							// Must come after setStudyType, because the title is derived from the
							// type set just before.
							slb.setTitle(slb.getStudyNameByType());
							
							list.add(slb);
							
						} while(cursor.moveToNext());
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			list = null;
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
	
		return list;
	}
	
	/**
	 * Builds one summary bean per day for the last dayNumber days, today first; a dayNumber of
	 * zero or less gives an empty list. For each day it calls findGroupInfoByDate and adds up that
	 * day's per-type sums.
	 */
	public List<StudyLogBean> findGroupInfoByDayNumber(int dayNumber)
	{
		List<StudyLogBean> list = null;
		Cursor cursor = null;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null) {
				list = new ArrayList<StudyLogBean>();
				
				for (int i = 0; i < dayNumber; i++) {
					// A fresh Calendar on each pass is moved back i days: i = 0 is today and i = 2
					// is the day before yesterday.
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_YEAR, -i);
					
					int date = Util.getDateInt(c.getTimeInMillis());
					
					StudyLogBean slb = new StudyLogBean();
					slb.setCreateDate(date);
					slb.setStudyType(0);
					// Start time is in whole seconds for the current time of day shifted back i
					// days, not for midnight.
					slb.setStaTime(c.getTimeInMillis()/1000);
					slb.setBookId(0L);
					slb.setMediaId(0L);
					// Placeholder title for type 0, replaced by the minute summary built below.
					slb.setTitle(slb.getStudyNameByType());
					
					int studyTimes = 0;
					int videoTimes = 0;
					int soundTimes = 0;
					int readTimes = 0;
					int reciteTimes = 0;
					int testTimes = 0;
					int otherTimes = 0;
					
					// A null result from a failed day query is treated like a day with no rows, so
					// that day still gets a bean with all totals at 0.
					List<StudyLogBean> slbList = findGroupInfoByDate(date);
					
					for (int j = 0; slbList != null && j < slbList.size(); j++) {
						StudyLogBean slbTemp = slbList.get(j);
						
						// The day total counts every type, including the types that fall into
						// otherTimes.
						studyTimes += slbTemp.getStudyTimes();
						
						// study type codes: -1 read, -2 sound, -3 video, -4 recite, -5 test
						switch(slbTemp.getStudyType()) {
							case StudyLogBean.TYPE_VIDEO: {
								videoTimes += slbTemp.getStudyTimes();
								break;
							}
							case StudyLogBean.TYPE_SPEAKER: {
								soundTimes += slbTemp.getStudyTimes();
								break;
							}
							case StudyLogBean.TYPE_READ: {
								readTimes += slbTemp.getStudyTimes();
								break;
							}
							case StudyLogBean.TYPE_RECITE: {
								reciteTimes += slbTemp.getStudyTimes();
								break;
							}
							case -5: {
								testTimes += slbTemp.getStudyTimes();
								break;
							}
							default: {
								otherTimes += slbTemp.getStudyTimes();
								break;
							}
						}
					}
					
					// Integer division by 60 gives the minutes shown and drops the remainder: sums
					// of 150 and 59 show as 2 and 0 minutes. Video, audio, reading and memorising
					// always appear, while test and other appear only when above zero.
					StringBuilder studyName = new StringBuilder();
					
					studyName.append("视频:").append(videoTimes/60).append("分钟 ");
					studyName.append("音频:").append(soundTimes/60).append("分钟 ");
					studyName.append("阅读:").append(readTimes/60).append("分钟 ");
					studyName.append("记忆:").append(reciteTimes/60).append("分钟 ");
					if (testTimes > 0) {
						studyName.append("测试:").append(testTimes/60).append("分钟 ");
					}
					if (otherTimes > 0) {
						studyName.append("其它:").append(otherTimes/60).append("分钟 ");
					}
					
					// The stored total stays in the raw unit, not in the minutes shown in the
					// title.
					slb.setStudyTimes(studyTimes);
					slb.setTitle(studyName.toString());
					
					list.add(slb);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			list = null;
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
	
		return list;
	}
	
	/**
	 * Returns raw rows matching one date, study type and media id, newest first. The list is empty
	 * on failure.
	 */
	public List<StudyLogBean> findAllByTypeAndMediaId(int date, int studyType, long mediaId) {
		List<StudyLogBean> list = new ArrayList<StudyLogBean>();
		Cursor cursor = null;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME,
	                    COLUMN_NAME_LIST,
	                    "study_type = ? and create_date = ? and media_id = ?",
	                    new String[]{Integer.toString(studyType), Integer.toString(date), Long.toString(mediaId)},
	                    null,
	                    null,
	                    "create_time desc",
	                    null);
				
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							list.add(fullBeanByCursor(cursor));
						} while(cursor.moveToNext());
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
	
		return list;
	}
	
	/**
	 * Sums study_times for one type on exactly one date. Returns 0 when the database cannot be
	 * opened or the query throws.
	 */
	public long getRuntimeByTypeAndDate(int studyType, int date)
	{
		long runtime = 0L;
		Cursor cursor = null;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null) {
				StringBuilder sql = new StringBuilder();
				sql.append("select sum(study_times) from ");
				sql.append(DB_TABLE_NAME);
				sql.append(" where study_type = ? and create_date = ?");
				
				cursor = sqliteDatabase.rawQuery(sql.toString(), new String[] {Integer.toString(studyType), Integer.toString(date)});
				
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						runtime = cursor.getLong(0);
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
	
		return runtime;
	}
	
	/**
	 * Computes the same sum as getRuntimeByTypeAndDate, but over every date from the given one
	 * onward. The result is only meaningful if create_date integers increase with the calendar
	 * date.
	 */
	public long getRuntimeByTypeFromDate(int studyType, int date)
	{
		long runtime = 0L;
		Cursor cursor = null;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null) {
				StringBuilder sql = new StringBuilder();
				sql.append("select sum(study_times) from ");
				sql.append(DB_TABLE_NAME);
				sql.append(" where study_type = ? and create_date >= ?");
				
				cursor = sqliteDatabase.rawQuery(sql.toString(), new String[] {Integer.toString(studyType), Integer.toString(date)});
				
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						runtime = cursor.getLong(0);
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
	
		return runtime;
	}
	
	/**
	 * Returns per-media totals for one date and type. Rows are grouped by media_id, and each bean
	 * carries that media's summed study_times. Unlike findGroupInfoByDate, the title comes from
	 * the stored column. Returns null on open failure or error, and an empty list when nothing
	 * matches.
	 */
	public List<StudyLogBean> findInfoByDateAndType(int date, int studyType)
	{
		List<StudyLogBean> list = null;
		Cursor cursor = null;
		
		try {
			boolean isOpen = open();
			
			if (isOpen && sqliteDatabase != null) {
				list = new ArrayList<StudyLogBean>();
				
				StringBuilder sql = new StringBuilder();
				sql.append("select sum(study_times), book_id, media_id, media_no, title, sta_time, end_time, create_time, create_date, study_type ");
				sql.append(" from ");
				sql.append(DB_TABLE_NAME);
				sql.append(" where create_date = ? and study_type = ?");
				sql.append(" group by media_id");
				sql.append(" order by create_time desc");
				
				cursor = sqliteDatabase.rawQuery(sql.toString(), new String[] {Integer.toString(date), Integer.toString(studyType)});
				
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							StudyLogBean slb = new StudyLogBean();
							slb.setStudyTimes(cursor.getInt(0));
							slb.setBookId(cursor.getLong(1));
							slb.setMediaId(cursor.getLong(2));
							slb.setMediaNo(cursor.getString(3));
							slb.setTitle(cursor.getString(4));
							slb.setStaTime(cursor.getLong(5));
							slb.setEndTime(cursor.getLong(6));
							slb.setCreateTime(cursor.getLong(7));
							slb.setCreateDate(cursor.getInt(8));
							slb.setStudyType(cursor.getInt(9));
							
							list.add(slb);
							
						} while(cursor.moveToNext());
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			list = null;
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
	
		return list;
	}
	
	/**
	 * Maps every bean field except the log id to its column. A null bean gives null, though every
	 * caller checks the bean first.
	 */
	private ContentValues fullValues(StudyLogBean studyLogBean)
	{
		ContentValues values = null;

		if (studyLogBean != null) {
			values = new ContentValues();
			values.put("book_id", studyLogBean.getBookId());
			values.put("media_id", studyLogBean.getMediaId());
			values.put("media_no", studyLogBean.getMediaNo());
			values.put("title", studyLogBean.getTitle());
			values.put("study_times", studyLogBean.getStudyTimes());
			values.put("sta_time", studyLogBean.getStaTime());
			values.put("end_time", studyLogBean.getEndTime());
			values.put("create_time", studyLogBean.getCreateTime());
			values.put("create_date", studyLogBean.getCreateDate());
			values.put("study_type", studyLogBean.getStudyType());
		}
		
		return values;
	}
	
	/**
	 * Reads columns by position, so it only fits cursors whose columns follow COLUMN_NAME_LIST, as
	 * the query calls in this class request.
	 */
	private StudyLogBean fullBeanByCursor(Cursor cursor)
	{
		StudyLogBean studyLogBean = null;
		
		if (cursor != null) {
			studyLogBean = new StudyLogBean();
			studyLogBean.setLogId(cursor.getLong(0));
			studyLogBean.setBookId(cursor.getLong(1));
			studyLogBean.setMediaId(cursor.getLong(2));
			studyLogBean.setMediaNo(cursor.getString(3));
			studyLogBean.setTitle(cursor.getString(4));
			studyLogBean.setStudyTimes(cursor.getInt(5));
			studyLogBean.setStaTime(cursor.getLong(6));
			studyLogBean.setEndTime(cursor.getLong(7));
			studyLogBean.setCreateTime(cursor.getLong(8));
			studyLogBean.setCreateDate(cursor.getInt(9));
			studyLogBean.setStudyType(cursor.getInt(10));
		}
		
		return studyLogBean;
	}
}
