package com.alrelor.android.tools.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.tools.guardian.activity.InterceptActivity;
import com.alrelor.android.tools.guardian.activity.MainActivity;
import com.alrelor.android.tools.guardian.controller.AppInterceptController;
import com.alrelor.android.tools.util.AppUtil;
import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.SharedSettingsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** blocking an app in the console, the block screen and its password */
@RunWith(RobolectricTestRunner.class)
public class InterceptTest {
	static final String GAME = "com.example.game";
	Application app;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Guardian.reset();
		new File(AppUtil.getPublicDir(), ".Settings").delete();
		Guardian.install(GAME);
		Guardian.startService();
	}

	/** brings the game to the front and returns the activity the service starts, or null */
	Intent frontGame() {
		Guardian.front("com.example.paint", "com.example.paint.Main");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Guardian.front(GAME, GAME + ".PlayActivity");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(app).getNextStartedActivity();
	}

	/** the block screen the service opens for the blocked game, in front and bound to the service */
	InterceptActivity blockScreen() {
		AppInterceptController.getInstance(app).addInDefaultModeType(GAME);
		InterceptActivity block = Robolectric.buildActivity(InterceptActivity.class, frontGame()).setup().get();
		Guardian.front(app.getPackageName(), InterceptActivity.class.getName());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return block;
	}

	/** the keypad window, null when removed */
	View pad() {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.buttonOk) != null) {
				return v;
			}
		}
		return null;
	}

	void type(String keys) {
		int[] ids = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
				R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		for (char c : keys.toCharArray()) {
			pad().findViewById(ids[c - '0']).performClick();
		}
		pad().findViewById(R.id.buttonOk).performClick();
	}

	@Test
	public void blockInConsoleOpensBlockScreen() {
		assertNull(frontGame());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView modules = main.findViewById(R.id.listView1);
		modules.performItemClick(modules.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView apps = main.findViewById(R.id.m2_listView1);
		for (int i = 0; i < apps.getChildCount(); i++) {
			View row = apps.getChildAt(i);
			if (GAME.equals(((TextView) row.findViewById(R.id.textView2)).getText().toString())) {
				row.findViewById(R.id.toggleButton1).performClick();
			}
		}
		Intent intent = frontGame();
		assertEquals(InterceptActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(GAME, intent.getStringExtra("packName"));
	}

	@Test
	public void rightPasswordReleasesOnce() {
		InterceptActivity block = blockScreen();
		type("12");
		assertEquals("您输入的密码有误!", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) pad().findViewById(R.id.editText1)).getText().toString());
		type("");
		assertFalse(block.isFinishing());
		type("123456");
		assertTrue(block.isFinishing());
		assertNull(pad());
		Guardian.front(GAME, GAME + ".PlayActivity");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(InterceptActivity.class.getName(), frontGame().getComponent().getClassName());
	}

	/** once a lock password is set (the reset module's), it and not the default releases */
	@Test
	public void setPasswordReplacesDefault() {
		SharedSettingsController.getInstance().setLockPassword("2580");
		InterceptActivity block = blockScreen();
		type("123456");
		assertEquals("您输入的密码有误!", ShadowToast.getTextOfLatestToast());
		assertFalse(block.isFinishing());
		type("2580");
		assertTrue(block.isFinishing());
	}

	/** a block screen gone without OK or back (rotated, finished) takes its keypad with it */
	@Test
	public void destroyedBlockScreenRemovesKeypad() {
		AppInterceptController.getInstance(app).addInDefaultModeType(GAME);
		ActivityController<InterceptActivity> block = Robolectric.buildActivity(InterceptActivity.class, frontGame()).setup();
		assertNotNull(pad());
		block.pause().stop().destroy();
		assertNull(pad());
	}

	@Test
	public void backGoesHome() {
		InterceptActivity block = blockScreen();
		block.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(block.isFinishing());
		assertNull(pad());
	}
}
