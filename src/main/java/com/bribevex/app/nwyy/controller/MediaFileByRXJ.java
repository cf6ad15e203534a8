/*
 * Adapts a stored media row to the player service. The constructor copies ids, title and media
 * number from the MediaBean, and can read subtitles from the lesson package. Playback is reported
 * as a URL built from the book id and media number. Opening updates last-open times in both the
 * book and media tables, and the cover image is loaded asynchronously from the package or from a
 * default drawable.
 */
package com.bribevex.app.nwyy.controller;

import android.content.Context;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.alrelor.android.tools.imageload.AsyncImageLoader;
import com.alrelor.android.tools.imageload.LoaderByRXJ;
import com.alrelor.android.tools.imageload.LoaderByResourcesId;
import com.alrelor.android.tools.imageload.LoaderInterfaces;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.media.ZMBean;
import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RXJ_FS;

import java.io.File;

public class MediaFileByRXJ extends MediaFileAbstractService {
	private boolean valid = false; // 是否有效
	private String title = "未知文件名的rxj文件"; // 音乐标题
	private long bookId = 0;
	private long mediaId = 0;
	private String fileFlag = "";
	private long offset = 0; // 播放时候偏移量
	private long length = 0; // 播放长度
	private ZMBean[] cnZMBean = null;
	private ZMBean[] enZMBean = null;
	private Context context = null;
	private MediaBean mediaBean = null;

	/**
	 * With a null MediaBean every field keeps its default, so the object stays invalid and has no
	 * subtitles.
	 */
	public MediaFileByRXJ(Context con, MediaBean mb, boolean decode) {
		this.context = con;
		this.mediaBean = mb;
		if (mb != null) {
			bookId = mb.getBookId();
			mediaId = mb.getMediaId();
			title = mb.getTitle();
			fileFlag = mb.getMediaNo();

			init(new File(mb.getMediaPath()), mb, decode);
		}
	}

	/**
	 * Offset and length are always reset to 0, and the object is marked valid. Subtitle loading
	 * happens only when needZm is true.
	 */
	private void init(File rxjFile, MediaBean mediaBean, boolean needZm) {
		offset = 0;
		length = 0;

		valid = true;
		if (needZm) {
			checkZm();
		}
	}

	/**
	 * Opens the lesson package with the row's password and reads the English and Chinese .srt
	 * entries named after the media file. An entry that is missing, or a read that fails, leaves
	 * that subtitle array null. The package is closed in every case once it is open.
	 */
	private void checkZm() {
		RXJ_FS rfs = RXJ_FS.openFile(mediaBean.getLessonPath(),
				mediaBean.getPassword(), null);
		if (rfs == null) {
			return;
		}
		try {
			RXJ_FS.RXJ_File_Info cnrfi = rfs
					.getFileInfo(getEnZMFileName(mediaBean.getFileName()));
			if (cnrfi != null) {
				byte[] zmData = cnrfi.readFile();
				enZMBean = new ZMByRxj(zmData).getZMBean();
			}
			RXJ_FS.RXJ_File_Info enrfi = rfs
					.getFileInfo(getCnZMFileName(mediaBean.getFileName()));
			if (enrfi != null) {
				byte[] zmData = enrfi.readFile();
				cnZMBean = new ZMByRxj(zmData).getZMBean();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rfs != null) {
				rfs.closeFile();
			}
		}
	}

	/**
	 * The parentId query value is the book id divided by 1000. For example, book id 12003 gives
	 * parentId 12.
	 */
	@Override
	public String getFileUri() {
		String url = null;
		if (mediaBean != null) {
			url = String
					.format("http://media.example:8184/AndroidDL/ylx/getVideoInfo.jsp?parentId=%d&bookId=%d&mediaNo=%s",
							mediaBean.getBookId() / 1000, mediaBean.getBookId(),
							mediaBean.getMediaNo());
		}
		return url;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public ZMBean[] getCnZMBean() {
		return cnZMBean;
	}

	@Override
	public ZMBean[] getEnZMBean() {
		return enZMBean;
	}

	/**
	 * getFileUri returns null only when there is no MediaBean, so this also requires a bean to be
	 * present.
	 */
	@Override
	public boolean isValid() {
		return valid && (getFileUri() != null);
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Only ids above 0 trigger the updates, and true is returned without checking whether the
	 * database writes succeeded.
	 */
	@Override
	public boolean saveOpenInfo() {
		boolean yes = false;
		if (bookId > 0) {
			MLog.i("准备保存书本最后打开的时间:" + bookId);
			new BookData(context).updateLastOpenTime(bookId);
			new MediaData(context).updateLastOpenTime(mediaId);
			yes = true;
		}
		return yes;
	}

	@Override
	public int getMediaType() {
		return MEDIA_FILE_TYPE_URL;
	}

	@Override
	public long getBookId() {
		return this.bookId;
	}

	@Override
	public long getMediaId() {
		return this.mediaId;
	}

	@Override
	public String getFileFlag() {
		return this.fileFlag;
	}

	public MediaBean getMediaBean() {
		return this.mediaBean;
	}

	@Override
	public void rsyncLoadImage(LoaderInterfaces.OnLoaderListener lis) {
		// The loop body always runs exactly once, because it ends in an unconditional break.
		while (true) {
			MLog.i("我要获取rxj里的图片. onLoaderListener:" + lis);
			if (mediaBean != null) {
				// The cover is looked up inside the lesson package as an entry named after the
				// media number with .jpg appended.
				AsyncImageLoader
						.getInstance()
						.loadDrawable(
								context,
								new LoaderByRXJ(mediaBean.getLessonPath(),
										mediaBean.getPassword(), mediaBean
												.getMediaNo() + ".jpg", lis));
			} else {
				AsyncImageLoader.getInstance().loadDrawable(
						context,
						new LoaderByResourcesId(context,
								R.drawable.video_default, lis));
			}
			break;
		}
	}

	/**
	 * Appends _cn.srt to FileUtil.getFileName of the media file name. getEnZMFileName appends
	 * _en.srt the same way.
	 */
	private String getCnZMFileName(String mediaFileName) {
		String fn = FileUtil.getFileName(mediaFileName);

		return fn + "_cn.srt";
	}

	private String getEnZMFileName(String mediaFileName) {
		String fn = FileUtil.getFileName(mediaFileName);

		return fn + "_en.srt";
	}

}
