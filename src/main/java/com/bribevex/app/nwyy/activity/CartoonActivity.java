/*
 * Shows the cartoon module with a side menu of parent books. onCreate wires the menu clicks and
 * the module's show/hide callbacks, then reads the target book id from the intent. onResume starts
 * one thread that fills bookList and bookParentArray, which getMenuData returns, and another that
 * may unlock new videos according to the player settings. When the menu thread finishes, it posts
 * HANDLER_OPEN_BOOK to MyHandler, which opens either the intent's book or the module at
 * moduleShowIndex. The book list, menu array and current ids are shared between these threads and
 * the handler.
 */
package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.view.ModuleCartoonView;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.List;

/**
 * 动画城.
 *
 */
public class CartoonActivity extends FrameActivity {

	/** 课程课件参数 */
	public static final String PARAMS_VIEW_TYPE = "ViewType";
	public static final String PARAMS_KEY_BOOK_ID = "BookId";
	public static final String PARAMS_KEY_MEDIA_ID = "MediaId";
	
	public static final int VIEW_TYPE_APPMODEL = 0xA001;			// 课程
	public static final int VIEW_TYPE_COURSEWARE = 0xA002;		// 课件
	
	public static final String CURRENT_BOOK_ID_KEY = "CURRENT_BOOK_ID_KEY";
	
	private PopupWindow popupWindow = null;
	private ModuleCartoonView moduleCartoonView = null;
	/**
	 * Created during construction, so the handler is tied to the thread that builds the activity,
	 * and messages posted from worker threads run there.
	 */
	private MyHandler myHandler = new MyHandler();
	
	private static final int HANDLER_OPEN_BOOK = 0x1001;
	
	// 菜单列表数据
	private List<BookBean> bookList = null;
	/**
	 * One row per entry of bookList: index 0 holds the title and index 1 holds an icon resource
	 * id.
	 */
	private Object[][] bookParentArray = null;
	
