package com.alrelor.android.tools.guardian.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.alrelor.android.tools.guardian.bean.AppInstallLogBean;
import com.alrelor.android.tools.guardian.bean.AppRunLogBean;
import com.alrelor.android.tools.guardian.controller.AppInterceptController;
import com.alrelor.android.tools.guardian.data.AppInstallLogData;
import com.alrelor.android.tools.guardian.data.AppRunLogData;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;
import com.fenrolia.util.Values;

import java.util.List;

/**
 * 监控服务: 记录前台运行的程序, 拦截禁用的程序, 记录程序的安装与卸载
 */
public class CheckAppServices extends Service {

	// 检查前台程序的间隔
	private static final int CHECK_TIME = 1000;
	// 保活广播的间隔
	private static final int ALARM_TIME = 60000;

	private ActivityManager activityManager = null;
	private PowerManager powerManager = null;
	private AppRunLogData appRunLogData = null;
	private Handler handler = new Handler();
	// 当前前台程序的运行记录
	private AppRunLogBean appRunLogBean = null;
	// 当前前台程序包名
	private String packName = null;
	// 上次保存运行记录的时间
	private long saveTime = 0;

	private Runnable checkRunnable = new Runnable() {
		public void run() {
			checkRunningApp();
			handler.postDelayed(this, CHECK_TIME);
		}
	};

	/** 程序安装与卸载 */
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;// 升级不记录
			}
			String packName = intent.getData().getSchemeSpecificPart();
			AppInstallLogData appInstallLogData = new AppInstallLogData(context);
			long now = System.currentTimeMillis();
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				MLog.i("安装了程序:" + packName);
				AppInstallLogBean aib = new AppInstallLogBean();
				aib.setPackName(packName);
				ApplicationInfo ai = getAppInfo(packName);
				if (ai != null) {
					aib.setAppName(ai.loadLabel(getPackageManager()).toString());
					aib.setAppIcon(ai.icon);
				}
				aib.setInstallTime(now);
				aib.setInstallDate(Util.getDateInt(now));
				appInstallLogData.insert(aib);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				MLog.i("卸载了程序:" + packName);
				AppInstallLogBean aib = appInstallLogData.findByPackName(packName);
				if (aib != null) {
					aib.setUnstallTime(now);
					appInstallLogData.update(aib);
				}
			}
		}
	};

	private AidlCheckAppService.Stub binder = new AidlCheckAppService.Stub() {

		public boolean contains(String packName) throws RemoteException {
			return AppInterceptController.getInstance(CheckAppServices.this).contains(packName);
		}

		public long addInDefaultModeType(String packName) throws RemoteException {
			return AppInterceptController.getInstance(CheckAppServices.this).addInDefaultModeType(packName);
		}

		public int deleteByDefaultModeType(String packName) throws RemoteException {
			return AppInterceptController.getInstance(CheckAppServices.this).deleteByDefaultModeType(packName);
		}

		public void setDischarged(String packName) throws RemoteException {
			AppInterceptController.getInstance(CheckAppServices.this).setDischarged(packName);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.i("创建 CheckAppServices ");
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		appRunLogData = new AppRunLogData(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);

		// 定时发送广播, 服务被杀掉后由 ServicesRunReceiver 重新启动
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(
				"com.alrelor.android.tools.guardian.activity.ServicesRunReceiver.action"), 0);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + ALARM_TIME, ALARM_TIME, pi);

		handler.post(checkRunnable);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkRunnable);
		unregisterReceiver(packageReceiver);
		closeRunLog(System.currentTimeMillis());
		MLog.i("关闭 CheckAppServices ");
		super.onDestroy();
	}

	/**
	 * 检查前台程序, 有变化时记录并检查是否需要拦截
	 */
	private void checkRunningApp() {
		long now = System.currentTimeMillis();
		ComponentName cn = null;
		if (powerManager.isScreenOn()) {
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			if (tasks.size() > 0) {
				cn = tasks.get(0).topActivity;
			}
		}
		if (appRunLogBean != null) {
			if (cn != null && cn.getPackageName().equals(appRunLogBean.getPackName())
					&& cn.getClassName().equals(appRunLogBean.getClassName())) {
				// 没有变化, 定时刷新结束时间
				if (now - saveTime >= Values.RUN_TIME_LOG) {
					appRunLogBean.setEndTime(now);
					appRunLogData.update(appRunLogBean);
					saveTime = now;
				}
				return;
			}
			closeRunLog(now);
		}
		if (cn == null) {
			packName = null;
			return;
		}
		appRunLogBean = new AppRunLogBean();
		appRunLogBean.setPackName(cn.getPackageName());
		appRunLogBean.setClassName(cn.getClassName());
		ApplicationInfo ai = getAppInfo(cn.getPackageName());
		if (ai != null) {
			appRunLogBean.setAppName(ai.loadLabel(getPackageManager()).toString());
			appRunLogBean.setAppIcon(ai.icon);
		}
		appRunLogBean.setStaTime(now);
		appRunLogBean.setEndTime(now);
		appRunLogBean.setStaDate(Util.getDateInt(now));
		appRunLogData.insert(appRunLogBean);
		saveTime = now;

		// 切换到了另一个程序, 检查是否禁用
		if (!cn.getPackageName().equals(packName)) {
			packName = cn.getPackageName();
			if (AppInterceptController.getInstance(this).isIntercept(packName)) {
				MLog.i("拦截程序:" + packName);
				Intent intent = new Intent(this, InterceptActivity.class);
				intent.putExtra("packName", packName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * 结束当前的运行记录
	 */
	private void closeRunLog(long now) {
		if (appRunLogBean != null) {
			appRunLogBean.setEndTime(now);
			appRunLogData.update(appRunLogBean);
			appRunLogBean = null;
		}
	}

	private ApplicationInfo getAppInfo(String packName) {
		try {
			return getPackageManager().getApplicationInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
