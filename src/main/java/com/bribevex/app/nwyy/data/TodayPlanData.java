/*
 * Stores and reads rows of the SQLite table today_plan, mapping each row to a TodayPlanBean and
 * back. Every public method opens the database through the shared DataBaseHelper instance, keeps
 * the handle in the sqliteDatabase field, does one query or write, and closes the database in a
 * finally block. Most queries filter on plan_date equal to today's yyyyMMdd value as an int. The
 * updatePlan, updateVideoPlan and updateRecitePlan methods first find today's row of a given kind,
 * add the new session's seconds and credit to it, and write it back through update. Exceptions are
 * printed and turned into 0, null, an empty list or true.
 */
package com.bribevex.app.nwyy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划信息表 操作TABLE
 *
 */
public class TodayPlanData {

	/**
	 * Passed to DataBaseHelper.getInstance on each open and close, so it must stay valid for as
	 * long as this object is used.
	 */
	private Context context = null;									/*上下文*/
	
	private static final String DB_TABLE_NAME 					= "today_plan";		/*表名*/
	
	/**
	 * The order of these names sets the cursor column indexes that fullBeanByCursor reads by
	 * position (0 is today_plan_id, 20 is plan_study_data), so a column added or moved here must
	 * be matched there.
	 */
	private static final String[] COLUMN_NAME_LIST 				= new String[] {	"today_plan_id", "plan_date", 	"plan_id", 
																					"book_id", 		"plan_name", 	"plan_type", 
																					"plan_warn", 	"plan_auto", 	"plan_icon_file",
			 																		"plan_explain", "plan_total_progress", 
																					"plan_cost_times", "plan_status", "start_time",
																					"end_time", 	"plan_order", 	"plan_times",
																					"plan_comment", "plan_reward", "status", "plan_study_data"};  /*列名称*/
	
	/**
	 * 计划数据库操作对象
	 * @param context
	 */
	public TodayPlanData(Context context) {
		this.context = context; 
	}

