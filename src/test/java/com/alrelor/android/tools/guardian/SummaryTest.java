package com.alrelor.android.tools.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrelor.android.tools.guardian.bean.AppRunLogBean;
import com.alrelor.android.tools.guardian.bean.RunLogDateBean;
import com.alrelor.android.tools.guardian.data.AppRunLogData;
import com.alrelor.android.tools.guardian.data.RunLogDateData;
import com.alrelor.android.tools.util.Util;
import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.AlarmReceiver;
import com.bribevex.app.nwyy.activity.ManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** the day's usage summary (formatRunLog) and its chart */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
	static final String VIDEO = "com.bribevex.app.nwyy.activity.VideoBgActivity";

	@Before
	public void reset() throws Exception {
		Guardian.reset();
	}

	/** a run-log row from sta to end minutes after base, of base's day */
	static void run(String pack, String cls, long base, int sta, int end) {
		AppRunLogBean b = new AppRunLogBean();
		b.setPackName(pack);
		b.setClassName(cls);
		b.setStaTime(base + sta * 60000L);
		b.setEndTime(base + end * 60000L);
		b.setStaDate(Util.getDateInt(base));
		new AppRunLogData(RuntimeEnvironment.getApplication()).insert(b);
	}

	static List<RunLogDateBean> summary(long day) {
		return new RunLogDateData(RuntimeEnvironment.getApplication()).findAllByDate(Util.getDateInt(day), 0, 100);
	}

	@Test
	public void usageChartShowsTodaysSummary() throws Exception {
		long base = Util.getTimeOffsetDay(0);
		run("com.bribevex.app.nwyy", VIDEO, base, 0, 70); // over an hour
		ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = manager.findViewById(R.id.listView1);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		List<RunLogDateBean> rows = summary(base);
		assertEquals(1, rows.size());
		assertEquals("动画城", rows.get(0).getFuncName());
		assertEquals(1000, rows.get(0).getType());
		assertEquals(70 * 60000L, rows.get(0).getRunTime());

		ViewGroup content = manager.findViewById(R.id.linearLayoutContent);
		final StringBuilder drawn = new StringBuilder();
		Canvas canvas = new Canvas(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text).append('|');
			}
		};
		for (int i = 0; i < 100 && drawn.indexOf("动画城70分钟") < 0; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			View today = ((ListView) content.getChildAt(0).findViewById(R.id.listView1)).getChildAt(0);
			drawn.setLength(0);
			today.draw(canvas);
		}
		assertTrue(drawn.indexOf("动画城70分钟") >= 0);
	}

	@Test
	public void newDayGroupsYesterdayAndNamesUnknownApps() {
		long base = Util.getYesterdayTime();
		run("com.example.gone", "com.example.gone.Main", base, 0, 3);
		run("com.example.gone", "com.example.gone.Main", base, 3, 6);
		run("com.bribevex.app.nwyy", VIDEO, base, 20, 30);
		run("com.bribevex.app.nwyy", VIDEO, base, 45, 49); // the day's last run, under 5 minutes
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class).setAction("NewDay"));
		List<RunLogDateBean> rows = summary(base);
		assertEquals(3, rows.size());
		assertEquals("未知应用", rows.get(0).getAppName());
		assertEquals(-1, rows.get(0).getType());
		assertEquals("动画城", rows.get(1).getFuncName());
		assertEquals(4 * 60000L, rows.get(2).getRunTime());
	}
}
