/*
 * Darkens an ImageView while it is pressed and turns the touch sequence into a click or a long
 * click itself. ACTION_DOWN tints the image, records the start point and starts a one-second Timer
 * that only raises a flag. ACTION_UP clears the tint and, unless a move went past 20 pixels, posts
 * the long-click or the click listener depending on that flag. Subclasses supply the image to tint
 * and fallback listeners, which are asked for only while no listener has been set.
 */
package com.alrelor.android.tools.view.listener;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于给ImageView或者ImageButton设置点击时变暗效果
 */
public abstract class ImageOnTouchListener implements View.OnTouchListener{

	/** 长按时长 */
	private static final int LONG_CLICK_TIME = 1000;

	/** 移动的有效距离(超过此范围,则不产生短按动作) */
	private static final int MOVE_CANCEL = 20;

	/** 点击事件 */
	private View.OnClickListener onClickListener = null;

	/** 长按事件 */
	private View.OnLongClickListener onLongClickListener = null;

	/** 是否是点击事件 */
	private boolean isClickModule = false;

	/** 是否是长按事件 */
	private boolean isLongClickModule = false;

	/** 记录初始的X,Y位置 */
	private float startX = 0, startY = 0;


	/** 计时器 */
	private Timer timer = null;


	@Override
	public boolean onTouch(final View view, MotionEvent event) {
		// true keeps the event consumed; the cases that set false let the view's own onTouchEvent
		// handle it.
		boolean result = true;

		ImageView imageView = getImageView(view);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			changeLight(imageView, -80);
			// Each new press resets both flags, so state from an earlier gesture never carries
			// over.
			isClickModule = true;
			isLongClickModule = false;
			startX = event.getX();
			startY = event.getY();

			//==========================
			//模拟长按事件
			if (timer != null) timer.cancel();
			// The task only sets the flag, so nothing fires at the one-second mark; the long click
			// is delivered on release.
			timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					isLongClickModule = true;
				}
			}, LONG_CLICK_TIME);

			break;
		case MotionEvent.ACTION_UP:
			changeLight(imageView, 0);

			// isClickModule is false once a move went past MOVE_CANCEL, so that release is passed
			// on unhandled.
			if (isClickModule){
				if (isLongClickModule){
					if (onLongClickListener == null) {
						onLongClickListener = getOnLongClickListener(view);
						if (onLongClickListener == null) return true;
					}

					// Runs 100 ms later on the looper of the thread handling the touch, after
					// onTouch has returned; the cached listener is reused on later touches.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							onLongClickListener.onLongClick(view);
						}
					}, 100);

				}else {
					if (onClickListener == null) {
						onClickListener = getOnClickListener(view);
						if (onClickListener == null) return true;
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							onClickListener.onClick(view);
						}
					}, 100);

				}
			}else{
				result = false;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (!isClickModule || timer == null){
				result = false;
				break;
			}

			float cX = event.getX();
			float cY = event.getY();
			// Distance from the press point in pixels: a move from (0,0) to (15,15) gives about
			// 21.2, above 20, so the press stops counting as a click.
			double dis = Math.sqrt((cX-startX)*(cX-startX)+(cY-startY)*(cY-startY));

			if (dis > MOVE_CANCEL && timer != null){
				isClickModule = false;

				//In the case of long run, need to cancel the countdown
				timer.cancel();
				timer = null;

				result = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			changeLight(imageView, 0);
			result = false;
			break;
		}

		return result;
	}

	/**
	 * 改变亮度
	 * @param imageView
	 * @param brightness
	 */
	private void changeLight(ImageView imageView, int brightness) {

		try {
			ColorMatrix matrix = new ColorMatrix();
			// The fifth column adds brightness to red, green and blue and leaves alpha alone: -80
			// darkens each channel by 80 out of 255, while 0 gives the identity matrix and removes
			// the tint.
			matrix.set(new float[] { 1, 0, 0, 0, brightness,0, 1, 0, 0, brightness,0, 0,1, 0, brightness,0, 0, 0, 1, 0 });
			imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
		} catch (Exception ex) {
			// A failure, such as a null ImageView from getImageView, is only printed, so touch
			// handling goes on without the tint.
			ex.printStackTrace();
		}
	}

	/**
	 * 设置点击事件
	 * @param onClickListener 点击事件内容
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * 设置长按事件
	 * @param onLongClickListener 长按事件内容
	 */
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}

	/**
	 * 获取需要改变亮度的ImageView
	 *
	 * @return 返回ImageView
	 */
	public abstract ImageView getImageView(View view);

	/**
	 * 获取控件的点击事件
	 *
	 * @return 返回点击事件内容
	 */
	public abstract View.OnClickListener getOnClickListener(View view);

	/**
	 * 获取控件的长按事件
	 *
	 * @return 返回长按事件内容
	 */
	public abstract View.OnLongClickListener getOnLongClickListener(View view);
}
