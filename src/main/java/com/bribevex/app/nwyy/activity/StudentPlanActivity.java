/*
 * Lists the user's plans for today and opens the matching study screen when one is tapped.
 * onResume reloads the plans from TodayPlanData into todayPlanBeanList, which the inner
 * LogListAdapter reads for both row count and row content. The click listener indexes the same
 * list and branches on plan type to a reading, speaking, video, plan-editing or word-study screen.
 * Each row's status badge is chosen by the first matching condition among progress, status, time
 * spent and the plan's start and end times.
 */
package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.controller.MediaFileByRXJ;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.util.Util;

import java.util.List;

/**
 * 学习计划
 */
public class StudentPlanActivity extends MyActivity {

	private ListView listView1 = null;

	private List<TodayPlanBean> todayPlanBeanList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_plan);
		// init must run before the adapter is attached because it assigns listView1, and the
		// adapter must exist before onResume, which casts getAdapter() in loadTodayPlanData.
		init();

		listView1.setAdapter(new LogListAdapter());
		listView1.setCacheColorHint(0);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list that getCount sizes, so rows and plans stay
				// aligned as long as both read the current todayPlanBeanList.
				TodayPlanBean todayPlanBean = todayPlanBeanList.get(position);
				if (todayPlanBean.getPlanType() == 1) {
					Intent setPlanIntent = new Intent(StudentPlanActivity.this, ReadActivity.class);
					setPlanIntent.putExtra("CURRENT_BOOK_ID_KEY", todayPlanBean.getBookId());
					startActivity(setPlanIntent);
				} else if (todayPlanBean.getPlanType() == 2) {
					Intent setPlanIntent = new Intent(StudentPlanActivity.this, SpeakerActivity.class);
					setPlanIntent.putExtra("CURRENT_BOOK_ID_KEY", todayPlanBean.getBookId());
					startActivity(setPlanIntent);
				} else if (todayPlanBean.getPlanType() == 3) {
					// Type 3 resumes the book's last opened video; if none is found, only an error
					// message is shown.
					MediaBean mediaBean = new MediaData(StudentPlanActivity.this).findLastOpenVideo(todayPlanBean.getBookId());
					if (mediaBean != null) {
						// MediaFileByRXJ supplies the media type, file URI and ids that
						// VideoBgActivity receives as extras, with autoPlay off.
						MediaFileAbstractService mfas = new MediaFileByRXJ(StudentPlanActivity.this, mediaBean, false);
						Intent videoBgIntent = new Intent(StudentPlanActivity.this, VideoBgActivity.class);
						videoBgIntent.putExtra("media_file_type", mfas.getMediaType());
						videoBgIntent.putExtra("media_file_path", mfas.getFileUri());
						videoBgIntent.putExtra("book_id", mfas.getBookId());
						videoBgIntent.putExtra("media_id", mfas.getMediaId());
						videoBgIntent.putExtra("autoPlay", false);
						startActivity(videoBgIntent);
					} else
						sendMessage("参数错误！");
				} else if (todayPlanBean.getPlanType() == 4) {

				} else if (todayPlanBean.getPlanType() == 99) {
					Intent setPlanIntent = new Intent(StudentPlanActivity.this, UserPlaningActivity.class);
					setPlanIntent.putExtra("TodayPlanId", todayPlanBean.getTodayPlanId());
					startActivity(setPlanIntent);
				} else if (todayPlanBean.getPlanType() == 10001) {
					// Word-study plans load view data with argument 5; a result above 0 means
					// there is something to study. Otherwise NoEnglish_Init_for_Study_Nomal is run
					// and the load is retried once, and a toast is shown if it still returns 0.
					final ReciteJni reciteJni = ReciteJni.getInstance();
					reciteJni.InitTable(1);
					reciteJni.View_Release();

					if (reciteJni.View_LoadData(5) > 0) {
						Intent intent = new Intent(StudentPlanActivity.this, StudyActivity.class);
						startActivity(intent);
					} else {
						reciteJni.NoEnglish_Init_for_Study_Nomal();
						reciteJni.View_Release();
						if (reciteJni.View_LoadData(5) > 0) {
							Intent intent = new Intent(StudentPlanActivity.this, StudyActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(StudentPlanActivity.this, "没有需要学习/复习的单词!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadTodayPlanData();
	}

	private void init() {
		listView1 = (ListView) findViewById(R.id.listView1);
	}

	public void loadTodayPlanData() {
		TodayPlanData tpd = new TodayPlanData(this);
		todayPlanBeanList = tpd.findUserPlanOrToday();

		// The cast depends on onCreate having attached a LogListAdapter; notifying it makes the
		// list re-read the replaced todayPlanBeanList.
		BaseAdapter baseAdapter = (BaseAdapter) listView1.getAdapter();
		baseAdapter.notifyDataSetChanged();
	}


	public class LogListAdapter extends BaseAdapter {
		public LogListAdapter() {
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, so nothing is drawn before the first load.
			return (todayPlanBeanList != null ? todayPlanBeanList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterItem adapterItem = null;
			// Rows reuse the holder stored in the view tag, so findViewById runs only once, for
			// freshly inflated rows.
			if (convertView != null && convertView.getTag() != null) {
				adapterItem = (AdapterItem) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(StudentPlanActivity.this).inflate(R.layout.item_list_today_user_plan, null);
				adapterItem = new AdapterItem();
				adapterItem.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				adapterItem.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				adapterItem.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				convertView.setTag(adapterItem);
			}
			TodayPlanBean todayPlanBean = todayPlanBeanList.get(position);
			if (todayPlanBean != null) {
				adapterItem.textView1.setText(todayPlanBean.getPlanName());
				adapterItem.textView2.setText(todayPlanBean.getPlanExplain());
				// For type 10001, progress counts words: 0 shows "not started", and 25 shows
				// "learned:25 words". Other types check completion, then time-only plans, then
				// percent progress, then whether the current time is past the end or before the
				// start.
				if (todayPlanBean.getPlanType() == 10001) {
					if (todayPlanBean.getPlanTotalProgress() < 1) {
						adapterItem.textView3.setText("未开始");
						adapterItem.textView3.setBackgroundColor(0xFF666666);
					} else {
						adapterItem.textView3.setText("已学:" + todayPlanBean.getPlanTotalProgress() + "单词");
						adapterItem.textView3.setBackgroundColor(0xFF006600);
					}
				} else if (todayPlanBean.getPlanStatus() == 1) {
					adapterItem.textView3.setText("已完成");
					adapterItem.textView3.setBackgroundColor(0xFF006600);
				} else if (todayPlanBean.getPlanCostTimes() == 0 && todayPlanBean.getPlanTimes() > 0) {
					// A plan with no required time but time already spent shows whole minutes by
					// integer division, so 150 seconds shows as 2.
					adapterItem.textView3.setText("已学" + (todayPlanBean.getPlanTimes() / 60) + "分钟");
					adapterItem.textView3.setBackgroundColor(0xFF006600);
				} else if (todayPlanBean.getPlanTotalProgress() > 0) {
					adapterItem.textView3.setText(todayPlanBean.getPlanTotalProgress() + "%");
					adapterItem.textView3.setBackgroundColor(0xFF669900);
				} else if (Util.getTimeInt(System.currentTimeMillis()) > todayPlanBean.getEndTime()) {
					adapterItem.textView3.setText("已过期");
					adapterItem.textView3.setBackgroundColor(0xFFFF0000);
				} else if (Util.getTimeInt(System.currentTimeMillis()) < todayPlanBean.getStartTime()) {
					adapterItem.textView3.setText("未开始");
					adapterItem.textView3.setBackgroundColor(0xFF666666);
				} else {
					adapterItem.textView3.setText("未完成");
					adapterItem.textView3.setBackgroundColor(0xFF0000FF);
				}
			}
			return convertView;
		}
	}

	/**
	 * View holder cached in each row's tag by getView.
	 */
	public static class AdapterItem {
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
}
