package com.alrelor.android.app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.app.dict.activity.DictIndexActivity;
import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.IndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** the English dictionary (home grid item 0, extra "word") */
@RunWith(RobolectricTestRunner.class)
public class DictIndexActivityTest {
	private DictIndexActivity activity;
	private ListView list;

	@Before
	public void open() {
		Dicts.open();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		((GridView) index.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(index).getNextStartedActivity().putExtra("word", "ele");
		activity = Robolectric.buildActivity(DictIndexActivity.class, intent).setup().get();
		list = activity.findViewById(R.id.listView1);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String word(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void lookUpShowsEntryLogsItAndAddsToWordBook() {
		View row = row(0);
		assertEquals("elephant", word(row));
		assertEquals("[ˈelɪfənt]", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals("elephant", ((TextView) activity.findViewById(R.id.textViewWord)).getText().toString());
		String html = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("n. 大象") && html.contains("大象有长长的鼻子"));

		activity.findViewById(R.id.imageViewNote).performClick();
		Dicts.assertInsert(shadowOf(activity).getNextStartedActivity(), "elephant");
		list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 0);
		Dicts.assertInsert(shadowOf(activity).getNextStartedActivity(), "eye");

		activity.findViewById(R.id.button2).performClick();
		ListView history = activity.findViewById(R.id.listView2);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("elephant", word(history.getAdapter().getView(0, null, history)));
	}

	/** a word the dictionary holds no entry for goes to no word book on a long press */
	@Test
	public void longPressOnWordWithoutEntryAddsNothing() throws Exception {
		Dicts.write("yhdict.dic", "apple\tˈæpl\tn. 苹果\t\n");
		((EditText) activity.findViewById(R.id.editText1)).setText("apple");
		assertEquals("apple", word(row(0)));
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noNearWordGoesBackToListStart() {
		((EditText) activity.findViewById(R.id.editText1)).setText("123");
		assertEquals(42, list.getAdapter().getCount());
		assertEquals("apple", word(row(0)));
	}
}
