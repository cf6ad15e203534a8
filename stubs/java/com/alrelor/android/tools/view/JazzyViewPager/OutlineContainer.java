/*
 * 代替外部库 JazzyViewPager 的 OutlineContainer: 包住一个页面的 FrameLayout, 页面是它的第一个子视图。
 * 本程序只判断页面是否为 OutlineContainer 并取 getChildAt(0)。
 */
package com.alrelor.android.tools.view.JazzyViewPager;

import android.content.Context;
import android.widget.FrameLayout;

public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
