package com.bribevex.app.nwyy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.tools.view.test.VideoTestView;
import com.alrelor.android.tools.view.video.PlayerVideo;
import com.alrelor.android.app.dict.jni.DictJni;
import com.bribevex.app.nwyy.activity.CartoonActivity;
import com.bribevex.app.nwyy.activity.LoadingActivity;
import com.bribevex.app.nwyy.activity.PlayerService;
import com.bribevex.app.nwyy.activity.VideoBgActivity;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.WordHistoryData;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import com.alrelor.android.tools.media.HttpGetProxy;
import com.alrelor.android.tools.network.NetworkThread;
import com.alrelor.android.tools.network.OnDownListener;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.RunThread;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;

import stubs.AppServers;

/** video lessons: the cartoon list, the player, the test after a video */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** opens the cartoon list as the home grid does and returns its book list once it shows a book */
	private ListView cartoonList(CartoonActivity cartoon) throws Exception {
		ListView list = ((ViewGroup) cartoon.findViewById(R.id.linearLayoutContent)).getChildAt(0).findViewById(R.id.listView1);
		assertTrue(Lessons.await(() -> list.getAdapter().getCount() == 1));
		return list;
	}

	/** taps the book and returns the activity the list starts */
	private Intent tapBook(CartoonActivity cartoon, ListView list) throws Exception {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent[] next = new Intent[1];
		Lessons.await(() -> (next[0] = shadowOf(cartoon).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void cartoonListsBookAndOpensLastVideo() throws Exception {
		VideoLessons.writeLesson(VideoLessons.lessonFile());
		List<MediaBean> media = VideoLessons.install(app);
		new MediaData(app).updateLastOpenTime(media.get(1).getMediaId());
		CartoonActivity cartoon = Robolectric.buildActivity(CartoonActivity.class, new Intent(app, CartoonActivity.class)).setup().get();
		ListView list = cartoonList(cartoon);
		assertEquals("Peppa", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString());
		Intent video = tapBook(cartoon, list);
		assertEquals(VideoBgActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(media.get(1).getMediaId(), video.getLongExtra("media_id", 0));
		assertEquals(VideoLessons.BOOK_ID, video.getLongExtra("book_id", 0));
		assertEquals(40963, video.getIntExtra("media_file_type", 0));
		assertEquals("http://media.example:8184/AndroidDL/ylx/getVideoInfo.jsp?parentId=7&bookId=7001&mediaNo=002",
				video.getStringExtra("media_file_path"));
	}

	/** 3 a day, with the test switch on: a new video unlocks only when every unlocked one has its test done */
	@Test
	public void videosUnlockByParentSetting() throws Exception {
		List<MediaBean> media = VideoLessons.install(app);
		PlayerSettingsController psc = new PlayerSettingsController(app);
		psc.setVideoOpenConfig(4);
		MediaData mediaData = new MediaData(app);
		ActivityController<CartoonActivity> cartoon = Robolectric.buildActivity(CartoonActivity.class).setup();
		assertTrue(Lessons.await(() -> mediaData.findById(media.get(0).getMediaId()).getEffectiveTime() > 0));
		cartoon.pause().resume();
		Thread.sleep(500);
		assertEquals(0, mediaData.findById(media.get(1).getMediaId()).getEffectiveTime());
		mediaData.updateEffective(media.get(0).getMediaId());
		cartoon.pause().resume();
		assertTrue(Lessons.await(() -> mediaData.findById(media.get(1).getMediaId()).getEffectiveTime() > 0));
		// 每2天1个: the last unlock two days ago lets the next one unlock
		psc.setVideoOpenConfig(1);
		media.get(0).setEffectiveTime(Util.getTimeOffsetDay(-2) / 1000 + 3600);
		mediaData.update(media.get(0));
		mediaData.updateEffective(media.get(0).getMediaId());
		mediaData.update(media.get(1));
		cartoon.pause().resume();
		assertTrue(Lessons.await(() -> mediaData.findById(media.get(1).getMediaId()).getEffectiveTime() > 0));
	}

	@Test
	public void missingLessonIsDownloadedAgain() throws Exception {
		File served = VideoLessons.writeLesson(new File("target/video-server/courseware/7/7_001.rxj"));
		VideoLessons.lessonFile().delete();
		VideoLessons.install(app);
		VideoLessons.wifi(app);
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			CartoonActivity cartoon = Robolectric.buildActivity(CartoonActivity.class).setup().get();
			ListView list = cartoonList(cartoon);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			assertTrue(Lessons.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent[] next = new Intent[1];
			assertTrue(Lessons.await(() -> (next[0] = shadowOf(cartoon).getNextStartedActivity()) != null));
			assertEquals(VideoBgActivity.class.getName(), next[0].getComponent().getClassName());
			assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(VideoLessons.lessonFile().toPath()));
		} finally {
			servers.stop();
		}
	}

	/** downFile (the lesson download) reports the bytes done out of the file's whole length */
	@Test
	public void downFileReportsTotal() throws Exception {
		File served = VideoLessons.writeLesson(new File("target/video-server/courseware/7/7_001.rxj"));
		VideoLessons.wifi(app);
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		long[] last = new long[2];
		try {
			NetworkThread.downFile(app, "http://www.courseware-host.example:8184/AndroidDL/courseware/7/7_001.rxj",
					new File(app.getCacheDir(), "l.rxj").getPath(), null, new AndroidUtil(app).getPostParams(),
					"application/x-www-form-urlencoded", new OnDownListener() {
						public void downStart(RunThread t, String url, String file) {
						}

						public void downIng(String url, long done, long total) {
							if (last[1] == 0) {
								last[0] = done;
								last[1] = total;
							}
						}

						public void downErr(String url, String file, Exception e, int code) {
						}

						public void downDone(String url, Object result) {
						}
					}).run();
		} finally {
			servers.stop();
		}
		assertTrue(last[0] < served.length());
		assertEquals(served.length(), last[1]);
	}

	/** the activity behind the player */
	private ActivityController<VideoBgActivity> background;

	/** the player as the cartoon list opens it (VideoBgActivity, PlayerService, PlayerVideo) with the picker showing */
	private PlayerVideo openPlayer(ServiceController<PlayerService>[] service) throws Exception {
		VideoLessons.writeLesson(VideoLessons.lessonFile());
		VideoLessons.install(app);
		CartoonActivity cartoon = Robolectric.buildActivity(CartoonActivity.class).setup().get();
		Intent bg = tapBook(cartoon, cartoonList(cartoon));
		shadowOf(app).clearStartedServices();
		background = Robolectric.buildActivity(VideoBgActivity.class, bg).setup();
		service[0] = Robolectric.buildService(PlayerService.class, shadowOf(background.get()).getNextStartedService()).create().startCommand(0, 1);
		return ReflectionHelpers.getField(service[0].get(), "playerVideo");
	}

	/** taps the first lesson in the player's picker */
	private void pickFirstLesson(PlayerVideo player) throws Exception {
		ViewGroup pager = player.findViewById(R.id.playerVideoSelectView).findViewById(R.id.jazzyViewPager1);
		assertTrue(Lessons.await(() -> pager.getChildCount() > 0));
		GridView grid = pager.getChildAt(0).findViewById(R.id.gridView1);
		View lesson = grid.getAdapter().getView(0, null, grid);
		lesson.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		lesson.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** puts lesson 1's video on the media server and returns its bytes */
	private static byte[] serveVideo() throws Exception {
		File video = new File("target/video-server/video/7001/001.mp4");
		video.getParentFile().mkdirs();
		byte[] mp4 = new byte[100000];
		new Random(7).nextBytes(mp4);
		Files.write(video.toPath(), mp4);
		return mp4;
	}

	/** deletes lesson 1's cache files; returns the done one */
	private File clearCache() {
		for (String ext : new String[] { "", ".ccf", ".ccg" }) {
			VideoLessons.cache(app, "001", ext).delete();
		}
		return VideoLessons.cache(app, "001", "");
	}

	/** opens lesson 1 from the cartoon list and waits until the player has it ready; source gets the player's Url */
	private PlayerVideo playLesson(ServiceController<PlayerService>[] service, String[] source) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			source[0] = ReflectionHelpers.getField(ds, "dataSource");
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		PlayerVideo player = openPlayer(service);
		pickFirstLesson(player);
		TextView total = player.findViewById(R.id.textViewCnttime);
		assertTrue(Lessons.await(() -> "00:05".equals(total.getText().toString())));
		return player;
	}

	@Test
	public void lessonPlaysThroughProxyWithSubtitles() throws Exception {
		byte[] mp4 = serveVideo();
		File cache = clearCache();
		VideoLessons.wifi(app);
		new PlayerSettingsController(app).setShowEnZm(true);
		// the launcher opens the dictionary
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(Lessons.await(() -> DictJni.getInstance().existYYDict()));
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			ServiceController<PlayerService>[] service = new ServiceController[1];
			String[] source = new String[1];
			PlayerVideo player = playLesson(service, source);
			assertEquals("Lesson 1", ((TextView) player.findViewById(R.id.textViewTitle)).getText().toString());
			// the media player reads the video from the local proxy, which fetches it from the media server
			assertTrue(source[0].startsWith("http://127.0.0.1:"));
			try (InputStream in = new URL(source[0]).openStream()) {
				assertArrayEquals(mp4, in.readAllBytes());
			}
			// the proxy caches as it relays, to the last byte: the cache is done
			assertTrue(Lessons.await(cache::exists));
			assertArrayEquals(mp4, Files.readAllBytes(cache.toPath()));
			// a word tapped in the subtitle is looked up and kept in the word history
			TextView en = player.findViewById(R.id.zmTextViewZmEn);
			assertTrue(Lessons.await(() -> "A happy dog".equals(en.getText().toString())));
			((Spanned) en.getText()).getSpans(8, 11, ClickableSpan.class)[0].onClick(en);
			assertEquals(View.VISIBLE, player.findViewById(R.id.dictBarView).getVisibility());
			assertEquals("n. 狗", ((TextView) player.findViewById(R.id.textViewDes)).getText().toString());
			assertEquals("dog", new WordHistoryData(app).findWord("dog").getWord());
			assertTrue(Lessons.await(() -> "Good morning".equals(en.getText().toString())));
			player.findViewById(R.id.imageButtonBack).performClick();
			assertTrue(shadowOf(service[0].get()).isStoppedBySelf());
			Intent close = shadowOf(service[0].get()).getNextStartedActivity();
			background.newIntent(close);
			assertTrue(background.get().isFinishing());
		} finally {
			servers.stop();
		}
	}

	/** plays lesson 1 to its end, answers the test the player then shows, and returns the lesson's test_complete */
	private int answerTest(String... choices) throws Exception {
		serveVideo();
		VideoLessons.wifi(app);
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			PlayerVideo player = playLesson(new ServiceController[1], new String[1]);
			VideoTestView test = player.findViewById(R.id.videoTestView);
			assertTrue(Lessons.await(() -> test.getVisibility() == View.VISIBLE));
			ViewGroup topic = test.findViewById(R.id.topicScrollView1);
			for (String choice : choices) {
				test.findViewById(R.id.buttonNext).performClick();
				ViewGroup question = (ViewGroup) topic.getChildAt(0);
				assertEquals(2, question.getChildCount()); // the title and the choices, once each
				ViewGroup items = (ViewGroup) question.getChildAt(1);
				for (int i = 0; i < items.getChildCount(); i++) {
					if (((TextView) items.getChildAt(i)).getText().toString().startsWith(choice + ".")) {
						items.getChildAt(i).performClick();
					}
				}
			}
			test.findViewById(R.id.buttonFinish).performClick();
			return new MediaData(app).findAllByBookIdAndType(VideoLessons.BOOK_ID, 2).get(0).getTestComplete();
		} finally {
			servers.stop();
		}
	}

	@Test
	public void testAllRightCompletesLesson() throws Exception {
		assertEquals(1, answerTest("B", "A"));
	}

	@Test
	public void testWithWrongAnswerDoesNot() throws Exception {
		assertEquals(0, answerTest("B", "B"));
	}

	/** draws the top row of the lock pattern */
	private static void drawPattern(View pattern) {
		float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f, x0 = (pattern.getWidth() - 3 * cell) / 2, y = (pattern.getHeight() - 3 * cell) / 2 + cell / 2;
		for (int i = 0; i < 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x0 + cell * (Math.min(i, 2) + 0.5f), y, 0));
		}
	}

	/** the lock: a first use sets the pattern; locked, the player does not close; the pattern unlocks it */
	@Test
	public void patternLocksPlayer() throws Exception {
		new File(AppUtil.getPublicDir(), ".Settings").delete();
		ServiceController<PlayerService>[] service = new ServiceController[1];
		PlayerVideo player = openPlayer(service);
		TextView message = player.findViewById(R.id.textMessage);
		player.findViewById(R.id.imageButtonLock).performClick();
		View pattern = player.findViewById(R.id.lockPatternView);
		assertTrue(Lessons.await(() -> pattern.getWidth() > 0));
		drawPattern(pattern);
		drawPattern(pattern);
		assertTrue(Lessons.await(() -> "密码设置成功!".equals(message.getText().toString())));
		player.findViewById(R.id.imageButtonBack).performClick();
		assertTrue(Lessons.await(() -> message.getText().toString().startsWith("屏幕已被锁定")));
		assertFalse(shadowOf(service[0].get()).isStoppedBySelf());
		player.findViewById(R.id.imageButtonLock).performClick();
		drawPattern(pattern);
		assertTrue(Lessons.await(() -> "密码正确,已解锁".equals(message.getText().toString())));
	}

	/** with the day's watching time used up the player shows the forced rest instead of playing */
	@Test
	public void dailyLimitStopsPlay() throws Exception {
		serveVideo();
		VideoLessons.wifi(app);
		new PlayerSettingsController(app).setPlayDayMaxTime(0);
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			PlayerVideo player = playLesson(new ServiceController[1], new String[1]);
			View rest = player.findViewById(R.id.playerEnforcePauseView);
			assertTrue(Lessons.await(() -> rest.getVisibility() == View.VISIBLE));
			assertEquals("今天播放时间已耗尽,明天再来吧...", ((TextView) rest.findViewById(R.id.textView2)).getText().toString());
		} finally {
			servers.stop();
		}
	}

	@Test
	public void mediaServerLacksShowsMsg() throws Exception {
		new File("target/video-server/video/7001/001.mp4").delete();
		clearCache();
		VideoLessons.wifi(app);
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			PlayerVideo player = openPlayer(new ServiceController[1]);
			pickFirstLesson(player);
			TextView message = player.findViewById(R.id.textMessage);
			assertTrue(Lessons.await(() -> message.getText().toString().contains("没有该视频:001")));
		} finally {
			servers.stop();
		}
	}

	/** a session over 10 s is kept as study log type -3 and counted into the book's video plan of today; a shorter one is not */
	@Test
	public void playingLogsStudyAndPlan() throws Exception {
		serveVideo();
		VideoLessons.wifi(app);
		TodayPlanBean plan = new TodayPlanBean();
		plan.setPlanDate(Util.getDateInt(System.currentTimeMillis()));
		plan.setBookId(VideoLessons.BOOK_ID);
		plan.setPlanType(3);
		plan.setPlanCostTimes(20);
		plan.setPlanTimes(10);
		plan.setStatus(1);
		TodayPlanData tpd = new TodayPlanData(app);
		long planId = tpd.insert(plan);
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			PlayerVideo player = playLesson(new ServiceController[1], new String[1]);
			// the play button reads the state the player's status thread keeps
			Callable<Boolean> playing = () -> ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(player, "myMediaPlayer"), "isPlay");
			View play = player.findViewById(R.id.imageButtonPlay);
			assertTrue(Lessons.await(playing));
			play.performClick(); // a pause ends a short session
			assertTrue(Lessons.await(() -> !playing.call()));
			play.performClick();
			assertTrue(Lessons.await(playing));
			ReflectionHelpers.setField(player, "startTime", System.currentTimeMillis() - 15500);
			player.findViewById(R.id.imageButtonBack).performClick();
		} finally {
			servers.stop();
		}
		long mediaId = new MediaData(app).findAllByBookIdAndType(VideoLessons.BOOK_ID, 2).get(0).getMediaId();
		List<StudyLogBean> logs = new StudyLogData(app).findAllByTypeAndMediaId(plan.getPlanDate(), StudyLogBean.TYPE_VIDEO, mediaId);
		assertEquals(1, logs.size());
		assertEquals(15, logs.get(0).getStudyTimes());
		plan = tpd.findById(planId);
		assertEquals(25, plan.getPlanTimes());
		assertEquals(100, plan.getPlanTotalProgress());
		assertEquals(1, plan.getPlanStatus());
	}

	/** a player started without a lesson (参数错误) still opens its settings */
	@Test
	public void settingsOpenWithoutLesson() throws Exception {
		PlayerVideo player = ReflectionHelpers.getField(Robolectric.buildService(PlayerService.class,
				new Intent(app, PlayerService.class)).create().startCommand(0, 1).get(), "playerVideo");
		player.findViewById(R.id.imageButtonSetting).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.playerSettingsView).getVisibility());
		player.findViewById(R.id.imageButtonBack).performClick();
	}

	/** the player's settings button opens its settings; the English subtitle switch there shows the subtitles */
	@Test
	public void settingsSwitchSubtitles() throws Exception {
		serveVideo();
		VideoLessons.wifi(app);
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			PlayerVideo player = playLesson(new ServiceController[1], new String[1]);
			View settings = player.findViewById(R.id.playerSettingsView);
			TextView en = player.findViewById(R.id.zmTextViewZmEn);
			assertEquals(View.GONE, en.getVisibility());
			player.findViewById(R.id.imageButtonSetting).performClick();
			assertEquals(View.VISIBLE, settings.getVisibility());
			assertEquals(View.GONE, settings.findViewById(R.id.textViewEnZm).getVisibility()); // the lesson has English subtitles
			settings.findViewById(R.id.imageButtonEnZm).performClick();
			settings.findViewById(R.id.imageButtonClose).performClick();
			assertEquals(View.GONE, settings.getVisibility());
			assertTrue(Lessons.await(() -> "Good morning".equals(en.getText().toString())));
			player.findViewById(R.id.imageButtonBack).performClick();
		} finally {
			servers.stop();
		}
	}

	/** a partly cached video: a Range inside the cached part gets a 206 whose Content-Length is what the proxy sends */
	@Test
	public void proxyServesCachedRange() throws Exception {
		File dir = new File(app.getCacheDir(), "video");
		dir.mkdirs();
		String key = "http://media.example:8184/AndroidDL/ylx/getVideoInfo.jsp?parentId=7&bookId=7001&mediaNo=009";
		byte[] data = new byte[200 * 1024];
		new Random(9).nextBytes(data);
		Files.write(new File(dir, Util.md5(key) + ".ccf").toPath(), data);
		byte[] blocks = new byte[25];
		Arrays.fill(blocks, 0, 20, (byte) 0xFF); // the first 20 blocks of 8 KB are cached
		Files.write(new File(dir, Util.md5(key) + ".ccg").toPath(), blocks);
		HttpGetProxy proxy = HttpGetProxy.getInstance(9454, dir.getPath(), "http://media.example:8184/video/7001/009.mp4", key, null);
		new Thread(proxy).start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(proxy.getNewUrl()).openConnection();
			c.setRequestProperty("Range", "bytes=8192-");
			assertEquals(206, c.getResponseCode());
			assertEquals(19 * 8192, c.getContentLengthLong());
			assertArrayEquals(Arrays.copyOfRange(data, 8192, 20 * 8192), c.getInputStream().readAllBytes());
		} finally {
			proxy.stop();
		}
	}
}
