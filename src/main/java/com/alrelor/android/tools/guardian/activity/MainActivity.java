package com.alrelor.android.tools.guardian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.guardian.module.AppInstallControlView;
import com.alrelor.android.tools.guardian.module.AppRunControlView;
import com.alrelor.android.tools.guardian.module.AppRunLogView;
import com.alrelor.android.tools.guardian.module.ModeTypeView;
import com.alrelor.android.tools.guardian.module.PasswordResetView;
import com.alrelor.android.tools.util.MLog;

/**
 * 控制台
 */

public class MainActivity extends Activity {

	/**
	 * Action text of the broadcast sent from onDestroy. Receivers must register for exactly this
	 * string.
	 */
	public static final String MAIN_ACTIVITY_ON_DESTROY_ACTION = "我已经销毁我自己了！你也准备一下吧！";

	private int moduleShowIndex = 0;
	private LinearLayout linearLayout2 = null;
	/**
	 * One view per MODULE_CONFIG row. Both need 8 entries in the same order, because the list
	 * position indexes moduleView in showModule.
	 */
	private View[] moduleView = new View[8];

	/** 功能模块资讯 这里为侧边功能区域信息 */
	private final Object[][] MODULE_CONFIG = { 
			{ "模式设置", R.drawable.sc_icon_tabbar_qzone_press }, 
			{ "软件使用控制", R.drawable.sc_icon_tabbar_qzone_press }, 
			{ "软件安装控制", R.drawable.sc_icon_tabbar_my_nor },
			{ "软件使用记录", R.drawable.sc_icon_tabbar_qzone_press }, 
			{ "上网控制", R.drawable.sc_icon_tabbar_my_nor },
			{ "电话记录", R.drawable.sc_icon_tabbar_my_nor },
			{ "短信记录", R.drawable.sc_icon_tabbar_qzone_press }, 
			{ "密码重置", R.drawable.sc_icon_tabbar_my_nor },

	};

	private ListView listView1 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_guardian);

		// The package is set on the action intent so that only this app's service can match it.
		startService(new Intent(
				"com.alrelor.android.tools.guardian.activity.CheckAppService.action").setPackage(getPackageName()));

		init();
		// Runs before any click, so only the module at index 0 (moduleShowIndex's start value) is
		// visible at first.
		showModule();

		listView1.setCacheColorHint(0);
		listView1.setAdapter(new ModuleAdapter());
		// 模块列表 条目触发监听
		listView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reselecting the current row does nothing. Otherwise the list is redrawn so the
				// highlight moves, then the shown module switches.
				if (arg2 != moduleShowIndex) {
					moduleShowIndex = arg2;
					((BaseAdapter) listView1.getAdapter())
							.notifyDataSetChanged();
					showModule();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {

		sendUnregisterBroadcast();

		super.onDestroy();
	}

	/**
	 * 主屏列表适配器
	 */
	private class ModuleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MODULE_CONFIG.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < MODULE_CONFIG.length) {
				// A fresh row is inflated on every call and convertView is ignored, so each row's
				// highlight always matches moduleShowIndex.
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.item_list_module, null);
				ImageView imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				TextView textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				imageView1.setImageResource((Integer) MODULE_CONFIG[position][1]);
				textView1.setText((String) MODULE_CONFIG[position][0]);
				if (moduleShowIndex == position) {
					textView1.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
					convertView
							.setBackgroundResource(R.drawable.list_module_bj_press);
				} else {
					textView1.setTextColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
					convertView
							.setBackgroundResource(R.drawable.selector_list_module);
				}
			}
			return convertView;
		}

	}

	private void init() {
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		listView1 = (ListView) findViewById(R.id.listView1);
		initView();
	}

	/**
	 * 初始化模块
	 */
	private void initView() {
		moduleView[0] = new ModeTypeView(MainActivity.this).getView();
		moduleView[1] = new AppRunControlView(MainActivity.this).getView();
		moduleView[2] = new AppInstallControlView(MainActivity.this).getView();
		moduleView[3] = new AppRunLogView(MainActivity.this).getView();
		// Rows 4 to 6 only get an empty RelativeLayout.
		moduleView[4] = new RelativeLayout(MainActivity.this);
		moduleView[5] = new RelativeLayout(MainActivity.this);
		moduleView[6] = new RelativeLayout(MainActivity.this);
		moduleView[7] = new PasswordResetView(MainActivity.this).getView();

		// Every module view is added once. showModule then switches between them by visibility
		// instead of swapping children.
		linearLayout2.addView(moduleView[0]);
		linearLayout2.addView(moduleView[1]);
		linearLayout2.addView(moduleView[2]);
		linearLayout2.addView(moduleView[3]);
		linearLayout2.addView(moduleView[4]);
		linearLayout2.addView(moduleView[5]);
		linearLayout2.addView(moduleView[6]);
		linearLayout2.addView(moduleView[7]);
	}

	/**
	 * 向相关组件发送释放广播
	 */
	private void sendUnregisterBroadcast() {
		try {
			Intent toAlarm = new Intent(MAIN_ACTIVITY_ON_DESTROY_ACTION);
			sendBroadcast(toAlarm);
		} catch (Exception e) {
			MLog.i("发送释放UI监听的广播时出错！");
		}

	}

	/**
	 * 切换模块
	 */
	private void showModule() {
		// Exactly one module is VISIBLE. The rest are GONE, so they take no layout space.
		for (int i = 0; i < moduleView.length; i++) {
			if (i == moduleShowIndex) {
				moduleView[i].setVisibility(View.VISIBLE);
			} else {
				moduleView[i].setVisibility(View.GONE);
			}
		}
	}

}
