/*
 * ScrollView that takes question views only through addTestView and calls release() on each child
 * before removing them all.
 */
package com.alrelor.android.tools.view.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 题目滚动的父容器
 * 
 *
 */
public class TopicScrollView extends ScrollView {
	
	public TopicScrollView(Context context) {
		super(context);
	}

	public TopicScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Single-argument addView is ignored, so children normally enter through addTestView; the
	 * other addView overloads are not overridden.
	 */
	@Override
	public void addView(View child) {
	}
	
	@Override
	public void removeAllViews() {
		// Every child must be a TestViewServer, or this cast throws ClassCastException.
		for (int i = 0; i < getChildCount(); i++) {
			TestViewServer tvs = (TestViewServer) getChildAt(i);
			tvs.release();
		}
		super.removeAllViews();
	}
	
	public void addTestView(TestViewServer tvs) {
		super.addView(tvs);
	}
}
