package com.alrelor.android.app.picturebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelor.android.app.picturebook.activity.PicturebookIndexActivity;
import com.alrelor.android.app.recite.activity.InsertActivity;
import com.alrelor.android.tools.media.MyRecordFile;
import com.alrelor.android.tools.media.Recording;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.view.JazzyViewPager.JazzyViewPager;
import com.alrelor.android.tools.util.Util;
import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.bribevex.app.nwyy.data.WordHistoryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** the page reader opened from ModuleReadView: pages, autoplay, the dictionary bar, recording */
@RunWith(RobolectricTestRunner.class)
public class PicturebookIndexActivityTest {
	static final String PAGES = "<book id=\"1\" name=\"小猫\" audio=\"book.mp3\" isrecord=\"1\">"
			+ "<page id=\"1\" src=\"1.png\" start=\"0\" en=\"The cat\" cn=\"猫\" blank=\"4,2,20,10\">The cat sat.</page>"
			+ "<page id=\"2\" src=\"2.png\" start=\"3000\" en=\"A dog\" cn=\"狗\">A dog ran.&lt;br&gt;Run!</page>"
			+ "<page id=\"3\" src=\"3.png\" start=\"6000\" en=\"The sun\" cn=\"太阳\">The sun is red.</page></book>";

	ActivityController<PicturebookIndexActivity> controller;
	Intent intent;
	Activity a;
	JazzyViewPager pager;

	@Before
	public void open() throws Exception {
		PictureBooks.device();
		File rxj = PictureBooks.build(9009, "p01", PAGES, 3, "book.mp3");
		intent = PictureBooks.open(PictureBooks.install(9009, rxj, "P01", "com.example.orgstate"));
		assertEquals(PicturebookIndexActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(PicturebookIndexActivity.class, intent).setup();
		a = controller.get();
		PictureBooks.run(600);
		pager = a.findViewById(R.id.jazzyViewPager1);
	}

	/** the overlay text of the page with the given number, once its image has loaded */
	TextView overlay(int page) throws Exception {
		for (int n = 0; n < 100; n++) {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ViewGroup v = (ViewGroup) pager.getChildAt(i);
				TextView zm = v.findViewById(R.id.zmTextViewInfo);
				if (((TextView) v.findViewById(R.id.textView1)).getText().toString().equals("" + page) && zm.length() > 0) {
					return zm;
				}
			}
			PictureBooks.run(50);
		}
		throw new AssertionError("page " + page + " not loaded");
	}

