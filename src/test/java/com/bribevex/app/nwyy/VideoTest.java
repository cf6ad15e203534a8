package com.bribevex.app.nwyy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.activity.CartoonActivity;
import com.bribevex.app.nwyy.activity.VideoBgActivity;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;
import com.bribevex.app.nwyy.data.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.alrelor.android.tools.network.NetworkThread;
import com.alrelor.android.tools.network.OnDownListener;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.RunThread;

import stubs.AppServers;

/** video lessons: the cartoon list, the player, the test after a video */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** opens the cartoon list as the home grid does and returns its book list once it shows a book */
	private ListView cartoonList(CartoonActivity cartoon) throws Exception {
		ListView list = ((ViewGroup) cartoon.findViewById(R.id.linearLayoutContent)).getChildAt(0).findViewById(R.id.listView1);
		assertTrue(VideoLessons.await(() -> list.getAdapter().getCount() == 1));
		return list;
	}

	/** taps the book and returns the activity the list starts */
	private Intent tapBook(CartoonActivity cartoon, ListView list) throws Exception {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent[] next = new Intent[1];
		VideoLessons.await(() -> (next[0] = shadowOf(cartoon).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void cartoonListsBookAndOpensLastVideo() throws Exception {
		VideoLessons.writeLesson(VideoLessons.lessonFile());
		List<MediaBean> media = VideoLessons.install(app);
		CartoonActivity cartoon = Robolectric.buildActivity(CartoonActivity.class, new Intent(app, CartoonActivity.class)).setup().get();
		ListView list = cartoonList(cartoon);
		assertEquals("Peppa", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString());
		Intent video = tapBook(cartoon, list);
		assertEquals(VideoBgActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(media.get(0).getMediaId(), video.getLongExtra("media_id", 0));
		assertEquals(VideoLessons.BOOK_ID, video.getLongExtra("book_id", 0));
		assertEquals(40963, video.getIntExtra("media_file_type", 0));
		assertEquals("http://media.example:8184/AndroidDL/ylx/getVideoInfo.jsp?parentId=7&bookId=7001&mediaNo=001",
				video.getStringExtra("media_file_path"));
	}

	/** with the test switch on a new video unlocks only when every unlocked one has its test done */
	@Test
	public void videosUnlockByParentSetting() throws Exception {
		List<MediaBean> media = VideoLessons.install(app);
		PlayerSettingsController psc = new PlayerSettingsController(app);
		psc.setVideoOpenConfig(4);
		MediaData mediaData = new MediaData(app);
		ActivityController<CartoonActivity> cartoon = Robolectric.buildActivity(CartoonActivity.class).setup();
		assertTrue(VideoLessons.await(() -> mediaData.findById(media.get(0).getMediaId()).getEffectiveTime() > 0));
		cartoon.pause().resume();
		Thread.sleep(500);
		assertEquals(0, mediaData.findById(media.get(1).getMediaId()).getEffectiveTime());
		psc.setOpenVideoTest(false);
		cartoon.pause().resume();
		assertTrue(VideoLessons.await(() -> mediaData.findById(media.get(1).getMediaId()).getEffectiveTime() > 0));
	}

	@Test
	public void missingLessonIsDownloadedAgain() throws Exception {
		File served = VideoLessons.writeLesson(new File("target/i7-server/courseware/7/7_001.rxj"));
		VideoLessons.lessonFile().delete();
		VideoLessons.install(app);
		VideoLessons.wifi(app);
		AppServers servers = new AppServers(new File("target/i7-server"), 1).start();
		try {
			CartoonActivity cartoon = Robolectric.buildActivity(CartoonActivity.class).setup().get();
			ListView list = cartoonList(cartoon);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			assertTrue(VideoLessons.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent[] next = new Intent[1];
			assertTrue(VideoLessons.await(() -> (next[0] = shadowOf(cartoon).getNextStartedActivity()) != null));
			assertEquals(VideoBgActivity.class.getName(), next[0].getComponent().getClassName());
			assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(VideoLessons.lessonFile().toPath()));
		} finally {
			servers.stop();
		}
	}

	/** downFile (the lesson download) reports the bytes done out of the file's whole length */
	@Test
	public void downFileReportsTotal() throws Exception {
		File served = VideoLessons.writeLesson(new File("target/i7-server/courseware/7/7_001.rxj"));
		VideoLessons.wifi(app);
		AppServers servers = new AppServers(new File("target/i7-server"), 1).start();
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
}
