package com.alrelor.android.app.dict;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.recite.activity.InsertActivity;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** the dictionaries where LoadingActivity copies them, opened as it does (DictJni.refreshData) */
class Dicts {
	static void open() {
		for (String name : new String[] { "yhdict", "hydict" }) {
			File f = new File(AppUtil.getPublicDir(), name + ".dic");
			f.delete();
			new AndroidUtil(RuntimeEnvironment.getApplication()).copyDemonFile(f.getPath(), "/res/raw/" + name + "_dic");
		}
		new File(AppUtil.getPublicDir(), "dictsnd.kjs").delete();
		DictJni.getInstance().refreshData();
	}

	/** writes a file of the test's own into <public> and reopens the dictionaries */
	static void write(String name, String text) throws Exception {
		Files.write(new File(AppUtil.getPublicDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		DictJni.getInstance().refreshData();
	}

	/** the intent reaches InsertActivity and hands it the word */
	static void assertInsert(Intent intent, String word) {
		assertEquals(InsertActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		assertEquals(Intent.ACTION_PICK, intent.getAction());
		assertEquals(word, intent.getStringExtra("word"));
	}
}
