package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.bribevex.app.nwyy.activity.IndexActivity;
import com.bribevex.app.nwyy.controller.SystemSettingsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubs.AppServers;

/** the start after the guide was done, and the update check against the stand-in server */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void laterRunGoesHome() {
		new SystemSettingsController(RuntimeEnvironment.getApplication()).setShowGuide(false);
		assertEquals(IndexActivity.class.getName(), AppStart.launch().getComponent().getClassName());
	}

	/** opens the home screen with the server knowing the given version and returns the alert it shows */
	private AlertDialog checkUpdate(int version) throws Exception {
		AppServers servers = new AppServers(new File("target"), version).start();
		try {
			Robolectric.buildActivity(IndexActivity.class).setup();
			for (int i = 0; i < 100 && servers.answered.get() == 0; i++) {
				Thread.sleep(50);
			}
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
			return ShadowAlertDialog.getLatestAlertDialog();
		} finally {
			servers.stop();
		}
	}

	@Test
	public void updateCheckOffersNewerVersion() throws Exception {
		AlertDialog dialog = checkUpdate(100010002);
		assertTrue(dialog.isShowing());
		assertEquals("有新版本了!", shadowOf(dialog).getTitle());
	}

	@Test
	public void updateCheckQuietWhenCurrent() throws Exception {
		assertNull(checkUpdate(100010001));
	}
}
