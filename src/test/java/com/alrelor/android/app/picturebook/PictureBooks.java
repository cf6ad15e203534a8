package com.alrelor.android.app.picturebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;
import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.ReadActivity;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

/** a picture book lesson file the test makes, its rows (behind the purchase check) and its opening from ModuleReadView */
class PictureBooks {
	static final String PWD = "pb9";

	/** lesson file <workDir>/pb/<parent>_1.rxj: entry 0 install xml, 1 cover, then dir/page.xml, dir/<n>.png, dir/<audio> */
	static File build(long parent, String dir, String pageXml, int pages, String... audios) throws Exception {
		File rxj = new File(AppUtil.getWorkDir() + "/pb/" + parent + "_1.rxj");
		rxj.getParentFile().mkdirs();
		rxj.delete();
		ZipFile zf = new ZipFile(rxj);
		add(zf, "0.xml", "<book/>".getBytes());
		add(zf, "0.jpg", png());
		add(zf, dir + "/page.xml", pageXml.getBytes("UTF-8"));
		for (int i = 1; i <= pages; i++) {
			add(zf, dir + "/" + i + ".png", png());
		}
		for (String a : audios) {
			add(zf, dir + "/" + a, ("ID3 " + a).getBytes());
		}
		zf.setComment(parent + "_1");
		return rxj;
	}

	private static void add(ZipFile zf, String name, byte[] data) throws Exception {
		ZipParameters p = new ZipParameters();
		p.setEncryptFiles(true);
		p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		p.setPassword(PWD);
		p.setSourceExternalStream(true);
		p.setFileNameInZip(name);
		zf.addStream(new ByteArrayInputStream(data), p);
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** the book and media rows an installed lesson has; returns the book id */
	static long install(long parent, File rxj, String mediaNo, String openApp) {
		long bookId = bookId(parent);
		BookBean b = new BookBean();
		b.setBookId(bookId);
		b.setParentId(parent);
		b.setTitle("绘本" + parent);
		b.setIstext(1);
		b.setStatus(1);
		new BookData(RuntimeEnvironment.getApplication()).insert(b);
		MediaBean m = new MediaBean();
		m.setBookId(bookId);
		m.setSuperId(parent);
		m.setMediaNo(mediaNo);
		m.setLessonPath(rxj.getPath());
		m.setPassword(PWD);
		m.setTitle("第" + parent + "课");
		m.setOpenApp(openApp);
		m.setMediaType(MediaBean.MEDIA_TYPE_TXT);
		m.setStatus(1);
		new MediaData(RuntimeEnvironment.getApplication()).saveMediaBean(m);
		return bookId;
	}

	static long bookId(long parent) {
		return parent * 1000 + 1;
	}

	/** the shipped dictionary copied as LoadingActivity does; media files of 10 s for the MediaPlayer; a touch screen */
	static void device() {
		new AndroidUtil(RuntimeEnvironment.getApplication()).copyDemonFile(AppUtil.getPublicDir() + File.separator + "yhdict.dic", "/res/raw/yhdict_dic");
		DictJni.getInstance().refreshData();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// 触屏设备: 点击的页面不抢焦点(否则 ViewPager.arrowScroll 不翻页)
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
	}

	/** ReadActivity opened on the book, its ModuleReadView's first lesson tapped: the intent it starts */
	static Intent open(long bookId) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra(ReadActivity.CURRENT_BOOK_ID_KEY, bookId);
		ReadActivity read = Robolectric.buildActivity(ReadActivity.class, i).setup().get();
		ExpandableListView list = ((ViewGroup) read.linearLayoutContent.getChildAt(0)).findViewById(R.id.listView1);
		for (int n = 0; n < 100 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0); n++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		list.expandGroup(0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		return shadowOf(read).getNextStartedActivity();
	}

	/** the English word book's entry for the word, or null */
	static NoteInfoBean wordBook(String word) {
		ReciteJni r = ReciteJni.getInstance();
		r.InitTable(1);
		r.View_Release();
		for (int i = 0; i < r.View_LoadData(1); i++) {
			if (r.View_ItemData(i).strQuestion.equals(word)) {
				return r.View_ItemData(i);
			}
		}
		return null;
	}

	/** runs the main looper ms milliseconds on, in steps, giving the app's threads time to answer */
	static void run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}
}
