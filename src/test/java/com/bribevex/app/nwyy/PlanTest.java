package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.activity.ReadActivity;
import com.bribevex.app.nwyy.activity.SpeakerActivity;
import com.bribevex.app.nwyy.activity.StudentPlanActivity;
import com.bribevex.app.nwyy.activity.UserPlanFileActivity;
import com.bribevex.app.nwyy.activity.UserPlaningActivity;
import com.bribevex.app.nwyy.activity.VideoBgActivity;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.controller.PlanController;
import com.bribevex.app.nwyy.data.MediaData;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** plans: made in SetPlanActivity from the parent area's list, today's plans and their alarms */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	private final TimeZone zone = TimeZone.getDefault();

	/** a zone where it is now 09:xx: an 11:00 plan still lies ahead today, and a few minutes ago is today */
	static void morning() {
		int h = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((9 - h) % 24 + 36) % 24 - 12)));
	}

	@Before
	public void clear() {
		morning();
		new PlanData(context()).deleteAll();
		new TodayPlanData(context()).deleteAll();
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		Lessons.clear(context()); // the books a test seeds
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

	/** makes a custom plan with a photo in SetPlanActivity as the list's add button opens it */
	static SetPlanActivity makePlan(ManagerActivity m, String name) {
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
		((CheckBox) d.findViewById(R.id.checkBox2)).setChecked(true);
		ok();
		a.findViewById(R.id.buttonSave).performClick();
		return a;
	}

	@Test
	public void planMadeIsListedTodayWithAlarmEnabledDisabledDeleted() {
		ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		SetPlanActivity a = makePlan(m, "画画");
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
		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.button1).performClick();
		ok();
		assertEquals(t.getTodayPlanId(), today("画画").getTodayPlanId());
		row.findViewById(R.id.button2).performClick();
		ok();
		assertEquals(null, new PlanData(context()).findById(plan.getPlanId()));
		assertEquals(null, today("画画"));
		assertEquals(0, list.getAdapter().getCount());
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

	/** a plan for every day of the week, saved as the app saves it, and today's plans refreshed as the app starts */
	static void seed(String name, int type, long bookId, int photo, int warn) {
		PlanBean p = new PlanBean();
		p.setPlanName(name);
		p.setPlanType(type);
		p.setBookId(bookId);
		p.setPlanPhotograp(photo);
		p.setPlanWarn(warn);
		p.setUserPlan(1);
		p.setStatus(1);
		p.setStartDate(Util.getDateInt(System.currentTimeMillis()));
		p.setEndDate(20501231);
		p.setEndTime(2400);
		p.setSunday(1);
		p.setMonday(1);
		p.setTuesday(1);
		p.setWednesday(1);
		p.setThursday(1);
		p.setFriday(1);
		p.setSaturday(1);
		new PlanData(context()).save(p);
		new PlanController(context()).addTodayPlanToAlarm();
	}

	/** taps today's plan of the given name in the child's list and returns what it starts */
	static Intent tap(String name) {
		StudentPlanActivity a = Robolectric.buildActivity(StudentPlanActivity.class,
				new Intent(context(), StudentPlanActivity.class)).setup().get();
		ListView list = a.findViewById(R.id.listView1);
		list.performItemClick(null, index(name), 0);
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tappedPlanStartsItsJob() {
		MediaBean video = new MediaBean();
		video.setBookId(13);
		video.setMediaType(2);
		video.setMediaNo("001");
		video.setMediaPath("001.mp4");
		new MediaData(context()).insert(video);
		seed("读", 1, 11, 0, 0);
		seed("听", 2, 12, 0, 0);
		seed("看", 3, 13, 0, 0);
		seed("做", 99, 0, 1, 0);
		Intent i = tap("读");
		assertEquals(ReadActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(11, i.getLongExtra(ReadActivity.CURRENT_BOOK_ID_KEY, 0));
		i = tap("听");
		assertEquals(SpeakerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(12, i.getLongExtra(SpeakerActivity.CURRENT_BOOK_ID_KEY, 0));
		i = tap("看");
		assertEquals(VideoBgActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(13, i.getLongExtra("book_id", 0));
		assertTrue(i.getStringExtra("media_file_path").contains("bookId=13&mediaNo=001"));
		i = tap("做");
		assertEquals(UserPlaningActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(today("做").getTodayPlanId(), i.getLongExtra(UserPlanFileActivity.TODAY_PLAN_ID_KEY, 0));
	}

	@Test
	public void customPlanPhotoIsShownWithItsResults() throws Exception {
		seed("画画", 99, 0, 1, 0);
		UserPlaningActivity a = Robolectric.buildActivity(UserPlaningActivity.class, tap("画画")).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button2).getVisibility());
		a.findViewById(R.id.button1).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals("照片:1张  录音:0段", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
		a.findViewById(R.id.buttonSave).performClick();
		TodayPlanBean t = today("画画");
		assertEquals(1, t.getPlanStatus());
		assertEquals(100, t.getPlanTotalProgress());

		// the parent area's today's plans open its results
		ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		ListView list = ((ViewGroup) ((ViewGroup) m.findViewById(R.id.linearLayout3)).getChildAt(0)).findViewById(R.id.listView1);
		list.performItemClick(null, index("画画"), 0);
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(UserPlanFileActivity.class.getName(), open.getComponent().getClassName());
		UserPlanFileActivity f = Robolectric.buildActivity(UserPlanFileActivity.class, open).setup().get();
		assertEquals("1/1", ((TextView) f.findViewById(R.id.textViewNumber)).getText().toString());
		assertEquals(1, ((ViewPager) f.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("没有录音文件!", ((TextView) f.findViewById(R.id.textView3)).getText().toString());
	}

	/** three photos: swiping through them and the list opening the results again on the last one */
	@Test
	public void planPhotosSwipeAndReopen() throws Exception {
		seed("画画", 99, 0, 1, 0);
		UserPlaningActivity a = Robolectric.buildActivity(UserPlaningActivity.class, tap("画画")).setup().get();
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.button1).performClick();
			Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
		}
		a.findViewById(R.id.buttonSave).performClick();
		ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		ListView list = ((ViewGroup) ((ViewGroup) m.findViewById(R.id.linearLayout3)).getChildAt(0)).findViewById(R.id.listView1);
		list.performItemClick(null, index("画画"), 0);
		Intent open = shadowOf(m).getNextStartedActivity();
		ActivityController<UserPlanFileActivity> f = Robolectric.buildActivity(UserPlanFileActivity.class, open).setup();
		ViewPager pager = f.get().findViewById(R.id.viewPager);
		TextView number = f.get().findViewById(R.id.textViewNumber);
		int n = pager.getAdapter().getCount(); // with any photos an earlier test left under this plan's id
		pager.setCurrentItem(1);
		assertEquals("2/" + n, number.getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/" + n, number.getText().toString());
		f.newIntent(open);
		assertEquals("3/" + n, number.getText().toString());
	}

	/** the place of today's plan of that name in the lists of today's plans */
	static int index(String name) {
		List<TodayPlanBean> plans = new TodayPlanData(context()).findUserPlanOrToday();
		for (int i = 0; i < plans.size(); i++) {
			if (name.equals(plans.get(i).getPlanName())) {
				return i;
			}
		}
		return -1;
	}

	/** a book task: the chosen book's default name shows with its type checked; cancelling the books leaves no type checked */
	@Test
	public void bookTypeShowsNameOrIsUncheckedOnCancel() {
		Lessons.seed(context(), 5, "001", new File("x"), 3, ".txt");
		SetPlanActivity a = Robolectric.buildActivity(SetPlanActivity.class).setup().get();
		RadioButton type = a.findViewById(R.id.radioButtonType1);
		type.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("阅读欣赏", ((TextView) a.findViewById(R.id.textViewPlanName)).getText().toString());
		assertTrue(type.isChecked());
		a = Robolectric.buildActivity(SetPlanActivity.class).setup().get();
		type = a.findViewById(R.id.radioButtonType1);
		type.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(type.isChecked());
	}
}
