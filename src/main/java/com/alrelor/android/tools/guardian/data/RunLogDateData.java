/*
 * Stores and reads per-app run records in the run_log_date table. Each record holds a log date, an
 * app name and icon, a function name, start, end and run times, and a type, and maps to a
 * RunLogDateBean. Each public method opens the database through DataBaseHelper, runs one statement
 * and closes in a finally block. fullValues builds ContentValues for insert and update, and
 * fullBeanByCursor rebuilds beans from query rows. Exceptions are printed and turned into 0 or an
 * empty list.
 */
package com.alrelor.android.tools.guardian.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrelor.android.tools.guardian.bean.RunLogDateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 运行日志统计信息表处理类</p>
 * <p>Description: 运行日志统计信息表处理类</p>
 */
public class RunLogDateData {

    private static final String DB_TABLE_NAME = "run_log_date";// 运行日志统计表名
    /**
     * Order defines the indices 0 to 8 read in fullBeanByCursor, with rowid first and type last;
     * changing it means changing that method too.
     */
    private static final String[] COLUMN_NAME_LIST = new String[]{// 表列名
        "rowid", 
        "log_date",// 日志日期 
        "app_name",// 运行日志的应用名称
        "app_icon",// 运行日志的应用图标
        "func_name",// 功能名称
        "sta_time",// 开始时间
        "end_time",// 结束时间
        "run_time",// 运行时间
        "type",// 日志类型
    };
    private Context context = null;
    /**
     * Holds the handle from the latest open and is only valid until the matching close in the same
     * method.
     */
    private SQLiteDatabase sqliteDatabase = null;

    /**
     * 构造方法
     * @param context
     */
    public RunLogDateData(Context context) {
        this.context = context;
    }

    /**
     * 开启数据库
     * @return
     */
    private boolean open() {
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
     * 新增运行日志记录
     * @param bean 应用运行日志信息
     * @return 成功：新记录的rowid；失败：0或-1
     */
    public long insert(RunLogDateBean bean) {
        // 0 when open fails or bean is null, -1 when SQLiteDatabase.insert fails, otherwise the
        // new row id; the same value is copied into the bean.
        long rowid = 0;
        try {
            boolean flag = open();
            if (flag && sqliteDatabase != null && bean != null) {
                ContentValues values = fullValues(bean);
                rowid = sqliteDatabase.insert(DB_TABLE_NAME, null, values);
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
     * 更新运行日志记录
     * @param bean 应用运行日志信息
     * @return 成功：大于0；失败：0
     */
    public long update(RunLogDateBean bean) {
        long rowid = 0;
        try {
            boolean flag = open();
            if (flag && sqliteDatabase != null && bean != null) {
                ContentValues values = fullValues(bean);
                // Returns the number of changed rows, widened to long. The where clause uses the
                // bean's rowid, so a bean that was never inserted (rowid 0) updates nothing.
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
     * 根据RowId删除运行日志信息
     * @param rowId 主键值
     * @return 成功：大于0；失败：0
     */
    public int delete(long rowId) {
        int result = 0;
        try {
            boolean flag = open();
            // Ids of 0 or less skip the statement and return 0.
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
     * 删除所有运行日志信息
     * @return 成功：大于0；失败：0
     */
    public int deleteAll() {
        int result = 0;
        try {
            boolean flag = open();
            if (flag && sqliteDatabase != null) {
                // A null where clause removes every row, whatever its date.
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
     * 根据日期删除运行日志信息
     * @return 成功：大于0；失败：0
     */
    public int deleteByDate(int logDate) {
        int result = 0;
        try {
            boolean flag = open();
            // Dates of 0 or less are rejected; otherwise every row whose log_date equals the value
            // is removed in one statement, such as all runs recorded for one day.
            if (flag && sqliteDatabase != null && logDate > 0) {
                result = sqliteDatabase.delete(DB_TABLE_NAME, "log_date = " + logDate, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return result;
    }

    /**
     * 根据日期查询运行的记录
     * @param logDate 日志产生日期
     * @param start 起始行
     * @param rows 显示行数
     * @return 日志记录列表
     */
    public List<RunLogDateBean> findAllByDate(int logDate, int start, int rows) {
        List<RunLogDateBean> resultList = new ArrayList<RunLogDateBean>();
        Cursor cursor = null;
        try {
            boolean flag = open();
            // Unlike deleteByDate, logDate is not checked here; a date with no rows just yields an
            // empty list.
            if (flag && sqliteDatabase != null) {
                // Oldest first by sta_time. "start, rows" is SQLite's offset, count limit, so
                // start 0 and rows 50 returns the first 50 runs of that day.
                cursor = sqliteDatabase.query(DB_TABLE_NAME,
                        COLUMN_NAME_LIST,
                        "log_date = " + logDate,
                        null,
                        null,
                        null,
                        "sta_time asc",
                        start + ", " + rows);
                // getCount guards the empty case, and moveToFirst places the cursor on the first
                // row so the do-while reads it before moveToNext.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        resultList.add(fullBeanByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Closed inside its own try so that an exception here still lets close() run for the
            // database.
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
     * 将运行日志实体类转化为ContentValues对象，以便存入数据库
     * @param bean 应用运行日志统计信息
     * @return ContentValues
     */
    private ContentValues fullValues(RunLogDateBean bean) {
        ContentValues values = null;
        if (bean != null) {
            // rowid is omitted, so insert lets SQLite assign it and update keeps it.
            values = new ContentValues();
            values.put("log_date", bean.getLogDate());
            values.put("app_name", bean.getAppName());
            // app_icon is stored as the int from getAppIcon and read back with getInt at index 3.
            values.put("app_icon", bean.getAppIcon());
            values.put("func_name", bean.getFuncName());
            values.put("sta_time", bean.getStaTime());
            values.put("end_time", bean.getEndTime());
            values.put("run_time", bean.getRunTime());
            values.put("type", bean.getType());
        }
        return values;
    }

    /**
     * 将Cursor对象转化为运行日志实体类
     * @param cursor
     * @return 运行日志统计信息
     */
    private RunLogDateBean fullBeanByCursor(Cursor cursor) {
        RunLogDateBean bean = null;
        if (cursor != null) {
            bean = new RunLogDateBean();
            // Positions follow COLUMN_NAME_LIST, with run_time at 7 and type at 8.
            bean.setRowid(cursor.getLong(0));
            bean.setLogDate(cursor.getInt(1));
            bean.setAppName(cursor.getString(2));
            bean.setAppIcon(cursor.getInt(3));
            bean.setFuncName(cursor.getString(4));
            bean.setStaTime(cursor.getLong(5));
            bean.setEndTime(cursor.getLong(6));
            bean.setRunTime(cursor.getLong(7));
            bean.setType(cursor.getInt(8));
        }
        return bean;
    }
}
