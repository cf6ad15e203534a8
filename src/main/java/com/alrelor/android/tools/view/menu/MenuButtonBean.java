package com.alrelor.android.tools.view.menu;

import android.view.View;

/**
 * 底边栏的一个按钮
 */
public class MenuButtonBean {

	/** 图标 */
	private int icon = 0;

	/** 文字 */
	private String text = null;

	/** 是否是当前选中的按钮 */
	private boolean selected = false;

	/** 点击事件 */
	private View.OnClickListener onClickListener = null;

	/**
	 * 构造方法
	 * @param icon 图标
	 * @param text 文字
	 * @param selected 是否选中
	 * @param onClickListener 点击事件
	 */
	public MenuButtonBean(int icon, String text, boolean selected, View.OnClickListener onClickListener) {
		this.icon = icon;
		this.text = text;
		this.selected = selected;
		this.onClickListener = onClickListener;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public boolean isSelected() {
		return selected;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
}
