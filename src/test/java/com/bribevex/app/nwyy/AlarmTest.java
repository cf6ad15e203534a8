package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bribevex.app.nwyy.activity.AlarmReceiver;
import com.bribevex.app.nwyy.activity.LoadingActivity;
import com.bribevex.app.nwyy.data.PlanData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.TimeZone;

/** AlarmReceiver: the NewDay alarm the app's start arms, and a plan's alarm */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Context context = PlanTest.context();
	private final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void clear() {
		PlanTest.morning();
		new PlanData(context).deleteAll();
		new TodayPlanData(context).deleteAll();
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	/** the NewDay alarm now set */
	private ShadowAlarmManager.ScheduledAlarm newDay() {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if ("NewDay".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void startArmsNewDayWhichClearsTemp() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = newDay();
		assertEquals(Util.getTomorrowTime(), alarm.triggerAtTime);

		File temp = new File(AppUtil.getWorkDir(), "TEMP");
		temp.mkdirs();
		new File(temp, "a.tmp").createNewFile();
		am.cancel(alarm.operation);
		alarm.operation.send();
		ShadowLooper.idleMainLooper();

		assertFalse(temp.exists());
		assertEquals(Util.getTomorrowTime(), newDay().triggerAtTime);
	}

	private Notification planAlarm(int warn) {
		PlanTest.seed("练字", 99, 0, 0, warn);
		long id = PlanTest.today("练字").getTodayPlanId();
		context.sendBroadcast(new Intent(context, AlarmReceiver.class).setAction("PLAN_ID:" + id));
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void planAlarmNotifiesWhenItWarns() {
		Notification n = planAlarm(1);
		assertEquals("全天 每天", n.tickerText.toString());
	}

	@Test
	public void planAlarmQuietWithoutWarning() {
		assertEquals(null, planAlarm(0));
	}
}
