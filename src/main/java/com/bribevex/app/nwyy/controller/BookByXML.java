/*
 * Presents a BookBean through the BookAbstractService interface using data already stored in the
 * local database. The constructor runs init, which fetches the book's MP4 media rows, wraps each
 * row in a MediaFileByRXJ and computes a download status from whether rows have a media path.
 * Getters return placeholder values when no bean was given. onDelete deletes the book and its
 * media rows and marks the status -1.
 */
package com.bribevex.app.nwyy.controller;

import android.content.Context;

import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.alrelor.android.tools.media.BookAbstractService;
import com.alrelor.android.tools.media.MediaFileAbstractService;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件或课程的服务类
 */
public class BookByXML extends BookAbstractService {

    private BookBean bookBean = null;// 当前课件对象
    private Context context = null;
    /**
     * Left null when the bean is null or the query finds no MP4 rows; callers of getMediaFileList
     * must handle a null list.
     */
    private List<MediaFileAbstractService> mediaList = null;;// 课件下课程列表
    /**
     * 0 means every row has a path, 1 means none do, 2 means some do, and -1 means deleted after
     * onDelete. It stays 0 when init exits early.
     */
    private int status = 0;

    /**
     * Because init runs here, constructing the object triggers the database query, and the status
     * reflects only that moment.
     */
    public BookByXML(Context context, BookBean bookBean) {
        this.bookBean = bookBean;
        this.context = context;
        init();
    }

    // 初始化课件信息
    private void init() {
        if (null == this.bookBean) {
            return;
        }
        MediaData mData = new MediaData(this.context);
        List<MediaBean> list = mData.findAllByBookIdAndType(bookBean.getBookId(), MediaBean.MEDIA_TYPE_MP4);
        if (list == null || list.size() <= 0) {
            return;
        }
        // f1 counts rows with a non-empty media path; f2 counts rows with a null or empty one.
        int f1 = 0;
        int f2 = 0;
        this.mediaList = new ArrayList<MediaFileAbstractService>(list.size());
        for (int i = 0; i < list.size(); i++) {
            MediaBean mi = list.get(i);
            if (null != mi.getMediaPath() && mi.getMediaPath().length() > 0) {
                f1++;
            } else {
                f2++;
            }
            this.mediaList.add(new MediaFileByRXJ(this.context, mi, false));
        }
        // Example: 4 rows, none with a path, gives f1=0 and f2=4, so status 1. If every row has a
        // path, f2 is 0 and status becomes 0.
        if (f2 > 0 && f1 > 0) {
            status = 2;// 使课件显示为部分下载
        } else if (f2 > 0) {
            status = 1;// 使课件显示为未下载
        } else {
            status = 0;// 使课件显示为已下载
        }
    }

    @Override
    public String getTitle() {
        if (null == this.bookBean) {
            return "匿名书籍";
        } else {
            return bookBean.getTitle();
        }
    }

    @Override
    public String getComment() {
        if (null == this.bookBean) {
            return "匿名书籍";
        } else {
            return bookBean.getComment();
        }
    }

    @Override
    public String getIcon() {
        if (null == this.bookBean) {
            return null;
        } else {
            return bookBean.getIcon();
        }
    }

    @Override
    public List<MediaFileAbstractService> getMediaFileList() {
        return this.mediaList;
    }

    @Override
    public MediaFileAbstractService getLastOpenMedia() {
        if (null == this.bookBean) {
            return null;
        }
        // A new MediaData is created per call; null is returned when there is no bean or no
        // last-opened video.
        MediaData mData = new MediaData(this.context);
        MediaBean mInfo = mData.findLastOpenVideo(bookBean.getBookId());
        if (null == mInfo){
            return null;
        }
        return new MediaFileByRXJ(this.context, mInfo, false);
    }

    @Override
    public long getBookId() {
        if (null == this.bookBean) {
            return 0L;
        } else {
            return bookBean.getBookId();
        }
    }

    @Override
    public int getBookType() {
        return BOOK_TYPE_RXJ;
    }

    @Override
    public int getBookStatus() {
        return status;
    }

    @Override
    public void onDelete(BookAbstractService ba) {
        // The parent's handling runs before the database rows are removed; ba itself is only
        // forwarded to super.
        super.onDelete(ba);
        if (null == this.bookBean) {
            return;
        } else {
            // 从数据库中删除课件信息
            BookData bData = new BookData(this.context);
            bData.delete(bookBean.getBookId());
            MediaData mData = new MediaData(this.context);
            mData.deleteByBookid(bookBean.getBookId());
            // Reached only when a bean exists, so with a null bean the status keeps its earlier
            // value.
            status = -1;
        }
    }
}
