/*
 * Uses FrameActivity's title, menu and showView members to present the parent management screen,
 * switching one of five module views into place as menu rows are clicked. getMenuData supplies the
 * five rows. The click listener maps positions 0 to 4 onto the plan, usage log, courseware
 * download, courseware manager and settings views, calling showType(0) on each before showing it.
 * An incoming intent carrying VIEW_TYPE_COURSEWARE, at creation or through onNewIntent, jumps
 * straight to the download view.
 */
package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.view.DateLogView;
import com.bribevex.app.nwyy.view.ModuleBookDownView;
import com.bribevex.app.nwyy.view.ModuleBookManagerView;
import com.bribevex.app.nwyy.view.ModuleSettingsView;
import com.bribevex.app.nwyy.view.PlanManagerListView;
import com.alrelor.android.tools.guardian.controller.RunLogController;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

public class ManagerActivity extends FrameActivity {
	/**
	 * Each row pairs a title string with a drawable id. The switch in onCreate follows this row
	 * order by its labels, so moving a row means moving the matching case too.
	 */
	private final Object[][] MODULE_CONFIG = { { "任务管理", R.drawable.sc_icon_tabbar_appl_press },
			{ "设备使用概况", R.drawable.sc_icon_tabbar_my_press }, { "课件下载", R.drawable.sc_icon_tabbar_qq_nor },
			{ "课件管理", R.drawable.sc_icon_tabbar_my_nor }, { "系统设置", R.drawable.sc_icon_tabbar_appl_press } };
	private PlanManagerListView pmlv = null;
	private DateLogView dlv = null;
	private ModuleBookDownView mbdv = null;
	private ModuleBookManagerView mbmv = null;
	private ModuleSettingsView mss = null;
	private MyHandler myHandler = new MyHandler();
	public static final String PARAMS_VIEW_TYPE = "ViewType";
	public static final int VIEW_TYPE_COURSEWARE = 0xA001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFrameTitle("家长管理");
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:// 计划管理
					pmlv.showType(0);
					showView(pmlv);
					break;
				case 1:// 设备使用概况
					// The run log for today's date is formatted each time this row is clicked,
					// before the log view is shown.
					RunLogController rlc = new RunLogController(ManagerActivity.this);
					rlc.formatRunLog(Util.getDateInt(System.currentTimeMillis()));
					dlv.showType(0);
					showView(dlv);
					break;
				case 2:// 课件下载
					mbdv.showType(0);
					showView(mbdv);
					break;
				case 3:// 课件管理
					mbmv.showType(0);
					showView(mbmv);
					break;
				case 4:// 系统设置
					mss.showType(0);
					showView(mss);
					break;
				}
			}
		});
		// The listener touches these views only when a row is clicked, after onCreate returns.
		// requestIntent must stay below this block because it uses mbdv.
		pmlv = new PlanManagerListView(this);
		dlv = new DateLogView(this);
		mbdv = new ModuleBookDownView(this);
		mbmv = new ModuleBookManagerView(this);
		mss = new ModuleSettingsView(this);
		pmlv.showType(0);
		showView(pmlv);
		requestIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After each resume, HANDLER_SHOW_LOGIN is sent to MyHandler with a 200 ms delay.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(HANDLER_SHOW_LOGIN);
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MLog.i("应用程序 destroy .");
	}

	@Override
	public Object[][] getMenuData() {
		return MODULE_CONFIG;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		requestIntent(intent);
	}

	private void requestIntent(Intent intent) {
		if (intent != null) {
			int intParams = intent.getIntExtra(PARAMS_VIEW_TYPE, 0);
			if (intParams == VIEW_TYPE_COURSEWARE) {
				// moduleShowIndex 2 matches the courseware download row of MODULE_CONFIG. Any
				// other ViewType, including the default 0 when the extra is absent, leaves the
				// current view unchanged.
				moduleShowIndex = 2;
				mbdv.showType(0);
				showView(mbdv);
			}
		}
	}

	// 弹出登录框
	private static final int HANDLER_SHOW_LOGIN = 0x1001;

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_LOGIN:
				break;
			}
		}
	}
}
