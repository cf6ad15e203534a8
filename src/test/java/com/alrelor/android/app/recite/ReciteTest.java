package com.alrelor.android.app.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrelor.android.app.recite.activity.InsertActivity;
import com.alrelor.android.app.recite.activity.ListWordActivity;
import com.alrelor.android.app.recite.activity.ReciteIndexActivity;
import com.alrelor.android.app.recite.activity.SettingsActivity;
import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.bean.NoteViewBean;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.StudentPlanActivity;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.controller.PlanController;
import com.bribevex.app.nwyy.data.TodayPlanData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** the word book: adding words, the lists, study sessions through every step view, settings, words from other parts */
@RunWith(RobolectricTestRunner.class)
public class ReciteTest {
	private final ReciteJni jni = ReciteJni.getInstance();

	@Before
	@After
	public void emptyWordBook() {
		jni.InitTable(1);
		for (int n = jni.View_LoadData(1); n > 0;) {
			n = jni.View_Item_Delete(0);
		}
		jni.m_ViewEnable = 0xFFFF;
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** InsertActivity as the dictionaries start it (PICK + the scheme/host filter) */
	private static ActivityController<InsertActivity> insert(String word, String pho, String des) {
		Intent i = new Intent(Intent.ACTION_PICK, Uri.parse("com.alrelor.android.app.recitenote.activity.InsertActivity.scheme://com.alrelor.android.app.recitenote.activity.InsertActivity.path/"));
		i.putExtra("word", word).putExtra("pho", pho).putExtra("des", des).putExtra("isForDict", true);
		assertEquals(InsertActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(i, 0).activityInfo.name);
		return Robolectric.buildActivity(InsertActivity.class, i).setup();
	}

	/** words of the current list view */
	private List<String> listed() {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < jni.View_Count(); i++) {
			r.add(jni.View_ItemData(i).strQuestion);
		}
		return r;
	}

