/*
 * Abstract RelativeLayout base for question views; each subclass must free its held resources in
 * release().
 */
package com.alrelor.android.tools.view.test;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 测试卷题目基准展现的视图
 *
 *
 */
public abstract class TestViewServer extends RelativeLayout {

	public TestViewServer(Context context) {
		super(context);
	}

	/**
	 * 释放当前视图引用的资源
	 */
	public abstract void release();
}
