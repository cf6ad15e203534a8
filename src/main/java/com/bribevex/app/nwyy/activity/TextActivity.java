/*
 * Shows a GBK-encoded text file and lets the user tap words to look them up in the dictionary.
 * onCreate and onNewIntent both pass the intent to openFile, which resolves the media record,
 * reads the text and fills the ClickTextView. A selected word fills a dictionary bar that hides
 * itself after 6 seconds unless pinned: HideSearchViewThread is posted with a delay and sends a
 * message that MyHandler turns into hiding the bar. onResume stamps startTime and onPause calls
 * saveStudyLog, so each visible stretch becomes one study log entry and advances today's reading
 * plan for the book.
 */
package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.bribevex.app.nwyy.data.WordHistoryData;
import com.alrelor.android.app.dict.bean.WordBean;
import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.UiUtil;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.textView.ClickTextView;

import java.io.File;

public class TextActivity extends MyActivity {

	/**
	 * Charset handed to AppUtil.getTextContents when decoding the file.
	 */
	private static final String CHARSET = "GBK";

	private Button buttonBack = null;

	private TextView textViewTitle = null;

	private RelativeLayout dictBarView = null;

	private TextView textViewWord = null;

	private TextView textViewPho = null;

	private TextView textViewDes = null;

	private ImageButton imageButtonDictClose = null;

	private ImageButton imageButtonDictFixed = null;

	private ImageButton imageButtonDictAdd = null;

	private ClickTextView clickTextView1 = null;

	private MyHandler myHandler = null;
	/**
	 * The same Runnable instance is posted and removed, so removeCallbacks cancels exactly the
	 * pending auto-hide.
	 */
	private HideSearchViewThread hideSearchViewThread = null;
	private static final int HANDLER_HIDE_SEARCH_VIEW = 4100;
	/**
	 * True while the bar is pinned; a pinned bar never gets an auto-hide scheduled.
	 */
	private boolean showDictFixed = false;

	private DictJni dictJni = null;

	/**
	 * Taken from the intent with default 0 and used for the media lookup and the open count.
	 */
	private long mediaId = 0L;

	private File mediaFile = null;

	public static final String OPEN_FILE_PARAM_KEY = "OpenFilePath";
	public static final String OPEN_MEDIA_ID_PARAM_KEY = "OpenMediaId";

	/**
	 * 媒体对象
	 */
	private MediaBean mediaBean = null;