	void tap(TextView zm, String word) {
		Spanned s = (Spanned) zm.getText();
		for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class)) {
			if (s.getSpanStart(c) == s.toString().indexOf(word)) {
				c.onClick(zm);
			}
		}
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void readerShowsPagesAutoplaysAndLooksUpWords() throws Exception {
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((GridView) a.findViewById(R.id.gridView1)).getAdapter().getCount());
		a.findViewById(R.id.imageButtonAutoplay).performClick();
		PictureBooks.run(2800);
		assertEquals(0, pager.getCurrentItem());
		PictureBooks.run(400);
		assertEquals(1, pager.getCurrentItem());

		a.findViewById(R.id.imageButtonInfo).performClick();
		TextView zm = overlay(1);
		assertEquals(View.VISIBLE, zm.getVisibility());
		assertEquals("A dog ran.\nRun!", zm.getText().toString());
		tap(zm, "dog");
		assertEquals(View.VISIBLE, a.findViewById(R.id.dictBarView).getVisibility());
		assertEquals("dog", text(R.id.textViewWord));
		assertEquals("[dɒɡ]", text(R.id.textViewPho));
		assertEquals("n. 狗", text(R.id.textViewDes));
	}

	/** autoplay of recordings: a page without one plays the book's sound, and so does the next */
	@Test
	public void recordingAutoplayPlaysBookSoundWhereNoRecording() throws Exception {
		for (File f : records()) {
			f.delete();
		}
		a.findViewById(R.id.imageButtonRecordAutoplay).performClick();
		PictureBooks.run(8000);
		assertEquals(2, pager.getCurrentItem());
	}

	/** the recordings (.mr) of the book's first page */
	static File[] records() {
		File dir = new File(AppUtil.getWorkDir(), "Record");
		dir.mkdirs();
		return dir.listFiles((d, n) -> n.startsWith(PictureBooks.bookId(9009) + "-P01-000-") && n.endsWith(".mr"));
	}

	void touch(int id, int action) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void recordingOnPageIsListedAndPlays() throws Exception {
		for (File f : records()) {
			f.delete();
		}
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					b[off + i] = (byte) (i % 2 == 0 ? 0xF0 : 0x03);
				}
				try { Thread.sleep(5); } catch (InterruptedException e) { }
				return size;
			}
		});
		a.findViewById(R.id.imageButtonRecord).performClick();
		PictureBooks.run(200);
		ListView list = a.findViewById(R.id.listViewRecord);
		assertEquals("暂无录音", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString());

		Recording recording = Recording.getInstance(AppUtil.getWorkDir());
		touch(R.id.imageButtonRecordStart, MotionEvent.ACTION_DOWN);
		PictureBooks.run(450);
		waitFor(recording::isRecord);
		PictureBooks.run(500);
		touch(R.id.imageButtonRecordStart, MotionEvent.ACTION_UP);
		waitFor(() -> records().length == 1);
		// 录完先放一遍录音
		for (int n = 0; n < 100 && !text(R.id.myWaveformView1).equals("点击重放"); n++) {
			PictureBooks.run(50);
		}
		assertEquals("点击重放", text(R.id.myWaveformView1));
		a.findViewById(R.id.imageButtonRecordList).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.textView1)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		MyRecordFile mr = new MyRecordFile(records()[0]);
		assertTrue(mr.getLength() > 0);
		java.io.ByteArrayOutputStream played = new java.io.ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((t, data, f) -> played.write(data, 0, data.length));
		row.performClick();
		waitFor(() -> played.size() == mr.getLength());
		byte[] b = played.toByteArray();
		assertEquals((byte) 0xF0, b[0]);
		assertEquals((byte) 0x03, b[b.length - 1]);
	}

	@Test
	public void dictionaryBarAddsFoundWordsAndTellsUnknownOnes() throws Exception {
		a.findViewById(R.id.imageButtonInfo).performClick();
		TextView zm = overlay(0);
		tap(zm, "sat");
		assertEquals("sat", text(R.id.textViewWord));
		assertEquals("该单词找不到相应的解释!", text(R.id.textViewDes));
		a.findViewById(R.id.imageButtonDictAdd).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		tap(zm, "cat");
		a.findViewById(R.id.imageButtonDictAdd).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, add.getAction());
		assertEquals("cat", add.getStringExtra("word"));
		assertEquals("kæt", add.getStringExtra("pho"));
		assertEquals("n. 猫", add.getStringExtra("des"));
		assertTrue(new WordHistoryData(a).findAll().stream().anyMatch(w -> w.getWord().equals("cat")));
		assertEquals(InsertActivity.class.getName(), a.getPackageManager().resolveActivity(add, 0).activityInfo.name);
		Robolectric.buildActivity(InsertActivity.class, add).setup().get().findViewById(R.id.button1).performClick();
		assertEquals("n. 猫", PictureBooks.wordBook("cat").strAnswer);
		PictureBooks.run(6100);
		assertEquals(View.GONE, a.findViewById(R.id.dictBarView).getVisibility());
	}

	@Test
	public void brushShowsThePageAreasScaledWithItsImage() throws Exception {
		overlay(0);
		a.findViewById(R.id.imageButtonBrush).performClick();
		ViewGroup page = (ViewGroup) overlay(0).getParent();
		RelativeLayout brush = page.findViewById(R.id.relativeLayoutBrush);
		assertEquals(1, brush.getChildCount());
		assertEquals(0, ((ViewGroup) ((ViewGroup) overlay(1).getParent()).findViewById(R.id.relativeLayoutBrush)).getChildCount());
		RelativeLayout.LayoutParams img = (RelativeLayout.LayoutParams) page.getChildAt(0).getLayoutParams();
		RelativeLayout.LayoutParams area = (RelativeLayout.LayoutParams) brush.getChildAt(0).getLayoutParams();
		float zoom = img.width / 40f;
		assertEquals(16 * zoom, area.width, 1);
		assertEquals(8 * zoom, area.height, 1);
		assertEquals(img.leftMargin + 4 * zoom, area.leftMargin, 1);
		assertEquals(img.topMargin + 2 * zoom, area.topMargin, 1);
		a.findViewById(R.id.imageButtonBrush).performClick();
		assertEquals(0, brush.getChildCount());
	}

	/** the app times reading with the wall clock: start the reading the given seconds ago */
	void readFor(int seconds) throws Exception {
		java.lang.reflect.Field f = PicturebookIndexActivity.class.getDeclaredField("startTime");
		f.setAccessible(true);
		f.set(a, System.currentTimeMillis() - seconds * 1000L);
	}

	@Test
	public void leavingWritesStudyLogAndPlan() throws Exception {
		long bookId = PictureBooks.bookId(9009), mediaId = intent.getLongExtra("MediaId", 0);
		TodayPlanBean plan = new TodayPlanBean();
		plan.setPlanDate(Util.getDateInt(System.currentTimeMillis()));
		plan.setBookId(bookId);
		plan.setPlanType(1);
		plan.setPlanCostTimes(30);
		TodayPlanData plans = new TodayPlanData(a);
		long planId = plans.insert(plan);
		StudyLogData logs = new StudyLogData(a);
		int before = logs.findAllByTypeAndMediaId(Util.getDateInt(System.currentTimeMillis()), StudyLogBean.TYPE_READ, mediaId).size();
		readFor(20);
		controller.pause();
		List<StudyLogBean> read = logs.findAllByTypeAndMediaId(Util.getDateInt(System.currentTimeMillis()), StudyLogBean.TYPE_READ, mediaId);
		assertEquals(before + 1, read.size());
		assertEquals(bookId, read.get(read.size() - 1).getBookId());
		assertEquals(20, plans.findById(planId).getPlanTimes(), 1);
		assertEquals(66, plans.findById(planId).getPlanTotalProgress(), 3);
		controller.resume();
		readFor(20);
		controller.pause();
		assertEquals(100, plans.findById(planId).getPlanTotalProgress());
		assertEquals(1, plans.findById(planId).getPlanStatus());
		controller.resume();
		readFor(5);
		controller.pause();
		assertEquals(before + 2, logs.findAllByTypeAndMediaId(Util.getDateInt(System.currentTimeMillis()), StudyLogBean.TYPE_READ, mediaId).size());
	}

	@Test
	public void recordingListShowsThePageAndDeletes() throws Exception {
		File dir = new File(AppUtil.getWorkDir(), "Record"), pcm = new File(dir, "pcm");
		for (File f : records()) {
			f.delete();
		}
		java.nio.file.Files.write(pcm.toPath(), new byte[64]);
		String name = PictureBooks.bookId(9009) + "-P01";
		new MyRecordFile(dir, pcm, "小猫", name, 0, "The cat", "猫", 8000, 2, 2);
		new MyRecordFile(dir, pcm, "小猫", name, 1, "A dog", "狗", 8000, 2, 2);
		a.findViewById(R.id.imageButtonRecord).performClick();
		PictureBooks.run(200);
		ListView list = a.findViewById(R.id.listViewRecord);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView1).getVisibility());
		row.findViewById(R.id.imageButton1).performClick();
		PictureBooks.run(200);
		assertEquals(0, records().length);
		assertEquals("暂无录音", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString());
		assertEquals(1, MyRecordFile.getRecordFileList(dir, name + "-001").size());
	}

	@Test
	public void menuOpensGoesToTheFirstPageAndHome() throws Exception {
		View menu = a.findViewById(R.id.linearLayoutMenu);
		a.findViewById(R.id.imageButtonMenu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		a.findViewById(R.id.imageButtonMenu).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		pager.setCurrentItem(2);
		a.findViewById(R.id.imageButtonIndex).performClick();
		assertEquals(0, pager.getCurrentItem());
		a.findViewById(R.id.imageButtonHome).performClick();
		assertTrue(a.isFinishing());
	}
}
