package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.activity.SetPlanActivity;
import com.bribevex.app.nwyy.bean.PlanBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.PlanData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** plans: made in SetPlanActivity from the parent area's list, today's plans and their alarms */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	private final TimeZone zone = TimeZone.getDefault();

	/** a zone where it is now 09:xx, so an 11:00 plan still lies ahead today */
	@Before
	public void morning() {
		int h = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((9 - h) % 24 + 36) % 24 - 12)));
		new PlanData(context()).deleteAll();
		new TodayPlanData(context()).deleteAll();
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** clicks the positive button of the newest dialog */
	static AlertDialog ok() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return d;
	}

	/** actions of the alarms set now */
	static List<String> alarms() {
		List<String> list = new ArrayList<String>();
		AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			list.add(shadowOf(a.operation).getSavedIntent().getAction() + "@" + Util.getDate(a.triggerAtTime, "yyyyMMdd HHmm"));
		}
		return list;
	}

	static PlanBean plan(String name) {
		for (PlanBean p : new PlanData(context()).findAllUserPlan()) {
			if (name.equals(p.getPlanName())) {
				return p;
			}
		}
		return null;
	}

	static TodayPlanBean today(String name) {
		for (TodayPlanBean t : new TodayPlanData(context()).findUserPlanOrToday()) {
			if (name.equals(t.getPlanName())) {
				return t;
			}
		}
		return null;
	}

	/** the parent area's plan list (PlanManagerListView's second tab) */
	static ViewGroup planList(ManagerActivity m) {
		m.findViewById(R.id.imageButton2).performClick();
		return (ViewGroup) ((ViewGroup) m.findViewById(R.id.linearLayout3)).getChildAt(0);
	}

	/** makes a custom plan in SetPlanActivity as the list's add button opens it */
	static SetPlanActivity makePlan(ManagerActivity m, String name, boolean photo) {
		planList(m).findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(m).getNextStartedActivity();
		SetPlanActivity a = Robolectric.buildActivity(SetPlanActivity.class, intent).setup().get();
		for (int id : new int[] { R.id.buttonZR, R.id.buttonZ1, R.id.buttonZ2, R.id.buttonZ3, R.id.buttonZ4, R.id.buttonZ5, R.id.buttonZ6 }) {
			a.findViewById(id).performClick();
		}
		a.findViewById(R.id.radioButton5).performClick();
		TimePicker picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timePicker1);
		picker.setCurrentHour(11);
		picker.setCurrentMinute(0);
		ok();
		a.findViewById(R.id.radioButtonD2).performClick();
		a.findViewById(R.id.radioButtonType5).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(name);
		((EditText) d.findViewById(R.id.editText2)).setText("画一张画");
		d.findViewById(R.id.checkBox2).setSelected(photo);
		((android.widget.CheckBox) d.findViewById(R.id.checkBox2)).setChecked(photo);
		ok();
		a.findViewById(R.id.buttonSave).performClick();
		return a;
	}

	@Test
	public void planMadeIsListedTodayWithAlarmAndDisablingRemovesIt() {
		ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		SetPlanActivity a = makePlan(m, "画画", true);
		assertTrue(a.isFinishing());
		PlanBean plan = plan("画画");
		assertEquals(99, plan.getPlanType());
		assertEquals(1100, plan.getStartTime());
		assertEquals(1800, plan.getTimes());
		assertEquals(1, plan.getPlanWarn());
		assertEquals(1, plan.getPlanPhotograp());
		// 7 days: a real date a week on, also at a month's end
		int week = Util.getDateInt(Util.getTimeOffsetDay(7));
		assertEquals(week, plan.getEndDate());
		TodayPlanBean t = today("画画");
		assertEquals(plan.getPlanId(), t.getPlanId());
		String day = Util.getNowDate("yyyyMMdd");
		assertTrue(alarms().toString(), alarms().contains("PLAN_ID:" + t.getTodayPlanId() + "@" + day + " 1100"));
		assertTrue(alarms().toString(), alarms().contains("NewDay@" + Util.getDate(Util.getTomorrowTime(), "yyyyMMdd") + " 0000"));

		ListView list = planList(m).findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("画画", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		row.findViewById(R.id.button1).performClick();
		ok();
		assertEquals(0, new PlanData(context()).findById(plan.getPlanId()).getStatus());
		assertEquals(null, today("画画"));
	}

	@Test
	public void longTermSwitchSetsEndDate() {
		SetPlanActivity a = Robolectric.buildActivity(SetPlanActivity.class).setup().get();
		a.findViewById(R.id.checkBoxWeek).performClick();
		a.findViewById(R.id.radioButtonType5).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1)).setText("长期");
		ok();
		a.findViewById(R.id.buttonSave).performClick();
		assertEquals(20501231, plan("长期").getEndDate());
		a = Robolectric.buildActivity(SetPlanActivity.class).setup().get();
		a.findViewById(R.id.checkBoxWeek).performClick();
		a.findViewById(R.id.checkBoxWeek).performClick();
		a.findViewById(R.id.buttonSave).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("您还没选择<任务类型>,无法保存!", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.radioButtonType5).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1)).setText("一周");
		ok();
		a.findViewById(R.id.buttonSave).performClick();
		assertEquals(Util.getDateInt(Util.getTimeOffsetDay(7)), plan("一周").getEndDate());
	}
}