	/**
	 * 开始时间
	 */
	private long startTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);

		myHandler = new MyHandler();

		dictJni = DictJni.getInstance();

		hideSearchViewThread = new HideSearchViewThread();

		init();

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to ReadActivity and finishes this screen.
				Intent readIntent = new Intent(TextActivity.this, ReadActivity.class);
				startActivity(readIntent);
				finish();
			}
		});


		clickTextView1.setOnSelectWordListener(new ClickTextView.OnSelectWordListener() {
			@Override
			public void onSelectWord(String word) {
				MLog.i("选取单词:" + word);
				showInfoByWord(word);
			}
		});

		imageButtonDictFixed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unpinning restarts a full 6000 ms hide countdown, while pinning cancels any
				// countdown already pending.
				if (showDictFixed) {
					showDictFixed = false;
					imageButtonDictFixed.setImageResource(R.drawable.selector_dict_btn_hide);
					myHandler.removeCallbacks(hideSearchViewThread);
					myHandler.postDelayed(hideSearchViewThread, 6000);
				} else {
					showDictFixed = true;
					imageButtonDictFixed.setImageResource(R.drawable.selector_dict_btn_show);
					myHandler.removeCallbacks(hideSearchViewThread);
				}
			}
		});

		imageButtonDictClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dictBarView.setVisibility(View.GONE);
			}
		});

		// Runs last so that every view and listener is ready before text is set or an alert is
		// shown.
		openFile(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reopens the file in this activity, replacing the shown text and mediaBean.
		openFile(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saving on pause means time is logged whenever the screen leaves the foreground, not only
		// when it closes.
		saveStudyLog();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restamped on each resume, so a log covers only the time since the screen last became
		// visible.
		startTime = System.currentTimeMillis();
	}

	private void init() {
		buttonBack = (Button) findViewById(R.id.buttonBack);

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		dictBarView = (RelativeLayout) findViewById(R.id.dictBarView);
		textViewWord = (TextView) findViewById(R.id.textViewWord);
		textViewPho = (TextView) findViewById(R.id.textViewPho);
		textViewDes = (TextView) findViewById(R.id.textViewDes);
		clickTextView1 = (ClickTextView) findViewById(R.id.clickTextView1);

		imageButtonDictClose = (ImageButton) findViewById(R.id.imageButtonDictClose);
		imageButtonDictFixed = (ImageButton) findViewById(R.id.imageButtonDictFixed);
		imageButtonDictAdd = (ImageButton) findViewById(R.id.imageButtonDictAdd);

	}

	private void saveStudyLog() {
		// Elapsed seconds since onResume; only stretches above 10 s and below 10800 s (3 h) are
		// logged. For example, pausing 95 s after resume logs 95.
		int readTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (mediaBean != null && readTime > 10 && readTime < 3600 * 3) {
			StudyLogBean studyLogBean = new StudyLogBean();
			studyLogBean.setBookId(mediaBean.getBookId());
			studyLogBean.setMediaId(mediaBean.getMediaId());
			studyLogBean.setMediaNo(mediaBean.getMediaNo());
			studyLogBean.setTitle(mediaBean.getTitle());
			// Start and end are stored in seconds, while createTime keeps milliseconds and
			// createDate is derived from it.
			studyLogBean.setStaTime(startTime / 1000);
			studyLogBean.setEndTime(System.currentTimeMillis() / 1000);
			studyLogBean.setStudyTimes(readTime);
			studyLogBean.setCreateTime(startTime);
			studyLogBean.setCreateDate(Util.getDateInt(startTime));
			studyLogBean.setStudyType(StudyLogBean.TYPE_READ);

			StudyLogData studyLogData = new StudyLogData(this);
			long n = studyLogData.insert(studyLogBean);
			MLog.i("插入播放记录:" + n);

			TodayPlanData tpd = new TodayPlanData(this);
			// Looks up today's plan of type 1 for this book; without one, only the log entry is
			// written.
			TodayPlanBean tpb = tpd.findTodayByBookIdAndType(mediaBean.getBookId(), 1, 0);
			if (tpb != null) {
				MLog.i("计划不等于空.信息:" + tpb);
				// With no required time, seconds just accumulate. If the new total exceeds the
				// required time, progress becomes 100 and status 1. Otherwise progress is the
				// percentage: 600 s already spent plus 300 read, out of 1800, gives 900/1800*100 =
				// 50.
				if (tpb.getPlanCostTimes() == 0)
					tpb.setPlanTimes(tpb.getPlanTimes() + readTime);
				else if (tpb.getPlanTimes() + readTime > tpb.getPlanCostTimes()) {
					tpb.setPlanTimes(tpb.getPlanTimes() + readTime);
					tpb.setPlanTotalProgress(100);
					tpb.setPlanStatus(1);
				} else {
					tpb.setPlanTimes(tpb.getPlanTimes() + readTime);
					tpb.setPlanTotalProgress((int) (((float) tpb.getPlanTimes() / (float) tpb.getPlanCostTimes()) * 100));
				}
				MLog.i(tpb);
				tpd.update(tpb);
			} else {
				MLog.i("今天没有该书籍的任务!");
			}


		}
		// Cleared after every call; onResume sets it again before the next measurement.
		startTime = -1;
	}

	private void openFile(Intent intent) {
		// A missing path only shows a message and returns, so any previously loaded text and
		// mediaBean stay.
		if (intent == null || intent.getStringExtra(OPEN_FILE_PARAM_KEY) == null) {
			sendMessage("缺少参数!");
			return;
		}
		String filePath = intent.getStringExtra(OPEN_FILE_PARAM_KEY);
		mediaId = intent.getLongExtra(OPEN_MEDIA_ID_PARAM_KEY, 0);
		MediaData mediaData = new MediaData(this);
		File file = new File(filePath);
		// Each failure below shows an alert whose confirm button finishes the activity; the open
		// count is incremented only after the text has been read.
		if (!file.exists() || !file.isFile()) {
			UiUtil.alert(this, "提示", android.R.drawable.ic_dialog_alert, "文件已被删除？\n\n请在首页点击该教材尝试重新安装。", "确定", new UiUtil.UiCallBak() {
				@Override
				public void call() {
					finish();
				}
			});
			return;
		}
		mediaFile = file;
		mediaBean = mediaData.findById(mediaId);
		if (mediaBean == null) {
			UiUtil.alert(this, "提示", android.R.drawable.ic_dialog_alert, "读取数据失败！\n\n请在首页点击该教材尝试重新安装。", "确定", new UiUtil.UiCallBak() {
				@Override
				public void call() {
					finish();
				}
			});
			return;
		}
		textViewTitle.setText(mediaBean.getTitle());
		// The record's password and file name are passed with the file; a null result is treated
		// as a failed open.
		String text = AppUtil.getTextContents(mediaFile, mediaBean.getPassword(), mediaBean.getFileName(), CHARSET);
		if (text == null) {
			UiUtil.alert(this, "提示", android.R.drawable.ic_dialog_alert, "文件打开失败!\n\n请在首页点击该教材尝试重新安装。", "确定", new UiUtil.UiCallBak() {
				@Override
				public void call() {
					finish();
				}
			});
			return;
		}
		mediaData.addOpenNumber(mediaId);
		clickTextView1.setText(text);
	}


	private void showInfoByWord(String word) {
		if (word != null && word.trim().length() > 0) {
			// Returning true consumes every touch on the bar, so taps on it do not fall through to
			// the text underneath.
			dictBarView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			if (dictBarView.getVisibility() == View.GONE) {
				dictBarView.setVisibility(View.VISIBLE);
			}
			// Every lookup restarts the 6 s countdown unless pinned, so the bar stays up for a
			// full interval after each new word.
			if (showDictFixed) {
				myHandler.removeCallbacks(hideSearchViewThread);
			} else {
				myHandler.removeCallbacks(hideSearchViewThread);
				myHandler.postDelayed(hideSearchViewThread, 6000);
			}
			// Cleared first so the add button does nothing unless this lookup succeeds and
			// installs a listener for the new word.
			imageButtonDictAdd.setOnClickListener(null);
			MLog.i("取词翻译:" + word);
			if (dictJni.existYYDict()) {
				long itemNo = dictJni.FindWord(word);
				MLog.i("itemNo:" + itemNo);
				// Only item numbers from 0 up to, but not including, 0xffffffffL are used;
				// anything else shows the not-found text.
				if (itemNo > -1L && itemNo < 0xffffffffL) {
					final WordBean wordBean = dictJni.GetWordByItemNo(itemNo);
					if (wordBean != null) {
						MLog.i("wordBean:" + wordBean);
						MLog.i("单词:" + wordBean.word);
						textViewWord.setText(wordBean.word);
						if (wordBean.des != null) {
							// Each run of two spaces in the definition becomes a line break.
							MLog.i("解释:" + wordBean.des.replaceAll("[ ]{2}", "\n"));
							textViewDes.setText(wordBean.des.replaceAll("[ ]{2}", "\n"));
						}
						if (wordBean.pho != null && wordBean.pho.length() > 0) {
							MLog.i("音标:" + wordBean.pho);
							textViewPho.setText("[" + wordBean.pho + "]");
						} else {
							textViewPho.setText("");
						}
						final byte[] soundData = dictJni.GetSoundByWord(wordBean.word);
						if (soundData != null) {
							int len = soundData.length;
						}
						// Every successful lookup is also recorded in the word history.
						WordHistoryData wordHistoryData = new WordHistoryData(this);
						long n = wordHistoryData.addWord(wordBean.word, wordBean.pho, wordBean.des);
						MLog.i("单词添加:" + n);

						imageButtonDictAdd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Hands the word, phonetic and definition to another activity via
								// an implicit ACTION_PICK intent, with a flag for whether
								// dictionary sound data exists.
								Intent insertIntent = new Intent(Intent.ACTION_PICK, Uri.parse("com.alrelor.android.app.recitenote.activity.InsertActivity.scheme://com.alrelor.android.app.recitenote.activity.InsertActivity.path/"));
								insertIntent.putExtra("word", wordBean.word);
								insertIntent.putExtra("pho", wordBean.pho);
								insertIntent.putExtra("des", wordBean.des);
								insertIntent.putExtra("isDictSound", (soundData != null));
								insertIntent.putExtra("isForDict", true);
								startActivity(insertIntent);
							}
						});
					}
				} else {
					textViewWord.setText(word);
					textViewDes.setText("该单词找不到相应的解释!");
					textViewPho.setText("");
				}
			} else {
				textViewWord.setText(word);
				textViewDes.setText("缺少字典文件!查词失败!");
				textViewPho.setText("");
				sendMessage("缺少字典文件!");
			}
		}
	}

	/**
	 * Runs on the main thread, so hiding the bar is safe to do from the message posted by
	 * HideSearchViewThread.
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_HIDE_SEARCH_VIEW:
					dictBarView.setVisibility(View.GONE);
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Posted with a delay through myHandler; when it runs, it sends the message that hides the
	 * bar.
	 */
	private class HideSearchViewThread implements Runnable {
		public void run() {
			myHandler.sendEmptyMessage(HANDLER_HIDE_SEARCH_VIEW);
		}
	}
}
