package com.example.hotimgdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;
import com.bribevex.app.nwyy.activity.IndexActivity;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.fenrolia.util.Values;
import com.fenrolia.util.zipLoader;
import com.fenrolia.view.ImgAreaViewListen;
import com.fenrolia.view.MyLinkTextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** 图片词典：从首页第2项起，在测试自建的资源包 hotImg1.pk 上走每个功能 */
@RunWith(RobolectricTestRunner.class)
public class HotImgTest {
	static final String T = "hotImg1/U1/Course/U1T1/";
	static final String[] WORDS = { "tree", "bird", "cat" };
	/** 场景热区 x:y:w:h，bird 在 tree 之内 */
	static final int[][] AREAS = { { 10, 10, 200, 200 }, { 100, 100, 50, 50 }, { 10, 250, 80, 80 } };
	final Context app = RuntimeEnvironment.getApplication();
	final Map<String, byte[]> pack = new LinkedHashMap<String, byte[]>();
	/** 测试改动的条目，空内容的不写进包 */
	final Map<String, byte[]> changed = new LinkedHashMap<String, byte[]>();
	int w, h;

	@Before
	public void setUp() {
		zipLoader.clear();
		WordListActivity.list_flag = 0;
		Display d = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		w = d.getWidth();
		h = d.getHeight();
	}

	/** 两个单元；U1 的话题 1 有三个词、场景文字、阅读与词表文件。图片按屏幕大小，热区不用换算 */
	void writePack(boolean reading) throws Exception {
		put("hotImg1/main_index.xml", "<main_index imgName=\"main.png\"><Unit id=\"a\" area=\"0,0,100,100\" url=\"U1\"/>"
				+ "<Unit id=\"b\" area=\"200,0,300,100\" url=\"U2\"/></main_index>");
		put("hotImg1/images/main.png", png(w, h));
		for (int u = 1; u <= 2; u++) {
			put("hotImg1/U" + u + "/main.xml", "<main_unit uname=\"U" + u + "\" ucount=\"" + u + "\" unit_name=\"Unit\" upicture=\"U"
					+ u + ".png\" backgroundColor=\"#00FF0" + u + "\"><Topic name=\"1\" area=\"0,0,100,100\"/></main_unit>");
			put("hotImg1/U" + u + "/images/U" + u + ".png", png(w, h));
		}
		String areas = "", spellings = "", items = "";
		for (int i = 0; i < 3; i++) {
			String s = WORDS[i];
			int[] a = AREAS[i];
			areas += "<area name=\"" + s + "\" id=\"" + s + "\" coords=\"" + a[0] + ":" + a[1] + ":" + a[2] + ":" + a[3] + "\"/>";
			spellings += "<word id=\"" + s + "\" audio=\"U1/Course/U1T1/audio/" + s + ".mp3\"/>";
			items += "<item><image>U1/Course/U1T1/images/" + s + ".png</image><text>" + s + "</text><cn>" + s.length() + "</cn></item>";
			put(T + "audio/" + s + ".mp3", ("ID3 " + s).getBytes());
			put(T + "images/" + s + ".png", png(40 + i, 30));
		}
		put(T + "U1T1.xml", "<images><image name=\"In the park\" url=\"images/U1T1.png\" text_audio=\"U1/Course/U1T1/audio/text.mp3\">"
				+ "<text><![CDATA[This is a <b>tree</b>, a <b>bird</b> and a <b>cat</b>.<br>Look!]]></text>" + areas + "</image></images>");
		put(T + "images/U1T1.png", png(w, h - 55));
		put(T + "audio/text.mp3", "ID3 text".getBytes());
		put(T + "U1T1_spellings.xml", "<spellings>" + spellings + "</spellings>");
		if (reading) {
			put(T + "U1T1_reading.xml", "<items>" + items + "</items>");
		}
		put(T + "U1T1_word.xml", "<items>" + items + "</items>");
		pack.putAll(changed);
		pack.values().removeIf(v -> v.length == 0);
		File f = new File(Values.Url);
		f.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (Map.Entry<String, byte[]> e : pack.entrySet()) {
			out.putNextEntry(new ZipEntry(e.getKey()));
			out.write(e.getValue());
		}
		out.close();
	}

