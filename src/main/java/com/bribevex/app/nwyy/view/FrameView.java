/*
 * Base view for screens hosted by FrameActivity: subclasses render content for showType and answer
 * back-key and destroy events, while the side list is shown or hidden through an optional
 * OnFrameListener, and both calls do nothing until a listener is set.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bribevex.app.nwyy.activity.FrameActivity;

public abstract class FrameView extends RelativeLayout {
	public Activity activity = null;
	public FrameActivity.OnFrameListener onFrameListener = null;

	public FrameView(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public abstract void showType(int type);

	public abstract boolean onBackKey();

	public abstract boolean onDestroy();

	public void setOnFrameListener(FrameActivity.OnFrameListener onFrameListener) {
		this.onFrameListener = onFrameListener;
	}
	
	public void showLeftListView() {
		if(onFrameListener != null)
			onFrameListener.showLeftListView();
	}
	
	public void hideLeftListView() {
		if(onFrameListener != null)
			onFrameListener.hideLeftListView();
	}

}
