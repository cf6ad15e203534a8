/*
 * 代替外部库 JazzyViewPager（翻页时带动画效果的 ViewPager）。
 * 只含本程序调用的成员: TransitionEffect（Standard, ZoomIn）、setTransitionEffect、
 * setObjectForPosition、findViewFromObject。
 */
package com.alrelor.android.tools.view.JazzyViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

	// 页面移出时缩到的最小比例
	private static final float ZOOM_MIN = 0.5f;

	/** 翻页效果 */
	public enum TransitionEffect {
		Standard, ZoomIn
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	// 位置 -> 适配器返回的页面对象
	private HashMap<Integer, Object> objs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	/** 记录位置上的页面对象, 翻页动画与 findViewFromObject 依据它找到页面 */
	public void setObjectForPosition(Object obj, int position) {
		objs.put(position, obj);
	}

	/** 找出位置上的页面对象所对应的子视图 */
	public View findViewFromObject(int position) {
		Object obj = objs.get(position);
		for (int i = 0; obj != null && i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, obj)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.ZoomIn) {
			zoom(findViewFromObject(position), 1 - offset);
			zoom(findViewFromObject(position + 1), offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	// 按页面显示出来的比例缩放, 完全显示时为原大小
	private void zoom(View view, float shown) {
		if (view != null) {
			float scale = ZOOM_MIN + (1 - ZOOM_MIN) * shown;
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
