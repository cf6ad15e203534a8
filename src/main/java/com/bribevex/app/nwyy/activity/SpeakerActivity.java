/*
 * Works like a reading screen for sound books. It hosts a ModuleSpeakerView, fills the side menu
 * on a background thread, and opens either the book named by the CURRENT_BOOK_ID_KEY extra or the
 * first parent. A needOpenBook flag links intent handling to onResume: each intent sets the flag,
 * and the handler clears it when it opens a book. So an intent that arrives after the menu is
 * loaded is handled on the next resume.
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
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.view.ModuleSpeakerView;
import com.alrelor.android.tools.util.MLog;

import java.util.List;

public class SpeakerActivity extends FrameActivity {
	
	public static final String PARAMS_KEY_MEDIA_ID = "MediaId";
	public static final String PARAMS_VIEW_TYPE = "ViewType";
	public static final String PARAMS_KEY_BOOK_ID = "BookId";
	
	public static final String CURRENT_BOOK_ID_KEY = "CURRENT_BOOK_ID_KEY";
	
	/**
	 * 应用模式模板
	 */
	public static final int VIEW_TYPE_APPMODEL = 0x0A001;
	public static final int VIEW_TYPE_COURSEWARE = 0xA002;
	
	private PopupWindow popupWindow = null;
	
	private ModuleSpeakerView moduleSpeakerView = null;
	
	private MyHandler myHandler = new MyHandler();
	
	private List<BookBean> bookList = null;
	private Object[][] bookParentArray = null;//书籍父级目录放入新的数组中
	
	private long currentParentId = 0;
	
	private long currentBookId = 0;
	
	/**
	 * Set by every non-null intent and cleared by the handler, so each intent leads to one open on
	 * resume.
	 */
	private boolean needOpenBook = false;
	
	private static final int HANDLER_SHOW_LOGIN = 0x1001;
	private static final int HANDLER_OPEN_BOOK = 0x1001;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFrameTitle("小喇叭");
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookBean bookBean = bookList.get(position);
				if (bookBean != null) {
					moduleSpeakerView.open(bookBean.getParentId(), 0);
				}
			}
		});
		
		moduleSpeakerView = new ModuleSpeakerView(this);
		moduleSpeakerView.setOnFrameListener(new OnFrameListener() {
			@Override
			public void showLeftListView() {
				SpeakerActivity.this.showLeftListView();
			}
			@Override
			public void hideLeftListView() {
				SpeakerActivity.this.hideLeftListView();
			}
		});
		showView(moduleSpeakerView);
		requestIntent(getIntent());
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (bookParentArray == null) {
			new LoadParentBookThread().start();
		} else if (needOpenBook) {
			// With the menu already loaded, a pending book is opened through the handler after a
			// 200 ms delay.
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(HANDLER_OPEN_BOOK);
				}
			}, 200);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MLog.i("应用程序 onPause .");
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		MLog.i("应用程序 onStop .");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		moduleSpeakerView.onDestroy();
		MLog.i("应用程序 onDestroy .");
	}
	@Override
	public Object[][] getMenuData() {
		return bookParentArray;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The book is not opened here. onResume, which follows onNewIntent when the activity comes
		// back to the front, sees needOpenBook and opens it.
		requestIntent(intent);
	}
	private void requestIntent(Intent intent) {
		if (intent != null) {
			currentBookId = intent.getLongExtra(SpeakerActivity.CURRENT_BOOK_ID_KEY, 0);
			// Integer division: book id 5003 gives parent 5. Ids below 1000 give 0, which means no
			// specific book.
			currentParentId = currentBookId / 1000;
			needOpenBook = true;
		}
	}
	//加载父节点目录信息
	private class LoadParentBookThread extends Thread {
		/**
		 * Same as the reading screen, but it queries findParentBookBySound. It posts the open
		 * message whether or not any books were found.
		 */
		public void run() {
			BookData bookData = new BookData(SpeakerActivity.this);
			bookList = bookData.findParentBookBySound();
			if (bookList != null && bookList.size() > 0) {
				bookParentArray = new Object[bookList.size()][2];
				for (int i=0;i<bookList.size();i++) {
					bookParentArray[i][0] = bookList.get(i).getTitle();
					bookParentArray[i][1] = R.drawable.sc_icon_tabbar_my_press;
					
					if (currentParentId > 0 && bookList.get(i).getParentId() == currentParentId) {
						moduleShowIndex = i;
					}
				}
			}
			refreshListView();
			myHandler.sendEmptyMessage(HANDLER_OPEN_BOOK);
		}
	}
	/**
	 * 消息处理
	 */
	private class MyHandler extends Handler {
		public MyHandler() {}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case HANDLER_OPEN_BOOK:
				// Cleared before opening, so a later resume does not open the same book again.
				needOpenBook = false;
				if (bookList != null && bookList.size() > 0 && moduleShowIndex < bookList.size()) {
					if (currentParentId > 0 && currentBookId > 0) {
						// Both ids must be positive. Otherwise the first parent in the list is
						// opened with book 0, and an empty or null list leads to open(0, 0).
						moduleSpeakerView.open(currentParentId, currentBookId);
					}else {
						moduleSpeakerView.open(bookList.get(0).getParentId(), 0);
					}
				}else {
					moduleSpeakerView.open(0,0);
				}
				break;
			}
		}
	}
}
