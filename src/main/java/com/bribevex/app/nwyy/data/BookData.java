/*
 * Reads and writes rows of the SQLite table "book", turning each row into a BookBean and back.
 * Most methods follow one pattern: open() fetches the database from the DataBaseHelper singleton
 * into the sqliteDatabase field, one query or statement runs, and close() is called in a finally
 * block, so the helper is asked to close even after an exception. Errors are printed and
 * swallowed, so callers see only a zero, null or empty result. Queries project COLUMN_NAME_LIST,
 * and fullBeanByCursor reads the cursor by the same positions, which ties every query to the bean
 * mapping.
 */
package com.bribevex.app.nwyy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书管理类
 */
public class BookData {
	
	/**
	 * Used only to reach DataBaseHelper in open() and close() and to build MediaData in the remove
	 * methods.
	 */
	private Context context = null;
	//数据库数据表名
	private static final String DB_TABLE_NAME = "book";
	//数据库列名切表字段索引
	private static final String [] COLUMN_NAME_LIST = {
		"book_id","parent_id","ver",
		"icon","root_dir","subject",
		"type","title","comment",
		"app_name","grade","info",
		"check_update","file_count","isvideo","issound","isimage","istext","price",
		"deplete_gold","reward_gold",
		"create_time","update_time","status",
		"last_open_time"
	};
	
	/**
	 * Overwritten by each open(), so it holds the handle from the most recent call; every database
	 * operation in this class goes through it.
	 */
	private SQLiteDatabase sqliteDatabase = null;
	
	/**
	 * 类构造函数
	 * @param c
	 */
	public BookData(Context c){
		// The context is stored as given and used later by open(), close() and the remove methods.
		context = c;
	}
	