	private long currentParentId = 0;
	private long currentBookId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setFrameTitle("动画城");
		setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes bookList directly, so the menu rows must stay in
				// the same order as bookList.
				BookBean bookBean = bookList.get(position);
				if(bookBean != null) {
					// 模块显示
					moduleCartoonView.open(bookBean.getParentId(), 0);
				}
			}
		});
		
		moduleCartoonView = new ModuleCartoonView(this);
		moduleCartoonView.setOnFrameListener(new OnFrameListener() {
			
			@Override
			public void showLeftListView() {
				CartoonActivity.this.showLeftListView();
			}
			
			@Override
			public void hideLeftListView() {
				CartoonActivity.this.hideLeftListView();
			}
		});
		// 显示主要内容视图.
		showView(moduleCartoonView);
		// 处理Intent
		requestIntent(getIntent());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The menu is loaded only once per activity instance, but the unlock check below runs on
		// every resume.
		if(bookParentArray == null) {
			// 加载菜单数据.
			new LoadParentBookThread().start();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				openNewMedia();
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		requestIntent(intent);
	}
	
	private void requestIntent(Intent intent) {
		if(intent != null) {
			currentBookId = intent.getLongExtra(CURRENT_BOOK_ID_KEY, 0);
			// The parent id comes from integer division, so book 12034 gives parent 12. A missing
			// extra leaves both ids at 0, which the handler treats as no preselected book.
			currentParentId = currentBookId / 1000;
		}
	}

	/**
	 * 开启新的视频
	 */
	private void openNewMedia() {
		MLog.i("检测是否有需要新开启的视频.");
		PlayerSettingsController psc = new PlayerSettingsController(this);
		// n indexes VIDEO_OPEN_VALUE for the log and selects the case below; a value with no
		// matching case unlocks nothing.
		int n = psc.getVideoOpenConfig();
		MLog.i("视频开启方式:" + n + "[" + PlayerSettingsController.VIDEO_OPEN_VALUE[n] + "]");
		MediaData mediaData = new MediaData(this);
		long time = 0;
		int cnt = 0;
		// Each case counts media made effective since a cutoff from Util.getTimeOffsetDay divided
		// by 1000. Cases 0, 1 and 2 use offsets of -2, -1 and 0 days and allow an unlock when the
		// count is 0. Cases 3 and 4 use offset 0 and allow one when the count is below 2 or 3.
		// Every case requests a single video.
		switch(n) {
		case 0:
			time = Util.getTimeOffsetDay(-2) / 1000;
			if(mediaData.countEffectiveByTime(time) < 1) {
				MLog.i("可以解锁一个视频");
				int m = effectiveMedia(psc.isOpenVideoTest(), 1);
				MLog.i("已成功解锁" + m + "个视频");
			}
			break;
		case 1:
			time = Util.getTimeOffsetDay(-1) / 1000;
			if(mediaData.countEffectiveByTime(time) < 1) {
				MLog.i("可以解锁一个视频");
				int m = effectiveMedia(psc.isOpenVideoTest(), 1);
				MLog.i("已成功解锁" + m + "个视频");
			}
			break;
		case 2:
			time = Util.getTimeOffsetDay(0) / 1000;
			if(mediaData.countEffectiveByTime(time) < 1) {
				MLog.i("可以解锁一个视频");
				int m = effectiveMedia(psc.isOpenVideoTest(), 1);
				MLog.i("已成功解锁" + m + "个视频");
			}
			break;
		case 3:
			time = Util.getTimeOffsetDay(0) / 1000;
			cnt = mediaData.countEffectiveByTime(time);
			if(cnt < 2) {
				MLog.i("可以解锁" + (2 - cnt) + "个视频");
				int m = effectiveMedia(psc.isOpenVideoTest(), 1);
				MLog.i("已成功解锁" + m + "个视频");
			}
			break;
		case 4:
			time = Util.getTimeOffsetDay(0) / 1000;
			cnt = mediaData.countEffectiveByTime(time);
			if(cnt < 3) {
				MLog.i("可以解锁" + (3 - cnt) + "个视频");
				int m = effectiveMedia(psc.isOpenVideoTest(), 1);
				MLog.i("已成功解锁" + m + "个视频");
			}
			break;
		}
	}
	/**
	 * 激活视频（解锁）
	 * @param videoTest 是否需要先完成答题
	 * @param n 几个
	 * @return 解锁成功的个数
	 */
	private int effectiveMedia(boolean videoTest, int n) {
		MediaData mediaData = new MediaData(this);
		if(videoTest) {
			// When tests are required, any video with an unfinished test blocks unlocking; for
			// example, m = 2 makes the method return 0.
			int m = mediaData.countNotTestComplete();
			if(m < 1) {
				mediaData.effectiveMediaByNumber(n);
			} else {
				MLog.i("还有" + m + "个视频为答题.无法解锁新的视频.");
				n = 0;
			}
		} else {
			mediaData.effectiveMediaByNumber(n);
		}
		// Returns the requested count, or 0 when blocked; it does not read back how many videos
		// MediaData actually changed.
		return n;
	}
	
	@Override
	public Object[][] getMenuData() {
		return bookParentArray;
	}
	
	private class LoadParentBookThread extends Thread {
		@Override
		public void run() {
			BookData bookData = new BookData(CartoonActivity.this);
			bookList = bookData.findParentBookByVideo();
			if(bookList != null && bookList.size() > 0) {
				bookParentArray = new Object[bookList.size()][2];
				for(int i =0; i < bookList.size(); i++) {
					bookParentArray[i][0] = bookList.get(i).getTitle();
					bookParentArray[i][1] = R.drawable.sc_icon_tabbar_my_press;
					// 查找当前视频所在的父
					if(currentParentId > 0) {
						if(bookList.get(i).getParentId() == currentParentId) {
							moduleShowIndex = i;
						}
					}
				}
			}
			refreshListView();
			// Opening the module goes through the handler so the view is changed on the handler's
			// thread rather than this worker thread.
			myHandler.sendEmptyMessage(HANDLER_OPEN_BOOK);
		}
	}
	
	private class MyHandler extends Handler {
		public MyHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLER_OPEN_BOOK:
				// The bounds check keeps moduleShowIndex inside bookList; a null or empty list
				// opens (0, 0) instead.
				if(bookList != null && bookList.size() > 0 && moduleShowIndex < bookList.size()) {
					// The intent's target takes priority over moduleShowIndex only when both the
					// parent and book ids are positive.
					if(currentParentId > 0 && currentBookId > 0) {
						moduleCartoonView.open(currentParentId, currentBookId);
					} else {
						moduleCartoonView.open(bookList.get(moduleShowIndex).getParentId(), 0);
					}
				} else {
					moduleCartoonView.open(0, 0);
				}
				break;
			}
		}
	}
}
