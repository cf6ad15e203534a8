package com.alrelor.android.tools.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alrelor.android.tools.guardian.activity.CheckAppServices;
import com.alrelor.android.tools.guardian.bean.AppInstallLogBean;
import com.alrelor.android.tools.guardian.bean.AppRunLogBean;
import com.alrelor.android.tools.guardian.data.AppInstallLogData;
import com.alrelor.android.tools.guardian.data.AppRunLogData;
import com.alrelor.android.tools.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** the watching service as LoadingActivity starts it: run log, install log, keep-alive; phone events */
@RunWith(RobolectricTestRunner.class)
public class GuardianTest {
	static final String GAME = "com.example.game";
	Application app;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Guardian.reset();
	}

	@Test
	public void twoForegroundChangesGiveTwoRunLogRows() {
		Guardian.startService();
		Guardian.front(GAME, GAME + ".PlayActivity");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Guardian.front("com.example.paint", "com.example.paint.Main");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		List<AppRunLogBean> rows = new AppRunLogData(app).findAllByDate(Util.getDateInt(System.currentTimeMillis()), 0, 100);
		assertEquals(2, rows.size());
		assertEquals(GAME + ".PlayActivity", rows.get(0).getClassName());
		assertEquals(rows.get(1).getStaTime(), rows.get(0).getEndTime());
		assertEquals("com.example.paint", rows.get(1).getPackName());
	}

	@Test
	public void installAndRemovalAreLogged() {
		Guardian.startService();
		Guardian.install(GAME);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
		ShadowLooper.idleMainLooper();
		AppInstallLogData data = new AppInstallLogData(app);
		List<AppInstallLogBean> rows = data.findAll(0, 100);
		assertEquals(1, rows.size());
		assertEquals(GAME, rows.get(0).getAppName());
		assertEquals(0, rows.get(0).getUnstallTime());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + GAME)));
		ShadowLooper.idleMainLooper();
		assertTrue(data.findAll(0, 100).get(0).getUnstallTime() > 0);
		assertNull(data.findByPackName(GAME));
	}

	@Test
	public void keepAliveAlarmRestartsService() throws Exception {
		Guardian.startService();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(60000, alarm.getIntervalMs());
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(CheckAppServices.class.getName(), app.getPackageManager().resolveService(restart, 0).serviceInfo.name);
	}
}