	/**
	 * <p><b>方法详述:	</b>开启数据库			</p>
	 * @return 是否开启成功
	 */
	private boolean open()	{
		// Stores the handle in the sqliteDatabase field, which every query and write then uses; a
		// thrown exception or a null handle gives false, and callers then skip their work but
		// still call close.
		boolean ret = false;
		try {
			sqliteDatabase = DataBaseHelper.getInstance(context).openDatabase();
			if (sqliteDatabase != null) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * <p><b>方法详述:	</b>关闭本地数据库 	</p>
	 * @return 是否关闭成功
	 */
	private boolean close() {
		boolean ret = false;
		try {
			// Called from the finally block of every public method, including after a failed open;
			// true only means closeDatabase did not throw.
			DataBaseHelper.getInstance(context).closeDatabase();
			ret = true;
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return ret;
	}
	
	/*SQLITE句柄*/
	private SQLiteDatabase sqliteDatabase	= null;
	
	/**
	 * <p><b>方法详述:	</b>封装插入数据操作的 值参数			</p>
	 * @param todayPlan 结构体
	 * @return 封装后的值
	 */
	private ContentValues fullValues(TodayPlanBean todayPlan) {
		ContentValues values = null;
		if (todayPlan != null) {
			// today_plan_id is not put, so insert leaves that key to the database, and update
			// writes the other 20 columns while keeping the row's id.
			values = new ContentValues();
			values.put("plan_date", todayPlan.getPlanDate());
			values.put("plan_id", todayPlan.getPlanId());
			values.put("book_id", todayPlan.getBookId());
			values.put("plan_name", todayPlan.getPlanName());
			values.put("plan_type", todayPlan.getPlanType());
			values.put("plan_warn", todayPlan.getPlanWarn());
			values.put("plan_auto", todayPlan.getPlanAuto());
			values.put("plan_icon_file", todayPlan.getPlanIconFile());
			values.put("plan_explain", todayPlan.getPlanExplain());
			values.put("plan_total_progress", todayPlan.getPlanTotalProgress());
			values.put("plan_cost_times", todayPlan.getPlanCostTimes());
			values.put("plan_status", todayPlan.getPlanStatus());
			values.put("start_time", todayPlan.getStartTime());
			values.put("end_time", todayPlan.getEndTime());
			values.put("plan_order", todayPlan.getPlanOrder());
			values.put("plan_times", todayPlan.getPlanTimes());
			values.put("plan_comment", todayPlan.getPlanComment());
			values.put("plan_reward", todayPlan.getPlanReward());
			values.put("status", todayPlan.getStatus());
			values.put("plan_study_data", todayPlan.getPlanStudyData());
		}
		return values;
	}
	
	/**
	 * <p><b>方法详述:	</b>封装游标成结构体			</p>
	 * @param cursor 游标
	 * @return 结构体
	 */
	private TodayPlanBean fullBeanByCursor(Cursor cursor) {
		TodayPlanBean todayPlan = null;
		if (cursor != null) {
			todayPlan = new TodayPlanBean();
			// Indexes 0 to 20 follow COLUMN_NAME_LIST; each query in this class passes that list,
			// so the positions line up. The caller must have moved the cursor onto a row first.
			todayPlan.setTodayPlanId(cursor.getLong(0));
			todayPlan.setPlanDate(cursor.getInt(1));
			todayPlan.setPlanId(cursor.getLong(2));
			todayPlan.setBookId(cursor.getLong(3));
			todayPlan.setPlanName(cursor.getString(4));
			todayPlan.setPlanType(cursor.getInt(5));
			todayPlan.setPlanWarn(cursor.getInt(6));
			todayPlan.setPlanAuto(cursor.getInt(7));
			todayPlan.setPlanIconFile( cursor.getString(8));
			todayPlan.setPlanExplain( cursor.getString(9) );
			todayPlan.setPlanTotalProgress(cursor.getInt(10));
			todayPlan.setPlanCostTimes(cursor.getInt(11));
			todayPlan.setPlanStatus(cursor.getInt(12));
			todayPlan.setStartTime(cursor.getLong(13));
			todayPlan.setEndTime(cursor.getLong(14));
			todayPlan.setPlanOrder(cursor.getInt(15));
			todayPlan.setPlanTimes(cursor.getInt(16));
			todayPlan.setPlanComment(cursor.getString(17));
			todayPlan.setPlanReward(cursor.getInt(18));
			todayPlan.setStatus(cursor.getInt(19));
			todayPlan.setPlanStudyData(cursor.getString(20));
		}
		
		return todayPlan;
	}
	
	/**
	 * <p><b>方法详述:   </b> 插入一个记录			  </p>
	 * @param todayPlan 具体结构体
	 * @return total 新记录的行号
	 */
	public long insert(TodayPlanBean todayPlan) {
		long total = 0;
		try {
			boolean isOpen = open();
			// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; 0 is
			// returned here when the database did not open or the bean is null.
			if (isOpen && sqliteDatabase != null && null != todayPlan) {
				ContentValues values = this.fullValues(todayPlan);
				total = sqliteDatabase.insert(DB_TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return total;
	}
	
	/**
	 * <p><b>方法详述:     </b> 更新一个  				 	</p>
	 * @param todayPlan 具体结构体,根据流水号更新
	 * @return total 更新的条数
	 */
	public int update(TodayPlanBean todayPlan) {
		int total = 0;
		// A bean with no stored id (0 or less) is never written and 0 is returned, so only rows
		// read back with an id can be updated.
		if(todayPlan != null && todayPlan.getTodayPlanId() > 0) {
			try {
				boolean isOpen = open();
				if (isOpen && sqliteDatabase != null && null != todayPlan) {
					ContentValues values = this.fullValues(todayPlan);//封装查询参数
					// Every column from fullValues is overwritten, so fields the caller did not
					// set are written with the bean's current values.
					total = sqliteDatabase.update(DB_TABLE_NAME, values, "today_plan_id = ?", new String[]{Long.toString(todayPlan.getTodayPlanId())} );
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}
		return total;
	}
	
	/**
	 * 通过行号删除一个记录
	 * @param rowid 	行号
	 * @return 删除的总数
	 */
	public int delete(long rowid) {
		int total = 0;	//删除的数量
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null && rowid > 0) {
				// Matches SQLite's rowid, which is the value insert returns; a rowid of 0 or less
				// deletes nothing and returns 0.
				total = sqliteDatabase.delete(DB_TABLE_NAME, "rowid = " + rowid, null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return total;
	}
	
	/**
	 * 删除所有记录
	 * @return 删除的总数
	 */
	public int deleteAll() {
		int total = 0;	//删除的数量
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// A null where clause removes every row of the table, for all dates, and returns
				// how many were deleted.
				total = sqliteDatabase.delete(DB_TABLE_NAME, null, null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return total;
	}
	
	/**********************************************
	 * 查询
	 **********************************************/
	
	/**
	 * <p><b>方法详述:	</b>根据流水号查询	</p>
	 * @param todayPlanId_ 流水号
	 * @return 返回一个具体结构体
	 */
	public TodayPlanBean findById(long todayPlanId_) {
		TodayPlanBean todayPlan 	= null;
		Cursor cursor				= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "today_plan_id = ?", new String[]{Long.toString(todayPlanId_)}, null,null, null,null );
				if (cursor != null && cursor.getCount() > 0 ) { 
					// today_plan_id is queried by exact value, so at most the first matching row
					// is mapped; no match leaves the result null.
					if(cursor.moveToFirst()) {
						todayPlan = this.fullBeanByCursor(cursor);
					}
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return todayPlan;
	}
	
	/**
	 * <p><b>方法详述:	</b>查询所有  			</p>
	 * @return List<TodayPlanBean>
	 */
	public List<TodayPlanBean> findAll() {
		List<TodayPlanBean> Array 	= new ArrayList<TodayPlanBean>();
		Cursor cursor				= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// No where clause and no order, so rows come back for every date in whatever order
				// SQLite returns them.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,  null,  null, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						do {
							TodayPlanBean todayPlan  = this.fullBeanByCursor(cursor);
							Array.add(todayPlan);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return Array;
	}
	
	/**
	 * 查询今天启用的用户计划
	 * @return
	 */
	public List<TodayPlanBean> findUserPlanOrToday() {
		// Today's date as an int in yyyyMMdd form; it is compared with plan_date as a string
		// argument, so plan_date must be stored in the same form.
		int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
		List<TodayPlanBean> Array 	= new ArrayList<TodayPlanBean>();
		Cursor cursor				= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// Only rows of today with plan_type above 0 and status 1 are listed, sorted by
				// start_time and then plan_order. This leaves out the plan_type -1 row that
				// findTodayVideoPlan reads, and any row that closeTodayUserPlan or updateStatus
				// set to status 0.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "plan_date = ? and plan_type > 0 and status = 1", 
												new String[]{Integer.toString(today)}, 
												 null, null, "start_time asc, plan_order asc", null );
				if (cursor != null && cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						do {
							TodayPlanBean todayPlan  = this.fullBeanByCursor(cursor);
							Array.add(todayPlan);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return Array;
	}
	
	/**
	 * 查询今天所有用户计划
	 * @return
	 */
	public List<TodayPlanBean> findAllUserPlanOrToday() {
		int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
		List<TodayPlanBean> Array 	= new ArrayList<TodayPlanBean>();
		Cursor cursor				= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// Same as findUserPlanOrToday without the status filter, so rows hidden with
				// status 0 are still listed.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "plan_date = ? and plan_type > 0", 
												new String[]{Integer.toString(today)}, 
												 null, null, "start_time asc, plan_order asc", null );
				if (cursor != null && cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						do {
							TodayPlanBean todayPlan  = this.fullBeanByCursor(cursor);
							Array.add(todayPlan);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return Array;
	}
	
	/**
	 * 查询当前书本对应的计划.
	 * @param bookId
	 * @return
	 */
	public TodayPlanBean findTodayByBookId(long bookId) {
		int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
		// Logs the date and book id used as query arguments.
		MLog.i("date:" + today + " bookId:" + bookId);
		Cursor cursor		= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// The limit "1" with no order returns only one of today's matching rows for the
				// book when several exist; which one depends on SQLite's scan order.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "plan_type > 0 and plan_date = ? and book_id = ?", 
												new String[]{Integer.toString(today), Long.toString(bookId)}, 
												null,null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						// Returning from inside try still runs the finally block, so the bean is
						// built from the cursor before the cursor and the database are closed.
						return this.fullBeanByCursor(cursor);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return null;
	}
	
	/**
	 * 查询当前书本对应的计划.
	 * @param bookId
	 * @return
	 */
	public TodayPlanBean findTodayByBookIdAndType(long bookId, int planType, int status) {
		int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
		Cursor cursor		= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// All four values must match exactly, and here status is compared with
				// plan_status, not with the status column.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "plan_type = ? and plan_date = ? and book_id = ? and plan_status = ?", 
												new String[]{Integer.toString(planType), Integer.toString(today), Long.toString(bookId), Integer.toString(status)}, 
												null,null, null, "1");
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return null;
	}
	
	/**
	 * 
	 * 查找今日视频计划
	 * @return
	 */
	public TodayPlanBean findTodayVideoPlan() {
		int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
		Cursor cursor		= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// plan_type -1 picks today's video row; the plan_type > 0 filters in the list
				// queries never return this row.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "plan_type = -1 and plan_date = ? ", 
												new String[]{Integer.toString(today)}, 
												null,null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						return this.fullBeanByCursor(cursor);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return null;
	}
	
	/**
	 * 查找今日记忆书
	 * @return
	 */
	public TodayPlanBean findTodayRecitePlan() {
		int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
		Cursor cursor		= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// plan_type 10001 picks today's recite row; it is above 0, so the list queries
				// return it, but it is above the 10000 bound in closeTodayUserPlan.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "plan_type = 10001 and plan_date = ? ", 
												new String[]{Integer.toString(today)}, 
												null,null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						return this.fullBeanByCursor(cursor);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return null;
	}
	
	/**
	 * 按状态查找今日计划
	 * @return
	 */
	public List<TodayPlanBean> findTodayByStatus(int status) {
		int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
		List<TodayPlanBean> Array 	= new ArrayList<TodayPlanBean>();
		Cursor cursor				= null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// Only today's rows with plan_type above 0 whose plan_status equals the argument,
				// sorted by plan_order.
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "plan_type > 0 and plan_date = ? and plan_status = ?", 
												new String[]{Integer.toString(today), Integer.toString(status)}, 
												null,null, "plan_order asc", null);
				if (cursor != null && cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						do {
							TodayPlanBean todayPlan  = this.fullBeanByCursor(cursor);
							Array.add(todayPlan);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			close();
		}
		return Array;
	}
	
	/**
	 * 更新计划数据..
	 * @param bookId
	 * @param isStudyEnd
	 * @param startTime
	 * @param studyProgressRate
	 * @param credit
	 * @return
	 */
	public int updatePlan(long bookId, boolean isStudyEnd, long startTime, int studyProgressRate, int credit, String reviewsID) {
		// Reads today's row for the book through findTodayByBookId, changes it in memory, then
		// writes it back through update; if there is no such row, nothing is written and 0 is
		// returned.
		TodayPlanBean todayPlanBean = this.findTodayByBookId(bookId);
		MLog.i("todayPlanBean:" + todayPlanBean);
		if(todayPlanBean != null ) {
			long end = System.currentTimeMillis() / 1000;
			// startTime must be in epoch seconds, as end is. For example, startTime 1000 and end
			// 1600 give timeTotal 600. The cast to int drops the high bits of a difference above
			// Integer.MAX_VALUE.
			int timeTotal = (int) ( end - startTime );
			todayPlanBean.setStartTime(startTime);
			todayPlanBean.setEndTime(end);
			todayPlanBean.setPlanTotalProgress(studyProgressRate);
			// planTimes adds up the seconds of all sessions, while start_time and end_time keep
			// only the latest session; plan_total_progress is replaced, not added to.
			todayPlanBean.setPlanTimes( todayPlanBean.getPlanTimes() + timeTotal);
			todayPlanBean.setPlanComment(reviewsID);
			todayPlanBean.setPlanReward(todayPlanBean.getPlanReward() + credit);
			// plan_status becomes 1 when the study session ends and 0 otherwise, which is the
			// value findTodayByStatus and findTodayByBookIdAndType filter on.
			todayPlanBean.setPlanStatus( isStudyEnd ? 1 : 0);
			return this.update(todayPlanBean);
		}
		return 0;
	}
	
	/**
	 * 更新视频计划数据..
	 * @param startTime
	 * @param credit
	 * @return
	 */
	public int updateVideoPlan(long startTime, int credit, String reviewsID) {
		TodayPlanBean todayPlanBean = this.findTodayVideoPlan();
		MLog.i("todayPlanBean:" + todayPlanBean + " startTime:" + startTime);
		if(todayPlanBean != null ) {
			long end = System.currentTimeMillis() / 1000;
			int timeTotal = (int) ( end - startTime );
			// finish and next are only logged. For example, planTimes 300, a 120-second session
			// and planCostTimes 600 give finish 420 watched and next 180 left; next can be
			// negative once the total exceeds planCostTimes.
			int finish = todayPlanBean.getPlanTimes() + timeTotal;
			int next   = todayPlanBean.getPlanCostTimes() - finish;
			MLog.i("已观看:" + finish + "秒.剩余:" + next);
			todayPlanBean.setStartTime(startTime);
			todayPlanBean.setEndTime(end);
			// The video row always gets progress 0 and plan_status 0; only the seconds and the
			// reward add up across sessions.
			todayPlanBean.setPlanTotalProgress(0);
			todayPlanBean.setPlanTimes( todayPlanBean.getPlanTimes() + timeTotal);
			todayPlanBean.setPlanComment(reviewsID);
			todayPlanBean.setPlanReward(todayPlanBean.getPlanReward() + credit);
			todayPlanBean.setPlanStatus( 0 );
			return this.update(todayPlanBean);
		}
		return 0;
	}
	
	/**
	 * 更新记忆计划数据..
	 * @param startTime
	 * @param credit
	 * @param effWord
	 * @return
	 */
	public int updateRecitePlan(long startTime, int credit, int effWord) {
		TodayPlanBean todayPlanBean = this.findTodayRecitePlan();
		if(todayPlanBean != null ) {
			long end = System.currentTimeMillis() / 1000;
			int timeTotal = (int) ( end - startTime );
			todayPlanBean.setStartTime(startTime);
			todayPlanBean.setEndTime(end);
			// Seconds and reward add up across sessions, as in updatePlan, and the reviewsID
			// comment is not changed here.
			todayPlanBean.setPlanTimes( todayPlanBean.getPlanTimes() + timeTotal);
			// effWord is added to the stored progress, so three sessions of 20 words each leave
			// plan_total_progress at 60 above its starting value.
			todayPlanBean.setPlanTotalProgress(todayPlanBean.getPlanTotalProgress() + effWord);
			todayPlanBean.setPlanReward(todayPlanBean.getPlanReward() + credit);
			todayPlanBean.setPlanStatus( 0 );
			MLog.i("最后值:" + todayPlanBean.getPlanTotalProgress());
			return this.update(todayPlanBean);
		}
		return 0;
	}
	
	/**
	 * 设置所有用户计划隐藏.
	 * @return
	 */
	public boolean closeTodayUserPlan() {
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
				// Sets status 0 only for today's rows with plan_type from 1 to 9999, so the recite
				// row (10001) and the video row (-1) keep their status.
				sqliteDatabase.execSQL("update today_plan set status = 0 where plan_type > 0 and plan_type < 10000 and plan_date = ? ", new Object[]{today} );
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			close();
		}
		// The result is true whether or not the update ran or threw.
		return true;
	}
	
	/**
	 * 更新状态.
	 * @param todayId
	 * @param status
	 * @return
	 */
	public boolean updateStatus(long todayId, int status) {
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
				// The todayId argument is matched against plan_id, not today_plan_id, and only
				// today's rows change; the result is true in every case.
				sqliteDatabase.execSQL("update today_plan set status = ? where plan_id = ? and plan_date = ? ", new Object[]{ status, todayId, today} );
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			close();
		}
		return true;
	}
	
	/**
	 * 根据PLANID删除某条相关记录.
	 * @param planId
	 * @return
	 */
	public int deleteByPlanid(long planId) {
		int total =0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				int today = Util.objToInt( Util.getNowDate("yyyyMMdd"), 0);
				// Deletes only today's rows for that plan_id and returns their count, leaving the
				// plan's rows for other dates in place.
				total = sqliteDatabase.delete(DB_TABLE_NAME, "plan_id = ? and plan_date = ?", new String[]{ Long.toString(planId) , Integer.toString(today)});
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			close();
		}
		return total;
	}
}
