/*
 * Lists every user plan with per-row controls for toggling its status, deleting it and opening it
 * for editing. init loads the list at once through showType(0), which reads
 * PlanData.findAllUserPlan into a field the adapter shares. Each confirmed action first writes the
 * plan through PlanData. It then updates today's plan rows only when that write changed something.
 * After that it rebuilds alarms through PlanController and reloads the list. The header button
 * opens SetPlanActivity with no plan id, and a row tap opens it with OpenPlanId.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.SetPlanActivity;
import com.bribevex.app.nwyy.bean.PlanBean;
import com.bribevex.app.nwyy.controller.PlanController;
import com.bribevex.app.nwyy.data.PlanData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.util.UiUtil;

import java.util.List;

public class UserPlanListView extends FrameView {
	private ListView listView1 = null;
	private Button button1 = null;
	private List<PlanBean> planBeanList = null;

	public UserPlanListView(Activity mactivity) {
		super(mactivity);
		init();

	}

	private void init() {
		// 加载布局
		this.removeAllViews();
		View mview = LayoutInflater.from(getContext()).inflate(
				R.layout.module_user_plan_list, null);
		this.addView(mview);

		listView1 = (ListView) findViewById(R.id.listView1);
		button1 = (Button) findViewById(R.id.button1);
		listView1.setAdapter(new LogListAdapter());
		listView1.setCacheColorHint(0); // 黑屏问题

		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent setPlanIntent = new Intent(getContext(),
						SetPlanActivity.class);
				getContext().startActivity(setPlanIntent);
			}
		});

		// Loading here fills the list as soon as the view is built, without waiting for an outside
		// showType call.
		showType(0);
	}

	@Override
	public void showType(int showType) {
		// The showType argument is ignored; each call reloads all plans and refreshes the adapter.
		PlanData planData = new PlanData(getContext());
		planBeanList = planData.findAllUserPlan();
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

	public static class AdapterItem {

		TextView textView1;
		TextView textView2;
		Button button1;
		Button button2;
	}

	public class LogListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null list yields zero rows.
			return planBeanList != null ? planBeanList.size() : 0;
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
						R.layout.item_list_user_plan, null);
				adapterItem = new AdapterItem();
				adapterItem.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				adapterItem.textView2 = (TextView) convertView
						.findViewById(R.id.textView2);
				adapterItem.button1 = (Button) convertView
						.findViewById(R.id.button1);
				adapterItem.button2 = (Button) convertView
						.findViewById(R.id.button2);
				convertView.setTag(adapterItem);
			}

			// Declared final so the click listeners below can capture the bean for this exact
			// position.
			final PlanBean planBean = planBeanList.get(position);
			if (planBean != null) {
				adapterItem.textView1.setText(planBean.getPlanName());// 计划名
				// The second line shows the bean's toString() text.
				adapterItem.textView2.setText(planBean.toString());// 说明

				// Status 1 draws the row as enabled with a disable button; any other value draws
				// it grayed out with an enable button. Listeners are reassigned on every getView
				// so a recycled row never acts on the plan it showed before.
				if (planBean.getStatus() == 1) {// 启用
					adapterItem.textView1
							.setTextColor(Color.BLACK);
					adapterItem.textView2
							.setTextColor(0xff006600);
					adapterItem.button1
							.setText("停用");
					adapterItem.button1.setTextColor(Color.BLACK);
					adapterItem.button1
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// 提示
									UiUtil.alert(getContext(),  planBean.getPlanName(), android.R.drawable.ic_dialog_alert, "确定需要停用该计划吗?", "停用", new UiUtil.UiCallBak() {
										@Override
										public void call() {
											// The status is changed on the bean before it is
											// written, so the update stores the new value.
											planBean.setStatus(0); // 停用
											int n = new PlanData(getContext())
													.update(planBean);
											// Today's plan rows follow the new status only when
											// the plan update touched at least one row.
											if (n > 0) {
												new TodayPlanData(getContext())
														.updateStatus(
																planBean
																		.getPlanId(),
																0);
											}
											// Alarms are rebuilt even when the update changed
											// nothing, and the list then reloads from storage.
											new PlanController(getContext())
													.addTodayPlanToAlarm();
											showType(0);
										}
									}, "取消", null);
								}
							});
				} else {// 停用
					adapterItem.textView1
							.setTextColor(Color.LTGRAY);
					adapterItem.textView2
							.setTextColor(Color.LTGRAY);
					adapterItem.button1
							.setText("启用");
					adapterItem.button1
							.setTextColor(Color.BLUE);
					adapterItem.button1
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// 提示
									UiUtil.alert(getContext(), planBean.getPlanName(),
											android.R.drawable.ic_dialog_alert,
											"确定需要重新启用该计划吗?", "启用", new UiUtil.UiCallBak() {
												@Override
												public void call() {
													// Mirrors the disable path with status 1: write the
													// plan, update today's rows if the write changed
													// anything, rebuild alarms, then reload.
													planBean.setStatus(1);
													int n = new PlanData(getContext())
															.update(planBean);
													if (n > 0) {
														new TodayPlanData(
																getContext())
																.updateStatus(
																		planBean
																				.getPlanId(),
																		1);
													}
													new PlanController(
															getContext())
															.addTodayPlanToAlarm();

													showType(0);
												}
											}, "取消", null);
								}
							});
				}
				// Delete also asks for confirmation first. Today's rows for this plan id are
				// removed only when the plan delete removed a row.
				adapterItem.button2
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// 提示
								UiUtil.alert(getContext(), planBean.getPlanName(), android.R.drawable.ic_dialog_alert, "确定要删除该计划吗?", "删除", new UiUtil.UiCallBak() {
									@Override
									public void call() {
										int n = new PlanData(getContext())
												.delete(planBean.getPlanId());// 删除
										if (n > 0) {
											new TodayPlanData(getContext())
													.deleteByPlanid(planBean
															.getPlanId());
										}
										// Alarms are rebuilt after the delete so they match the
										// remaining plans, and showType(0) then drops the deleted
										// row from the list.
										new PlanController(getContext())
												.addTodayPlanToAlarm();
										showType(0);
									}
								}, "取消", null);
							}
						});

				// The row-tap listener is also reassigned each time, so it opens SetPlanActivity
				// for this row's current plan id.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent setPlanIntent = new Intent(getContext(), SetPlanActivity.class);
						setPlanIntent.putExtra("OpenPlanId", planBean.getPlanId());
						getContext().startActivity(setPlanIntent);
					}
				});
			}
			
			return convertView;
		}

	}

}
