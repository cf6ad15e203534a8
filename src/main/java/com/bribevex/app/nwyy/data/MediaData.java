/*
 * Stores and queries rows of the SQLite "media" table, which holds lesson media entries and group
 * entries, and maps each row to and from a MediaBean. Every public operation runs the same cycle:
 * open() borrows the database from the shared DataBaseHelper, the work runs inside a try block,
 * and close() releases it in finally. The sqliteDatabase field is shared state between open() and
 * the work that follows it in the same call. Failures are printed and swallowed, so callers see 0,
 * an empty list, null or false instead of an exception. Reads go through fullBeanByCursor and
 * writes through fullValues, and both depend on the column order in COLUMN_NAME_LIST.
 */
package com.bribevex.app.nwyy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevex.app.nwyy.bean.MediaBean;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体课件表
 * 
 **/
public class MediaData {

	/**
	 * Table name used by the query, insert, update and delete calls; the raw SQL strings below
	 * write the same name literally, so a rename has to change both.
	 */
	private static final String DB_TABLE_NAME = "media";

	/**
	 * Projection for every query that builds beans; fullBeanByCursor reads by position, so index 0
	 * must stay media_id and index 29 must stay status, and inserting or reordering an entry
	 * shifts every mapping after it.
	 */
	private static final String[] COLUMN_NAME_LIST = new String[] {
			"media_id",
			"super_id",
			"book_id",
			"media_no",
			"media_path",
			"lesson_path",
			"password",
			"title",
			"media_url",
			"file_name",
			"icon_path",
			"subtitle_path",
			"test_path",
			"test_app",
			"effective_time",
			"test_complete",
			"media_type",
			"come_from",
			"open_app",
			"media_duration",
			"deplete_gold",
			"reward_gold",
			"type",
			"order_num",
			"open_num",
			"open_time",
			"last_open_time",
			"last_open_pos",
			"create_time",
			"status" };

	/**
	 * Passed to DataBaseHelper.getInstance on each open and close; held for the life of this
	 * object.
	 */
	private Context context = null;

	/**
	 * Set by open() on every call, so it only refers to a usable handle between open() and the
	 * matching close() in the same method.
	 */
	private SQLiteDatabase sqliteDatabase = null;

	/**
	 * Does not touch the database; each method opens and closes it on its own, so constructing
	 * many instances costs nothing up front.
	 */
	public MediaData(Context context) {
		this.context = context;
	}

