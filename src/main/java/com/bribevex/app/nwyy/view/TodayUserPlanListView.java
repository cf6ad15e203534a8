/*
 * Shows today's plans as a list inside a FrameView page. showType loads the rows from
 * TodayPlanData.findUserPlanOrToday into a field shared with the adapter and then notifies the
 * adapter. Until showType is first called, the field is null and the list shows no rows. Each row
 * gets a status label chosen from the plan's type, status, time and progress. Tapping a type-99
 * plan opens UserPlanFileActivity with its TodayPlanId.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.UserPlanFileActivity;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.List;

public class TodayUserPlanListView extends FrameView {
	private ListView listView1 = null;
	private List<TodayPlanBean> todayPlanBeanList = null;

	public TodayUserPlanListView(Activity mactivity) {
		super(mactivity);

		init();
	}

	private void init() {
		// 加载布局
		this.removeAllViews();
		View mview = LayoutInflater.from(getContext()).inflate(
				R.layout.module_today_plan_list, null);
		this.addView(mview);

		listView1 = (ListView) this.findViewById(R.id.listView1);
		// The adapter reads todayPlanBeanList directly, so whatever showType assigns is what the
		// list renders.
		listView1.setAdapter(new LogListAdapter());
		listView1.setCacheColorHint(0); // 黑屏问题

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes the bean list directly, because the adapter maps
				// positions one to one and getItem returns null.
				TodayPlanBean todayPlanBean = todayPlanBeanList.get(arg2);
				// Only type 99 opens a screen; taps on other plan types do nothing.
				if (todayPlanBean.getPlanType() == 99) {// 用户自定义计划,带有文件，可以打开
					Intent toIntent = new Intent(getContext(),
							UserPlanFileActivity.class);
					toIntent.putExtra("TodayPlanId",
							todayPlanBean.getTodayPlanId());
					getContext().startActivity(toIntent);
				}
			}

		});

	}

	@Override
	public void showType(int showType) {
		// The showType argument is ignored; every call reloads the whole list from storage.
		TodayPlanData tpd = new TodayPlanData(getContext());
		todayPlanBeanList = tpd.findUserPlanOrToday();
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

	/**
	 * Row view holder, stored as the row view's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public static class AdapterItem {

		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
	}

	public class LogListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null list, before the first showType, yields zero rows instead of a
			// NullPointerException.
			return todayPlanBeanList != null ? todayPlanBeanList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			AdapterItem adapterItem;
			// A row is reused only if it carries a holder tag; otherwise a fresh row is inflated
			// and tagged.
			if (convertView != null && convertView.getTag() != null) {
				adapterItem = (AdapterItem) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_list_today_user_plan, null);
				adapterItem = new AdapterItem();
				adapterItem.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				adapterItem.textView2 = (TextView) convertView
						.findViewById(R.id.textView2);
				adapterItem.textView3 = (TextView) convertView
						.findViewById(R.id.textView3);
				adapterItem.textView4 = (TextView) convertView
						.findViewById(R.id.textView4);
				convertView.setTag(adapterItem);
			}

			TodayPlanBean todayPlanBean = todayPlanBeanList.get(position);
			if (todayPlanBean != null) {
				adapterItem.textView1.setText(todayPlanBean.getPlanName());// 计划名
				adapterItem.textView2.setText(todayPlanBean.getPlanExplain());// 说明

				// For type 10001 the progress counts words, so any value below 1 shows as not
				// started.
				if (todayPlanBean.getPlanType() == 10001) {// 单词
					if (todayPlanBean.getPlanTotalProgress() < 1) {
						adapterItem.textView3.setText("未开始");
						adapterItem.textView3.setBackgroundColor(0xff666666);
					} else {
						adapterItem.textView3.setText("已学:"
								+ todayPlanBean.getPlanTotalProgress() + "单词");
						adapterItem.textView3.setBackgroundColor(0xff006600);
					}
				} else {
					// The checks run in priority order, and the first match wins. A finished
					// status beats time spent, time spent beats percentage, and percentage beats
					// the expired and not-yet-started time checks. For example, status 0, cost
					// times 0 and plan times 150 shows 150/60 = 2 minutes through integer
					// division.
					if (todayPlanBean.getPlanStatus() == 1) {
						adapterItem.textView3.setText("已完成");
						adapterItem.textView3.setBackgroundColor(0xff006600);
					} else if (todayPlanBean.getPlanCostTimes() == 0 && todayPlanBean.getPlanTimes()>0){
						adapterItem.textView3.setText("已学"+(todayPlanBean.getPlanTimes()/60)+"分钟");
						adapterItem.textView3.setBackgroundColor(0xff006600);
					} else if (todayPlanBean.getPlanTotalProgress() > 0) {
						adapterItem.textView3.setText(todayPlanBean
								.getPlanTotalProgress() + "%");
						adapterItem.textView3.setBackgroundColor(0xff669900);
					} else if (Util.getTimeInt(System.currentTimeMillis()) > todayPlanBean
							.getEndTime()) {
						MLog.i("Util.getTimeInt(System.currentTimeMillis()):"
								+ Util.getTimeInt(System.currentTimeMillis()));
						MLog.i("todayPlanBean.getEndTime():"
								+ todayPlanBean.getEndTime());
						adapterItem.textView3.setText("已过期");
						adapterItem.textView3.setBackgroundColor(0xffff0000);
					} else if (Util.getTimeInt(System.currentTimeMillis()) < todayPlanBean
							.getStartTime()) {
						adapterItem.textView3.setText("未开始");
						adapterItem.textView3.setBackgroundColor(0xff666666);
					} else {
						adapterItem.textView3.setText("未完成");
						adapterItem.textView3.setBackgroundColor(0xff0000ff);
					}
				}
				// Visibility is set in both branches because recycled rows would otherwise keep
				// the previous plan's setting. Only type 99 shows this marker, matching the click
				// handler.
				if (todayPlanBean.getPlanType() == 99) {
					adapterItem.textView4.setVisibility(View.VISIBLE);
				} else {
					adapterItem.textView4.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

}
