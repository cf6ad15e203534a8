package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.Util;
import com.bribevex.app.nwyy.activity.SpeakerActivity;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.controller.MediaFileByRXJ;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** the audio lessons (home grid item 3) played by MyMediaPlayer on Robolectric's MediaPlayer */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ExpandableListView list;

	@Before
	public void clear() {
		Lessons.clear(RuntimeEnvironment.getApplication());
	}

	/** the lesson shown as playing (its title in the list's highlight colour) */
	private int playing() {
		for (int i = 0; i < 2; i++) {
			TextView title = list.getExpandableListAdapter().getChildView(0, i, false, null, list).findViewById(R.id.textViewBoookTitle);
			if (title.getCurrentTextColor() == 0xFFA6E029) {
				return i;
			}
		}
		return -1;
	}

	/** waits for the newest player to run, idles to the lesson's end and returns the lesson that plays next */
	private int complete() throws Exception {
		int n = players.size();
		assertTrue(Lessons.await(() -> players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(Lessons.await(() -> players.size() > n && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
		return playing();
	}

	@Test
	public void playsSeeksAndLoopsSoundLessonThenLogsTime() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File rxj = Lessons.rxj(new File(AppUtil.getWorkDir(), "sound9.rxj"), "9_001", Lessons.xml("video", ".mp4", "", "1", "2"),
				"1.mp4", new byte[64], "2.mp4", new byte[64]);
		long bookId = Lessons.seed(app, 9, "001", rxj, 2, ".mp4", "Song 1", "Song 2");
		// the lessons as DownloadService caches them: the whole file named md5(info URL)
		for (MediaBean m : new MediaData(app).findAllByBookId(bookId)) {
			String uri = new MediaFileByRXJ(app, m, false).getFileUri();
			FileUtil.writeToFile(new byte[64], new File(AppUtil.getVideoCacheDir(app), Util.md5(uri)));
		}
		Lessons.plan(app, bookId, 2);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		ActivityController<SpeakerActivity> controller = Robolectric.buildActivity(SpeakerActivity.class, Lessons.home(3)).setup();
		SpeakerActivity speaker = controller.get();
		list = speaker.findViewById(R.id.linearLayoutContent).findViewById(R.id.listView1);
		assertTrue(Lessons.await(() -> list.getCount() == 3));
		list.performItemClick(null, 1, 0);
		assertTrue(Lessons.await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
		assertEquals(0, playing());
		controller.pause().resume(); // back on the screen the lesson plays on
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		SeekBar seekBar = speaker.findViewById(R.id.seekBar1);
		assertEquals(30000, seekBar.getMax());
		assertEquals("00:30", ((TextView) speaker.findViewById(R.id.textViewCnttime)).getText().toString());
		ImageButton play = speaker.findViewById(R.id.imageButtonPlay);
		assertTrue(Lessons.await(() -> play.getDrawable() != null && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.selector_player_btn_pause));
		speaker.findViewById(R.id.imageButtonForward).performClick();
		assertTrue(Lessons.await(() -> players.get(0).getCurrentPositionRaw() >= 10000));
		speaker.findViewById(R.id.imageButtonBackward).performClick();
		assertTrue(Lessons.await(() -> players.get(0).getCurrentPositionRaw() < 10000));
		play.performClick();
		assertTrue(Lessons.await(() -> players.get(0).getState() == ShadowMediaPlayer.State.PAUSED));
		assertTrue(Lessons.await(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.selector_player_btn_play));
		play.performClick();

		assertEquals(1, complete()); // loop in the book: the next lesson, then back to the first
		assertEquals(0, complete());
		speaker.findViewById(R.id.imageButtonPlayModel).performClick();
		speaker.findViewById(R.id.imageButtonPlayModel).performClick();
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		assertEquals(0, complete());

		speaker.findViewById(R.id.imageButtonSleep).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Thread.sleep(11000); // a study log needs more than 10 s of wall time
		ShadowLooper.idleMainLooper();
		PopupWindow sleeping = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(((TextView) sleeping.getContentView().findViewById(R.id.textView1)).getText().toString().startsWith("09:"));
		sleeping.getContentView().findViewById(R.id.button1).performClick(); // stops the timer
		controller.pause().stop().destroy();
		List<StudyLogBean> logs = new StudyLogData(app).findAllByDate(Util.getDateInt(System.currentTimeMillis()));
		assertEquals(1, logs.size());
		assertEquals(StudyLogBean.TYPE_SPEAKER, logs.get(0).getStudyType());
		assertEquals(bookId, logs.get(0).getBookId());
		assertEquals(logs.get(0).getStudyTimes(), new TodayPlanData(app).findTodayByBookIdAndType(bookId, 2, 0).getPlanTimes());
	}

	/** a book without lessons: the play button plays nothing */
	@Test
	public void playOnBookWithoutLessonsPlaysNothing() throws Exception {
		Lessons.seed(RuntimeEnvironment.getApplication(), 9, "001", new File(AppUtil.getWorkDir(), "sound9.rxj"), 2, ".mp4");
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		SpeakerActivity speaker = Robolectric.buildActivity(SpeakerActivity.class, Lessons.home(3)).setup().get();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		speaker.findViewById(R.id.imageButtonPlay).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(players.isEmpty());
	}
}
