package com.bribevex.app.nwyy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** a video book the tests make: its lesson file (RXJ_FS: a zip, comment = KJ_ID) and its rows, through the app's Data classes */
final class VideoLessons {
	static final long PARENT_ID = 7, BOOK_ID = 7001;
	/** English subtitles of each lesson; the last one is not followed by a blank line */
	static final String EN_SRT = "1\r\n00:00:01,000 --> 00:00:02,000\r\nA happy dog\r\n\r\n2\r\n00:00:02,500 --> 00:00:04,000\r\nGood morning";
	static final String CN_SRT = "1\r\n00:00:01,000 --> 00:00:02,000\r\n你好\r\n\r\n";
	/** a paper of a text and two questions, answers B and A */
	static final String TEST_XML = "<root><Head><Title>Test</Title></Head><Body><TopicGroup title=\"听力\">"
			+ "<Resources title=\"Read\">Peppa is a pig.</Resources>"
			+ "<Radio title=\"Q1\" result=\"B\"><Item no=\"A\" text=\"dog\"/><Item no=\"B\" text=\"pig\"/></Radio>"
			+ "<Radio title=\"Q2\" result=\"A\"><Item no=\"A\" text=\"yes\"/><Item no=\"B\" text=\"no\"/></Radio>"
			+ "</TopicGroup></Body></root>";

	/** writes the lesson file 7_001.rxj (lessons 001 and 002 with subtitles and tests) to the given file */
	static File writeLesson(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.setComment(PARENT_ID + "_001");
			put(zip, "book.xml", "<book title=\"Peppa\"/>");
			put(zip, "cover.jpg", "");
			for (String no : new String[] { "001", "002" }) {
				put(zip, no + "_en.srt", EN_SRT);
				put(zip, no + "_cn.srt", CN_SRT);
				put(zip, no + "/xml/test.xml", TEST_XML);
			}
		}
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/** the cache file of a lesson (md5 of its info Url), with the given extension */
	static File cache(Context c, String no, String ext) {
		return new File(AppUtil.getVideoCacheDir(c), Util.md5(
				"http://media.example:8184/AndroidDL/ylx/getVideoInfo.jsp?parentId=7&bookId=7001&mediaNo=" + no) + ext);
	}

	/** the lesson file's place on the device */
	static File lessonFile() {
		return new File(AppUtil.getWorkDir(), PARENT_ID + "_001.rxj");
	}

	/** seeds the book and its two videos (none unlocked yet); returns the media rows */
	static List<MediaBean> install(Context c) {
		new MediaData(c).deleteByBookid(BOOK_ID);
		new BookData(c).delete(BOOK_ID);
		BookBean b = new BookBean();
		b.setBookId(BOOK_ID);
		b.setParentId(PARENT_ID);
		b.setTitle("Peppa");
		b.setComment("第一册");
		b.setIsvideo(1);
		b.setStatus(1);
		new BookData(c).insert(b);
		for (int i = 1; i <= 2; i++) {
			MediaBean m = new MediaBean();
			m.setBookId(BOOK_ID);
			m.setSuperId(PARENT_ID);
			m.setMediaNo("00" + i);
			m.setFileName("00" + i + ".mp4");
			m.setTitle("Lesson " + i);
			m.setLessonPath(lessonFile().getPath());
			m.setTestPath(lessonFile().getPath());
			m.setPassword("");
			m.setMediaPath("");
			m.setMediaType(MediaBean.MEDIA_TYPE_MP4);
			m.setOrderNum(i);
			m.setStatus(1);
			new MediaData(c).insert(m);
		}
		return new MediaData(c).findAllByBookIdAndType(BOOK_ID, MediaBean.MEDIA_TYPE_MP4);
	}

	/** the device is on wifi (Robolectric's default network has no type name, which NetworkData.getNetworkName needs) */
	static void wifi(Context c) {
		shadowOf(c.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