	/**
	 * 打开数据库
	 * @return
	 */
	private boolean open(){
		// Returns true only when the helper hands back a non-null database; an exception from the
		// helper is printed and yields false, so callers test both this result and the field.
		boolean ret = false;
		try{
			sqliteDatabase = DataBaseHelper.getInstance(context).openDatabase();
			if(null != sqliteDatabase){
				ret = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	
	
	/**
	 * 关闭数据库连接
	 * @return
	 */
	private boolean close(){
		// Returns true whenever closeDatabase does not throw; no caller in this class looks at the
		// result.
		boolean ret = false;
		try{
			DataBaseHelper.getInstance(context).closeDatabase();
			ret = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 插入数据
	 * @param bookBean
	 * @return
	 */
	public long insert(BookBean bookBean){
		// Starts at 0, so a failed open, a null bean or an exception all report 0, while
		// SQLiteDatabase.insert itself reports -1 on failure; any value of 0 or below means
		// nothing was inserted.
		long lRet = 0;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase && null != bookBean){
				// fullValues includes book_id, so the caller's id is written as the key instead of
				// one chosen by the database.
				ContentValues values = this.fullValues(bookBean);
				lRet = sqliteDatabase.insert(DB_TABLE_NAME, null, values);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			close();
		}
		return lRet;
	}
	
	
	/**
	 * 修改数据(主键不能是0)
	 * @param bookBean
	 * @return
	 */
	public int update(BookBean bookBean){
		int iRet = 0;
		// Null beans and ids of 0 or below are rejected before the database is opened, so such
		// calls return 0 without touching it.
		if(null == bookBean || bookBean.getBookId()<=0){
			return iRet;
		}
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase && null != bookBean){
				ContentValues values = this.fullValues(bookBean);
				// Matches on book_id (index 0) through a bound argument; the values also contain
				// book_id, which is written back with the same number. The result is the number of
				// rows matched.
				iRet = sqliteDatabase.update(DB_TABLE_NAME, values, COLUMN_NAME_LIST[0]+" = ?", 
						new String[]{Long.toString(bookBean.getBookId())});
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			close();
		}
		return iRet;
	}
	
	
	/**
	 * 删除数据(按照主键)
	 * @param id
	 * @return
	 */
	public int delete(long id){
		int iRet = 0;
		try{
			boolean bOpen = open();
			// Ids of 0 or below skip the delete and return 0; a positive long concatenates to
			// plain digits, giving e.g. "book_id = 42".
			if(bOpen && null != sqliteDatabase && id>0){
				iRet = sqliteDatabase.delete(DB_TABLE_NAME, COLUMN_NAME_LIST[0]+" = "+id, null);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			close();
		}
		return iRet;
	}
	
	
	/**
	 * 删除所有数据
	 * @return
	 */
	public int deleteAll(){
		int iRet = 0;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// A null where clause removes every row, and the count of removed rows is
				// returned.
				iRet = sqliteDatabase.delete(DB_TABLE_NAME, null, null);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			close();
		}
		return iRet;
	}
	
	/**
	 * Registers a directory as a video-directory book and returns the new row id, -1 for a null
	 * file, -2 when a row of that type already has this path, or 0 when the insert fails.
	 */
	public long insertByMediaDir(File file){
		long lRet = 0;
		if(null==file){
			lRet = -1;
			return lRet;
		}
		//检测是否存在
		BookBean tbookBean = findByDirFile(file);
		if(null != tbookBean){
			lRet = -2;
			return lRet;
		}else{
			//插入
			BookBean bookBean = new BookBean();
			bookBean.setIcon(null);
			bookBean.setRootDir(file.getPath());
			bookBean.setSubject(0);
			bookBean.setType(BookBean.TYPE_VIDEO_DIR_BOOK);
			bookBean.setTitle(file.getName());
			bookBean.setAppName(null);
			bookBean.setGrade((byte)0);
			bookBean.setCheckUpdate(0);
			bookBean.setFileCount(0);
			bookBean.setDepleteGold(0);
			bookBean.setRewardGold(0);
			// isvideo is set to 1 so the new book is picked up by the video queries such as
			// findAllByVideo and findHotVideoByLimit; fields not set here keep the BookBean
			// defaults.
			bookBean.setIsvideo((byte)1);
			// Times are stored in whole seconds: 12,345,678 ms becomes 12,345.
			bookBean.setCreateTime(System.currentTimeMillis()/1000);
			bookBean.setUpdateTime(System.currentTimeMillis()/1000);
			bookBean.setStatus((byte)1);
			try{
				boolean bOpen = open();
				if(bOpen && null != sqliteDatabase && null != bookBean){
					// fullValuesNotid leaves book_id out, so its value comes from the table's own
					// definition rather than from the bean.
					ContentValues values = this.fullValuesNotid(bookBean);
					lRet = sqliteDatabase.insert(DB_TABLE_NAME, null, values);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				close();
			}
			// SQLiteDatabase.insert returns -1 on failure; folding that into 0 keeps -1 meaning
			// only a null file.
			if(lRet<=0) lRet = 0;
		}
		return lRet;
	}
	
	/**
	 * 移除图书视频类型标记
	 * @param bookId
	 */
	public void removeVideo(long bookId){
		//如果不存在子资源,移除视频标记---更改标志
		if(bookId > 0){
			// Only MP4 media are checked; the flag is cleared just when MediaData returns a
			// non-null, empty list, so a null result leaves the flag as it is.
			MediaData mdata = new MediaData(context);
			//判断是否有图书视频文件
			List<MediaBean> chlist = mdata.findAllByBookIdAndType(bookId, MediaBean.MEDIA_TYPE_MP4);
			if(null!= chlist && chlist.size() == 0){
				try{
					boolean bOpen = open();
					if(bOpen && null!=sqliteDatabase){
						// The positive id is concatenated into the SQL, giving e.g. "update book
						// set isvideo = 0 where book_id = 42"; an id with no row changes nothing.
						sqliteDatabase.execSQL("update "+DB_TABLE_NAME+" set isvideo = 0 "+
								"where "+COLUMN_NAME_LIST[0]+" = "+bookId);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					close();
				}
			}
		}
	}
	
	/**
	 * 移除图书文本类型标记
	 * @param bookId
	 */
	public void removeText(long bookId){
		//如果不存在子资源,移除文本标记---更改标志
		if(bookId > 0){
			// Same rule as removeVideo, applied to MEDIA_TYPE_TXT media and the istext column.
			MediaData mdata = new MediaData(context);
			//判断是否有图书阅读文件
			List<MediaBean> chlist = mdata.findAllByBookIdAndType(bookId, MediaBean.MEDIA_TYPE_TXT);
			MLog.i("阅读媒体文件数:"+chlist.size());
			// Zero text media for the book clears istext; one or more leaves it at its current
			// value.
			if(null!= chlist && chlist.size() == 0){
				try{
					boolean bOpen = open();
					if(bOpen && null!=sqliteDatabase){
						sqliteDatabase.execSQL("update "+DB_TABLE_NAME+" set istext = 0 "+
								"where "+COLUMN_NAME_LIST[0]+" = "+bookId);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					close();
				}
			}
		}
	}
	
	
	/**
	 * 移除图书音频类型标记
	 * @param bookId
	 */
	public void removeSound(long bookId){
		if(bookId > 0){
			// Mirrors removeVideo for MP3 media and the issound column, which findAllBySound and
			// findSoundByIds filter on.
			MediaData mdata = new MediaData(context);
			//判断是否有图书音频文件
			List<MediaBean> chlist = mdata.findAllByBookIdAndType(bookId, MediaBean.MEDIA_TYPE_MP3);
			if(null!= chlist && chlist.size() == 0){
				try{
					boolean bOpen = open();
					if(bOpen && null!=sqliteDatabase){
						sqliteDatabase.execSQL("update "+DB_TABLE_NAME+" set issound = 0 "+
								"where "+COLUMN_NAME_LIST[0]+" = "+bookId);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					close();
				}
			}
		}
	}
	
	/**
	 * 更新进入目录时间
	 * @param bookId
	 */
	public void updateLastOpenTime(long bookId){
		// Ids of 0 or below are ignored. The current time in seconds goes into last_open_time, the
		// column findHotVideoByLimit sorts on, so a call moves the book toward the front of that
		// list.
		if(bookId > 0){
			try{
				boolean bOpen = open();
				if(bOpen && null!=sqliteDatabase){
					sqliteDatabase.execSQL("update "+DB_TABLE_NAME+" set last_open_time = "+(System.currentTimeMillis()/1000)+" "+
							"where "+COLUMN_NAME_LIST[0]+" = "+bookId);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				close();
			}
			
		}
	}
	
	
	/**
	 * 更新进入目录时间
	 * @param dir
	 */
	public void updateLastOpenTimeByDir(String dir){
		// Null or empty paths are ignored. Only rows of type TYPE_VIDEO_DIR_BOOK whose root_dir
		// equals dir exactly are updated, the same form insertByMediaDir stored from
		// File.getPath().
		if(null!=dir && dir.length()>0){
			try{
				boolean bOpen = open();
				if(bOpen && null!=sqliteDatabase){
					// Both the time and the path are bound arguments, the time rendered as a
					// decimal string of seconds.
					sqliteDatabase.execSQL("update "+DB_TABLE_NAME+" set last_open_time = ? "+
							"where type = "+BookBean.TYPE_VIDEO_DIR_BOOK +" and root_dir = ?", 
							new String[]{Long.toString(System.currentTimeMillis()/1000), dir});
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				close();
			}
			
		}
	}
	
	/**
	 * 查找所有的数据
	 * @return
	 */
	public List<BookBean> findAll(){
		// Returns an empty list, not null, when the table is empty, the open fails or an exception
		// occurs; no order is requested, so rows come back in SQLite's order.
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST, null, null, null,null,null,null);
				// getCount() > 0 guards moveToFirst; the do-while then adds one bean per row until
				// moveToNext returns false.
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// The cursor is closed before close() so it is released while the database is still
			// open.
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	
	
	/**
	 * 查找所有的数据(按照类型)
	 * @return
	 */
	public List<BookBean> findAllByType(int typeid){
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Filters on type (index 6) with the id bound as text, e.g. typeid 3 becomes "3";
				// no ordering is requested.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[6]+" = ?", 
						new String[]{Integer.toString(typeid)}, 
						null,null,null,null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	
	
	/**
	 * 查找所有的数据(文本资源)
	 * @return
	 */
	public List<BookBean> findAllByText(){
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Index 17 is istext; only rows with the value 1 are returned, ordered by book_id
				// ascending.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[17]+" = 1", 
						null, 
						null,null,COLUMN_NAME_LIST[0]+" asc",null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	
	
	/**
	 * 查找所有的数据(文本资源)
	 * @return
	 */
	public List<BookBean> findAllByTextAndParentId(long parentId){
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Adds parent_id (index 1) as a bound filter to the istext = 1 condition; a
				// parentId with no matching children gives an empty list.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[17]+" = 1 and "+COLUMN_NAME_LIST[1] +" = ?", 
						new String[]{Long.toString(parentId)}, 
						null,null,COLUMN_NAME_LIST[0]+" asc",null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	
	
	/**
	 * 查找所有的数据(音频资源)
	 * @return
	 */
	public List<BookBean> findAllBySound(){
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Index 15 is issound; rows flagged 1 come back sorted by book_id ascending.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[15]+" = 1", 
						null, 
						null,null,COLUMN_NAME_LIST[0]+" asc",null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	
	
	/**
	 * 查找所有的数据(音频资源)
	 * @return
	 */
	public List<BookBean> findAllBySoundAndParentId(long parentId){
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Same as findAllBySound but restricted to one bound parent_id.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[15]+" = 1 and "+COLUMN_NAME_LIST[1] +" = ?", 
						new String[]{Long.toString(parentId)}, 
						null,null,COLUMN_NAME_LIST[0]+" asc",null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	/**
	 * 查找视频所有的数据
	 * @return
	 */
	public List<BookBean> findAllByVideo(){
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Index 14 is isvideo; rows flagged 1 come back in ascending book_id order.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[14]+" = 1", 
						null, 
						null,null,COLUMN_NAME_LIST[0]+" asc",null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	
	
	/**
	 * 查找视频所有的数据
	 * @return
	 */
	public List<BookBean> findAllByVideoAndParentId(long parentId){
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Video books under one bound parent_id, in ascending book_id order.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[14]+" = 1 and "+COLUMN_NAME_LIST[1] +" = ?", 
						new String[]{Long.toString(parentId)}, 
						null,null,COLUMN_NAME_LIST[0]+" asc",null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	
	/**
	 * 查找最热视频书籍
	 * @param rows
	 * @return
	 */
	public List<BookBean> findHotVideoByLimit(int rows){
		List<BookBean> blist = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Sorts video books by last_open_time (index 24), newest first; rows of 0 or below
				// passes a null limit and returns all, while rows = 5 passes "5" and returns at
				// most five.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[14]+" = 1", 
						null, 
						null,null,COLUMN_NAME_LIST[24]+" desc",(rows>0?Integer.toString(rows):null));
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						BookBean bookBean = null;
						do{
							bookBean = fullBeanByCursor(cursor);
							blist.add(bookBean);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return blist;
	}
	
	
	
	/**
	 * 查找所有符合条件的音频文件
	 * @param ids
	 * @return
	 */
	public List<BookBean> findSoundByIds(String ids){
		// Stays null for null or empty ids; otherwise a list is returned, possibly empty.
		List<BookBean> blist = null;
		if(null!=ids && ids.length()>0){
			// Wrapping in commas makes the test match whole ids: for ids "3,17" the string becomes
			// ",3,17,", so book 17 matches ",17," while book 1 does not, since ",1," is absent.
			String tids = ","+ids+",";
			blist = new ArrayList<BookBean>();
			// Loads the whole table through findAll and filters in memory; the result keeps
			// findAll's row order, not the order of the ids.
			List<BookBean> tlist = findAll();
			
			for(int i=0;null!=tlist && i<tlist.size();i++){
				String tid = Long.toString(tlist.get(i).getBookId());
				if(tids.indexOf(","+tid+",")>-1){
					// Books matched by id but with issound other than 1 are dropped.
					if(tlist.get(i).getIssound()==1) blist.add(tlist.get(i));
				}
			}
		}
		return blist;
	}
	
	
	/**
	 * 指定id查找
	 * @param id
	 * @return
	 */
	public BookBean find(long id){
		BookBean ret = null;
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Limit "1" returns at most one row; the result is null if no row has the id or
				// the query fails.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[0]+" = ?", 
						new String[]{Long.toString(id)}, 
						null,null,null,"1");
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						ret = fullBeanByCursor(cursor);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return ret;
	}
	
	
	/**
	 * 指定dir查找
	 * @param f
	 * @return
	 */
	public BookBean findByDirFile(File f){
		BookBean ret = null;
		Cursor cursor = null;
		// A null file returns null before the database is opened.
		if(null==f){
			return ret;
		}
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Matches the video-directory type (index 6) and root_dir (index 4) against
				// File.getPath() as a plain string, so the same folder given by a different path
				// string is not found.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[6]+" = ? and "+COLUMN_NAME_LIST[4]+" = ?", 
						new String[]{Integer.toString(BookBean.TYPE_VIDEO_DIR_BOOK),f.getPath()}, 
						null,null,null,null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						ret = fullBeanByCursor(cursor);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return ret;
	}
	
	
	
	
	/**
	 * 按父级分组查找含视频的图书
	 * @return
	 */
	public List<BookBean> findParentBookByVideo(){
		List<BookBean> ret = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Grouping by parent_id yields one row per distinct parent among video books;
				// SQLite fills the other columns from one row of each group, so book_id and title
				// come from one child of that parent.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[14]+" = 1", 
						null, COLUMN_NAME_LIST[1],null,null,null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						do{
							BookBean sb = fullBeanByCursor(cursor);
							ret.add(sb);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return ret;
	}
	
	
	/**
	 * 按父级分组查找含视频或音频的图书
	 * @return
	 */
	public List<BookBean> findParentBookBySound(){
		List<BookBean> ret = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// The or-condition takes books with video, sound or both, still one row per
				// parent_id.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[14]+" = 1 or "+COLUMN_NAME_LIST[15]+" = 1", 
						null, COLUMN_NAME_LIST[1],null,null,null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						do{
							BookBean sb = fullBeanByCursor(cursor);
							ret.add(sb);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return ret;
	}
	
	
	/**
	 * 按父级分组查找含文本的图书
	 * @return
	 */
	public List<BookBean> findParentBookByText(){
		List<BookBean> ret = new ArrayList<BookBean>();
		Cursor cursor = null;
		try{
			boolean bOpen = open();
			if(bOpen && null != sqliteDatabase){
				// Books with istext = 1, one row per parent_id, other columns taken from one row
				// of each group.
				cursor = sqliteDatabase.query(
						DB_TABLE_NAME, COLUMN_NAME_LIST, 
						COLUMN_NAME_LIST[17]+" = 1", 
						null, COLUMN_NAME_LIST[1],null,null,null);
				if(null != cursor && cursor.getCount()>0){
					if(cursor.moveToFirst()){
						do{
							BookBean sb = fullBeanByCursor(cursor);
							ret.add(sb);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(null != cursor){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			close();
		}
		return ret;
	}
	
	
	/**
	 * 根据book参数组合成contentvalues
	 * @param bookBean
	 * @return
	 */
	private ContentValues fullValues(BookBean bookBean){
		// A null bean gives null; otherwise every column including book_id is put, each put
		// picking the ContentValues overload for the getter's type.
		ContentValues values = null;
		if(null != bookBean){
			values = new ContentValues();
			values.put(COLUMN_NAME_LIST[0], bookBean.getBookId());
			values.put(COLUMN_NAME_LIST[1], bookBean.getParentId());
			values.put(COLUMN_NAME_LIST[2], bookBean.getVer());
			values.put(COLUMN_NAME_LIST[3], bookBean.getIcon());
			values.put(COLUMN_NAME_LIST[4], bookBean.getRootDir());
			values.put(COLUMN_NAME_LIST[5], bookBean.getSubject());
			values.put(COLUMN_NAME_LIST[6], bookBean.getType());
			values.put(COLUMN_NAME_LIST[7], bookBean.getTitle());
			values.put(COLUMN_NAME_LIST[8], bookBean.getComment());
			values.put(COLUMN_NAME_LIST[9], bookBean.getAppName());
			values.put(COLUMN_NAME_LIST[10], bookBean.getGrade());
			values.put(COLUMN_NAME_LIST[11], bookBean.getInfo());
			values.put(COLUMN_NAME_LIST[12], bookBean.getCheckUpdate());
			values.put(COLUMN_NAME_LIST[13], bookBean.getFileCount());
			values.put(COLUMN_NAME_LIST[14], bookBean.getIsvideo());
			values.put(COLUMN_NAME_LIST[15], bookBean.getIssound());
			values.put(COLUMN_NAME_LIST[16], bookBean.getIsimage());
			values.put(COLUMN_NAME_LIST[17], bookBean.getIstext());
			
			values.put(COLUMN_NAME_LIST[18], bookBean.getPrice());
			values.put(COLUMN_NAME_LIST[19], bookBean.getDepleteGold());
			values.put(COLUMN_NAME_LIST[20], bookBean.getRewardGold());
			values.put(COLUMN_NAME_LIST[21], bookBean.getCreateTime());
			values.put(COLUMN_NAME_LIST[22], bookBean.getUpdateTime());
			values.put(COLUMN_NAME_LIST[23], bookBean.getStatus());
			values.put(COLUMN_NAME_LIST[24], bookBean.getLastOpenTime());
		}
		return values;
	}
	
	/**
	 * 根据book参数组合成contentvalues(不含主键)
	 * @param bookBean
	 * @return
	 */
	private ContentValues fullValuesNotid(BookBean bookBean){
		// Same as fullValues without index 0, so a row inserted with these values does not take
		// its key from the bean.
		ContentValues values = null;
		if(null != bookBean){
			values = new ContentValues();
			values.put(COLUMN_NAME_LIST[1], bookBean.getParentId());
			values.put(COLUMN_NAME_LIST[2], bookBean.getVer());
			values.put(COLUMN_NAME_LIST[3], bookBean.getIcon());
			values.put(COLUMN_NAME_LIST[4], bookBean.getRootDir());
			values.put(COLUMN_NAME_LIST[5], bookBean.getSubject());
			values.put(COLUMN_NAME_LIST[6], bookBean.getType());
			values.put(COLUMN_NAME_LIST[7], bookBean.getTitle());
			values.put(COLUMN_NAME_LIST[8], bookBean.getComment());
			values.put(COLUMN_NAME_LIST[9], bookBean.getAppName());
			values.put(COLUMN_NAME_LIST[10], bookBean.getGrade());
			values.put(COLUMN_NAME_LIST[11], bookBean.getInfo());
			values.put(COLUMN_NAME_LIST[12], bookBean.getCheckUpdate());
			values.put(COLUMN_NAME_LIST[13], bookBean.getFileCount());
			values.put(COLUMN_NAME_LIST[14], bookBean.getIsvideo());
			values.put(COLUMN_NAME_LIST[15], bookBean.getIssound());
			values.put(COLUMN_NAME_LIST[16], bookBean.getIsimage());
			values.put(COLUMN_NAME_LIST[17], bookBean.getIstext());
			
			values.put(COLUMN_NAME_LIST[18], bookBean.getPrice());
			values.put(COLUMN_NAME_LIST[19], bookBean.getDepleteGold());
			values.put(COLUMN_NAME_LIST[20], bookBean.getRewardGold());
			values.put(COLUMN_NAME_LIST[21], bookBean.getCreateTime());
			values.put(COLUMN_NAME_LIST[22], bookBean.getUpdateTime());
			values.put(COLUMN_NAME_LIST[23], bookBean.getStatus());
			values.put(COLUMN_NAME_LIST[24], bookBean.getLastOpenTime());
		}
		return values;
	}
	
	/**
	 * 根据cursor生成某一行
	 * @param cursor
	 * @return
	 */
	private BookBean fullBeanByCursor(Cursor cursor){
		// Reads columns by position, relying on each query projecting COLUMN_NAME_LIST in declared
		// order; reordering that array or inserting a column in the middle would shift every field
		// read here.
		BookBean ret = null;
		if(null != cursor){
			ret = new BookBean();
			ret.setBookId(cursor.getLong(0));
			ret.setParentId(cursor.getLong(1));
			ret.setVer(cursor.getInt(2));
			ret.setIcon(cursor.getString(3));
			ret.setRootDir(cursor.getString(4));
			ret.setSubject(cursor.getInt(5));
			ret.setType(cursor.getInt(6));
			ret.setTitle(cursor.getString(7));
			ret.setComment(cursor.getString(8));
			
			ret.setAppName(cursor.getString(9));
			ret.setGrade(cursor.getInt(10));
			ret.setInfo(cursor.getString(11));
			ret.setCheckUpdate(cursor.getInt(12));
			ret.setFileCount(cursor.getInt(13));
			ret.setIsvideo(cursor.getInt(14));
			ret.setIssound(cursor.getInt(15));
			ret.setIsimage(cursor.getInt(16));
			ret.setIstext(cursor.getInt(17));
			
			ret.setPrice(cursor.getInt(18));
			ret.setDepleteGold(cursor.getInt(19));
			ret.setRewardGold(cursor.getInt(20));
			ret.setCreateTime(cursor.getLong(21));
			ret.setUpdateTime(cursor.getLong(22));
			ret.setStatus(cursor.getInt(23));
			
			// last_open_time is the value updateLastOpenTime and updateLastOpenTimeByDir write in
			// seconds.
			ret.setLastOpenTime(cursor.getLong(24));
		}
		return ret;
	}
	
	
	
	
}
