package com.bribevex.app.nwyy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;
import com.bribevex.app.nwyy.controller.SharedSettingsController;
import com.alrelor.android.tools.lock.LockPatternView;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.video.PlayerLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.AppServers;

/** the parent area's settings: the pattern password and the error-log upload */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void clear() {
		new File(AppUtil.getPublicDir(), ".Settings").delete();
	}

	static View settings() {
		ManagerActivity m = ManagerTest.open();
		ManagerTest.menu(m, 4);
		return ManagerTest.content(m, R.id.linearLayoutContent);
	}

	/** draws a pattern of cells (row * 3 + column) on the newest lock popup */
	static void draw(int... cells) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		LockPatternView v = ((PlayerLockView) popup.getContentView()).getLockPatternView();
		v.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, c % 3 * 100 + 50, c / 3 * 100 + 50, 0));
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void patternSetIsThenRequiredToSave() {
		PlayerSettingsController psc = new PlayerSettingsController(RuntimeEnvironment.getApplication());
		boolean lock = psc.isVideoLock();
		View s = settings();
		s.findViewById(R.id.imageButtonLock).performClick();
		s.findViewById(R.id.buttonSave).performClick();
		assertEquals(!lock, psc.isVideoLock());

		s.findViewById(R.id.relativeLayoutPwd).performClick();
		draw(0, 1, 2, 5);
		draw(0, 1, 2, 5);
		assertEquals("密码设置成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Util.md5("0125YLX"),
				SharedSettingsController.getInstance().getLockPassword());

		s.findViewById(R.id.imageButtonLock).performClick();
		s.findViewById(R.id.buttonSave).performClick();
		assertEquals(!lock, psc.isVideoLock());
		draw(0, 3, 6);
		assertEquals("输入有误,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertEquals(!lock, psc.isVideoLock());
		draw(0, 1, 2, 5);
		assertEquals(lock, psc.isVideoLock());
	}

	@Test
	public void changingPatternNeedsTheOldOneAndTwoEqualNewOnes() {
		SharedSettingsController ssc = SharedSettingsController.getInstance();
		ssc.setLockPassword("45");
		String old = ssc.getLockPassword();
		View s = settings();
		s.findViewById(R.id.relativeLayoutPwd).performClick();
		draw(4, 3);
		assertEquals("密码错误!请重新输入!", ShadowToast.getTextOfLatestToast());
		draw(4, 5);
		draw(6, 7, 8);
		draw(6, 7);
		assertEquals("密码不符,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertEquals(old, ssc.getLockPassword());
		draw(6, 7, 8);
		draw(6, 7, 8);
		assertTrue(ssc.isPasswordMatch("678"));
	}

	/** two err files, the newer one written last; clicks the upload and waits for the app's answer */
	static File[] postErr(AppServers servers) throws Exception {
		File dir = new File(AppUtil.getErrDir());
		dir.mkdirs();
		File[] errs = { new File(dir, "1.err"), new File(dir, "2.err") };
		Files.write(errs[0].toPath(), "old log".getBytes());
		Files.write(errs[1].toPath(), "java.lang.NullPointerException\n\tat newest".getBytes());
		errs[0].setLastModified(System.currentTimeMillis() - 60000);
		settings().findViewById(R.id.relativeLayoutPostErr).performClick();
		for (int i = 0; i < 200 && (servers != null ? errs[1].exists() : !"错误日志发送失败...".equals(ShadowToast.getTextOfLatestToast())); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return errs;
	}

	@Test
	public void errorLogReachesServerAndErrFilesGo() throws Exception {
		File root = Files.createTempDirectory("server").toFile();
		AppServers servers = new AppServers(root, 1).start();
		try {
			File[] errs = postErr(servers);
			assertArrayEquals(Files.readAllBytes(new File(root, "err/1.log").toPath()),
					"java.lang.NullPointerException\n\tat newest".getBytes());
			assertFalse(errs[0].exists() || errs[1].exists());
		} finally {
			servers.stop();
		}
	}

	@Test
	public void errorLogStaysWhenServerIsDown() throws Exception {
		File[] errs = postErr(null);
		assertEquals("错误日志发送失败...", ShadowToast.getTextOfLatestToast());
		assertTrue(errs[0].exists() && errs[1].exists());
	}
}
