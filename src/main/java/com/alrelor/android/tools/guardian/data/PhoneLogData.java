/*
 * Stores and reads phone and SMS log rows in the app_phone_log SQLite table, mapping each row to a
 * PhoneLogBean. Every public method opens the database through DataBaseHelper, runs one insert,
 * update, delete or query, and calls close in a finally block, so the close runs even when the
 * statement throws. fullValues turns a bean into ContentValues for writes, and
 * fullAppRunLogBeanByCursor turns a cursor row back into a bean for reads. Exceptions are caught
 * and printed, and callers get 0 or an empty list instead.
 */
package com.alrelor.android.tools.guardian.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrelor.android.tools.guardian.bean.PhoneLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 电话短信日志信息表处理类</p>
 * <p>Description: 电话短信日志信息表处理类</p>
 */
public class PhoneLogData {

    private static final String DB_TABLE_NAME = "app_phone_log";// 电话短信日志表名
    /**
     * Query projection whose order fixes the cursor indices read in fullAppRunLogBeanByCursor:
     * index 0 is rowid and index 5 is sta_date, so adding or moving a column means changing both
     * places.
     */
    private static final String[] COLUMN_NAME_LIST = new String[]{// 表列名
        "rowid", 
        "mobile_number",// 手机号码
        "func_type",// 功能类型，1：发送短信， 2：接收短信，3：来电， 4：去电
        "sta_time",// 开始时间
        "end_time",// 结束时间
        "sta_date",// 开始日期
    };
    private Context context = null;
    /**
     * Replaced on every open and used by the statement that follows, so it only holds a usable
     * handle between an open and its matching close.
     */
    private SQLiteDatabase sqliteDatabase = null;

    /**
     * 构造方法
     * @param context
     */
    public PhoneLogData(Context context) {
        this.context = context;
    }

