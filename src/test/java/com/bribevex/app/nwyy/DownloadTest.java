package com.bribevex.app.nwyy;

import static com.bribevex.app.nwyy.VideoLessons.cache;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.tools.view.MyProgress;
import com.bribevex.app.nwyy.activity.AidlDownloadService;
import com.bribevex.app.nwyy.activity.DownloadService;
import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.data.BookData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import stubs.AppServers;

/** caching videos: the cache manager (ManagerActivity tab 3) and DownloadService against the stand-in media server */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();

	/** the videos of lessons 001 and 002 the media server holds (null: it has none) */
	private byte[][] serve(boolean... held) throws Exception {
		byte[][] videos = new byte[held.length][];
		for (int i = 0; i < held.length; i++) {
			File f = new File("target/video-server/video/7001/00" + (i + 1) + ".mp4");
			f.delete();
			if (held[i]) {
				f.getParentFile().mkdirs();
				videos[i] = new byte[50000 + i];
				new Random(i).nextBytes(videos[i]);
				Files.write(f.toPath(), videos[i]);
			}
		}
		return videos;
	}

	/** opens the cache manager from the parent area's menu */
	private ViewGroup manager() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
		ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		ListView menu = manager.findViewById(R.id.listView1);
		menu.performItemClick(null, 3, 3);
		// the system shows the window (Robolectric leaves its visibility GONE)
		manager.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		return (ViewGroup) ((ViewGroup) manager.findViewById(R.id.linearLayoutContent)).getChildAt(0);
	}

	/** the book's row once it shows the given view */
	private View row(ViewGroup manager, int shown) throws Exception {
		ListView books = manager.findViewById(R.id.listView1);
		assertTrue(Lessons.await(() -> books.getChildCount() == 1 && books.getChildAt(0).findViewById(shown).getVisibility() == View.VISIBLE));
		return books.getChildAt(0);
	}

	/** taps the row's download button and hands the service the intent the manager sends */
	private void download(View row) {
		shadowOf(app).clearStartedServices();
		row.findViewById(R.id.buttonDown).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("7001", start.getStringExtra("BookIds"));
		service.onStartCommand(start, 0, 1);
	}

	@Test
	public void cachingBookWritesCompleteFilesAndDeleteRemovesThem() throws Exception {
		byte[][] videos = serve(true, true);
		VideoLessons.wifi(app);
		VideoLessons.install(app);
		for (String ext : new String[] { "", ".ccd", ".ccf", ".ccg" }) {
			cache(app, "001", ext).delete();
			cache(app, "002", ext).delete();
		}
		// a partial download of lesson 1 goes on from where it stopped
		cache(app, "001", ".ccd").getParentFile().mkdirs();
		Files.write(cache(app, "001", ".ccd").toPath(), Arrays.copyOf(videos[0], 20000));
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			ViewGroup manager = manager();
			download(row(manager, R.id.buttonDown));
			TextView message = row(manager, R.id.textViewMessage).findViewById(R.id.textViewMessage);
			assertTrue(Lessons.await(() -> "完成".equals(message.getText().toString())));
			assertArrayEquals(videos[0], Files.readAllBytes(cache(app, "001", "").toPath()));
			assertArrayEquals(videos[1], Files.readAllBytes(cache(app, "002", "").toPath()));
			assertFalse(cache(app, "001", ".ccd").exists());
			// the delete tab removes the book and its cache
			manager.findViewById(R.id.buttonDelManager).performClick();
			row(manager, R.id.buttonDelete).findViewById(R.id.buttonDelete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Lessons.await(() -> !cache(app, "001", "").exists() && !cache(app, "002", "").exists()));
			assertEquals(null, new BookData(app).find(VideoLessons.BOOK_ID));
		} finally {
			servers.stop();
		}
	}

	/** a long press stops a download under way; a lesson the server does not hold shows an error, not "waiting" */
	@Test
	public void longPressStopsDownloadAndFailedMediaShowsError() throws Exception {
		serve(true, false);
		VideoLessons.wifi(app);
		long first = VideoLessons.install(app).get(0).getMediaId();
		cache(app, "001", "").delete();
		AppServers servers = new AppServers(new File("target/video-server"), 1).start();
		try {
			ViewGroup manager = manager();
			View row = row(manager, R.id.buttonDown);
			Thread lesson;
			// the server answers no one while a request's body is unsent: lesson 1's download waits for its info
			try (Socket hold = new Socket("media.example", 8184)) {
				hold.getOutputStream().write("POST / HTTP/1.1\r\nHost: media.example\r\nContent-Length: 1\r\n\r\n".getBytes());
				download(row);
				lesson = ((Map<Long, Thread>) ReflectionHelpers.getField(service, "linkedHashMap")).get(first);
				assertTrue(Lessons.await(() -> Arrays.toString(lesson.getStackTrace()).contains("getUrlData")));
				// a long press takes the book off the service's list: the download button shows again
				ListView books = manager.findViewById(R.id.listView1);
				books.getOnItemLongClickListener().onItemLongClick(books, row, 0, 0);
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				Intent[] stop = new Intent[1];
				assertTrue(Lessons.await(() -> (stop[0] = shadowOf(app).getNextStartedService()) != null));
				assertEquals(2, stop[0].getIntExtra("ActionType", 0));
				service.onStartCommand(stop[0], 0, 2);
				assertTrue(Lessons.await(() -> row.findViewById(R.id.buttonDown).getVisibility() == View.VISIBLE));
				hold.getOutputStream().write('x');
			}
			// the stopped download reads no more of the lesson
			lesson.join(10000);
			assertFalse(lesson.isAlive() || cache(app, "001", "").exists());

			download(row);
			MyProgress progress = row.findViewById(R.id.myProgress1);
			assertTrue(Lessons.await(() -> "下载出错".equals(ReflectionHelpers.getField(progress, "text"))));
			assertTrue(cache(app, "001", "").exists());
		} finally {
			servers.stop();
		}
	}

	/** with the server away the downloads end unstarted; asking again starts no finished thread */
	@Test
	public void askingAgainAfterServerAway() throws Exception {
		VideoLessons.wifi(app);
		VideoLessons.install(app);
		Intent start = new Intent(app, DownloadService.class).putExtra("ActionType", 1).putExtra("BookIds", "7001");
		service.onStartCommand(start, 0, 1);
		AidlDownloadService aidl = AidlDownloadService.Stub.asInterface(service.onBind(null));
		assertTrue(Lessons.await(() -> aidl.getBookDownStatus(7001) == -400));
		service.onStartCommand(start, 0, 2);
		assertEquals(-400, aidl.getBookDownStatus(7001));
	}
}
