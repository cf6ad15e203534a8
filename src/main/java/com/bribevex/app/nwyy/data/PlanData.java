/*
 * Reads and writes rows of the plan table as PlanBean objects. Each public method opens the shared
 * database through DataBaseHelper and closes it in a finally block, which keeps the helper's open
 * count balanced even when a call fails. fullValues maps a bean to column values for insert and
 * update. fullBeanByCursor maps a row back by column position, so it depends on queries asking for
 * COLUMN_NAME_LIST in its fixed order. Errors are printed and turned into 0, null or an empty list
 * instead of being thrown.
 */
package com.bribevex.app.nwyy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevex.app.nwyy.bean.PlanBean;
import com.alrelor.android.tools.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlanData {

	/**
	 * 学习计划
	 */
	private static final String DB_TABLE_NAME = "plan";
	/**
	 * Order matters: fullBeanByCursor reads index 0 as plan_id through index 25 as comment, so
	 * adding or moving a name here needs the same change there.
	 */
	private static final String[] COLUMN_NAME_LIST = { "plan_id", "book_id",
			"plan_name", "plan_type", "plan_only", "plan_warn", "plan_auto",
			"priority", "user_plan", "plan_record", "plan_photograp",
			"monday", "tuesday", "wednesday", "thursday", "friday",
			"saturday", "sunday", "start_date", "end_date", "start_time",
			"end_time", "times", "create_time", "status", "comment" };

	private Context context = null;
	/**
	 * Set by each open call and used until the matching close; after close it may refer to a
	 * database that has already been closed.
	 */
	private SQLiteDatabase sqliteDatabase = null;

	public PlanData(Context context) {
		// Only the context is stored; no database is opened until a method runs.
		this.context = context;
	}

	/**
	 * 打开数据库
	 * 
	 * @return
	 */
	private boolean open() {
		// True only when the helper hands back a database; an exception gives false.
		boolean flag = false;
		try {
			sqliteDatabase = DataBaseHelper.getInstance(context)
					.openDatabase();
			if (sqliteDatabase != null) {
				flag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	/**
	 * 关闭数据库
	 * 
	 * @return
	 */
	private boolean close() {
		boolean flag = false;
		try {
			// Called even after a failed open, since openDatabase raises the count before it tries
			// to open.
			DataBaseHelper.getInstance(context).closeDatabase();
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	/**
	 * 保存
	 * 
	 * @param data
	 * @return
	 */
	public boolean save(PlanBean data) {
		if (data != null) {
			// A positive plan id means the row already exists, so it is updated; otherwise a new
			// row is inserted. An update that matches no row returns 0, and save then reports
			// false.
			if (data.getPlanId() > 0) {
				if (update(data) > 0) {
					return true;
				}
			} else {
				if (insert(data) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 新增
	 * 
	 * @param data
	 * @return
	 */
	public long insert(PlanBean data) {
		long lastInsertRowId = 0;
		try {
			boolean flag = open();
			if (flag && sqliteDatabase != null && data != null) {
				ContentValues initialValues = fullValues(data);
				// SQLiteDatabase.insert returns -1 on failure, so callers should test for a
				// positive id, as save does.
				lastInsertRowId = sqliteDatabase.insert(DB_TABLE_NAME, null,
						initialValues);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return lastInsertRowId;
	}

	/**
	 * 根据主键值修改记录
	 * 
	 * @param data
	 *            数据bean对象
	 * @return 返回小于1表示修改失败,反之修改成功
	 */
	public int update(PlanBean data) {
		if (data != null && data.getPlanId() > 0) {
			try {
				boolean flag = open();
				if (flag && sqliteDatabase != null && data != null) {
					// plan_id is not among the values, so the key itself is never changed.
					ContentValues updateValues = fullValues(data);
					// Returns the number of rows changed, or 0 when no row has this id.
					return sqliteDatabase.update(DB_TABLE_NAME, updateValues,
							"plan_id = ?",
							new String[] { Long.toString(data.getPlanId()) });
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
		return 0;
	}

	/**
	 * 根据主键值删除记录
	 * 
	 * @param id
	 *            主键值
	 * @return 返回小于1表示删除失败,反之删除成功
	 */
	public int delete(long id) {
		try {
			boolean flag = open();
			if (flag && sqliteDatabase != null && id > 0) {
				// The id is a long, so joining it into the where clause gives plain numeric text
				// such as plan_id = 7.
				return sqliteDatabase.delete(DB_TABLE_NAME, "plan_id = " + id,
						null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return 0;
	}

	/**
	 * 全部删除
	 * 
	 * @return
	 */
	public int deleteAll() {
		try {
			boolean flag = open();
			if (flag && sqliteDatabase != null) {
				// A null where clause removes every row and returns how many were removed.
				return sqliteDatabase.delete(DB_TABLE_NAME, null, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return 0;
	}

	/**
	 * 根据主键值获取一条记录
	 * 
	 * @param id
	 *            主键值
	 * @return 返回数据bean对象
	 */
	public PlanBean findById(long id) {
		Cursor resultSet = null;
		if (id > 0) {
			try {
				boolean flag = open();
				if (flag && sqliteDatabase != null) {
					resultSet = sqliteDatabase.query(DB_TABLE_NAME,
							COLUMN_NAME_LIST, "plan_id = " + id, null, null,
							null, null, null);
					// If there is no match, null is returned after the finally block has closed
					// the cursor and the database.
					if (resultSet != null && resultSet.getCount() > 0
							&& resultSet.moveToFirst()) {
						return fullBeanByCursor(resultSet);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (resultSet != null) {
					try {
						// The cursor is released before close() lowers the open count, while the
						// database is still open.
						resultSet.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				close();
			}
		}
		return null;
	}

	/**
	 * 获取全部记录bean对象
	 * 
	 * @return
	 */
	public List<PlanBean> findAll() {
		List<PlanBean> dataBeanList = new ArrayList<PlanBean>();
		Cursor resultSet = null;
		try {
			boolean flag = open();
			if (flag && sqliteDatabase != null) {
				resultSet = sqliteDatabase.query(DB_TABLE_NAME,
						COLUMN_NAME_LIST, null, null, null, null,
						" priority desc ", null);
				if (resultSet != null && resultSet.getCount() > 0
						&& resultSet.moveToFirst()) {
					do {
						dataBeanList.add(fullBeanByCursor(resultSet));

					} while (resultSet.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			close();
		}
		return dataBeanList;
	}

	/**
	 * 获取用户创建的学习计划
	 * 
	 * @return
	 */
	public List<PlanBean> findAllUserPlan() {
		List<PlanBean> dataBeanList = new ArrayList<PlanBean>();
		Cursor resultSet = null;
		try {
			boolean flag = open();
			if (flag && sqliteDatabase != null) {
				resultSet = sqliteDatabase.query(DB_TABLE_NAME,
						COLUMN_NAME_LIST, " user_plan = 1 ", null, null, null,
						" priority desc ", null);
				if (resultSet != null && resultSet.getCount() > 0
						&& resultSet.moveToFirst()) {
					do {
						dataBeanList.add(fullBeanByCursor(resultSet));

					} while (resultSet.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			close();
		}
		return dataBeanList;
	}

	/**
	 * 获取当前日期时间段有效的学习计划
	 * 
	 * @return
	 */
	public List<PlanBean> findTodayPlan() {
		List<PlanBean> dataBeanList = new ArrayList<PlanBean>();
		Cursor resultSet = null;
		try {
			boolean flag = open();
			if (flag && sqliteDatabase != null) {
				// Today's date as an int from Util.getDateInt, compared against the start_date and
				// end_date columns.
				int today = Util.getDateInt(System.currentTimeMillis());
				// The always-true seed lets every later condition begin with "and".
				StringBuilder sqlString = new StringBuilder(" 1 = 1 ");
				int day = Util.getDayOfWeek();
				// Only today's weekday column is tested. On a Wednesday the clause becomes 1 = 1
				// and wednesday > 0 and start_date <= today and end_date >= today. An unrecognised
				// day adds no weekday filter.
				switch (day) {
				case Calendar.SUNDAY:// 星期日
					sqlString.append(" and sunday > 0 ");
					break;
				case Calendar.MONDAY:// 星期一
					sqlString.append(" and monday > 0 ");
					break;
				case Calendar.TUESDAY:// 星期二
					sqlString.append(" and tuesday > 0 ");
					break;
				case Calendar.WEDNESDAY:// 星期三
					sqlString.append(" and wednesday > 0 ");
					break;
				case Calendar.THURSDAY:// 星期四
					sqlString.append(" and thursday > 0 ");
					break;
				case Calendar.FRIDAY:// 星期五
					sqlString.append(" and friday > 0 ");
					break;
				case Calendar.SATURDAY:// 星期六
					sqlString.append(" and saturday > 0 ");
					break;
				default:
					break;
				}
				// Both ends are inclusive, so a plan whose end date is today is still returned.
				sqlString.append(" and start_date <= " + today
						+ " and end_date >= " + today);

				resultSet = sqliteDatabase.query(DB_TABLE_NAME,
						COLUMN_NAME_LIST, sqlString.toString(), null, null,
						null, " priority desc ", null);
				if (resultSet != null && resultSet.getCount() > 0
						&& resultSet.moveToFirst()) {
					do {
						dataBeanList.add(fullBeanByCursor(resultSet));
					} while (resultSet.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			close();
		}
		return dataBeanList;
	}

	/**
	 * 获取填充好的ContentValues对象
	 * 
	 * @param data
	 *            数据bean对象
	 * @return
	 */
	private ContentValues fullValues(PlanBean data) {
		ContentValues values = null;
		if (data != null) {
			values = new ContentValues();
			// Every column except plan_id is set, so insert leaves the key to the table.
			values.put("book_id", data.getBookId());
			values.put("plan_name", data.getPlanName());
			values.put("plan_type", data.getPlanType());
			values.put("plan_only", data.getPlanOnly());
			values.put("plan_warn", data.getPlanWarn());
			values.put("plan_auto", data.getPlanAuto());
			values.put("priority", data.getPriority());
			values.put("user_plan", data.getUserPlan());
			values.put("plan_record", data.getPlanRecord());
			values.put("plan_photograp", data.getPlanPhotograp());
			values.put("monday", data.getMonday());
			values.put("tuesday", data.getTuesday());
			values.put("wednesday", data.getWednesday());
			values.put("thursday", data.getThursday());
			values.put("friday", data.getFriday());
			values.put("saturday", data.getSaturday());
			values.put("sunday", data.getSunday());
			values.put("start_date", data.getStartDate());
			values.put("end_date", data.getEndDate());
			values.put("start_time", data.getStartTime());
			values.put("end_time", data.getEndTime());
			values.put("times", data.getTimes());
			values.put("create_time", data.getCreateTime());
			values.put("status", data.getStatus());
			values.put("comment", data.getComment());
		}
		return values;
	}

	/**
	 * 填充数据bean对象
	 * 
	 * @param c
	 *            数据库游标查询记录
	 * @return
	 */
	private PlanBean fullBeanByCursor(Cursor c) {
		PlanBean planBean = null;
		if (c != null) {
			planBean = new PlanBean();

			// Index positions follow COLUMN_NAME_LIST; the dates and create_time are read as long,
			// the other numbers as int.
			planBean.setPlanId(c.getLong(0));
			planBean.setBookId(c.getLong(1));
			planBean.setPlanName(c.getString(2));
			planBean.setPlanType(c.getInt(3));
			planBean.setPlanOnly(c.getInt(4));
			planBean.setPlanWarn(c.getInt(5));
			planBean.setPlanAuto(c.getInt(6));
			planBean.setPriority(c.getInt(7));
			planBean.setUserPlan(c.getInt(8));
			planBean.setPlanRecord(c.getInt(9));
			planBean.setPlanPhotograp(c.getInt(10));
			planBean.setMonday(c.getInt(11));
			planBean.setTuesday(c.getInt(12));
			planBean.setWednesday(c.getInt(13));
			planBean.setThursday(c.getInt(14));
			planBean.setFriday(c.getInt(15));
			planBean.setSaturday(c.getInt(16));
			planBean.setSunday(c.getInt(17));
			planBean.setStartDate(c.getLong(18));
			planBean.setEndDate(c.getLong(19));
			planBean.setStartTime(c.getInt(20));
			planBean.setEndTime(c.getInt(21));
			planBean.setTimes(c.getInt(22));
			planBean.setCreateTime(c.getLong(23));
			planBean.setStatus(c.getInt(24));
			planBean.setComment(c.getString(25));

		}
		return planBean;
	}

}
