package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.tools.util.AppUtil;
import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.controller.InstallLocalBookController;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** installing lessons behind the purchase check: a registration that doesn't match installs nothing (-4) */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		Lessons.clear(RuntimeEnvironment.getApplication());
	}

	/** the download tab, as the "go download" buttons open it, lists the lesson file; installing it shows -4 */
	@Test
	public void downloadTabRefusesLessonNotBought() throws Exception {
		Lessons.rxj(new File(AppUtil.getWorkDir(), "lesson7.rxj"), "7_001", Lessons.xml("read", ".txt", "00000000", "1"),
				"1.txt", "Hello".getBytes());
		Intent intent = new Intent(app, ManagerActivity.class).putExtra("ViewType", ManagerActivity.VIEW_TYPE_COURSEWARE);
		ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class, intent).setup().get();
		ListView list = manager.findViewById(R.id.linearLayoutContent).findViewById(R.id.listView1);
		assertTrue(Lessons.await(() -> list.getAdapter().getCount() > 0));
		boolean listed = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if ("lesson7.rxj".equals(((TextView) item.findViewById(R.id.textView1)).getText().toString())) {
				item.findViewById(R.id.button1).performClick();
				listed = true;
			}
		}
		assertTrue(listed);
		assertTrue(Lessons.await(() -> "lesson7.rxj 该文件已损坏,请删除后重新下载.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, new MediaData(app).findAllByBookId(7001).size());
		assertEquals(0, new BookData(app).findParentBookByText().size());
	}

	/** a bundled lesson whose registration <KJ_ID>.rx names another crc: -4, no lessons; its cover lands in <work>/ */
	@Test
	public void bundledLessonWithForeignRegistration() throws Exception {
		File rxj = Lessons.rxj(new File("target/7_002.rxj"), "7_002", Lessons.xml("read", ".txt", "", "1"), "1.txt",
				"Hello".getBytes());
		File rx = Lessons.rxj(new File("target/7_002.rx"), "7_002", Lessons.xml("read", ".txt", "12345678", "1"));
		File apk = new File("target/lessons.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			for (File f : new File[] { rxj, rx }) {
				out.putNextEntry(new ZipEntry("assets/lesson/" + f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
			}
		}
		AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
		new InstallLocalBookController(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		}, null).run();
		assertEquals(0, new MediaData(app).findAllByBookId(7002).size());
		BookBean book = new BookData(app).find(7002);
		assertEquals(0, book.getIstext());
		assertEquals(AppUtil.getWorkDir() + File.separator + "7.jpg", book.getIcon());
		assertTrue(new File(book.getIcon()).exists());
	}
}
