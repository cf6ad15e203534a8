package com.bribevex.app.nwyy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;
import com.bribevex.app.nwyy.activity.IndexActivity;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.bribevex.app.nwyy.data.WordHistoryData;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Lesson files the tests build in the RXJ_FS format (a zip whose comment is the KJ_ID "<parentId>_<groupId>",
 * entry 0 the install XML, entry 1 the cover, the lessons encrypted with the book's pwd), and the book/media rows
 * an installed book has.
 */
class Lessons {
	static final String PWD = "k7";

	/** an install XML with one media_group; items are "no", each with the given crc */
	static String xml(String type, String ext, String crc, String... nos) {
		StringBuilder s = new StringBuilder("<book subject=\"1\" type=\"1\" title=\"Book\" comment=\"c\" pwd=\"" + PWD
				+ "\"><book_info>i</book_info><media_group type=\"" + type + "\" fileExtName=\"" + ext + "\">");
		for (String no : nos) {
			s.append("<item no=\"").append(no).append("\" title=\"L").append(no).append("\" file=\"").append(no).append(ext)
					.append("\" crc=\"").append(crc).append("\"/>");
		}
		return s.append("</media_group></book>").toString();
	}

	/** writes the lesson file: install XML and cover in the clear, then name/bytes pairs under the pwd */
	static File rxj(File file, String kjId, String xml, Object... entries) throws Exception {
		file.delete();
		ZipFile zf = new ZipFile(file);
		add(zf, "book.xml", xml.getBytes("UTF-8"), null);
		add(zf, "cover.jpg", new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 }, null);
		for (int i = 0; i < entries.length; i += 2) {
			add(zf, (String) entries[i], (byte[]) entries[i + 1], PWD);
		}
		zf.setComment(kjId);
		return file;
	}

	private static void add(ZipFile zf, String name, byte[] data, String pwd) throws Exception {
		ZipParameters p = new ZipParameters();
		p.setFileNameInZip(name);
		p.setSourceExternalStream(true);
		if (pwd != null) {
			p.setEncryptFiles(true);
			p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			p.setPassword(pwd);
		}
		zf.addStream(new ByteArrayInputStream(data), p);
	}

	/** book and media rows as MediaBookController writes them; mediaType 3 text (istext), 2 the lessons of a sound book */
	static long seed(Context c, long parentId, String group, File rxj, int mediaType, String ext, String... titles) {
		long bookId = Long.parseLong(parentId + group);
		BookBean b = new BookBean();
		b.setBookId(bookId);
		b.setParentId(parentId);
		b.setTitle("Book " + bookId);
		b.setComment("c");
		b.setRootDir(AppUtil.getWorkDir());
		b.setIstext(mediaType == 3 ? 1 : 0);
		b.setIsvideo(mediaType == 3 ? 0 : 1);
		b.setIssound(mediaType == 3 ? 0 : 1);
		b.setStatus(1);
		new BookData(c).insert(b);
		for (int i = 0; i < titles.length; i++) {
			MediaBean m = new MediaBean();
			m.setSuperId(parentId);
			m.setBookId(bookId);
			m.setMediaNo(Integer.toString(i + 1));
			m.setLessonPath(rxj.getPath());
			m.setMediaPath(rxj.getPath());
			m.setPassword(PWD);
			m.setTitle(titles[i]);
			m.setFileName((i + 1) + ext);
			m.setMediaType(mediaType);
			m.setStatus(1);
			m.setOrderNum(i);
			new MediaData(c).saveMediaBean(m);
		}
		return bookId;
	}

	/** today's plan of the given type (1 read, 2 audio) for the book: 20 s to study */
	static void plan(Context c, long bookId, int type) {
		TodayPlanBean plan = new TodayPlanBean();
		plan.setPlanDate(Util.getDateInt(System.currentTimeMillis()));
		plan.setBookId(bookId);
		plan.setPlanType(type);
		plan.setPlanCostTimes(20);
		new TodayPlanData(c).insert(plan);
	}

	/** empties the tables a test reads: DataBaseHelper is a static singleton, so rows outlive their test */
	static void clear(Context c) {
		new BookData(c).deleteAll();
		new MediaData(c).deleteAll();
		new StudyLogData(c).deleteAll();
		new TodayPlanData(c).deleteAll();
		new WordHistoryData(c).deleteAll();
	}

	/** the intent the home grid's item sends */
	static Intent home(int item) {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		GridView grid = index.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
		return shadowOf(index).getNextStartedActivity();
	}

	/** runs the main looper (its clock along) until the condition holds (at most 10 s) */
	static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
