/*
 * Records app run sessions in the app_run_log table, one row per session with start and end times
 * and a sta_date value that findAllByDate filters on. Public methods bracket their work between
 * open() and close() on the database shared through DataBaseHelper, catch every exception, and
 * return 0 or an empty list on failure. findAllByDate pages through the sessions of one sta_date
 * in start-time order, and the two private helpers convert between AppRunLogBean and table rows.
 */
package com.alrelor.android.tools.guardian.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrelor.android.tools.guardian.bean.AppRunLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: app运行记录数据持有者.
 */
public class AppRunLogData {

    // 表名.
    private final static String DB_TABLE_NAME = "app_run_log";

    // 字段列表.
    private final static String [] COLUMN_NAME_LIST = {"rowid", "pack_name", "class_name", "app_name",
        "app_icon", "sta_time", "end_time", "sta_date"};

    // 上下文.
    private Context context = null;

    // sqlite数据库.
    private SQLiteDatabase sqliteDatabase = null;

    /**
     *
     * 函数名称: AppRunLogData
     * 函数描述: 构造函数.
     * 参数说明: @param context
     */
    public AppRunLogData(Context context){
        this.context = context;
    }

    /**
     *
     * 函数名称: open
     * 函数描述: 打开数据库.
     * 参数说明:
     * @return
     */
    private boolean open(){
        // Reports success only when a non-null database came back; failures are printed and become
        // false.
        boolean isOpen = false;
        try{
            // 获取帮助类对象.
            sqliteDatabase = DataBaseHelper.getInstance(context).openDatabase();
            isOpen = sqliteDatabase != null;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return isOpen;
    }

    /**
     *
     * 函数名称: close
     * 函数描述: 关闭数据库.
     * 参数说明:
     * @return
     */
    private boolean close(){
        // Lowers the shared open count. It is called in finally after every open(), even a failed
        // one, so the count in DataBaseHelper returns to where it started.
        boolean isClose = false;
        try{
            DataBaseHelper.getInstance(context).closeDatabase();
            isClose = true;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return isClose;
    }


    /**
     *
     * 函数名称: insert
     * 函数描述: 插入数据.
     * 参数说明: @param appRunLogBean
     * @return 主键.
     */
    public long insert(AppRunLogBean appRunLogBean){
        long rowid = 0;
        try{
            // For a null bean or a failed open() nothing is inserted and 0 is returned.
            if(open() && sqliteDatabase != null && appRunLogBean != null){
                ContentValues contentValues = this.fullValues(appRunLogBean);
                rowid = sqliteDatabase.insert(DB_TABLE_NAME, null, contentValues);
                // The generated key, or -1 if SQLite rejects the insert, is written back into the
                // bean.
                appRunLogBean.setRowid(rowid);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            close();
        }
        return rowid;
    }


    /**
     *
     * 函数名称: update
     * 函数描述: 更新数据.
     * 参数说明: @param appRunLogBean
     * @return 受影响的行数.
     */
    public long update(AppRunLogBean appRunLogBean){
        long rowid = 0;
        try{
            if(open() && sqliteDatabase != null && appRunLogBean != null){
                ContentValues contentValues = this.fullValues(appRunLogBean);
                // All columns except rowid are rewritten for the row whose rowid matches the bean.
                // The return value counts the changed rows and is 0 when none matched.
                rowid = sqliteDatabase.update(DB_TABLE_NAME, contentValues, "rowid = " + appRunLogBean.getRowid(), null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            close();
        }
        return rowid;
    }

    /**
     *
     * 函数名称: delete
     * 函数描述: 删除指定记录.
     * 参数说明: @param rowid
     * @return 删除的行数.
     */
    public int delete(long rowid){
        int status = 0;
        try{
            // A rowid of 0 or less returns 0 without a delete.
            if(open() && sqliteDatabase != null && rowid > 0){
                status = sqliteDatabase.delete(DB_TABLE_NAME, "rowid = " + rowid, null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            close();
        }
        return status;
    }

    /**
     *
     * 函数名称: deleteAll
     * 函数描述: 删除表内所有数据.
     * 参数说明:
     * @return 删除的行数.
     */
    public int deleteAll(){
        int status = 0;
        try{
            if(open() && sqliteDatabase != null){
                // With a null where clause, every run record is removed.
                status = sqliteDatabase.delete(DB_TABLE_NAME, null, null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            close();
        }
        return status;
    }

    /**
     *
     * 函数名称: findAllByDate
     * 函数描述: 查询指定日的统计程序运行记录(分页).
     * 参数说明:
     * @param date
     * @param current 起始行
     * @param rows
     * @return
     */
    public List<AppRunLogBean> findAllByDate(int date,int current,int rows){
        List<AppRunLogBean> appRunLogBeans = new ArrayList<AppRunLogBean>();
        Cursor cursor = null;
        try{
            if(open() && sqliteDatabase != null){
                // Filters on the exact sta_date int and orders by sta_time ascending. The limit
                // "current, rows" is offset then count, so current 0 with rows 15 gives the first
                // 15 sessions of that date, and current 15 gives the next page.
                cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "sta_date = " + date , null, null, null, "sta_time asc", current + ", " + rows);
                // No matching rows leaves the returned list empty rather than null.
                if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                    do{
                        appRunLogBeans.add(fullAppRunLogBeanByCursor(cursor));
                    }while(cursor.moveToNext());
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            // The cursor is closed before close(), so it is released before the database handle it
            // reads from.
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            close();
        }
        return appRunLogBeans;
    }

   /**
    *
    * 函数名称: fullValues
    * 函数描述: 生成 ContentValues.
    * 参数说明: @param appRunLogBean
    * @return
    */
   private ContentValues fullValues(AppRunLogBean appRunLogBean){
       ContentValues contentValues  = null;
       // A null bean gives null. rowid is left out, so inserts get a fresh key and updates do not
       // change the key.
       if(appRunLogBean != null){
           contentValues = new ContentValues();
           contentValues.put("pack_name", appRunLogBean.getPackName());
           contentValues.put("class_name", appRunLogBean.getClassName());
           contentValues.put("app_name", appRunLogBean.getAppName());
           contentValues.put("app_icon", appRunLogBean.getAppIcon());
           contentValues.put("sta_time", appRunLogBean.getStaTime());
           contentValues.put("end_time", appRunLogBean.getEndTime());
           contentValues.put("sta_date", appRunLogBean.getStaDate());
       }
       return contentValues;
   }

   /**
    *
    * 函数名称: fullAppRunLogBeanByCursor
    * 函数描述: 由游标当前行生成 AppRunLogBean.
    * 参数说明: @param cursor
    * @return
    */
   private AppRunLogBean fullAppRunLogBeanByCursor(Cursor cursor){
       AppRunLogBean appRunLogBean = null;
       if(cursor != null){
           appRunLogBean = new AppRunLogBean();
           // Positions 0 to 7 follow COLUMN_NAME_LIST, so adding a name to that array shifts every
           // later index here.
           appRunLogBean.setRowid(cursor.getLong(0));
           appRunLogBean.setPackName(cursor.getString(1));
           appRunLogBean.setClassName(cursor.getString(2));
           appRunLogBean.setAppName(cursor.getString(3));
           appRunLogBean.setAppIcon(cursor.getInt(4));
           appRunLogBean.setStaTime(cursor.getLong(5));
           appRunLogBean.setEndTime(cursor.getLong(6));
           appRunLogBean.setStaDate(cursor.getInt(7));
       }
       return appRunLogBean;
   }

}
