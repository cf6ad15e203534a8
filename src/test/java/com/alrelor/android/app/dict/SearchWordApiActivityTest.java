package com.alrelor.android.app.dict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alrelor.android.app.dict.activity.SearchWordApiActivity;
import com.bribevex.app.nwyy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** the popup lookup (extra "word") */
@RunWith(RobolectricTestRunner.class)
public class SearchWordApiActivityTest {
	private SearchWordApiActivity activity;

	@Before
	public void open() {
		Dicts.open();
	}

	private String show(String word, int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchWordApiActivity.class).putExtra("word", word);
		activity = Robolectric.buildActivity(SearchWordApiActivity.class, intent).setup().get();
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsWordAndAddsIt() {
		assertEquals("n. 橙子\nn. 橙色\nadj. 橙色的", show("orange", R.id.textView2));
		assertEquals("[ˈɒrɪndʒ]", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.imageView2).getVisibility());
		activity.findViewById(R.id.imageView1).performClick();
		Intent insert = shadowOf(activity).getNextStartedActivity();
		Dicts.assertInsert(insert, "orange");
		assertEquals("n. 橙子  n. 橙色  adj. 橙色的", insert.getStringExtra("des"));
	}

	@Test
	public void unknownOrNoWord() {
		assertEquals("找不到对应的单词解释!", show("oranges", R.id.textView2));
		show(" ", R.id.textView2);
		assertEquals("参数错误!", ShadowToast.getTextOfLatestToast());
	}
}
