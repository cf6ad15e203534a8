/*
 * Stores app install and uninstall records in the app_install_log table and reads them back as
 * AppInstallLogBean objects. Every public method follows one pattern: open() takes the shared
 * database from DataBaseHelper, the work runs inside try, and close() in finally releases it. Any
 * exception is printed, and the caller gets 0, an empty list or null when the database cannot be
 * opened or the input is rejected. fullValues turns a bean into column values for writes, and
 * fullAppRunLogBeanByCursor turns a cursor row back into a bean for reads.
 */
package com.alrelor.android.tools.guardian.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrelor.android.tools.guardian.bean.AppInstallLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 安装日志数据持有者.
 */
public class AppInstallLogData {

    // 表名.
    private final static String DB_TABLE_NAME = "app_install_log";

    // 字段列表.
    private final static String [] COLUMN_NAME_LIST = {"rowid", "pack_name", "app_name",
        "app_icon", "install_time", "unstall_time", "install_date"};

    // 上下文.
    private Context context = null;

    // sqlite数据库.
    private SQLiteDatabase sqliteDatabase = null;

    /**
     *
     * 函数名称: AppInstallLogData
     * 函数描述: 构造函数.
     * 参数说明: @param context
     */
    public AppInstallLogData(Context context){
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
        // Returns true only when DataBaseHelper handed back a non-null database; an exception
        // while opening is printed and reported as false.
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
        // Lowers DataBaseHelper's open count. Callers run this in finally even when open()
        // returned false, which keeps the count balanced because openDatabase counts up before it
        // tries to open anything.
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
     * 参数说明: @param appInstallLogBean
     * @return 主键.
     */
    public long insert(AppInstallLogBean appInstallLogBean){
        long rowid = 0;
        try{
            // Nothing is written when open() fails or the bean is null, and the method then
            // returns 0.
            if(open() && sqliteDatabase != null && appInstallLogBean != null){
                // fullValues leaves out rowid, so SQLite assigns a new key on insert.
                ContentValues contentValues = this.fullValues(appInstallLogBean);
                rowid = sqliteDatabase.insert(DB_TABLE_NAME, null, contentValues);
                // The new key is copied into the bean so a later update() targets this row.
                // SQLiteDatabase.insert returns -1 when the insert fails, and that value is stored
                // in the bean the same way.
                appInstallLogBean.setRowid(rowid);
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
     * 参数说明: @param appInstallLogBean
     * @return 受影响的行数.
     */
    public long update(AppInstallLogBean appInstallLogBean){
        long rowid = 0;
        try{
            if(open() && sqliteDatabase != null && appInstallLogBean != null){
                ContentValues contentValues = this.fullValues(appInstallLogBean);
                // Every column except rowid is overwritten from the bean, matched on the bean's
                // rowid. The returned value counts the changed rows, so 0 means no row had that
                // rowid.
                rowid = sqliteDatabase.update(DB_TABLE_NAME, contentValues, "rowid = " + appInstallLogBean.getRowid(), null);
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
            // Only positive ids reach the database; 0 or a negative id returns 0 without a delete.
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
                // A null where clause removes every row in the table.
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
     * 函数名称: findAll
     * 函数描述: 按安装时间倒序分页查询安装卸载记录.
     * 参数说明:
     * @param current 起始行
     * @param rows
     * @return
     */
    public List<AppInstallLogBean> findAll(int current, int rows) {
        List<AppInstallLogBean> appInstallLogBeans = new ArrayList<AppInstallLogBean>();
        Cursor cursor = null;
        try{
            if(open() && sqliteDatabase != null){
                // The limit string uses SQLite's offset-then-count form. With current 20 and rows
                // 10 it becomes "20, 10", which skips the 20 newest rows by install_time and
                // returns at most the next 10.
                cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, null, null, null, null, "install_time desc", current + ", " + rows);
                // An empty result leaves the list empty, so callers get an empty list rather than
                // null.
                if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                    do{
                        appInstallLogBeans.add(fullAppRunLogBeanByCursor(cursor));
                    }while(cursor.moveToNext());
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            // The cursor is closed before close(), so it is released before the shared database
            // handle can be closed.
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            close();
        }
        return appInstallLogBeans;
    }

    /**
     *
     * 函数名称: findByPackName
     * 函数描述: 查询指定安装包名称尚未卸载的最新安装记录.
     * 参数说明: @param packName
     * @return 安装卸载记录.
     */
    public AppInstallLogBean findByPackName(String packName){
        AppInstallLogBean appInstallLogBean = null;
        Cursor cursor = null;
        try{
            if(open() && sqliteDatabase != null && packName != null){
                // Only rows with unstall_time 0 and this pack name match. Ordering by install_time
                // desc with limit "0, 1" keeps just the newest such row, and no match returns
                // null.
                cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "unstall_time = 0 and pack_name = ?", new String[]{packName}, null, null, "install_time desc", "0, 1");
                if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                    appInstallLogBean = fullAppRunLogBeanByCursor(cursor);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            close();
        }
        return appInstallLogBean;
    }


   /**
    *
    * 函数名称: fullValues
    * 函数描述: 生成 ContentValues.
    * 参数说明: @param appInstallLogBean
    * @return
    */
   private ContentValues fullValues(AppInstallLogBean appInstallLogBean){
       // Returns null for a null bean; insert and update already reject null beans before calling
       // this.
       ContentValues contentValues  = null;
       if(appInstallLogBean != null){
           contentValues = new ContentValues();
           contentValues.put("pack_name", appInstallLogBean.getPackName());
           contentValues.put("app_name", appInstallLogBean.getAppName());
           contentValues.put("app_icon", appInstallLogBean.getAppIcon());
           contentValues.put("install_time", appInstallLogBean.getInstallTime());
           contentValues.put("unstall_time", appInstallLogBean.getUnstallTime());
           contentValues.put("install_date", appInstallLogBean.getInstallDate());
       }
       return contentValues;
   }

   /**
    *
    * 函数名称: fullAppRunLogBeanByCursor
    * 函数描述: 由游标当前行生成 AppInstallLogBean.
    * 参数说明: @param cursor
    * @return
    */
   private AppInstallLogBean fullAppRunLogBeanByCursor(Cursor cursor){
       AppInstallLogBean appInstallLogBean = null;
       if(cursor != null){
           appInstallLogBean = new AppInstallLogBean();
           // Positions 0 to 6 follow the order of COLUMN_NAME_LIST, so the query must pass that
           // array unchanged for each read to land on the right field.
           appInstallLogBean.setRowid(cursor.getLong(0));
           appInstallLogBean.setPackName(cursor.getString(1));
           appInstallLogBean.setAppName(cursor.getString(2));
           appInstallLogBean.setAppIcon(cursor.getInt(3));
           appInstallLogBean.setInstallTime(cursor.getLong(4));
           appInstallLogBean.setUnstallTime(cursor.getLong(5));
           appInstallLogBean.setInstallDate(cursor.getInt(6));
       }
       return appInstallLogBean;
   }
}
