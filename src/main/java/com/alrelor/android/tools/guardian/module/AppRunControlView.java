package com.alrelor.android.tools.guardian.module;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.guardian.activity.AidlCheckAppService;
import com.alrelor.android.tools.guardian.activity.CheckAppServices;
import com.alrelor.android.tools.util.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing installed apps with a toggle that adds or removes each package from the service's
 * default-mode list.
 */
public class AppRunControlView {
	private List<PackageInfo> userAppList = new ArrayList<PackageInfo>();
	private List<PackageInfo> systemAppList = new ArrayList<PackageInfo>();
	/**
	 * 0 shows userAppList and 1 shows systemAppList; the adapter reads this on every call.
	 */
	private int appListShowType = 0;
	private View view = null;
	private Context context = null;
	private ListView m2_listView1 = null;
	private Button m2_imageButton1 = null;
	private Button m2_imageButton2 = null;
	private AidlCheckAppService aidlCheckAppService = null;
	/**
	 * The list is drawn before the bind completes, so rows start in their default toggle state.
	 * Once connected, the refresh redraws them with each package's real state.
	 */
	private ServiceConnection myServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder iBind) {
			try {
				aidlCheckAppService = AidlCheckAppService.Stub
						.asInterface(iBind);
				((BaseAdapter) m2_listView1.getAdapter())
						.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		public void onServiceDisconnected(ComponentName className) {

		}

	};

	/**
	 * Tears down this view's receiver and service binding when the shutdown action arrives. Either
	 * step can throw if already undone, so each has its own try and one failing does not skip the
	 * other.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("我已经销毁我自己了！你也准备一下吧！")) {
				MLog.i("收到销毁广播!");
				try {
					context.unregisterReceiver(myBroadcastReceiver);
				} catch (Exception ex) {

				}
				try {
					context.unbindService(myServiceConnection);
					MLog.i("释放绑定  CheckAppServices OK！");
				} catch (Exception ex) {
					MLog.i("释放绑定  CheckAppServices 时出错！");
				}
			}
		}

	};

	/**
	 * init() must run before the bind so the list already has its adapter when onServiceConnected
	 * calls notifyDataSetChanged.
	 */
	public AppRunControlView(Context ctx) {
		context = ctx;
		init();
		regBindService();
		registerBoradcastReceiver();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(
				R.layout.module_app_run_control, null);

		m2_listView1 = (ListView) view.findViewById(R.id.m2_listView1);
		m2_imageButton1 = (Button) view.findViewById(R.id.m2_imageButton1);
		m2_imageButton2 = (Button) view.findViewById(R.id.m2_imageButton2);

		loadApps();

		// 配置listView对象
		m2_listView1.setCacheColorHint(0);
		m2_listView1.setAdapter(new AppControlAdapter());

		// Acts only on an actual switch, so a repeat tap on the active tab does no refresh. The
		// active tab gets button_press and the other a plain background.
		m2_imageButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (appListShowType == 1) {
					appListShowType = 0;
					((BaseAdapter) m2_listView1.getAdapter())
							.notifyDataSetChanged();

					m2_imageButton1.setBackgroundResource(R.drawable.button_press);
					m2_imageButton2.setBackgroundColor(Color.argb(255, 247,
							252, 248));
				}
			}
		});

		m2_imageButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (appListShowType == 0) {
					appListShowType = 1;
					((BaseAdapter) m2_listView1.getAdapter())
							.notifyDataSetChanged();
					m2_imageButton2.setBackgroundResource(R.drawable.button_press);
					m2_imageButton1.setBackgroundColor(Color.argb(255, 247,
							252, 248));
				}
			}
		});

	}

	private void regBindService() {

		try {
			MLog.i("绑定 CheckAppServices OK！");
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(context, CheckAppServices.class);
			context.bindService(serviceIntent, myServiceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception ex) {
			MLog.i("绑定 CheckAppServices 时出错！");
		}

	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("我已经销毁我自己了！你也准备一下吧！");
		context.registerReceiver(myBroadcastReceiver, myIntentFilter);
	}

	public View getView() {
		return view;
	}

	/**
	 * Sorted once, at construction, so apps installed later do not appear. An updated system app
	 * counts as a system app even though FLAG_SYSTEM alone might suggest otherwise.
	 */
	private void loadApps() {
		List<PackageInfo> packs = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
				userAppList.add(pi);
			else
				systemAppList.add(pi);
		}

	}

	public class AppControlAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (appListShowType == 1) {
				if (systemAppList != null) {
					return systemAppList.size();
				}
				return 0;
			} else {
				if (userAppList != null) {
					return userAppList.size();
				}
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ignores convertView and inflates a fresh row each time. Each row's toggle listener
		 * therefore captures only its own packName and textView2.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = LayoutInflater
					.from(AppRunControlView.this.context).inflate(
							R.layout.item_list_app, null);
			ImageView imageView1 = (ImageView) layout
					.findViewById(R.id.imageView1);
			TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
			final TextView textView2 = (TextView) layout.findViewById(R.id.textView2);
			ToggleButton toggleButton1 = (ToggleButton) layout
					.findViewById(R.id.toggleButton1);

			PackageInfo packageInfo = null;
			if (appListShowType == 1) {
				// 加载手机系统自带的应用程序
				if (systemAppList != null && position < systemAppList.size()) {
					packageInfo = systemAppList.get(position);
				}
			} else if (appListShowType == 0) {
				// 加载手机安装的应用程序
				if (userAppList != null && position < userAppList.size()) {
					packageInfo = userAppList.get(position);
				}
			}
			final String packName = packageInfo.packageName;

			if (packageInfo != null) {
				imageView1.setImageDrawable(packageInfo.applicationInfo
						.loadIcon(context.getPackageManager()));
				textView1.setText(packageInfo.applicationInfo
						.loadLabel(context.getPackageManager()));

				// Until the service is bound, this call throws and is caught. The row keeps its
				// inflated toggle state until the post-connect refresh.
				try {
					if (aidlCheckAppService.contains(packName)) {
						toggleButton1.setChecked(false);
						textView2.setTextColor(Color.argb(255, 255, 0, 0));
						textView2.setText(packName);
					} else {
						toggleButton1.setChecked(true);
						textView2.setText(packName);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			// The listener is attached after the initial setChecked, so drawing a row never calls
			// the service. Only user taps do.
			toggleButton1
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// With no service, the tap is undone so the toggle does not show a
							// state the service never recorded.
							if (aidlCheckAppService == null) {
								buttonView.setChecked(!isChecked);
								return;
							}
							// Checked means unrestricted: the package is removed from the
							// default-mode list. Unchecked adds it, so opening that app needs the
							// password.
							if (isChecked) {
								try {
									aidlCheckAppService
											.deleteByDefaultModeType(packName);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								textView2
										.setTextColor(Color.argb(255, 64, 179, 0));
								textView2.setText("无限制，访问本应用不需要密码");
							} else {
								try {
									aidlCheckAppService
											.addInDefaultModeType(packName);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								textView2.setTextColor(Color.argb(255, 255, 0, 0));
								textView2.setText("禁止使用，访问本应用需要输入密码");
							}

						}
					});
			return layout;
		}

	}
}
