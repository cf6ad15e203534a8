package com.alrelor.android.app.dict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** lookup by broadcast (search_word_by_bribevex_dict → broadcast_search_word_result) */
@RunWith(RobolectricTestRunner.class)
public class SearchReceiverTest {
	private static final String NOT_FOUND = "找不到对应的单词解释!";

	@Before
	public void open() {
		Dicts.open();
	}

	/** broadcasts the lookup as the app does and returns the answer broadcast */
	private Intent search(String word, int type) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("search_word_by_bribevex_dict").putExtra("search_word", word).putExtra("word_type", type));
		ShadowLooper.idleMainLooper();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("broadcast_search_word_result", answer.getAction());
		assertEquals(word, answer.getStringExtra("search_word"));
		return answer;
	}

	@Test
	public void englishWordAnswersSensesPhoneticAndSound() throws Exception {
		Dicts.write("dictsnd.kjs", "apple\t3\nMP3");
		Intent answer = search("Apple", 0);
		assertEquals("n. 苹果", answer.getStringExtra("search_des"));
		assertEquals("ˈæpl", answer.getStringExtra("search_pho"));
		assertArrayEquals("MP3".getBytes(), answer.getByteArrayExtra("search_sound"));
	}

	@Test
	public void chineseWordAnswersTheEntry() {
		assertTrue(search("太阳", 1).getStringExtra("search_des").contains("<b>太阳</b>"));
	}

	@Test
	public void unknownWordsAnswerNotFound() {
		Intent answer = search("applepie", 0);
		assertEquals(NOT_FOUND, answer.getStringExtra("search_des"));
		assertNull(answer.getStringExtra("search_pho"));
		assertEquals(NOT_FOUND, search("电脑", 1).getStringExtra("search_des"));
	}
}
