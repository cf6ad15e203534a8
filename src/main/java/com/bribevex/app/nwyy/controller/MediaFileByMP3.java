/*
 * Presents a plain local audio file to the media player service, using the path as both file and
 * title source. It has no book or media ids and no subtitles, saves no open info, and loads no
 * image.
 */
package com.bribevex.app.nwyy.controller;

import com.alrelor.android.tools.imageload.LoaderInterfaces;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.media.ZMBean;

import java.io.File;

public class MediaFileByMP3 extends MediaFileAbstractService {
	private File mp3File = null;

	public MediaFileByMP3(String mediaPath) {
		mp3File = new File(mediaPath);
	}

	@Override
	public long getBookId() {
		return 0;
	}

	@Override
	public long getMediaId() {
		return 0;
	}

	@Override
	public String getFileFlag() {
		return null;
	}

	@Override
	public String getTitle() {
		return mp3File.getName();
	}

	/**
	 * Validity is checked on each call, so a file deleted after construction reports invalid.
	 */
	@Override
	public boolean isValid() {
		return mp3File.exists();
	}

	@Override
	public boolean saveOpenInfo() {
		return false;
	}

	@Override
	public int getMediaType() {
		return MEDIA_FILE_TYPE_MP3;
	}

	@Override
	public String getFileUri() {
		return mp3File.getPath();
	}

	@Override
	public long getOffset() {
		return 0;
	}

	@Override
	public long getLength() {
		return mp3File.length();
	}

	@Override
	public ZMBean[] getCnZMBean() {
		return null;
	}

	@Override
	public ZMBean[] getEnZMBean() {
		return null;
	}

	@Override
	public void rsyncLoadImage(LoaderInterfaces.OnLoaderListener onLoaderListener) {

	}

}
