/*
 * Builds the home screen: a student image sized at run time, buttons to the study plan and manager
 * screens, a grid of six learning modules and a text block with total video, audio and reading
 * time. onCreate starts an update check on a new thread and, two seconds later on a timer thread,
 * checks free space on external storage and, only if that passes, on the video directory, asking
 * MyHandler to warn when either is too small. Each onResume reloads the three study times on a
 * background thread, which stores them in fields and then posts a message so MyHandler writes the
 * text on the main thread.
 */
package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.SystemSettingsController;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.example.hotimgdemo.SplashActivity;
import com.alrelor.android.app.dict.activity.DictIndexActivity;
import com.alrelor.android.app.dict.activity.HYDictIndexActivity;
import com.alrelor.android.app.recite.activity.ReciteIndexActivity;
import com.alrelor.android.tools.util.Size;
import com.alrelor.android.tools.util.UiUtil;
import com.alrelor.android.tools.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class IndexActivity extends MyActivity {

	/**
	 * Message codes understood by MyHandler.
	 */
	private final static int HANDLER_REFRESH_STUDY_TIME_VIEW = 0x00001001; // 显示已经学习的时间
	private final static int HANDLER_SHOW_AVAILABLE_DIALOG = 0x00001002; // 显示空间不足

	/**
	 * Thresholds compared with Util.getStorageAvailable: 10 * 1024 * 1024 = 10,485,760 for
	 * external storage and 50 * 1024 * 1024 = 52,428,800 for the video directory.
	 */
	private final static int MIN_OTHER_STORAGE_AVAILABLE = 10 * 1024 * 1024; // 最小内存10M
	private final static int MIN_VIDEO_STORAGE_AVAILABLE = 50 * 1024 * 1024; // 最小内存50M

	/**
	 * Icons and labels are paired by index, so both arrays must keep the same length and order;
	 * the grid size comes from the icon array, and the click switch uses the same positions.
	 */
	private static final int[] APP_ICON_LIST = { R.drawable.v0, R.drawable.dpdc,
			R.drawable.v4, R.drawable.v6, R.drawable.v7, R.drawable.v9,
			};
	private static final String[] APP_TEXT_LIST = { "英文词典", "图解词典", "记忆",
		"小喇叭", "阅读欣赏", "动画城",
		};

	private ImageView imageViewStudent = null;
	private Button buttonStudent = null;
	private Button buttonManager = null;
	private GridView gridView1 = null;
	private TextView textViewInfo = null;

	/**
	 * Written by LoadStudyTimeThread on its own thread and read by MyHandler once the refresh
	 * message arrives.
	 */
	private long videoTime = 0; // 已经学习的视频时长
	private long speakerTime = 0; // 已经学习的音频时长
	private long readTime = 0; // 已经阅读的时长

	/**
	 * Created with the activity on the main thread, so messages sent from the timer and loader
	 * threads are handled there.
	 */
	private MyHandler myHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		// 初始化对象
		init();

		// 检查程序更新
		new Thread(new CheckUpdateThread(true)).start();
		// 检查内存空间
		new Timer().schedule(new TimerTask() {
			// Runs on the Timer's thread 2000 ms after onCreate, so it reports through myHandler
			// and never shows the dialog itself. Because the video check sits in the else branch,
			// at most one warning is sent per run.
			@Override
			public void run() {

				// 先判断存储空间
				if (Util.getStorageAvailable(Environment
						.getExternalStorageDirectory().getPath()) < MIN_OTHER_STORAGE_AVAILABLE) {
					// 发送通知显示框
					myHandler.sendEmptyMessage(HANDLER_SHOW_AVAILABLE_DIALOG);
				} else { // 再判断其它空间
					SystemSettingsController ssc = new SystemSettingsController(
							IndexActivity.this);
					if (Util.getStorageAvailable(ssc.getVideoDirStorage()) < MIN_VIDEO_STORAGE_AVAILABLE) { // 存在视频的空间过小
						myHandler.sendEmptyMessage(HANDLER_SHOW_AVAILABLE_DIALOG);
					}
				}
			}
		}, 2000);

		// 动态设定imageViewStudent的宽高
		Size size = new Size(this);
		// Width and height get the same value from Size, making the image square; the params
		// object is changed in place before the first layout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewStudent
				.getLayoutParams();
		params.width = params.height = size.getIndexStudentWidth();

		// 进入学习计划
		buttonStudent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent studentPlanIntent = new Intent(IndexActivity.this,
						StudentPlanActivity.class);
				startActivity(studentPlanIntent);
			}
		});
		buttonManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent managerIntent = new Intent(IndexActivity.this,
						ManagerActivity.class);
				startActivity(managerIntent);
			}
		});
		gridView1.setAdapter(new AppGridAdapter());
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long arg3) {
				Intent intent;
				// Cases 0 to 5 follow the order of APP_TEXT_LIST, so reordering either array means
				// reordering these cases as well.
				switch (index) {
				case 0: { // 英文词典
					intent = new Intent(IndexActivity.this, DictIndexActivity.class);
					startActivity(intent);
					break;
				}
				case 1: { // 图解词典
					intent = new Intent(IndexActivity.this, SplashActivity.class);
					startActivity(intent);
					break;
				}
				case 2: { // 记忆
					intent = new Intent(IndexActivity.this, ReciteIndexActivity.class);
					startActivity(intent);
					break;
				}
				case 3: { // 小喇叭
					intent = new Intent(IndexActivity.this, SpeakerActivity.class);
					startActivity(intent);
					break;
				}
				case 4: { // 阅读欣赏
					intent = new Intent(IndexActivity.this, ReadActivity.class);
					startActivity(intent);
					break;
				}
				case 5: { // 动画城
					intent = new Intent(IndexActivity.this, CartoonActivity.class);
					startActivity(intent);
					break;
				}
				case 99: {
					intent = new Intent(IndexActivity.this, HYDictIndexActivity.class);
					startActivity(intent);
					break;
				}
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		requestIntent(intent);
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume, so time recorded in other screens is shown when the user comes
		// back here.
		super.onResume();

		// 加载视频、音频和阅读已经学习的时间
		new Thread(new LoadStudyTimeThread()).start();
	}

	private void requestIntent(Intent intent) {
	}

	/**
	 * 初始化对象
	 */
	private void init() {
		imageViewStudent = (ImageView) findViewById(R.id.imageViewStudent);
		buttonStudent = (Button) findViewById(R.id.buttonStudent);
		buttonManager= (Button) findViewById(R.id.buttonManager);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		textViewInfo = (TextView) findViewById(R.id.textViewInfo);
	}

	/**
	 * Inflates a new cell for each position without reusing the recycled view; the position
	 * indexes both arrays.
	 */
	private class AppGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return APP_ICON_LIST.length;
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {

			view = LayoutInflater.from(IndexActivity.this).inflate(
					R.layout.item_grid_index_app, null);

			ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			imageView1.setImageResource(APP_ICON_LIST[index]);

			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			textView1.setText(APP_TEXT_LIST[index]);

			return view;
		}
	}

	/**
	 * 获取视频、音频、阅读的已学习时长
	 */
	private class LoadStudyTimeThread implements Runnable {
		@Override
		public void run() {
			// The three totals are read here, off the main thread; the text view is only touched
			// once the message reaches MyHandler.
			StudyLogData studyLogData = new StudyLogData(IndexActivity.this);
			videoTime = studyLogData
					.getRuntimeByTypeFromDate(StudyLogBean.TYPE_VIDEO, 0); // 视频
			speakerTime = studyLogData
					.getRuntimeByTypeFromDate(StudyLogBean.TYPE_SPEAKER, 0); // 音频
			readTime = studyLogData
					.getRuntimeByTypeFromDate(StudyLogBean.TYPE_READ, 0); // 阅读

			myHandler.sendEmptyMessage(HANDLER_REFRESH_STUDY_TIME_VIEW);
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds a heading line followed by one line each for video, audio and reading, each
			// time formatted by Util.getStudyTimeString.
			case HANDLER_REFRESH_STUDY_TIME_VIEW: {

				StringBuilder sb = new StringBuilder();
				sb.append(">>成就<<").append("\n");
				sb.append("视频:").append(Util.getStudyTimeString(videoTime)).append("\n");
				sb.append("音频:").append(Util.getStudyTimeString(speakerTime)).append("\n");
				sb.append("阅读:").append(Util.getStudyTimeString(readTime)).append("\n");

				textViewInfo.setText(sb.toString());
				break;
			}
			// Warning shown when either storage check in onCreate falls below its threshold.
			case HANDLER_SHOW_AVAILABLE_DIALOG: {
				UiUtil.alert(IndexActivity.this, "提醒", android.R.drawable.ic_dialog_alert,
						"存储空间不足，可能会影响程序的正常使用！", "确定", null);
				break;
			}
			}
		}
	}
}
