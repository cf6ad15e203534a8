/*
 * Shows the study log as a drill-down list whose level is held in three fields: date, studyType
 * and mediaId. With date 0 it lists recent days; a date with studyType 0 lists that day's groups;
 * a nonzero studyType lists entries of that type; and nonzero studyType and mediaId together list
 * one media item's entries. Item clicks fill in the next field and call refreshData, and onBackKey
 * clears the fields in reverse order. showType(0) shows today's raw entries, while any other type
 * starts at the day list.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.alrelor.android.tools.util.Util;

import java.util.List;

/**
 * 模块-学习日志的列表视图类
 * 
 */
public class ModuleStudyLogListView extends FrameView {
	
	/** 列表控件 */
	private ListView listView1 = null;
	
	/** 当前列表的数据 */
	private List<StudyLogBean> studyLogList = null;
	
	/**
	 * Zero means "not chosen". showType(0) sets studyType and mediaId to -1, and in that state
	 * item clicks match no branch and do nothing.
	 */
	private int studyType = 0;
	private long mediaId = 0;
	private int date = 0;
	
	
	/**
	 * 构造函数
	 * 
	 * @param act
	 *            视图所在的Activity
	 */
	public ModuleStudyLogListView(Activity act) {
		super(act);
		
		init();
	}
	
	
	/**
	 * 视图初始化
	 */
	private void init() {
		removeAllViews();
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.module_study_log_list, null);
		this.addView(view);
		
		listView1 = (ListView) findViewById(R.id.listView1);
		
		listView1.setAdapter(new LogListAdapter());
		listView1.setCacheColorHint(0);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// At the day list, picking a row stores its date and moves on to that day's group
				// list.
				if (date == 0) {
					StudyLogBean slb = studyLogList.get(position);
					date = slb.getCreateDate();
					
					refreshData();
				} else {
					if (studyType == 0 && mediaId == 0) {
						StudyLogBean slb = studyLogList.get(position);
						
						studyType = slb.getStudyType();
						// A negative media id on the chosen group skips the type level and goes
						// straight to the detail list; onBackKey undoes both steps at once.
						if (slb.getMediaId() < 0) {
							mediaId = slb.getMediaId();
						}
						
						refreshData();
					} else if (studyType != 0 && mediaId == 0) {
						StudyLogBean slb = studyLogList.get(position);
						
						mediaId = slb.getMediaId();
						
						refreshData();
					}
				}
			}
		});
		
		showType(0);
	}
	@Override
	public void showType(int type) {
		if (type == 0) {
			// For today's entries, studyType and mediaId are set to -1 rather than 0, so getView
			// uses the detail layout. Pressing back from here takes the mediaId < 0 branch of
			// onBackKey, which resets both fields to 0 and shows today's groups.
			date = Util.getDateInt(System.currentTimeMillis());
			
			studyType = -1;
			mediaId = -1;
			
			StudyLogData sld = new StudyLogData(getContext());
			studyLogList = sld.findAllByDate(date);
			
			((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
			
		} else {
			date = 0;
			studyType = 0;
			mediaId = 0;
			
			refreshData();
		}
		
		
	}

	
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		StudyLogData sld = new StudyLogData(getContext());
		
		if (date == 0) {
			// The day list is loaded with a day count of 5.
			studyLogList = sld.findGroupInfoByDayNumber(5);
		} else if (studyType != 0 && mediaId != 0) {
			studyLogList = sld.findAllByTypeAndMediaId(date, studyType, mediaId);
		} else if (studyType != 0) {
			studyLogList = sld.findInfoByDateAndType(date, studyType);
		} else {
			studyLogList = sld.findGroupInfoByDate(date);
		}
		
		((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();

	}
	
	
	/**
	 * 为列表提供数据
	 *
	 */
	public class LogListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (studyLogList != null) ? studyLogList.size() : 0;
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
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_study_log, null);
				
				adapterItem = new AdapterItem();
				adapterItem.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				adapterItem.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				adapterItem.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				adapterItem.textView4 = (TextView) convertView.findViewById(R.id.textView4);
				
				convertView.setTag(adapterItem);
			} else {
				adapterItem = (AdapterItem) convertView.getTag();
			}
			
			
			StudyLogBean slb = studyLogList.get(position);
			if (slb != null) {
				adapterItem.textView1.setText(slb.getTitle());
				
				// A nonzero mediaId, including the -1 set by showType(0), selects the detail
				// layout. Start times and study times are multiplied by 1000 before formatting, so
				// values stored in seconds are formatted as milliseconds; for example, 90 seconds
				// becomes 90000.
				if (mediaId != 0) {
					adapterItem.textView1.setTextColor(Color.BLACK);
					adapterItem.textView2.setText(Util.getDateTimeString(slb.getStaTime() * 1000L));
					adapterItem.textView3.setText(" 耗时: " + Util.getDurationString(slb.getStudyTimes() * 1000));
					
					adapterItem.textView4.setVisibility(View.GONE);
				} else {
					adapterItem.textView1.setTextColor(0xff000066);
					adapterItem.textView2.setText(new StringBuilder(String.valueOf(Util.getNowToDateString(slb.getStaTime() * 1000L)))
							.append(" (")
							.append(Util.getDate(slb.getStaTime() * 1000L, "yy年M月d日"))
							.append(" ")
							.append(Util.getDayOfWeekString(slb.getStaTime() * 1000L))
							.append(")")
							.toString());
					adapterItem.textView3.setText(" 总计学习: " + Util.getDurationString(slb.getStudyTimes() * 1000));
					
					adapterItem.textView4.setVisibility(View.VISIBLE);
				}
			}

			
			return convertView;
		}
		
	}
	
	
	/**
	 * 列表项的ViewHolder
	 *
	 */
	public static class AdapterItem {
		TextView textView1;  // 名称
		TextView textView2;
		TextView textView3;
		TextView textView4;
	}


	@Override
	public boolean onBackKey() {
		// Each press steps up one level and returns true; at the day list it returns false so the
		// caller handles back.
		if (studyType != 0 && mediaId != 0) {
			// A negative mediaId comes from the click shortcut or from showType(0), so the type
			// level is skipped on the way back too.
			if (mediaId < 0) {
				studyType = 0;
			}
			mediaId = 0;
			
			refreshData();
			return true;
		} else if (studyType != 0) {
			studyType = 0;
			
			refreshData();
			return true;
		} else if (date != 0) {
			date = 0;
			refreshData();
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean onDestroy() {
		return false;
	}
	
	
}
