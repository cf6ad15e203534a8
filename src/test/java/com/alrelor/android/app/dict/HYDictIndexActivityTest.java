package com.alrelor.android.app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.app.dict.activity.HYDictIndexActivity;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.bribevex.app.nwyy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** the Chinese dictionary (its manifest entry) */
@RunWith(RobolectricTestRunner.class)
public class HYDictIndexActivityTest {
	private ActivityController<HYDictIndexActivity> controller;
	private HYDictIndexActivity activity;

	@Before
	public void open() {
		Dicts.open();
	}

	/** leaves the dictionary as the app does (HY_End_Use) */
	@After
	public void close() {
		controller.pause();
	}

	/** starts the dictionary, types the word and taps the first row */
	private void lookUp(String word) {
		if (activity == null) {
			controller = Robolectric.buildActivity(HYDictIndexActivity.class).setup();
			activity = controller.get();
		}
		((EditText) activity.findViewById(R.id.editText1)).setText(word);
		ListView list = activity.findViewById(R.id.listView1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void lookUpFollowsLinksAndAddsToWordBook() {
		lookUp("大象");
		assertEquals("大象", text(R.id.textViewWord));
		WebView web = activity.findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("陆地上最大的哺乳动物"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "entry://xn--pss");
		assertEquals("大", text(R.id.textViewWord));
		assertEquals("大", text(R.id.editText1));

		activity.findViewById(R.id.imageViewNote).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		ReciteJni recite = ReciteJni.getInstance();
		recite.NoEnglish_Init_for_List();
		recite.View_Release();
		boolean added = false;
		for (int i = recite.View_LoadData(1) - 1; i >= 0; i--) {
			added |= "大".equals(recite.View_ItemData(i).strQuestion);
		}
		assertTrue(added);

		activity.findViewById(R.id.button2).performClick();
		assertEquals(1, ((ListView) activity.findViewById(R.id.listView2)).getAdapter().getCount());
	}

	@Test
	public void noteIconFollowsWhetherTheEntryHasAResult() throws Exception {
		Dicts.write("hydict.dic", "大\tdà\t大的\t<p>大</p>\n小\txiǎo\t小的\t\n");
		lookUp("小");
		assertFalse(activity.findViewById(R.id.imageViewNote).isEnabled());
		lookUp("大");
		assertEquals("大", text(R.id.textViewWord));
		assertTrue(activity.findViewById(R.id.imageViewNote).isEnabled());
		// a word whose first character isn't in the dictionary leaves the list as it was
		lookUp("电脑");
		assertEquals("大", text(R.id.textViewWord));
	}
}
