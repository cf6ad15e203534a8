package com.alrelor.android.tools.guardian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alrelor.android.tools.guardian.activity.CheckAppServices;
import com.alrelor.android.tools.guardian.controller.AppInterceptController;
import com.alrelor.android.tools.guardian.data.DataBaseHelper;
import com.bribevex.app.nwyy.activity.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** test helpers: the guardian's singletons, its service as the app starts it, the foreground task */
class Guardian {

	/** the singletons keep the last test's context and database */
	static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] { DataBaseHelper.class, AppInterceptController.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** LoadingActivity's start of the service (its next screen dropped), created with that intent; binding hands out its binder */
	static CheckAppServices startService() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		shadowOf(app).clearNextStartedActivities();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(CheckAppServices.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		CheckAppServices service = Robolectric.buildService(CheckAppServices.class, intent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckAppServices.class),
				service.onBind(intent));
		return service;
	}

	/** the task in front */
	static void front(String pack, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pack, cls);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	static void install(String pack) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pack;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}
}