	void put(String name, Object data) {
		pack.put(name, data instanceof String ? ((String) data).getBytes() : (byte[]) data);
	}

	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", b);
		return b.toByteArray();
	}

	/** 首页点第2项（图解词典）发出的 intent */
	Intent home() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		GridView grid = index.findViewById(com.bribevex.app.nwyy.R.id.gridView1);
		grid.performItemClick(null, 1, 1);
		return shadowOf(index).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	<A extends Activity> A start(Intent i) throws Exception {
		return Robolectric.buildActivity((Class<A>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	<A extends Activity> A next(Activity a) throws Exception {
		ShadowLooper.idleMainLooper();
		return start(shadowOf(a).getNextStartedActivity());
	}

	MainActivity main() throws Exception {
		writePack(true);
		SplashActivity splash = start(home());
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return next(splash);
	}

	HotImgActivity hot() throws Exception {
		UnitActivity unit = next(tap(main(), 50, 50));
		return next(tap(unit, 50, 50));
	}

	/** 打开场景的菜单，点其中一项 */
	<A extends Activity> A menu(int button) throws Exception {
		HotImgActivity hot = hot();
		hot.findViewById(R.id.ctrolBtn).performClick();
		hot.findViewById(button).performClick();
		return next(hot);
	}

	/** 界面代码建的图（RelativeLayout 的第一个子 View） */
	static View picture(Activity a) {
		return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	static <A extends Activity> A tap(A a, int x, int y) {
		View v = picture(a);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** 最后播放的声音（SoundController 写出的临时文件） */
	static File played() {
		return new File(AppUtil.getCacheDir(), "TEMP");
	}

	void assertPlayed(String entry) throws Exception {
		assertArrayEquals(pack.get(entry), Files.readAllBytes(played().toPath()));
	}

	static void clickWord(TextView v, String word) {
		Spanned text = (Spanned) v.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (word.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
				span.onClick(v);
				return;
			}
		}
		throw new AssertionError("no word " + word + " in " + text);
	}

	@Test
	public void splashOpensMainWithPack() throws Exception {
		MainActivity main = main();
		assertEquals(Values.Url, main.getIntent().getStringExtra("url"));
	}

	@Test
	public void splashWithoutPackOffersDownload() throws Exception {
		new File(Values.Url).delete();
		SplashActivity splash = start(home());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent browser = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.dictsite.example:8184/AndroidDL/ylx/downImgDict.jsp", browser.getDataString());
		assertTrue(splash.isFinishing());

		splash = start(home());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** 点在热区外：所有热区闪 400 ms；点在单元上：打开该单元；后退：写学习记录 */
	@Test
	public void mainPictureFlashesOpensUnitAndLogs() throws Exception {
		MainActivity main = main();
		View index = picture(main);
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 50, 0));
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		index.draw(canvas);
		assertEquals(2, shadowOf(canvas).getRectPaintHistoryCount());
		assertEquals(Color.RED, shadowOf(canvas).getDrawnRect(1).paint.getColor());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		index.draw(canvas);
		assertEquals(0, shadowOf(canvas).getRectPaintHistoryCount());
		assertNull(shadowOf(main).getNextStartedActivity());

		Intent unit = shadowOf(tap(main, 250, 50)).getNextStartedActivity();
		assertEquals(UnitActivity.class.getName(), unit.getComponent().getClassName());
		assertTrue(unit.getStringExtra("path").endsWith("bribevex/nwyy/hotImg1/U2"));

		ViewGroup root = (ViewGroup) picture(main).getParent();
		root.getChildAt(root.getChildCount() - 1).performClick(); // 后退
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		List<StudyLogBean> logs = new StudyLogData(app).findAllByDate(com.alrelor.android.tools.util.Util.getDateInt(System.currentTimeMillis()));
		assertEquals("图片词典", logs.get(0).getTitle());
		assertEquals(3, logs.get(0).getStudyType());
	}

	@Test
	public void unitPictureOpensTopic() throws Exception {
		UnitActivity unit = next(tap(main(), 50, 50));
		assertEquals(0xFF00FF01, ((ColorDrawable) picture(unit).getBackground()).getColor());
		Intent topic = shadowOf(tap(unit, 50, 50)).getNextStartedActivity();
		assertEquals(HotImgActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("U1T1", topic.getStringExtra("topicName"));
		assertTrue(topic.getStringExtra("path").endsWith("hotImg1/U1/"));
	}

	/** 点到的热区：标题显示其词并播放其声音；重叠时面积小的优先 */
	@Test
	public void pointAndReadPlaysTappedWord() throws Exception {
		HotImgActivity hot = hot();
		TextView title = hot.findViewById(R.id.title_text);
		assertEquals("In the park", title.getText().toString());
		tap(hot, 125, 125);
		assertEquals("bird", title.getText().toString());
		assertPlayed(T + "audio/bird.mp3");
		tap(hot, 30, 30);
		assertEquals("tree", title.getText().toString());
		assertPlayed(T + "audio/tree.mp3");
		played().delete();
		hot.findViewById(R.id.voiceBtn).performClick();
		assertPlayed(T + "audio/tree.mp3");
	}

	/** 场景没有热区、包里缺场景图：照样打开，显示场景名 */
	@Test
	public void sceneWithoutAreasOrPictureOpens() throws Exception {
		changed.put(T + "U1T1.xml", "<images><image name=\"In the park\" url=\"images/U1T1.png\"><text>x</text></image></images>".getBytes());
		changed.put(T + "images/U1T1.png", new byte[0]);
		HotImgActivity hot = hot();
		assertEquals("In the park", ((TextView) hot.findViewById(R.id.title_text)).getText().toString());
	}

	/** 听词选图：选错还是原词，选对换题；再点回到点读 */
	@Test
	public void listenAndChooseKeepsWordUntilRight() throws Exception {
		HotImgActivity hot = hot();
		hot.findViewById(R.id.ctrolBtn).performClick();
		hot.findViewById(R.id.listenBtn).performClick();
		ShadowLooper.idleMainLooper();
		ImgAreaViewListen listen = (ImgAreaViewListen) picture(hot);
		TextView title = hot.findViewById(R.id.title_text);
		String word = title.getText().toString();
		int[] a = AREAS[java.util.Arrays.asList(WORDS).indexOf(word)];
		assertPlayed(T + "audio/" + word + ".mp3");

		listen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 380, 0));
		listen.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		AlertDialog judge = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, judge.findViewById(R.id.errorImg).getVisibility());
		played().delete();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(word, title.getText().toString());
		assertPlayed(T + "audio/" + word + ".mp3");

		listen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0] + 5, a[1] + 5, 0));
		listen.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		judge = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, judge.findViewById(R.id.okImg).getVisibility());
		played().delete();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(played().exists());

		hot.findViewById(R.id.listenBtn).performClick(); // 回到点读
		ShadowLooper.idleMainLooper();
		tap(hot, 30, 30);
		assertEquals("tree", title.getText().toString());
	}

	/** 场景文字：点词经词典广播查询，显示并播放结果；生词本按钮发 PICK */
	@Test
	public void sceneTextLooksUpTappedWord() throws Exception {
		String pub = AppUtil.getPublicDir();
		new AndroidUtil(app).copyDemonFile(pub + "/yhdict.dic", "/res/raw/yhdict_dic");
		FileOutputStream snd = new FileOutputStream(pub + "/dictsnd.kjs");
		snd.write("tree\t5\nSOUND".getBytes());
		snd.close();
		DictJni.getInstance().refreshData();

		DialogActivity dialog = menu(R.id.trBtn);
		assertEquals("In the park", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
		MyLinkTextView text = dialog.findViewById(R.id.myLinkTextView1);
		assertTrue(text.getText().toString().startsWith("This is a  tree , a  bird"));
		assertPlayed(T + "audio/text.mp3");

		clickWord(text, "tree");
		ShadowLooper.idleMainLooper();
		assertEquals("tree", ((TextView) dialog.findViewById(R.id.wordTextView)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.desTextView)).getText().toString().contains("树"));
		assertArrayEquals("SOUND".getBytes(), Files.readAllBytes(played().toPath()));

		dialog.findViewById(R.id.helpImageView).performClick();
		Intent note = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, note.getAction());
		assertEquals("tree", note.getStringExtra("word"));

		// 另开一个再关掉，只剩开着的那个接收查询结果
		Robolectric.buildActivity(DialogActivity.class, dialog.getIntent()).setup().pause().stop().destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("broadcast_search_word_result")).size());
	}

	/** 填空：每空选一个词，计分，结果框列出错的 */
	@Test
	public void fillInTestScores() throws Exception {
		TestActivity test = menu(R.id.test2Btn);
		MyLinkTextView text = test.findViewById(R.id.myLinkTextView1);
		int[] choices = { 0, 2, 2 }; // 对、错、对
		for (int i = 0; i < 3; i++) {
			clickWord(text, "<Choice" + (i + 1) + ">");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices[i]);
		}
		assertEquals("共3道题,剩余0道题", ((TextView) test.findViewById(R.id.resultsText)).getText().toString());
		assertEquals("共做对2道题目 \n<Choice2>:cat--正确答案bird\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** 看图选词：从图片表中选，计分，错的词标红 */
	@Test
	public void pictureTestScoresAndMarksWrongWord() throws Exception {
		Test2Activity test = menu(R.id.testBtn);
		MyLinkTextView text = test.findViewById(R.id.myLinkTextView1);
		int[] choices = { 0, 2, 2 };
		for (int i = 0; i < 3; i++) {
			clickWord(text, "<Choice" + (i + 1) + ">");
			Intent request = shadowOf(test).getNextStartedActivity();
			GridViewActivity grid = start(request);
			GridView gv = grid.findViewById(R.id.gridview);
			assertEquals(3, gv.getAdapter().getCount());
			View cell = gv.getAdapter().getView(choices[i], null, gv);
			assertTrue(((ImageView) cell.findViewById(R.id.ItemImage)).getDrawable() != null);
			gv.performItemClick(cell, choices[i], choices[i]);
			shadowOf(test).receiveResult(request, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		}
		assertEquals("共做对2道题目 \n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Spanned s = (Spanned) text.getText();
		List<String> red = new ArrayList<String>();
		for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
			if (span.getForegroundColor() == Color.RED && s.getSpanEnd(span) > s.getSpanStart(span)) {
				red.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
			}
		}
		assertEquals("[bird]", red.toString());
	}

	/** 没有阅读文件的话题：测试页提示课件有问题并关闭 */
	@Test
	public void fillInTestWithoutReadingFileCloses() throws Exception {
		writePack(false);
		Intent i = new Intent(app, TestActivity.class).putExtra("mainImgText", "a <b>tree</b>")
				.putExtra("basePath", new File(Values.Url).getParent() + "/" + T + "U1T1_reading.xml")
				.putExtra("zipPath", Values.Url);
		TestActivity test = start(i);
		assertTrue(test.isFinishing());
		assertEquals("课件存在问题，删除课件，重新下载", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** 词表：全选、全不选、勾选；保存把勾选的词连同完整图片送入生词本 */
	/** a word list opened again while the closed one is not yet destroyed keeps its own choice */
	@Test
	public void wordListOpenedAgainOutlivesTheOldOne() throws Exception {
		Intent words = menu(R.id.wordsListBtn).getIntent();
		ActivityController<WordListActivity> old = Robolectric.buildActivity(WordListActivity.class, words).setup();
		WordListActivity again = Robolectric.buildActivity(WordListActivity.class, words).setup().get();
		old.pause().stop().destroy();
		again.findViewById(R.id.main_all).performClick();
		assertEquals("{0=true, 1=true, 2=true}", WordListActivity.isSelected.toString());
	}

	@Test
	public void wordListSavesCheckedWords() throws Exception {
		WordListActivity list = menu(R.id.wordsListBtn);
		ListView lv = list.findViewById(R.id.lv);
		ShadowLooper.idleMainLooper();
		assertEquals(3, lv.getChildCount());
		View row = lv.getChildAt(1);
		assertEquals("bird", ((TextView) row.findViewById(R.id.enContent)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.cnContent)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.imgView)).getDrawable() != null);

		list.findViewById(R.id.main_all).performClick();
		assertEquals("{0=true, 1=true, 2=true}", WordListActivity.isSelected.toString());
		list.findViewById(R.id.main_none).performClick();
		assertEquals("{0=false, 1=false, 2=false}", WordListActivity.isSelected.toString());
		ShadowLooper.idleMainLooper();
		lv.getChildAt(0).findViewById(R.id.cb).performClick();
		lv.getChildAt(2).findViewById(R.id.cb).performClick();
		list.findViewById(R.id.savewords).performClick();
		ShadowLooper.idleMainLooper();

		List<String> saved = new ArrayList<String>();
		for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (it.getIntExtra("RECEIVER_TYPE", 0) == 2) {
				saved.add(it.getStringExtra("word"));
				assertArrayEquals(pack.get(T + "images/" + it.getStringExtra("word") + ".png"), it.getByteArrayExtra("imgData"));
			}
		}
		assertEquals("[tree, cat]", saved.toString());
		ReciteJni book = ReciteJni.getInstance();
		saved.clear();
		for (int i = book.View_LoadData(1) - 1; i >= 0; i--) {
			saved.add(book.View_ItemData(i).strQuestion);
		}
		assertTrue(saved.contains("tree") && saved.contains("cat") && !saved.contains("bird"));
	}
}
