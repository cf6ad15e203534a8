package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bribevex.app.nwyy.activity.HelpActivity;
import com.bribevex.app.nwyy.activity.IndexActivity;
import com.bribevex.app.nwyy.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.AppServers;

/**
 * The app's start (README): the launcher activity with the stand-ins up, its 3 s, the guide on a first run, the
 * home screen; prints the home grid's labels and writes a screenshot to target/screens/ (drawn with
 * -Dgraphics=NATIVE, as README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** starts the launcher and returns the activity it opens after its 3 s */
	static Intent launch() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return shadowOf(loading).getNextStartedActivity();
	}

	@Test
	public void start() throws Exception {
		AppServers servers = new AppServers(new File("target"), 1).start();
		try {
			Intent next = launch();
			System.out.println("LoadingActivity -> " + next.getComponent().getShortClassName());
			assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
			help.findViewById(R.id.button1).performClick();
			next = shadowOf(help).getNextStartedActivity();
			System.out.println("HelpActivity -> " + next.getComponent().getShortClassName());
			assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
			IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();

			View decor = index.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			GridView grid = index.findViewById(R.id.gridView1);
			StringBuilder labels = new StringBuilder();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View item = grid.getAdapter().getView(i, null, grid);
				labels.append(((TextView) item.findViewById(R.id.textView1)).getText()).append(' ');
			}
			System.out.println("IndexActivity grid: " + labels);
			assertEquals(6, grid.getAdapter().getCount());
			Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(b));
			new File("target/screens").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/screens/index.png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/screens/index.png");
		} finally {
			servers.stop();
		}
	}
}
