package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.picturebook.activity.PicturebookIndexActivity;
import com.alrelor.android.app.recite.activity.InsertActivity;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.textView.ClickTextView;
import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.activity.ReadActivity;
import com.bribevex.app.nwyy.activity.TextActivity;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.bribevex.app.nwyy.data.WordHistoryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** reading (home grid item 4) and the text reader */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private static final String TEXT = "cat and fish\n猫和鱼。";

	@Before
	public void clear() {
		Lessons.clear(RuntimeEnvironment.getApplication());
	}

	/** taps the text's first line through the activity's window (under Robolectric's legacy text layout every x maps to offset 0: the first word) */
	private static void tap(TextActivity text, ClickTextView view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float y = at[1] + view.getLayout().getLineBottom(0) / 2f;
		long now = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, y, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 1, y, 0));
	}

	/** the first lesson's title in the reading list */
	private static String firstLesson(ExpandableListView list) {
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		return ((TextView) row.findViewById(R.id.textViewBoookTitle)).getText().toString();
	}

	/** a plan's book sent to the open reading screen opens there; coming back from a text keeps it */
	@Test
	public void planBookOpensInOpenReadingScreen() throws Exception {
		File rxj = new File(AppUtil.getWorkDir(), "read8.rxj");
		Lessons.seed(app, 8, "001", rxj, 3, ".txt", "Cats");
		Lessons.seed(app, 9, "001", rxj, 3, ".txt", "Dogs");
		ActivityController<ReadActivity> read = Robolectric.buildActivity(ReadActivity.class, Lessons.home(4)).setup();
		ExpandableListView list = read.get().findViewById(R.id.linearLayoutContent).findViewById(R.id.listView1);
		assertTrue(Lessons.await(() -> list.getCount() == 2 && "Cats".equals(firstLesson(list))));
		read.newIntent(new Intent(app, ReadActivity.class).putExtra(ReadActivity.CURRENT_BOOK_ID_KEY, 9001L));
		assertTrue(Lessons.await(() -> "Dogs".equals(firstLesson(list))));
		read.newIntent(new Intent(app, ReadActivity.class));
		ShadowLooper.idleMainLooper();
		assertEquals("Dogs", firstLesson(list));
	}

	@Test
	public void readOpensLessonLooksUpWordAndLogsTime() throws Exception {
		// as the launcher prepares the dictionary
		new AndroidUtil(app).copyDemonFile(AppUtil.getPublicDir() + File.separator + "yhdict.dic", "/res/raw/yhdict_dic");
		DictJni.getInstance().refreshData();
		File rxj = Lessons.rxj(new File(AppUtil.getWorkDir(), "read8.rxj"), "8_001", Lessons.xml("read", ".txt", "", "1"),
				"1.txt", TEXT.getBytes("GBK"));
		long bookId = Lessons.seed(app, 8, "001", rxj, 3, ".txt", "Cats", "Story");
		MediaBean story = new MediaData(app).findAllByBookId(bookId).get(1);
		story.setOpenApp("com.example.orgstate"); // a picture book
		new MediaData(app).update(story);
		Lessons.plan(app, bookId, 1);

		ReadActivity read = Robolectric.buildActivity(ReadActivity.class, Lessons.home(4)).setup().get();
		ExpandableListView list = read.findViewById(R.id.linearLayoutContent).findViewById(R.id.listView1);
		assertTrue(Lessons.await(() -> list.getCount() == 3));
		list.performItemClick(null, 2, 0);
		Intent picture = shadowOf(read).getNextStartedActivity();
		assertEquals(PicturebookIndexActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("2", picture.getStringExtra("LessonDir"));
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(read).getNextStartedActivity();
		ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class, open).setup();
		TextActivity text = controller.get();
		ClickTextView body = text.findViewById(R.id.clickTextView1);
		assertEquals(TEXT, body.getText().toString());

		tap(text, body);
		assertEquals(View.VISIBLE, text.findViewById(R.id.dictBarView).getVisibility());
		assertEquals("cat", ((TextView) text.findViewById(R.id.textViewWord)).getText().toString());
		assertEquals("[kæt]", ((TextView) text.findViewById(R.id.textViewPho)).getText().toString());
		assertEquals("n. 猫", ((TextView) text.findViewById(R.id.textViewDes)).getText().toString());
		WordHistoryData history = new WordHistoryData(app);
		assertNotNull(history.findWord("cat"));
		text.findViewById(R.id.imageButtonDictAdd).performClick();
		Intent insert = shadowOf(text).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, insert.getAction());
		assertEquals("cat", insert.getStringExtra("word"));
		assertEquals(InsertActivity.class.getName(), app.getPackageManager().resolveActivity(insert, 0).activityInfo.name);

		Thread.sleep(11000); // the reader logs only reads longer than 10 s of wall time
		controller.pause();
		List<StudyLogBean> logs = new StudyLogData(app).findAllByDate(Util.getDateInt(System.currentTimeMillis()));
		assertEquals(1, logs.size());
		assertEquals(StudyLogBean.TYPE_READ, logs.get(0).getStudyType());
		assertTrue(logs.get(0).getStudyTimes() >= 11);
		TodayPlanBean done = new TodayPlanData(app).findTodayByBookIdAndType(bookId, 1, 0);
		assertEquals(logs.get(0).getStudyTimes(), done.getPlanTimes());
		assertEquals(done.getPlanTimes() * 100 / 20f, done.getPlanTotalProgress(), 1f);
	}

	/** no text book: the list offers the download tab ("go download" with ViewType 0xA001) */
	@Test
	public void emptyReadingListOffersDownload() throws Exception {
		ReadActivity read = Robolectric.buildActivity(ReadActivity.class, Lessons.home(4)).setup().get();
		View offer = read.findViewById(R.id.relativeLayoutToast);
		assertTrue(Lessons.await(() -> offer.getVisibility() == View.VISIBLE));
		read.findViewById(R.id.buttonToast).performClick();
		Intent next = shadowOf(read).getNextStartedActivity();
		assertEquals(ManagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ManagerActivity.VIEW_TYPE_COURSEWARE, next.getIntExtra("ViewType", 0));
		assertTrue(read.isFinishing());
	}

	/** a lesson file that is gone, or lacks the lesson's entry: the reader says so and closes */
	@Test
	public void textReaderAlertsOnMissingLesson() throws Exception {
		File rxj = Lessons.rxj(new File(AppUtil.getWorkDir(), "read8b.rxj"), "8_002", Lessons.xml("read", ".txt", "", "1"));
		Lessons.seed(app, 8, "002", rxj, 3, ".txt", "Empty");
		long mediaId = new MediaData(app).findAllByBookId(8002).get(0).getMediaId();
		String[][] cases = { { "gone.rxj", "文件已被删除？" }, { rxj.getName(), "文件打开失败!" } };
		for (String[] c : cases) {
			Intent open = new Intent(app, TextActivity.class).putExtra(TextActivity.OPEN_MEDIA_ID_PARAM_KEY, mediaId)
					.putExtra(TextActivity.OPEN_FILE_PARAM_KEY, new File(AppUtil.getWorkDir(), c[0]).getPath());
			TextActivity text = Robolectric.buildActivity(TextActivity.class, open).setup().get();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(alert).getMessage().toString().startsWith(c[1]));
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(text.isFinishing());
		}
	}
}
