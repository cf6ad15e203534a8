/*
 * Looks up PackageInfo for the names passed in, on a pool of five threads, and delivers each
 * result through a Handler back to the caller's thread. A request for a name that is already
 * pending is merged: startDownRunnable adds the new Handler to the existing DownRunnable instead
 * of submitting another task. The pending map is guarded by the loader's own lock, which run()
 * also takes while it removes its entry and copies its handlers.
 */
package com.alrelor.android.tools.guardian.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncPackLoader {

	private ExecutorService executorService; // 线程池
	
	private HashMap<String, DownRunnable> packDownCache; // 任务集合

	private static AsyncPackLoader instance = null;

	private AsyncPackLoader() {
		// 这里我们使用了5个线程的线程池
		executorService = Executors.newFixedThreadPool(5);
		packDownCache = new HashMap<String, DownRunnable>();
	}

	public synchronized static AsyncPackLoader getInstance() {
		if(instance == null){
			instance = new AsyncPackLoader();
		}
		return instance;
	}

	/**
	 * 
	 * 描述: 加载包参数.
	 * @param context
	 * @param imageUrl
	 * @param packCallback
	 * @return
	 */
	public PackageInfo loadDrawable(final Context context, final String imageUrl, final PackCallback packCallback) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, and imageLoaded then runs on that thread. The method itself
		// always returns null; the result arrives only through the callback.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				packCallback.imageLoaded((PackageInfo) message.obj, imageUrl);
			}
		};
		startDownRunnable(context, handler, imageUrl);
		return null;
	}
	
	/**
	 * 
	 * 描述: 如无则创建，有则追加Handler.
	 * @param context
	 * @param handler
	 * @param imageUrl
	 */
	private synchronized void startDownRunnable(Context context, Handler handler, String imageUrl){
		if (packDownCache.containsKey(imageUrl)) {
			DownRunnable downRunnable = packDownCache.get(imageUrl);
			downRunnable.addHandler(handler);
		} else {
			DownRunnable downRunnable = new DownRunnable(context, handler, imageUrl);
			packDownCache.put(imageUrl, downRunnable);
			executorService.submit(downRunnable);
		}
	}
	
	
	private class DownRunnable implements Runnable{

		private Context context;
		
		private String imageUrl;
		
		private List<Handler> handlerList = new ArrayList<Handler>();
		
		private boolean flag = false;
		
		public DownRunnable(Context context, Handler handler, String imageUrl){
			this.context = context;
			this.imageUrl = imageUrl;
			handlerList.add(handler);
		}
		
		public void addHandler(Handler handler){
			handlerList.add(handler);
		}
		
		public void run() {
			if(flag){
				return;
			}
			flag = true; // 过滤重复运行.
			PackageInfo packageInfo = loadImageFromUrl(context, imageUrl);
			List<Handler> handlers;
			// Removing the entry and copying the handlers under the same lock as startDownRunnable
			// means each handler is either in this copy or added to a new task for a later lookup.
			synchronized (AsyncPackLoader.this) {
				packDownCache.remove(imageUrl);
				handlers = new ArrayList<Handler>(handlerList);
			}
			for(Handler handler : handlers){
				Message message = handler.obtainMessage(0, packageInfo);
				handler.sendMessage(message);
			}
			flag = false;
		}
	}

	/**
	 * The url argument is passed to getPackageInfo as a package name. The method returns null when
	 * that lookup throws, so callbacks must accept a null PackageInfo.
	 */
	public static PackageInfo loadImageFromUrl(Context context, String url) {
		PackageInfo obj = null;
		try {
			obj = context.getPackageManager().getPackageInfo(url, 0);
		} catch (Exception e) {
		}
		return obj;
	}

	// 返回结果在UI主线程中处理:
	public interface PackCallback {
		public void imageLoaded(PackageInfo packageInfo, String imageUrl);
	}
}