	/**
	 * 打开数据库
	 * 
	 * @return true-成功，false-失败
	 */
	private boolean open() {
		// Returns true only when the helper handed back a non-null handle; an exception from
		// openDatabase is printed and reported as false, and callers then skip their work but
		// still call close() in finally.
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
	 * 关闭数据库
	 * 
	 * @return true-成功，false-失败
	 */
	private boolean close() {
		// Called in every finally block even when open() failed, so the helper's closeDatabase
		// must tolerate an unmatched close; no caller reads the returned flag.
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
	 * 新增
	 * 
	 * @param mediaBean
	 * @return
	 */
	public long insert(MediaBean mediaBean) {
		// Returns 0 when the database did not open or the bean is null, otherwise whatever
		// SQLiteDatabase.insert returns, which is the new row id or -1 on failure. media_id is not
		// among the values written, so the table decides the key and the bean's own id is ignored.
		long id = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null && mediaBean != null) {
				ContentValues values = fullValues(mediaBean);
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
	 * 更新
	 * 
	 * @param mediaBean
	 * @return
	 */
	public int update(MediaBean mediaBean) {
		int count = 0;
		// Rows are matched on media_id, so a bean that was never read back from the table (id 0 or
		// negative) is rejected here before any database work.
		if (mediaBean == null || mediaBean.getMediaId() <= 0) {
			return count;
		}
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null && mediaBean != null) {
				ContentValues values = fullValues(mediaBean);
				// Writes every column except media_id from the bean, so fields the caller left
				// unset overwrite stored values; read the row with findById first when changing
				// only a few fields. Returns the number of rows changed, 1 for an existing id and
				// 0 otherwise.
				count = sqliteDatabase.update(
						DB_TABLE_NAME,
						values,
						"media_id = ?",
						new String[] { Long.toString(mediaBean.getMediaId()) });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return count;
	}

	/**
	 * 删除
	 * 
	 * @param id
	 * @return
	 */
	public int delete(long id) {
		int count = 0;
		try {
			boolean isOpen = open();
			// Ids of 0 or below skip the delete but still go through close() in finally; the id is
			// a long, so building the where clause by concatenation yields a plain number.
			if (isOpen && sqliteDatabase != null && id > 0) {
				count = sqliteDatabase.delete(DB_TABLE_NAME, "media_id = " + id, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return count;
	}

	/**
	 * 删除所有
	 * @return
	 */
	public int deleteAll() {
		int count = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// A null where clause deletes every row, groups included, and returns the number
				// removed.
				count = sqliteDatabase.delete(DB_TABLE_NAME, null, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return count;
	}

	/**
	 *初始化或者新增媒体课件数据
	 * @param mediaBean
	 * @return 成功为true,失败为false
	 */
	public boolean saveMediaBean(MediaBean mediaBean){
		// Treats (book_id, media_type, media_no) as the identity of an entry: if any row already
		// has that triple the bean is not written at all, not even as an update, and true is
		// returned. Only when none exists is it inserted, and true needs a positive row id. The
		// lookup and the insert each open and close the database separately.
		if(mediaBean!=null){
			List<MediaBean> mediaList = findAllByBookIdAndTypeAndNo(mediaBean.getBookId(), mediaBean.getMediaType(), mediaBean.getMediaNo());
			if(mediaList != null && mediaList.size() >=1){
				return true;
			}else {
				long id = insert(mediaBean);
				if(id > 0){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 根据书籍ID删除课件
	 * @return
	 */
	public int deleteByBookid(long bookid) {
		int count = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// No guard on bookid, so 0 removes every row whose book_id is 0, which may include
				// groups that were created without a book.
				count = sqliteDatabase.delete(DB_TABLE_NAME,
						"book_id = " + bookid , null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return count;
	}

	/**
	 * 根据书籍ID和媒体类型删除课件
	 * @return
	 */
	public int deleteByBookidAndType(long bookid,int type) {
		int count = 0;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// Same as deleteByBookid but limited to one media_type, so rows of other types for
				// the book remain.
				count = sqliteDatabase.delete(DB_TABLE_NAME,
						"book_id = " + bookid + " and media_type = " + type, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return count;
	}


	/**
	 * 更新打开次数
	 * 
	 * @param id
	 */
	public void addOpenNumber(long id) {
		// Increments in SQL rather than reading and rewriting the bean, so concurrent counts are
		// not lost between a read and a write. The time is stored in seconds: 1,700,000,000,123 ms
		// becomes 1,700,000,000.
		if (id > 0) {
			try {
				boolean isOpen = open();
				if (isOpen && sqliteDatabase != null) {
					sqliteDatabase.execSQL("update media set open_num = open_num + 1 , last_open_time = " + (System.currentTimeMillis()/1000) + " where media_id = " + id);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
	}

	/**
	 * 累计打开时间
	 * @param id 课件id
	 * @param time 累计时间
	 */
	public void addOpenTime(long id,int time) {
		// Adds time to the stored open_time total; a negative value lowers the total, and the
		// value's unit is whatever the caller uses consistently.
		if (id > 0) {
			try {
				boolean isOpen = open();
				if (isOpen && sqliteDatabase != null) {
					sqliteDatabase.execSQL("update media set open_time = open_time + " + time + " where media_id = " + id);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
	}

	/**
	 * 根据media_id 更新 影音课件生效状态
	 * 
	 * @param videoId
	 */
	public void updateEffective(long videoId) {
		// Sets test_complete to 1, which removes the row from both countNotTestComplete counts.
		if (videoId > 0) {
			try {
				boolean isOpen = open();
				if (isOpen && sqliteDatabase != null) {
					sqliteDatabase.execSQL("update media set test_complete = 1 where media_id = " + videoId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
	}

	/**
	 * 根据media_id Update播放器记录播放点
	 * 
	 * @param videoId
	 * @param pos
	 */
	public void updateLastOpenPos(long videoId, long pos) {
		// Stores the playback position read back by getLastOpenPos; only this column changes, so
		// open counts and timestamps are kept.
		if (videoId > 0) {
			try {
				boolean isOpen = open();
				if (isOpen && sqliteDatabase != null) {
					sqliteDatabase.execSQL("update media set last_open_pos = " + pos + " where media_id = " + videoId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
	}

	/**
	 * 根据media_id 更新最后一次打开时间为当前时间
	 * 
	 * @param videoId
	 */
	public void updateLastOpenTime(long videoId) {
		// Stamps last_open_time in seconds without touching open_num; findLastOpenVideo and
		// findLastOpenSound sort on this column.
		if (videoId > 0) {
			try {
				boolean isOpen = open();
				if (isOpen && sqliteDatabase != null) {
					sqliteDatabase.execSQL("update media set last_open_time = " + (System.currentTimeMillis() / 1000) + " where media_id = " + videoId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
	}

	/**
	 * 根据mediaId 获取上次打开位置
	 * 
	 * @param mediaId
	 * @return long 上次位置
	 */
	public long getLastOpenPos(long mediaId) {
		// Returns 0 for a non-positive id, a missing row or a failed read, so callers cannot tell
		// those cases from a stored position of 0 and should treat 0 as start from the beginning.
		long pos = 0;
		if (mediaId > 0) {
			MediaBean media = findById(mediaId);
			if (media != null) {
				pos = media.getLastOpenPos();
			}
		}
		return pos;
	}

	/**
	 * 插入新的分组
	 * 
	 * @param title
	 * @param iconPath
	 * @return
	 */
	public long insertGroup(String title, String iconPath) {
		// Builds a group entry with super_id 0, type 1 and status 1, exactly the three values
		// findAllGroup filters on, so a group inserted here appears in that list. Fields not set
		// here are stored with whatever defaults MediaBean gives them.
		MLog.i("添加分组  title:" + title + " iconPath:" + iconPath);
		MediaBean bean = new MediaBean();
		bean.setSuperId(0);
		bean.setTitle(title);
		bean.setIconPath(iconPath);
		bean.setType(1);
		bean.setCreateTime(System.currentTimeMillis() / 1000);
		bean.setStatus(1);
		return insert(bean);
	}

	/**
	 * 取出全部的分组
	 * 
	 * @return MediaBean
	 */
	public List<MediaBean> findAllGroup() {
		// Returns groups in the order SQLite yields them, since no order by is given; the list is
		// empty, never null, on no match or failure.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase
						.query(DB_TABLE_NAME,
								COLUMN_NAME_LIST,
								"status = 1 and type = 1 and super_id = 0",
								null, null, null, null, null);
				// getCount() is checked before moveToFirst() so an empty result skips the
				// do-while; without the check the loop would still be skipped, because moveToFirst
				// returns false on an empty cursor.
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}

	/**
	 * 根据id获取课件
	 * 
	 * @param id
	 * @return MediaBean
	 */
	public MediaBean findById(long id) {
		// Returns null when the row is absent or the read fails.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"media_id = ? ",
						new String[] { Long.toString(id) }, null,
						null, null, null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					// Returning inside try still runs finally, so the bean is fully built before
					// the cursor and database are closed.
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 根据书籍ID获取课件列表
	 * 
	 * @param bookId
	 * @return 媒体课件列表
	 */
	public List<MediaBean> findAllByBookId(long bookId) {
		// Includes every row for the book, whatever its status, type or media_type, sorted by
		// media_no ascending.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"book_id = ?",
						new String[] { Long.toString(bookId) }, null,
						null, "media_no asc", null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}

	/**
	 * 根据type获取课件列表
	 * 
	 * @param type
	 * @return 媒体课件列表
	 */
	public List<MediaBean> findAllByType(int type) {
		// Spans all books. status != -1 keeps rows of any status except -1, and type = 0 excludes
		// group rows, which insertGroup creates with type 1.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase
						.query(DB_TABLE_NAME,
								COLUMN_NAME_LIST,
								"status != -1 and type = 0 and media_type = ? ",
								new String[] { Integer.toString(type) }, null,
								null, "media_no asc", null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}

	/**
	 * 根据type和bookid获取课件列表
	 * 
	 * @param type
	 * @return 媒体课件列表
	 */
	public List<MediaBean> findAllByBookIdAndType(long bookId, int type) {
		// Same filter as findAllByType narrowed to one book; the bind array order must follow the
		// placeholders, media_type first and book_id second.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase
						.query(DB_TABLE_NAME,
								COLUMN_NAME_LIST,
								"status != -1 and type = 0 and media_type = ? and book_id = ?",
								new String[] { Integer.toString(type),Long.toString(bookId) }, null,
								null, "media_no asc", null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}
	
	/**
	 * 根据媒体路径获取课件列表
	 * 
	 * @param mediaPath
	 * @return 媒体课件列表
	 */
	public List<MediaBean> findAllByMediaPath(String mediaPath) {
		// Matches the exact stored path string, so a path differing in case or a trailing
		// separator finds nothing.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase
						.query(DB_TABLE_NAME,
								COLUMN_NAME_LIST,
								"media_path = ?",
								new String[] { mediaPath }, null,
								null, null, null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}

	/**
	 * 根据type bookid mediaNo来准确获取课件列表
	 * 
	 * @param bookId
	 * @param type
	 * @param mediaNo
	 * @return 媒体课件列表
	 */
	public List<MediaBean> findAllByBookIdAndTypeAndNo(long bookId, int type, String mediaNo) {
		// Ignores status and type, so saveMediaBean's duplicate check also sees rows that other
		// queries hide, including status -1. mediaNo is compared as a bound string argument.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase
						.query(DB_TABLE_NAME,
								COLUMN_NAME_LIST,
								"media_type = ? and book_id = ? and media_no = ?",
								new String[] { Integer.toString(type),Long.toString(bookId),mediaNo }, null,
								null, null, null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}

	/**
	 * 根据type bookid mediaNo来准确获取唯一的MediaBean
	 * 
	 * @param bookId
	 * @param type
	 * @param mediaNo
	 * @return 媒体课件实体bean
	 */
	public MediaBean findByBookIdAndTypeAndNo(long bookId, int type, String mediaNo) {
		// Uses the same where clause as findAllByBookIdAndTypeAndNo but returns only the first
		// row; when duplicates exist, which one comes first is not fixed because no order by is
		// given.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase
						.query(DB_TABLE_NAME,
								COLUMN_NAME_LIST,
								"media_type = ? and book_id = ? and media_no = ?",
								new String[] { Integer.toString(type),Long.toString(bookId),mediaNo }, null,
								null, null, null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 根据bookid获取类型为教材和学员手册的课件列表
	 *
	 * @param bookId
	 * @return 媒体课件列表
	 */
	public List<MediaBean> findTextAllByBookId(long bookId) {
		// Returns media_type 3 and 4 rows for the book in one list, sorted by media_no, with
		// groups and status -1 rows left out.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase
						.query(DB_TABLE_NAME,
								COLUMN_NAME_LIST,
								"status != -1 and type = 0 and book_id = ? and (media_type = 3 or media_type = 4)",
								new String[] { Long.toString(bookId) }, null,
								null, "media_no asc", null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}

	/**
	 * 根据书籍ID获取最后一个正常的影音课件
	 * 
	 * @param bookId
	 * @return 媒体课件
	 */
	public MediaBean findLastEffectiveVideoMedia(long bookId) {
		// Picks the highest media_no among video rows (media_type 2) of the book with status 1;
		// limit "1" means at most one row is fetched.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"status = 1 and type = 0 and media_type = 2 and book_id = ? ", new String[] { Long.toString(bookId) }, null, null,
						"media_no desc", "1");
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 根据书籍ID获取状态为status=0的 第一个影音课件
	 * 
	 * @param bookId
	 * @return 媒体课件
	 */
	public MediaBean findNextinvalidVideoMedia(long bookId) {
		// Picks the lowest media_no among video rows of the book that still have status 0;
		// effectiveMedia uses this to choose the next entry to activate.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"status = 0 and type = 0 and media_type = 2 and book_id = ? ", new String[] { Long.toString(bookId) }, null, null,
						"media_no asc", "1");
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 取得未测试且为生效时间大于client_time的数量
	 * 
	 * @param bookId
	 * @return 媒体课件数量
	 */
	public int countNotTestCompleteByBookId(long bookId, long client_time) {
		// Counts video rows of the book that have a test path (length() of NULL is NULL, so NULL
		// paths are excluded like empty ones), are not yet marked complete and became effective
		// after client_time. Example: client_time 1000 with rows effective at 900 and 1200 counts
		// only the second.
		int count = 0;
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				String sql = "select count(media_id) from media where book_id = ? and media_type = 2 and test_complete = 0 and length(test_path) > 0 and effective_time > ?";
				cursor = sqliteDatabase.rawQuery(sql, new String[] { Long.toString(bookId), Long.toString(client_time) });
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					count = cursor.getInt(0);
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
		return count;
	}
	
	/**
	 * 取得未测试的影音课件数量
	 * 
	 * @return 未测试的影音课件数量
	 */
	public int countNotTestComplete() {
		int count = 0;
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// Like the per-book count but across all books, with effective_time > 0 meaning
				// any activated video; == is SQLite's equality operator, the same as =.
				String sql = "select count(media_id) from media where media_type = 2 and test_complete == 0 and effective_time > 0 and length(test_path) > 0 ";
				cursor = sqliteDatabase.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					count = cursor.getInt(0);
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
		return count;
	}

	/**
	 * 根据激活时间 获取生效媒体数量
	 * 
	 * @param time
	 *            媒体课件生效时间
	 * @return 媒体课件数量
	 */
	public int countEffectiveByTime(long time) {
		int count = 0;
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				// Counts activated videos across all books whose effective_time is later than the
				// given second; test state is not considered.
				String sql = "select count(media_id) from media where media_type = 2 and effective_time > ?";
				cursor = sqliteDatabase.rawQuery(sql, new String[] { Long.toString(time) });
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					count = cursor.getInt(0);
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
		return count;
	}

	/**
	 * 根据number获取未生效的影音课件列表
	 * 
	 * @param number
	 * @return 媒体课件列表
	 */
	public List<MediaBean> findNextEffectiveMediaByNumber(int number) {
		// Takes up to number video rows across all books that were never activated (effective_time
		// 0), lowest media_no first. A number of 0 yields an empty list.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"media_type = 2 and effective_time = 0", null, null, null, "media_no asc",
						Integer.toString(number));
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}

	/**
	 * 根据number 生效影音课件
	 */
	public int effectiveMediaByNumber(int number) {
		int count = 0;
		// Each selected row gets the current second as effective_time and is written back through
		// update, one open and close per row; the return value sums the changed rows. Example:
		// number 3 with only 2 inactive videos returns 2. status is left as it was, unlike
		// effectiveMedia.
		if (number > 0) {
			List<MediaBean> videos = this.findNextEffectiveMediaByNumber(number);
			for (int indexVideo = 0; videos != null && indexVideo < videos.size(); indexVideo++) {
				videos.get(indexVideo).setEffectiveTime(System.currentTimeMillis() / 1000);
				count += this.update(videos.get(indexVideo));
			}
		}
		return count;
	}

	/**
	 * 根据bookId 生效下一个未激活的影音课件
	 * 
	 * @param bookId
	 *            书籍id
	 * @return 成功为true,失败为false
	 */
	public boolean effectiveMedia(long bookId) {
		// Activates the next status 0 video of the book by setting effective_time and status 1;
		// after this it is no longer returned by findNextinvalidVideoMedia and can be returned by
		// findLastEffectiveVideoMedia, so repeated calls unlock videos one at a time in media_no
		// order. Returns false when none is left or the update changes no row.
		long nowDate = System.currentTimeMillis() / 1000;
		MediaBean mediaBean = findNextinvalidVideoMedia(bookId);
		if (mediaBean != null){
			mediaBean.setEffectiveTime(nowDate);
			mediaBean.setStatus(1);
			if(update(mediaBean) > 0)
				return true;
		}else{
			MLog.i("没有可以打开的视频.");
		}
		return false;
	}

	/**
	 * 取出全部的列表
	 * 
	 * @return MediaBean
	 */
	public List<MediaBean> findAll() {
		// Reads every row, groups and hidden entries included, in no set order.
		List<MediaBean> mediaList = new ArrayList<MediaBean>();
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						null, null, null, null,null,null);
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					do {
						mediaList.add(fullBeanByCursor(cursor));
					} while (cursor.moveToNext());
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
		return mediaList;
	}

	/**
	 * 根据书籍ID查询最后一个打开影音课件
	 *
	 * @param bookId
	 * @return 最后一个打开的课件
	 */
	public MediaBean findLastOpenVideo(long bookId) {
		// No status filter, so the result can be a video that is not yet active. Rows are ordered
		// by last_open_time newest first and, when those tie, by lowest media_no, so a book where
		// every row holds the same timestamp returns its first video.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"type = 0 and media_type = 2 and book_id = ? ",
						new String[] { Long.toString(bookId) }, null,
						null, "last_open_time desc, media_no asc", "1");
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 查询最后一个打开的课件
	 *
	 * @return 最后一个打开的课件
	 */
	public MediaBean findLastOpenVideo() {
		// Same ordering as the per-book overload applied to video rows of all books, giving the
		// most recently opened video anywhere.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"type = 0 and media_type = 2 ",
						null, null, null, "last_open_time desc, media_no asc", "1");
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 根据书籍ID查询最后一个打开音频课件
	 *
	 * @param bookId
	 * @return 最后一个打开课件
	 */
	public MediaBean findLastOpenSound(long bookId) {
		// Restricted to status 1 audio rows (media_type 1), newest last_open_time first, with
		// media_no as the tie-breaker.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"status = 1 and type = 0 and media_type = 1 and book_id = ? ",
						new String[] { Long.toString(bookId) }, null,
						null, "last_open_time desc, media_no asc", "1");
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 根据书籍ID查询上一个音频课件
	 *
	 * @param bookId
	 * @param orderNum
	 * @return 课件
	 */
	public MediaBean prevSound(long bookId, int orderNum) {
		// Finds the nearest lower order_num among active audio rows of the book. Example: rows
		// with order_num 2, 4 and 7 and orderNum 5 return the row with 4; orderNum 2 returns null.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"status = 1 and type = 0 and media_type = 1 and book_id = ? and order_num < ? ",
						new String[] { Long.toString(bookId),Integer.toString(orderNum) }, null,
						null, "order_num desc", "1");
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 根据书籍ID查询下一个音频课件
	 *
	 * @param bookId
	 * @param orderNum
	 * @return 课件
	 */
	public MediaBean nextSound(long bookId, int orderNum) {
		// Keeps active audio rows with order_num above the given value, then returns the one with
		// the lowest media_no among them, not necessarily the one with the next order_num.
		// Example: candidates with order_num 7 (media_no "b") and 9 (media_no "a") return the 9
		// row.
		Cursor cursor = null;
		try {
			boolean isOpen = open();
			if (isOpen && sqliteDatabase != null) {
				cursor = sqliteDatabase.query(DB_TABLE_NAME, COLUMN_NAME_LIST,
						"status = 1 and type = 0 and media_type = 1 and book_id = ? and order_num > ? ",
						new String[] { Long.toString(bookId),Integer.toString(orderNum) }, null,
						null, "media_no asc", "1");
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					return fullBeanByCursor(cursor);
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
		return null;
	}

	/**
	 * 给媒体课件赋值
	 * 
	 * @param mediaBean
	 *            媒体课件
	 * @return 字段值
	 */
	private ContentValues fullValues(MediaBean mediaBean) {
		// Returns null for a null bean; insert and update only call this after their own null
		// checks.
		ContentValues values = null;
		if (mediaBean != null) {
			values = new ContentValues();
			// media_id is left out, so insert does not supply a key and update never changes the
			// key it matches on.
			values.put("super_id", mediaBean.getSuperId());
			values.put("book_id", mediaBean.getBookId());
			values.put("media_no", mediaBean.getMediaNo());
			values.put("media_path", mediaBean.getMediaPath());
			values.put("lesson_path", mediaBean.getLessonPath());
			values.put("password", mediaBean.getPassword());
			values.put("title", mediaBean.getTitle());
			values.put("media_url", mediaBean.getMediaUrl());
			values.put("file_name", mediaBean.getFileName());
			values.put("icon_path", mediaBean.getIconPath());
			values.put("subtitle_path", mediaBean.getSubtitlePath());
			values.put("test_path", mediaBean.getTestPath());
			values.put("test_app", mediaBean.getTestApp());
			values.put("effective_time", mediaBean.getEffectiveTime());
			values.put("test_complete", mediaBean.getTestComplete());
			values.put("media_type", mediaBean.getMediaType());
			values.put("come_from", mediaBean.getComeFrom());
			values.put("open_app", mediaBean.getOpenApp());
			values.put("media_duration", mediaBean.getMediaDuration());
			values.put("deplete_gold", mediaBean.getDepleteGold());
			values.put("reward_gold", mediaBean.getRewardGold());
			values.put("type", mediaBean.getType());
			values.put("order_num", mediaBean.getOrderNum());
			values.put("open_num", mediaBean.getOpenNum());
			values.put("open_time", mediaBean.getOpenTime());
			values.put("last_open_time", mediaBean.getLastOpenTime());
			values.put("last_open_pos", mediaBean.getLastOpenPos());
			values.put("create_time", mediaBean.getCreateTime());
			values.put("status", mediaBean.getStatus());
		}
		return values;
	}

	/**
	 * 媒体课件实体
	 * 
	 * @param cursor
	 * @return 媒体课件
	 */
	private MediaBean fullBeanByCursor(Cursor cursor) {
		// Column indexes follow COLUMN_NAME_LIST. getLong and getInt give 0 for NULL values, while
		// getString gives null.
		MediaBean mediaBean = null;
		if (cursor != null) {
			mediaBean = new MediaBean();
			mediaBean.setMediaId(cursor.getLong(0));
			mediaBean.setSuperId(cursor.getLong(1));
			mediaBean.setBookId(cursor.getLong(2));
			mediaBean.setMediaNo(cursor.getString(3));
			mediaBean.setMediaPath(cursor.getString(4));
			mediaBean.setLessonPath(cursor.getString(5));
			mediaBean.setPassword(cursor.getString(6));
			mediaBean.setTitle(cursor.getString(7));
			mediaBean.setMediaUrl(cursor.getString(8));
			mediaBean.setFileName(cursor.getString(9));
			mediaBean.setIconPath(cursor.getString(10));
			mediaBean.setSubtitlePath(cursor.getString(11));
			mediaBean.setTestPath(cursor.getString(12));
			mediaBean.setTestApp(cursor.getString(13));
			mediaBean.setEffectiveTime(cursor.getLong(14));
			mediaBean.setTestComplete(cursor.getInt(15));
			mediaBean.setMediaType(cursor.getInt(16));
			mediaBean.setComeFrom(cursor.getInt(17));
			mediaBean.setOpenApp(cursor.getString(18));
			mediaBean.setMediaDuration(cursor.getLong(19));
			mediaBean.setDepleteGold(cursor.getInt(20));
			mediaBean.setRewardGold(cursor.getInt(21));
			mediaBean.setType(cursor.getInt(22));
			mediaBean.setOrderNum(cursor.getInt(23));
			mediaBean.setOpenNum(cursor.getInt(24));
			mediaBean.setOpenTime(cursor.getInt(25));
			mediaBean.setLastOpenTime(cursor.getLong(26));
			mediaBean.setLastOpenPos(cursor.getLong(27));
			mediaBean.setCreateTime(cursor.getLong(28));
			mediaBean.setStatus(cursor.getInt(29));
		}
		return mediaBean;
	}

}