    /**
     * 开启数据库
     * @return
     */
    private boolean open() {
        // True only when the helper hands back a non-null database; an exception there is printed
        // and reported as false, so callers skip their statement but still run close.
        boolean flag = false;
        try {
            sqliteDatabase = DataBaseHelper.getInstance(context).openDatabase();
            if (sqliteDatabase != null) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 关闭数据库
     * @return
     */
    private boolean close() {
        boolean flag = false;
        try {
            DataBaseHelper.getInstance(context).closeDatabase();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 新增电话短信日志记录
     * @param bean 电话短信日志信息
     * @return 成功：新记录的rowid；失败：0或-1
     */
    public long insert(PhoneLogBean bean) {
        // Stays 0 when the database cannot be opened or bean is null; SQLiteDatabase.insert itself
        // returns -1 when the insert fails.
        long rowid = 0;
        try {
            boolean flag = open();
            if (flag && sqliteDatabase != null && bean != null) {
                ContentValues values = fullValues(bean);
                rowid = sqliteDatabase.insert(DB_TABLE_NAME, null, values);
                // Writes the new id back into the caller's bean, so after a failed insert the bean
                // holds -1.
                bean.setRowid(rowid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return rowid;
    }

    /**
     * 更新电话短信日志记录
     * @param bean 电话短信日志信息
     * @return 成功：大于0；失败：0
     */
    public long update(PhoneLogBean bean) {
        long rowid = 0;
        try {
            boolean flag = open();
            if (flag && sqliteDatabase != null && bean != null) {
                ContentValues values = fullValues(bean);
                // The returned value is the count of changed rows, not a row id. Rows are matched
                // by the bean's rowid, so the bean must come from an earlier insert or query; a
                // rowid that matches nothing gives 0.
                rowid = sqliteDatabase.update(DB_TABLE_NAME, values, "rowid = " + bean.getRowid(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return rowid;
    }

    /**
     * 根据RowId删除电话短信日志信息
     * @param rowId 主键值
     * @return 成功：大于0；失败：0
     */
    public int delete(long rowId) {
        int result = 0;
        try {
            boolean flag = open();
            // A non-positive id skips the statement and returns 0.
            if (flag && sqliteDatabase != null && rowId > 0) {
                result = sqliteDatabase.delete(DB_TABLE_NAME, "rowid = " + rowId, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return result;
    }

    /**
     * 删除所有电话短信日志信息
     * @return 成功：大于0；失败：0
     */
    public int deleteAll() {
        int result = 0;
        try {
            boolean flag = open();
            if (flag && sqliteDatabase != null) {
                // A null where clause removes every row in the table.
                result = sqliteDatabase.delete(DB_TABLE_NAME, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return result;
    }

    /**
     * 查询某一天发送短信的记录
     * @param logDate 开始日期
     * @param start 起始行
     * @param rows 显示行数
     * @return 日志记录列表
     */
    public List<PhoneLogBean> findAllBySendSMS(int logDate, int start, int rows) {
        // Fixes the type code to 1; the three methods below pass 2, 3 and 4 in the same way.
        return findAllByFuncTypeAndDate(1, logDate, start, rows);
    }

    /**
     * 查询某一天接收短信的记录
     * @param logDate 开始日期
     * @param start 起始行
     * @param rows 显示行数
     * @return 日志记录列表
     */
    public List<PhoneLogBean> findAllByReceiveSMS(int logDate, int start, int rows) {
        return findAllByFuncTypeAndDate(2, logDate, start, rows);
    }

    /**
     * 查询某一天来电的记录
     * @param logDate 开始日期
     * @param start 起始行
     * @param rows 显示行数
     * @return 日志记录列表
     */
    public List<PhoneLogBean> findAllByIngoingCall(int logDate, int start, int rows) {
        return findAllByFuncTypeAndDate(3, logDate, start, rows);
    }

    /**
     * 查询某一天去电的记录
     * @param logDate 开始日期
     * @param start 起始行
     * @param rows 显示行数
     * @return 日志记录列表
     */
    public List<PhoneLogBean> findAllByOutgoingCall(int logDate, int start, int rows) {
        return findAllByFuncTypeAndDate(4, logDate, start, rows);
    }

    /**
     * 根据功能类型和开始日期查询记录
     * @param funcType 功能类型，1：发送短信， 2：接收短信，3：来电， 4：去电
     * @param logDate 开始日期
     * @param start 起始行
     * @param rows 显示行数
     * @return 日志记录列表
     */
    public List<PhoneLogBean> findAllByFuncTypeAndDate(int funcType, int logDate, int start, int rows) {
        List<PhoneLogBean> resultList = new ArrayList<PhoneLogBean>();
        Cursor cursor = null;
        try {
            boolean flag = open();
            // funcType must be positive; 0 or a negative value returns an empty list with no query
            // run.
            if (flag && sqliteDatabase != null && funcType > 0) {
                // Newest first by sta_time. The limit string is SQLite's offset, count form, so
                // start 20 and rows 10 returns the 21st to 30th matching rows. logDate is compared
                // as a number against sta_date.
                cursor = sqliteDatabase.query(DB_TABLE_NAME,
                        COLUMN_NAME_LIST,
                        "func_type = " + funcType + " and " + "sta_date = " + logDate,
                        null,
                        null,
                        null,
                        "sta_time desc",
                        start + ", " + rows);
                // moveToFirst places the cursor on the first row so the do-while can read it
                // before advancing; an empty result leaves the list empty.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        resultList.add(fullAppRunLogBeanByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor's own close is wrapped separately so a failure there still lets the
            // database close below run.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            close();
        }
        return resultList;
    }

    /**
     * 将电话短信日志实体类转化为ContentValues对象，以便存入数据库
     * @param bean 电话短信日志信息
     * @return ContentValues
     */
    private ContentValues fullValues(PhoneLogBean bean) {
        ContentValues values = null;
        if (bean != null) {
            // rowid is left out, so SQLite assigns it on insert and update does not rewrite it.
            values = new ContentValues();
            values.put("mobile_number", bean.getMobileNumber());
            values.put("func_type", bean.getFuncType());
            values.put("sta_time", bean.getStaTime());
            values.put("end_time", bean.getEndTime());
            values.put("sta_date", bean.getStaDate());
        }
        return values;
    }

    /**
     * 将Cursor对象转化为电话短信日志实体类
     * @param cursor
     * @return 电话短信日志信息
     */
    private PhoneLogBean fullAppRunLogBeanByCursor(Cursor cursor) {
        // Reads by position, relying on COLUMN_NAME_LIST order; returns null only for a null
        // cursor.
        PhoneLogBean bean = null;
        if (cursor != null) {
            bean = new PhoneLogBean();
            bean.setRowid(cursor.getLong(0));
            bean.setMobileNumber(cursor.getString(1));
            bean.setFuncType(cursor.getInt(2));
            bean.setStaTime(cursor.getLong(3));
            bean.setEndTime(cursor.getLong(4));
            bean.setStaDate(cursor.getInt(5));
        }
        return bean;
    }
}
