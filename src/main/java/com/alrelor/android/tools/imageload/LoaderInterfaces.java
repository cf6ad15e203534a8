/*
 * Base for every loader: subclasses supply key, cache flag, listener and a blocking getBitmap,
 * while run() calls getBitmap once and posts the result to each Handler given to addHandler.
 * AsyncImageLoader uses isRun to decide between joining a task and submitting a new one.
 */
package com.alrelor.android.tools.imageload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public abstract class LoaderInterfaces implements Runnable {
	/**
	 * 图片加载完成后的接口
	 */
	public interface OnLoaderListener {
		/**
		 * 当图片加载完成后执行
		 * 
		 * @param bitmap
		 */
		public void imageLoaded(Bitmap bitmap);
	}

	/**
	 * 根据key区分任务
	 */
	public abstract String getKey();

	/**
	 * 得到缓存key用来显示
	 */
	public abstract String getInfo();

	/**
	 * 是否缓存
	 */
	public abstract boolean isCache();

	public abstract OnLoaderListener getOnLoaderListener();

	/**
	 * 根据条件得到Bitmap
	 */
	public abstract Bitmap getBitmap();

	/**
	 * Goes 0 to 1 to -1 inside run(); isRun is true for 0 and 1, so queued tasks not yet started
	 * also accept joiners.
	 */
	private int runStatus = 0;// 0等待执行,1正在执行,-1完成
	private List<Handler> handlerList = new ArrayList<Handler>();

	public boolean isRun() {// 已添加,未执行,执行中,都相当于没有结束
		if (runStatus == -1)
			return false;
		return true;
	}

	public void addHandler(Handler handler) {
		handlerList.add(handler);
	}

	@Override
	public void run() {
		runStatus = 1;
		Bitmap bitmap = getBitmap();
		// Marked finished before delivery, so a request arriving now starts a new task instead of
		// joining.
		runStatus = -1;
		for (Handler h : handlerList) {
			// Message what is 0 and obj is the bitmap, null on failure; each Handler delivers it
			// on its own Looper thread.
			Message message = h.obtainMessage(0, bitmap);
			h.sendMessage(message);
		}
	}
}
