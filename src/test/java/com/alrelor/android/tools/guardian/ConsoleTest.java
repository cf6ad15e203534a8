package com.alrelor.android.tools.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.tools.guardian.activity.MainActivity;
import com.alrelor.android.tools.guardian.bean.AppInstallLogBean;
import com.alrelor.android.tools.guardian.bean.AppRunLogBean;
import com.alrelor.android.tools.guardian.data.AppInstallLogData;
import com.alrelor.android.tools.guardian.data.AppRunLogData;
import com.alrelor.android.tools.util.Util;
import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.SharedSettingsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** the console: one module at a time, the run and install logs, the password */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
	MainActivity main;

	@Before
	public void reset() throws Exception {
		Guardian.reset();
	}

	/** opens the console (as its manifest entry starts it) and clicks a module */
	View module(int index) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ShadowLooper.idleMainLooper();
		}
		ListView modules = main.findViewById(R.id.listView1);
		modules.performItemClick(modules.getChildAt(index), index, index);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return ((LinearLayout) main.findViewById(R.id.linearLayout2)).getChildAt(index);
	}

	@Test
	public void showsTodaysRunLogAndInstallLog() {
		long now = System.currentTimeMillis();
		AppRunLogBean run = new AppRunLogBean();
		run.setPackName("com.example.game");
		run.setStaTime(now - 60000);
		run.setEndTime(now);
		run.setStaDate(Util.getDateInt(now));
		new AppRunLogData(RuntimeEnvironment.getApplication()).insert(run);
		AppInstallLogBean install = new AppInstallLogBean();
		install.setPackName("com.example.game");
		install.setAppName("Game");
		install.setInstallTime(now);
		new AppInstallLogData(RuntimeEnvironment.getApplication()).insert(install);

		module(0);
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 0, ((LinearLayout) main.findViewById(R.id.linearLayout2)).getChildAt(i).getVisibility() == View.VISIBLE);
		}
		View runLog = module(3);
		View row = ((ListView) runLog.findViewById(R.id.m4_listView1)).getChildAt(0);
		assertEquals("com.example.game", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("开始使用时间：" + Util.getDate(now - 60000, "yyyy-MM-dd HH:mm:ss"),
				((TextView) row.findViewById(R.id.textView2)).getText().toString());
		row = ((ListView) module(2).findViewById(R.id.m3_listView1)).getChildAt(0);
		assertEquals("Game", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
	}

	/** types the three fields and presses the button; returns the toast */
	String reset(View pane, String old, String pw, String again) {
		((EditText) pane.findViewById(R.id.m8_editText1)).setText(old);
		((EditText) pane.findViewById(R.id.m8_editText2)).setText(pw);
		((EditText) pane.findViewById(R.id.m8_editText3)).setText(again);
		pane.findViewById(R.id.m8_button1).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordChangeNeedsRightOldAndTwoEqualNew() {
		SharedSettingsController ssc = SharedSettingsController.getInstance();
		ssc.setLockPassword("1111");
		View pane = module(7);
		assertEquals("原密码有误!", reset(pane, "9999", "2222", "2222"));
		assertEquals("两次输入的新密码不一致!", reset(pane, "1111", "2222", "3333"));
		assertTrue(ssc.isPasswordMatch("1111"));
		assertEquals("密码修改成功!", reset(pane, "1111", "2222", "2222"));
		assertTrue(ssc.isPasswordMatch("2222"));
		assertFalse(ssc.isPasswordMatch("1111"));
	}
}
