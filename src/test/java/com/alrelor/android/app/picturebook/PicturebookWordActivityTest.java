package com.alrelor.android.app.picturebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.android.app.picturebook.activity.PicturebookWordActivity;
import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.tools.view.JazzyViewPager.JazzyViewPager;
import com.bribevex.app.nwyy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** the word cards opened from ModuleReadView: cards, drawer, dictionary bar, "save all" into the word book */
@RunWith(RobolectricTestRunner.class)
public class PicturebookWordActivityTest {
	static final String CARDS = "<book id=\"2\" name=\"单词\">"
			+ "<page id=\"1\" src=\"1.png\" audio=\"Cat.mp3\" en=\"cat\" cn=\"猫\" ps=\"kæt\"/>"
			+ "<page id=\"2\" src=\"2.png\" audio=\"dog.mp3\" en=\"dog\" cn=\"狗\" ps=\"dɒɡ\"/></book>";

	Activity a;
	JazzyViewPager pager;
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void open() throws Exception {
		PictureBooks.device();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		Intent intent = PictureBooks.open(PictureBooks.install(9010, PictureBooks.build(9010, "w01", CARDS, 2, "cat.mp3", "dog.mp3"), "W01", "com.example.word"));
		assertEquals(PicturebookWordActivity.class.getName(), intent.getComponent().getClassName());
		a = Robolectric.buildActivity(PicturebookWordActivity.class, intent).setup().get();
		PictureBooks.run(600);
		pager = a.findViewById(R.id.jazzyViewPager1);
	}

	/** the card's view in the pager */
	ViewGroup card(int i) {
		for (int n = 0; n < pager.getChildCount(); n++) {
			if (((TextView) pager.getChildAt(n).findViewById(R.id.textView2)).getText().toString().equals(i == 0 ? "猫" : "狗")) {
				return (ViewGroup) pager.getChildAt(n);
			}
		}
		throw new AssertionError("no card " + i);
	}

	@Test
	public void saveAllPutsEveryCardInTheWordBook() throws Exception {
		assertEquals(2, pager.getAdapter().getCount());
		a.findViewById(R.id.imageButtonList).performClick();
		PictureBooks.run(100);
		ListView list = a.findViewById(R.id.listView1);
		assertEquals(2, list.getChildCount());
		assertEquals("dɒɡ", ((TextView) list.getChildAt(1).findViewById(R.id.textView3)).getText().toString());
		a.findViewById(R.id.buttonSaveAll).performClick();
		PictureBooks.run(300);
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());

		for (String[] w : new String[][] { { "cat", "猫", "kæt" }, { "dog", "狗", "dɒɡ" } }) {
			NoteInfoBean b = PictureBooks.wordBook(w[0]);
			assertEquals(w[1], b.strAnswer);
			assertEquals(w[2], b.strPS);
			assertEquals(NoteInfoBean.DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_IMG | NoteInfoBean.DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_MP3, b.wFlags & 3);
		}
	}

	@Test
	public void cardWordOpensTheDictionaryBar() throws Exception {
		((TextView) card(0).findViewById(R.id.textView1)).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.dictBarView).getVisibility());
		assertEquals("n. 猫", ((TextView) a.findViewById(R.id.textViewDes)).getText().toString());
	}

	@Test
	public void cardAudioLoops() throws Exception {
		MediaPlayer first = players.get(players.size() - 1);
		assertTrue(first.isPlaying());
		PictureBooks.run(10500);
		assertTrue(players.get(players.size() - 1).isPlaying());
	}

	@Test
	public void autoplayTurnsToTheNextCardAndTheDrawerPicksOne() throws Exception {
		a.findViewById(R.id.imageButtonAutoplay).performClick();
		PictureBooks.run(5000);
		assertEquals(0, pager.getCurrentItem());
		PictureBooks.run(5500);
		assertEquals(1, pager.getCurrentItem());
		a.findViewById(R.id.imageButtonList).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutWordList).getVisibility());
		ListView list = a.findViewById(R.id.listView1);
		PictureBooks.run(100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		PictureBooks.run(50);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("自动播放停止", ShadowToast.getTextOfLatestToast());
	}
}
