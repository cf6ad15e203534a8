package com.bribevex.app.nwyy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * every activity of the manifest opens; the picture dictionary's screens past its SplashActivity need the pack and
 * the extras their callers pass, and HotImgTest opens each of them that way
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	@Test
	@SuppressWarnings("unchecked")
	public void everyActivityOpens() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo("com.bribevex.app.nwyy", PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : activities) {
			if (info.name.startsWith("com.example.hotimgdemo.") && !info.name.endsWith(".SplashActivity")) {
				continue;
			}
			try {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(info.name);
				Robolectric.buildActivity(c, new Intent().setClassName("com.bribevex.app.nwyy", info.name)).setup();
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(info.name + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
