/*
 * Keeps per-package interception entries in the app_intercept table and exposes them as
 * AppInterceptBean objects. Each row holds a pack name, a mode type and a status. Each public
 * method takes the shared database with open(), does one insert, update, delete or query, and
 * releases it with close() in a finally block. On a failed open, rejected input or a caught
 * exception, the method returns 0, an empty list or null. Lookups filter by pack name, by mode
 * type or by both, and the two private helpers convert between beans and rows in the column order
 * of COLUMN_NAME_LIST.
 */
package com.alrelor.android.tools.guardian.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrelor.android.tools.guardian.bean.AppInterceptBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 拦截记录数据持有者.
 */
public class AppInterceptData {

    // 表名.
    private final static String DB_TABLE_NAME = "app_intercept";

    // 字段列表.
    private final static String [] COLUMN_NAME_LIST = {"rowid", "pack_name", "mode_type", "status"};

    // 上下文.
    private Context context = null;

    // sqlite数据库.
    private SQLiteDatabase sqliteDatabase = null;

    /**
     *
     * 函数名称: AppInterceptData
     * 函数描述: 构造函数.
     * 参数说明: @param context
     */
    public AppInterceptData(Context context){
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
        // True only for a non-null database. Exceptions are printed and turned into false, so
        // callers test the result instead of catching.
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
        // Paired with open() in every public method's finally block. It runs even after a failed
        // open(), which matches the count that openDatabase already raised.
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
     * 参数说明: @param appInterceptBean
     * @return 主键.
     */
    public long insert(AppInterceptBean appInterceptBean){
        long rowid = 0;
        try{
            // If open() fails or the bean is null, nothing is written and 0 comes back.
            if(open() && sqliteDatabase != null && appInterceptBean != null){
                ContentValues contentValues = this.fullValues(appInterceptBean);
                rowid = sqliteDatabase.insert(DB_TABLE_NAME, null, contentValues);
                // The key SQLite assigns, or -1 when the insert fails, is copied into the bean so
                // update() and delete() can find the row later.
                appInterceptBean.setRowid(rowid);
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
     * 参数说明: @param appInterceptBean
     * @return 受影响的行数.
     */
    public long update(AppInterceptBean appInterceptBean){
        long rowid = 0;
        try{
            if(open() && sqliteDatabase != null && appInterceptBean != null){
                ContentValues contentValues = this.fullValues(appInterceptBean);
                // The bean's rowid is joined into the where clause as a number, and pack_name,
                // mode_type and status are all rewritten. The result counts the changed rows, so 0
                // means no row had that rowid.
                rowid = sqliteDatabase.update(DB_TABLE_NAME, contentValues, "rowid = " + appInterceptBean.getRowid(), null);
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
            // Ids of 0 or below are never sent to the database and give 0.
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
     * 函数名称: deleteByPackNameAndModeType
     * 函数描述: 删除通过包名称指定,且模型为modeType的记录清单.
     * 参数说明:
     * @return 删除的行数.
     */
    public int deleteByPackNameAndModeType(String packName,int modeType){
        int status = 0;
        try{
            // A null or empty pack name returns 0 without deleting anything.
            if(open() && sqliteDatabase != null &&
                    packName != null && packName.length() > 0){
                // The pack name is bound as an argument, while modeType, an int, is joined into
                // the clause. Only rows matching both are removed, so entries for the same package
                // under other mode types stay.
                status = sqliteDatabase.delete(DB_TABLE_NAME, "pack_name = ? and mode_type = " + modeType,
                        new String[]{packName});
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
                // With no where clause, every row goes whatever its mode type.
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
     * 函数名称: findAllByModeType
     * 函数描述: 查询指定模型的所有拦截记录.
     * 参数说明:
     * @return
     */
    public List<AppInterceptBean> findAllByModeType(int modeType) {
        List<AppInterceptBean> appInterceptBeans = new ArrayList<AppInterceptBean>();
        Cursor cursor = null;
        try{
            if(open() && sqliteDatabase != null){
                // No ordering or limit is given, so all rows of this mode type come back in
                // whatever order SQLite returns them.
                cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "mode_type = " + modeType, null, null, null, null, null);
                // An empty result keeps the list empty; this method always returns a list, never
                // null.
                if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                    do{
                        appInterceptBeans.add(fullAppRunLogBeanByCursor(cursor));
                    }while(cursor.moveToNext());
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            // The cursor is released before close(), so it is closed before the shared database
            // handle can be.
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            close();
        }
        return appInterceptBeans;
    }

    /**
     *
     * 函数名称: findByPackName
     * 函数描述: 查询指定安装包名称的拦截记录.
     * 参数说明: @param packName
     * @return 拦截记录.
     */
    public AppInterceptBean findByPackName(String packName){
        AppInterceptBean appInterceptBean = null;
        Cursor cursor = null;
        try{
            if(open() && sqliteDatabase != null && packName != null){
                // This matches on pack name alone, with limit "0, 1" and no ordering. When one
                // package has rows under several mode types, only one comes back, and SQLite
                // decides which.
                cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "pack_name = ?", new String[]{packName}, null, null, null, "0, 1");
                if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                    appInterceptBean = fullAppRunLogBeanByCursor(cursor);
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
        return appInterceptBean;
    }

    /**
     *
     * 函数名称: findByPackNameAndModeType
     * 函数描述: 查询指定安装包名称且模型为modeType的拦截记录.
     * 参数说明: @param packName
     * @return 拦截记录.
     */
    public AppInterceptBean findByPackNameAndModeType(String packName,int modeType){
        AppInterceptBean appInterceptBean = null;
        Cursor cursor = null;
        try{
            if(open() && sqliteDatabase != null && packName != null){
                // Both filters apply with limit "0, 1"; the result is null when no row has this
                // pack name and mode type.
                cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, "pack_name = ? and mode_type = " + modeType,
                        new String[]{packName}, null, null, null, "0, 1");
                if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                    appInterceptBean = fullAppRunLogBeanByCursor(cursor);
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
        return appInterceptBean;
    }

   /**
    *
    * 函数名称: fullValues
    * 函数描述: 生成 ContentValues.
    * 参数说明: @param appInterceptBean
    * @return
    */
   private ContentValues fullValues(AppInterceptBean appInterceptBean){
       ContentValues contentValues  = null;
       // A null bean gives null. rowid is never put here, so inserts get a fresh key and updates
       // keep the existing one.
       if(appInterceptBean != null){
           contentValues = new ContentValues();
           contentValues.put("pack_name", appInterceptBean.getPackName());
           contentValues.put("mode_type", appInterceptBean.getModeType());
           contentValues.put("status", appInterceptBean.getStatus());
       }
       return contentValues;
   }

   /**
    *
    * 函数名称: fullAppRunLogBeanByCursor
    * 函数描述: 由游标当前行生成 AppInterceptBean.
    * 参数说明: @param cursor
    * @return
    */
   private AppInterceptBean fullAppRunLogBeanByCursor(Cursor cursor){
       AppInterceptBean appInterceptBean = null;
       if(cursor != null){
           appInterceptBean = new AppInterceptBean();
           // Reads by position 0 to 3 in COLUMN_NAME_LIST order: rowid, pack_name, mode_type,
           // status. Both mode_type and status are read as ints.
           appInterceptBean.setRowid(cursor.getLong(0));
           appInterceptBean.setPackName(cursor.getString(1));
           appInterceptBean.setModeType(cursor.getInt(2));
           appInterceptBean.setStatus(cursor.getInt(3));
       }
       return appInterceptBean;
   }
}
