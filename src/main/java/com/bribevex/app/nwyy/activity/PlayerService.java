/*
 * Shows a PlayerVideo view as a full-screen system-alert window drawn over other apps, and loads
 * into it the media described by each start intent. Each start command re-attaches the window,
 * passes path, type, book id, media id and auto-play flag to the view, and replaces the watcher
 * runnable. While the screen is on, the watcher checks every five seconds and brings
 * VideoBgActivity to the front if any other activity is on top. The WindowManager and view are
 * created once and reused. Closing the view removes the window, stops the watcher and the service,
 * and asks VideoBgActivity to close.
 */
package com.bribevex.app.nwyy.activity;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.view.video.PlayerVideo;

public class PlayerService extends Service {
	
	public static final String MEDIA_FILE_PATH = "media_file_path";
	public static final String MEDIA_FILE_TYPE = "media_file_type";
	public static final String BOOK_ID = "book_id";
	public static final String MEDIA_ID = "media_id";
	public static final String AUTO_PLAY = "autoPlay";
	
	private WindowManager windowManager = null;
	private PlayerVideo playerVideo = null;
	private AndroidUtil androidUtil = null;
	/**
	 * Created in the field initializer so that stop() in onStartCommand and onDestroy always has
	 * an object to call, even before any thread has run.
	 */
	private CheckRunningTasksThread checkRunningTasksThread = new CheckRunningTasksThread();
	@Override
	public void onCreate() {
		super.onCreate();
		MLog.i("创建 service ");
		androidUtil = new AndroidUtil(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLog.i("运行 service ");
		// A null intent skips everything, so no window is shown and no watcher starts.
		if (intent != null) {
			showWindow();
			String mediaFilePath = intent.getStringExtra(MEDIA_FILE_PATH);
			// Missing extras fall back to 0 for numbers and false for autoPlay.
			int mediaFileType = intent.getIntExtra(MEDIA_FILE_TYPE, 0);
			
			long bookId = intent.getLongExtra(BOOK_ID, 0);
			long mediaId = intent.getLongExtra(MEDIA_ID, 0);
			boolean autoPlay = intent.getBooleanExtra(AUTO_PLAY, false);
			playerVideo.loadMediaInfo(mediaFilePath, bookId, mediaId, mediaFileType, autoPlay);
			// A stopped runnable cannot be restarted because its loop has ended, so a new one is
			// made. The old thread may still sleep up to five seconds before it sees run == false
			// and exits.
			checkRunningTasksThread.stop();
			checkRunningTasksThread = new CheckRunningTasksThread();
			new Thread(checkRunningTasksThread).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		checkRunningTasksThread.stop();
		MLog.i("关闭 service ");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is driven only through start
		// intents.
		return null;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MLog.i("屏幕方向发生改变了.服务检测到.......");
		
		// Only resizes once a window exists, using the display size after the rotation.
		if (windowManager != null) {
			LayoutParams wmParams = getLayoutParams();
			wmParams.width = androidUtil.getDisplayWidth();
			wmParams.height = androidUtil.getDisplayHeight();
			windowManager.updateViewLayout(playerVideo, wmParams);
		}
	}
	//获取窗口参数
	private LayoutParams getLayoutParams() {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		// A system-alert window draws above other apps; adding it needs the overlay permission.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;   //类型 
        wmParams.format = PixelFormat.RGBA_8888;   //图片格式 
        //可以点击边框外触发事件，外层的页面可以接收事件
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        MLog.i("androidUtil.getDisplayWidth():"+androidUtil.getDisplayWidth());
        MLog.i("androidUtil.getDisplayHeight():"+androidUtil.getDisplayHeight());
        
        // Width and height are the full display size, so the player covers the whole screen.
        wmParams.width = androidUtil.getDisplayWidth(); 
        wmParams.height = androidUtil.getDisplayHeight(); 
        
        return wmParams;
	}
	/**
	 * 显示窗口.
	 */
	private void showWindow() {
		MLog.i("创建窗口模式!");
		MLog.i("windowManager:"+windowManager);
		MLog.i("playerVideo:"+playerVideo);
		// On the first call the WindowManager is fetched. Later, the view is already attached, so
		// it is removed first; addView below would fail on a view that is already added.
		if (windowManager == null) {
			windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
		}else {
			windowManager.removeView(playerVideo);
		}
		// The view and its close listener are built once and kept for later start commands.
		if (playerVideo == null) {
			playerVideo = new PlayerVideo(this);
			playerVideo.setOnPlayerViewListener(new PlayerVideo.OnPlayerViewListener() {
				@Override
				public void onClose() {
					if (windowManager != null) {
						// The window is removed first, then the watcher is stopped so it cannot
						// bring VideoBgActivity back, then the service ends.
						windowManager.removeView(playerVideo);
					}
					//结束
					checkRunningTasksThread.stop();
					PlayerService.this.stopSelf();
					
					//关闭背景页面.
					Intent intent = new Intent(PlayerService.this,VideoBgActivity.class);
					// The extra action_close=1 asks VideoBgActivity to close.
					// FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity
					// context.
					intent.putExtra("action_close", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PlayerService.this.startActivity(intent);
				}
			});
		}
		LayoutParams wmParams = getLayoutParams();
		wmParams.width = androidUtil.getDisplayWidth(); 
        wmParams.height = androidUtil.getDisplayHeight(); 
		windowManager.addView(playerVideo, wmParams); 
	}
	private class CheckRunningTasksThread implements Runnable {
		/**
		 * volatile so that stop(), called on the main thread, is seen by the loop on the worker
		 * thread.
		 */
		private volatile boolean run = true;
		public void run() {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
			while (run) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
				if (pm.isScreenOn()) {
					// Reads the top activity of the most recent task and compares its class name
					// with VideoBgActivity.
					ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;  
					cn.getPackageName();  
					String activityName =cn.getClassName();  
					if (!VideoBgActivity.class.getName().equals(activityName)) {
						Intent intent = new Intent(PlayerService.this,VideoBgActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PlayerService.this.startActivity(intent);
					}
				} 
				try {
					// Polls every 5 seconds. An interrupt is only printed, and the loop continues
					// while run is true.
					Thread.sleep(5*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		public void stop() {
			run = false;
		}
	}
}
