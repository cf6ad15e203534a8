package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.activity.IndexActivity;
import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.view.DateLogView;
import com.bribevex.app.nwyy.view.ModuleBookDownView;
import com.bribevex.app.nwyy.view.ModuleBookManagerView;
import com.bribevex.app.nwyy.view.ModuleSettingsView;
import com.bribevex.app.nwyy.view.PlanManagerListView;
import com.alrelor.android.tools.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

/** the parent area and its study log */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void clear() {
		PlanTest.morning();
		new StudyLogData(RuntimeEnvironment.getApplication()).deleteAll();
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	/** the parent area as home's Manager button opens it */
	static ManagerActivity open() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.buttonManager).performClick();
		Intent i = shadowOf(index).getNextStartedActivity();
		return Robolectric.buildActivity(ManagerActivity.class, i).setup().get();
	}

	static View content(ManagerActivity m, int id) {
		return ((ViewGroup) m.findViewById(id)).getChildAt(0);
	}

	static void menu(ManagerActivity m, int position) {
		ListView left = m.findViewById(R.id.listView1);
		left.performItemClick(null, position, position);
	}

	@Test
	public void menuShowsEachPart() {
		ManagerActivity m = open();
		Class<?>[] parts = { PlanManagerListView.class, DateLogView.class, ModuleBookDownView.class,
				ModuleBookManagerView.class, ModuleSettingsView.class };
		for (int i = parts.length - 1; i >= 0; i--) {
			menu(m, i);
			assertEquals(parts[i], content(m, R.id.linearLayoutContent).getClass());
		}
		m = Robolectric.buildActivity(ManagerActivity.class, new Intent().putExtra(ManagerActivity.PARAMS_VIEW_TYPE,
				ManagerActivity.VIEW_TYPE_COURSEWARE)).setup().get();
		assertEquals(ModuleBookDownView.class, content(m, R.id.linearLayoutContent).getClass());
	}

	/** sends a study log as the picture dictionary and the other screens do */
	static void studyLog(long mediaId, String title, long startTime, int studyType) {
		Intent i = new Intent("nwyy_public_config_receiver").putExtra("RECEIVER_TYPE", 1).putExtra("bookId", 5L)
				.putExtra("mediaId", mediaId).putExtra("mediaNo", 0).putExtra("mediaTitle", title)
				.putExtra("startTime", startTime).putExtra("studyType", studyType);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		ShadowLooper.idleMainLooper();
	}

	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void studyLogDrillsDownAndBackGoesUp() {
		long start = System.currentTimeMillis() - 5 * 60 * 1000L;
		studyLog(0, "图片词典", System.currentTimeMillis() - 2 * 60 * 1000L, 3);
		studyLog(7, "Lesson 7", start, StudyLogBean.TYPE_READ);
		ManagerActivity m = open();
		m.findViewById(R.id.imageButton3).performClick();
		ListView list = content(m, R.id.linearLayout3).findViewById(R.id.listView1);
		assertEquals(5, list.getAdapter().getCount());
		String day = row(list, 0, R.id.textView1);
		assertTrue(day, day.contains("阅读:5分钟") && day.contains("其它:2分钟"));
		list.performItemClick(null, 0, 0);
		assertEquals(2, list.getAdapter().getCount());
		int read = row(list, 0, R.id.textView1).equals("阅读欣赏") ? 0 : 1;
		list.performItemClick(null, read, 0);
		assertEquals("Lesson 7", row(list, 0, R.id.textView1));
		list.performItemClick(null, 0, 0);
		assertEquals(Util.getDateTimeString(start / 1000 * 1000), row(list, 0, R.id.textView2));
		assertEquals(" 耗时: 00:05:00", row(list, 0, R.id.textView3));

		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Lesson 7", row(list, 0, R.id.textView1));
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(5, list.getAdapter().getCount());
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(m.isFinishing());
	}

	@Test
	public void backLeavesAfterMenuReturnsToTodaysPlans() {
		studyLog(7, "Lesson 7", System.currentTimeMillis() - 60 * 1000L, StudyLogBean.TYPE_READ);
		ManagerActivity m = open();
		m.findViewById(R.id.imageButton3).performClick();
		ListView list = content(m, R.id.linearLayout3).findViewById(R.id.listView1);
		list.performItemClick(null, 0, 0);
		menu(m, 1);
		menu(m, 0);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(m.isFinishing());
	}

	@Test
	public void homeShowsStudyTimes() throws Exception {
		studyLog(7, "Lesson 7", System.currentTimeMillis() - 65 * 60 * 1000L, StudyLogBean.TYPE_READ);
		studyLog(8, "Song 8", System.currentTimeMillis() - 3 * 60 * 1000L, StudyLogBean.TYPE_SPEAKER);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TextView info = index.findViewById(R.id.textViewInfo);
		for (int i = 0; i < 100 && !info.getText().toString().contains("阅读"); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(">>成就<<\n视频:0分钟\n音频:3分钟\n阅读:1小时5分钟\n", info.getText().toString());
	}
}