	private static List<String> rows(AdapterView<?> lv) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textView1)).getText().toString());
		}
		return r;
	}

	/** clicks a row of ReciteIndexActivity's menu and follows the StudyActivity it starts */
	private static StudyActivity menu(ReciteIndexActivity a, int row) {
		a.leftListView1.performItemClick(null, row, row);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StudyActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra(StudyActivity.STUDY_TYPE_KEY, 0));
		return Robolectric.buildActivity(StudyActivity.class, i).setup().get();
	}

	private static View button(View v, String name) {
		return v.findViewById(ReflectionHelpers.<Integer>getStaticField(R.id.class, name));
	}

	/**
	 * Answers the current step (a word in wrong is answered wrong at its next test step), after checking it is
	 * drawn by its view; returns its type.
	 */
	private static int step(StudyActivity a, Set<String> wrong) {
		View steps = a.findViewById(R.id.linearLayout1);
		NoteViewBean b = ReflectionHelpers.getField(a, "m_noteViewBean");
		int t = b.byViewType, r = b.byResultNo;
		String[] views = { "view_text_select_text", "view_browse_text", "view_browse_image", "view_recite_text",
				"view_input_text", "view_sound_select_text", "view_text_select_image", "view_sound_select_image",
				"view_image_select_text" };
		int k = Arrays.asList(0, 0, 0, 10, 13, 24, 30, 32, 34).lastIndexOf(t);
		View v = button(steps, views[k < 0 ? 0 : t == 0 && !b.bHaveImgData ? 1 : k]);
		assertEquals(View.VISIBLE, v.getVisibility());
		boolean ok = t == 0 || !wrong.remove(b.noteInfoBean.strQuestion);
		if (t == 0) {
			button(v, "button1").performClick();
		} else if (t == 10) {
			button(v, "button1").performClick();
			button(v, ok ? "button3" : "button4").performClick();
		} else if (t == 13) {
			for (char c : (ok ? b.noteInfoBean.strQuestion : "").toCharArray()) {
				for (int i = 1; i <= 14; i++) {
					Button key = (Button) button(v, "button" + i);
					if (key.getVisibility() == View.VISIBLE && key.getText().toString().equals(String.valueOf(c))) {
						key.performClick();
						break;
					}
				}
			}
			button(v, "button16").performClick();
		} else {
			int c = ok ? r : r == 0 ? 1 : 0;
			button(v, t == 30 || t == 32 ? "imageView" + (c + 1) : "textView" + (c + 7)).performClick();
		}
		idle();
		if (!ok && t != 10) {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(p.isShowing());
			assertEquals(b.noteInfoBean.strQuestion, ((TextView) button(p.getContentView(), "textView1")).getText().toString());
			button(p.getContentView(), "button1").performClick();
			idle();
		}
		return t;
	}

	/** answers every step until the session ends; returns the step types (-1 for the group-end dialog) */
	private static List<Integer> walk(StudyActivity a, Set<String> wrong) {
		List<Integer> types = new ArrayList<>();
		for (int n = 0; n < 300 && !a.isFinishing(); n++) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) {
				types.add(-1);
				d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			types.add(step(a, wrong));
		}
		assertTrue(a.isFinishing());
		assertEquals("已经学习完毕!", ShadowToast.getTextOfLatestToast());
		return types;
	}

	/** words as the picture dictionary exports them: broadcast nwyy_public_config_receiver, RECEIVER_TYPE 2 */
	private static void receive(String word, String des, int img, byte[] snd) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(img + 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent i = new Intent("nwyy_public_config_receiver").putExtra("RECEIVER_TYPE", 2).putExtra("word", word)
				.putExtra("des", des).putExtra("pho", "").putExtra("imgData", img > 0 ? png.toByteArray() : null)
				.putExtra("soundData", snd);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void insertEditsSavesCancelsAndRefusesEmpty() {
		String longDes = "长".repeat(50);
		InsertActivity a = insert("apple", "ˈæpl", "苹果  苹果树  " + longDes).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView2).getVisibility());
		assertEquals("苹果 苹果树", ((EditText) a.findViewById(R.id.editText2)).getText().toString());
		((EditText) a.findViewById(R.id.editText1)).setText("ap");
		a.findViewById(R.id.textView2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		a.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
		assertEquals("添加生词本成功！", ShadowToast.getTextOfLatestToast());

		a = insert("pear", null, "梨").get();
		a.findViewById(R.id.button2).performClick();
		assertTrue(a.isFinishing());
		a = insert("", "", "空").get();
		a.findViewById(R.id.button1).performClick();
		assertFalse(a.isFinishing());
		assertFalse(Robolectric.buildActivity(InsertActivity.class).setup().get().findViewById(R.id.button1).isEnabled());

		jni.NoEnglish_Init_for_Add();
		insert("plum", "", "李子").get().findViewById(R.id.button1).performClick();
		jni.View_LoadData(1);
		assertEquals(Arrays.asList("apple", "plum"), listed());
		// an answer over 127 UTF-8 bytes comes back whole
		assertEquals("ap", jni.View_ItemData(0).strPS);
		assertEquals("苹果 苹果树 " + longDes, jni.View_ItemData(0).strAnswer);
	}

	@Test
	public void addThreeStudyThemAndSeeTheWrongWord() {
		insert("apple", "ˈæpl", "苹果").get().findViewById(R.id.button1).performClick();
		insert("banana", "bəˈnɑːnə", "香蕉").get().findViewById(R.id.button1).performClick();
		insert("cherry", "ˈtʃeri", "樱桃").get().findViewById(R.id.button1).performClick();
		ReciteIndexActivity index = Robolectric.buildActivity(ReciteIndexActivity.class).setup().get();
		ListView lv = index.findViewById(R.id.rwl_listView1);
		assertEquals(Arrays.asList("apple", "banana", "cherry"), rows(lv));

		walk(menu(index, 1), new HashSet<>(Arrays.asList("banana")));

		index.leftListView1.performItemClick(null, 0, 0);
		index.findViewById(R.id.rwl_imageButton2).performClick();
		assertEquals(Arrays.asList("banana"), rows(lv));
		assertEquals(0xffff0000, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView1)).getCurrentTextColor());
		// banana is due again at once: "review" studies it
		assertEquals(Arrays.asList(20), walk(menu(index, 2), new HashSet<String>()));

		// deletable: the words remembered; delete one
		index.leftListView1.performItemClick(null, 0, 0);
		index.findViewById(R.id.rwl_imageButton3).performClick();
		assertEquals(Arrays.asList("apple", "banana", "cherry"), rows(lv));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.imageView1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		index.findViewById(R.id.rwl_imageButton1).performClick();
		assertEquals(Arrays.asList("banana", "cherry"), rows(lv));
	}

	@Test
	public void everyStepTypeDrawsThroughItsView() {
		String[] words = { "ant", "bee", "cat", "dog", "eel", "fox", "gnu", "hen", "ibis", "jay" };
		for (int i = 0; i < words.length; i++) {
			receive(words[i], "动物" + i, i < 9 ? i + 1 : 0, i < 9 ? ("ID3" + words[i]).getBytes() : null);
		}
		ReciteIndexActivity index = Robolectric.buildActivity(ReciteIndexActivity.class).setup().get();
		List<Integer> types = walk(menu(index, 1), new HashSet<>(Arrays.asList("cat", "dog", "gnu")));
		assertEquals(new HashSet<>(Arrays.asList(0, 10, 13, 20, 21, 24, 28, 30, 32, 34)), new HashSet<>(types));
		assertEquals(10 + 10 + 3, types.size());
	}

	@Test
	public void groupEndsAfterFifteenWords() {
		jni.Add_Begin();
		for (int i = 0; i < 16; i++) {
			jni.Add_Word("w" + (char) ('a' + i), "词" + i, "", null, null);
		}
		jni.Add_End();
		ReciteIndexActivity index = Robolectric.buildActivity(ReciteIndexActivity.class).setup().get();
		StudyActivity a = menu(index, 1);
		assertEquals("分组:1/2", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		List<Integer> types = walk(a, new HashSet<String>());
		assertEquals(33, types.size());
		assertEquals(-1, (int) types.get(30));
		assertEquals(0, (int) types.get(31));

		// "休息一下" ends the session
		jni.View_LoadData(1);
		a = Robolectric.buildActivity(StudyActivity.class).setup().get();
		for (int i = 0; i < 15; i++) {
			step(a, new HashSet<String>());
		}
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	private static void soundWords() {
		for (String w : new String[] { "one", "two", "six", "ten", "zero" }) {
			receive(w, "数" + w, 0, ("ID3" + w).getBytes());
		}
	}

	@Test
	public void listWordTabsAndSettingsSwitches() {
		soundWords();
		// opening and leaving the settings keeps every step on; turned off, spelling, 英汉选择 and 听音选词 are left out
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		settings.pause();
		assertEquals(7, jni.m_ViewEnable);
		switches(settings, false);
		assertEquals(0, jni.m_ViewEnable);
		ReciteIndexActivity index = Robolectric.buildActivity(ReciteIndexActivity.class).setup().get();
		List<Integer> types = walk(menu(index, 1), new HashSet<>(Arrays.asList("ten")));
		assertFalse(types.contains(21) || types.contains(24) || types.contains(13));

		ListWordActivity lw = Robolectric.buildActivity(ListWordActivity.class).setup().get();
		GridView grid = lw.findViewById(R.id.gridView1);
		ListView lv = lw.findViewById(R.id.listView1);
		assertEquals(Arrays.asList("全部生词", "已记住", "没记住"), rows(grid));
		assertEquals(5, lv.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("one", "two", "six", "zero"), rows(lv));
		grid.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("ten"), rows(lv));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, lv.getAdapter().getCount());

		emptyWordBook();
		soundWords();
		switches(settings, true);
		assertEquals(7, jni.m_ViewEnable);
		index = Robolectric.buildActivity(ReciteIndexActivity.class).setup().get();
		assertTrue(walk(menu(index, 1), new HashSet<String>()).containsAll(Arrays.asList(21, 24, 13)));
	}

	/** sets the three step switches of the settings screen and leaves it */
	private static void switches(ActivityController<SettingsActivity> settings, boolean on) {
		settings.resume();
		for (String key : new String[] { "settings_review_enable_uec", "settings_review_enable_input", "settings_review_enable_sound" }) {
			((CheckBoxPreference) settings.get().findPreference(key)).setChecked(on);
		}
		settings.pause();
	}

	@Test
	public void receiverWordsAndTheRecitePlan() {
		new PlanController(RuntimeEnvironment.getApplication()).refreshTodayPlan();
		jni.NoEnglish_Init_for_Add();
		receive("kiwi", "猕猴桃", 1, null);
		receive("lime", "青柠", 0, null);
		jni.NoEnglish_Init_for_List();
		jni.View_LoadData(1);
		assertFalse(listed().contains("kiwi"));
		jni.InitTable(1);
		jni.View_LoadData(1);
		assertEquals(Arrays.asList("kiwi", "lime"), listed());

		TodayPlanData tpd = new TodayPlanData(RuntimeEnvironment.getApplication());
		StudentPlanActivity sp = Robolectric.buildActivity(StudentPlanActivity.class).setup().get();
		List<TodayPlanBean> plans = tpd.findUserPlanOrToday();
		int row = 0;
		while (plans.get(row).getPlanType() != 10001) {
			row++;
		}
		ListView lv = sp.findViewById(R.id.listView1);
		lv.performItemClick(null, row, row);
		Intent i = shadowOf(sp).getNextStartedActivity();
		assertEquals(StudyActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<StudyActivity> c = Robolectric.buildActivity(StudyActivity.class, i).setup();
		int before = tpd.findTodayRecitePlan().getPlanTotalProgress();
		assertEquals(5, walk(c.get(), new HashSet<>(Arrays.asList("lime"))).size());
		c.pause();
		c.resume().pause();
		TodayPlanBean plan = tpd.findTodayRecitePlan();
		assertEquals(before + 4, plan.getPlanTotalProgress());
		assertTrue(plan.getPlanTimes() < 60);
	}
}
