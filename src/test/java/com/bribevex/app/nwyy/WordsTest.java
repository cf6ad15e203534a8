package com.bribevex.app.nwyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.activity.WordsActivity;
import com.bribevex.app.nwyy.data.WordHistoryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the word history: the looked-up words, deleted in edit mode */
@RunWith(RobolectricTestRunner.class)
public class WordsTest {

	@Before
	public void clear() {
		Lessons.clear(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listsAndDeletesLookedUpWords() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WordHistoryData history = new WordHistoryData(app);
		history.addWord("cat", "kæt", "n. 猫");
		history.addWord("fish", "fɪʃ", "n. 鱼");
		WordsActivity words = Robolectric.buildActivity(WordsActivity.class, new Intent(app, WordsActivity.class)).setup().get();
		ListView list = words.findViewById(R.id.listView1);
		assertTrue(Lessons.await(() -> list.getAdapter().getCount() == 2));
		Button edit = words.findViewById(R.id.buttonEdit);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		for (int i = 0; i < 2; i++) {
			View item = list.getAdapter().getView(i, null, list);
			assertEquals(View.VISIBLE, item.findViewById(R.id.imageButtonDelete).getVisibility());
			if ("cat".equals(((TextView) item.findViewById(R.id.textView1)).getText().toString())) {
				assertEquals("n. 猫", ((TextView) item.findViewById(R.id.textView2)).getText().toString());
				item.findViewById(R.id.imageButtonDelete).performClick();
				assertEquals(0.2f, item.getAlpha(), 0.01f);
			}
		}
		assertNull(history.findWord("cat"));
		edit.performClick();
		assertTrue(Lessons.await(() -> list.getAdapter().getCount() == 1));
		assertEquals(View.GONE, words.findViewById(R.id.relativeLayoutToast).getVisibility());
	}
}
