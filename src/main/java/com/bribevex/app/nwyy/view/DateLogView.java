/*
 * Shows a seven-row list of daily run logs, with row 0 for today and each later row one day
 * further back. Each row inflates its own LogDateChartView, sizes it to the list width and starts
 * a RunLogDateDataThread that loads that day's RunLogDateBean records off the main thread. The
 * thread hands the list to a Handler, which calls the row's LoadCallBack, and that passes the
 * records and the row's date to the chart to draw. showType tells the adapter to rebuild its rows,
 * which reloads every day.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.guardian.bean.RunLogDateBean;
import com.alrelor.android.tools.guardian.data.RunLogDateData;
import com.alrelor.android.tools.util.Util;

import java.util.Calendar;
import java.util.List;

public class DateLogView extends FrameView {
	private ListView listView1 = null;
	private TextView textView1 = null;
	private Button button1 = null;

	private long soundRuntime = 0;
	private long videoRuntime = 0;

	public DateLogView(Activity activity) {
		super(activity);
		init();
	}

	private void init() {
		removeAllViews();
		View moduleView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.module_date_log_list, null);
		this.addView(moduleView);

		listView1 = (ListView) this.findViewById(R.id.listView1);
		textView1 = (TextView) this.findViewById(R.id.textView1);
		button1 = (Button) this.findViewById(R.id.button1);

		listView1.setAdapter(new DateLogListAdapter());
		listView1.setCacheColorHint(0);

		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	@Override
	public void showType(int type) {
		refreshRuntime();
		((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public boolean onBackKey() {
		return false;
	}
	
	@Override
	public boolean onDestroy() {
		return false;
	}

	public void refreshRuntime() {
		textView1.setText("");
	}
	
	private class DateLogListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at seven days; items and ids are not used, so each row depends only on its
			// position.
			return 7;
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
			View v = LayoutInflater.from(DateLogView.this.getContext()).inflate(
					R.layout.item_list_log_date, null);

			final LogDateChartView ldcv = (LogDateChartView) v.findViewById(R.id.logDateChartView1);
			// Even rows get light grey and odd rows white, both at alpha 187, so neighbouring days
			// can be told apart.
			if(position % 2 == 0) {
				ldcv.setBgColor(Color.argb(200 - 13, 239, 239, 239));
			} else {
				ldcv.setBgColor(Color.argb(200 - 13, 255, 255, 255));
			}
			// Set before setDefaultHeight and setListData so the chart stretches to at least the
			// list's current width.
			ldcv.setMinWidth(DateLogView.this.listView1.getWidth());
			ldcv.setDefaultHeight();
			
			Calendar calendar = Calendar.getInstance();
			// Moves back position days from now; for position 2 the row shows the day before
			// yesterday.
			calendar.add(Calendar.DAY_OF_YEAR, -position);
			
			new RunLogDateDataThread(calendar.getTimeInMillis(), new LoadCallBack() {
				@Override
				public void onLoaded(Object object) {
					if(object != null) {
						ldcv.setListData((List<RunLogDateBean>) object, calendar.getTimeInMillis());
					}
				}
			}).start();
			return v;
		}
		
	}
	
	public interface LoadCallBack {
		void onLoaded(Object object);
	}
	
	public class RunLogDateDataThread extends Thread {
		private long timeInMillis = 0;
		private LoadCallBack loadCallBack = null;
		
		public RunLogDateDataThread(long timeInMillis, LoadCallBack loadCallBack) {
			this.timeInMillis = timeInMillis;
			this.loadCallBack = loadCallBack;
		}

		@Override
		public void run() {
			RunLogDateData data = new RunLogDateData(DateLogView.this.getContext());
			List<RunLogDateBean> list = data.findAllByDate(Util.getDateInt(timeInMillis), 0, 10000);
			Message msg = handler.obtainMessage(0, list);
			handler.sendMessage(msg);
		}
		
		/**
		 * Built in the field initializer, so it binds to the looper of the thread that constructs
		 * the RunLogDateDataThread, here the one running getView, and onLoaded then runs on that
		 * thread rather than on the worker.
		 */
		final Handler handler = new Handler() { 
			public void handleMessage(Message msg) {
				if(loadCallBack != null) {
					loadCallBack.onLoaded(msg.obj);
				}
			} 
		};
	}

}
