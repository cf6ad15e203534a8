/*
 * Bottom bar that turns a list of MenuButtonBean entries into equal-weight items, each an inflated
 * icon and label. The list can be set or appended at any time, but items are only rebuilt when the
 * bar becomes visible, which first clears the previous children.
 */
package com.alrelor.android.tools.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底边栏
 */
public class BottomMenuView extends LinearLayout {

	/**
	 * 按钮列表
	 */
	private List<MenuButtonBean> buttonList = null;

	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public BottomMenuView(Context context) {
		super(context);
	}

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param attrs 属性集
	 */
	public BottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// onVisibilityChanged also reports changes of ancestors, so showing a parent rebuilds the
		// items as well.
		if (visibility == VISIBLE) loadView();
	}

	/**
	 * 设置菜单按钮列表
	 * @param buttonList 按钮列表
	 */
	public void setMenuButtonList(List<MenuButtonBean> buttonList){
		this.buttonList = buttonList;
	}

	/**
	 * 添加按钮内容
	 * @param menuButtonBean 按钮的内容
	 */
	public void addMenuButton(MenuButtonBean menuButtonBean){
		if (buttonList == null){
			buttonList = new ArrayList<>();
		}

		buttonList.add(menuButtonBean);
	}

	/**
	 * 加载View
	 */
	private void loadView(){
		// Clearing first keeps repeated loads from stacking duplicate items.
		removeAllViews();

		View view;

		for (int i=0; buttonList != null && i<buttonList.size(); i++){
			MenuButtonBean menuButtonBean = buttonList.get(i);
			// Null entries are skipped without leaving a gap.
			if (menuButtonBean == null) continue;

			//添加Item
			view = LayoutInflater.from(getContext()).inflate(R.layout.view_menu_bottom_item, null);
			// Inflated with no root, the item gets LinearLayout params from addView, which the
			// cast below relies on; weight 1 gives every item an equal share.
			addView(view);
			((LinearLayout.LayoutParams) (view.getLayoutParams())).weight = 1;

			ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);


			//设置图片大小
			imageView1.getLayoutParams().width = getDisplayHeight()/20;
			// Icons are square at one twentieth of the screen height in pixels, so a
			// 1920-pixel-high screen gives 96 × 96.
			imageView1.getLayoutParams().height = imageView1.getLayoutParams().width;


			imageView1.setImageResource(menuButtonBean.getIcon());
			textView1.setText(menuButtonBean.getText());

			if (menuButtonBean.isSelected()){
				// The selected item is disabled and gets no click listener, so tapping the current
				// entry does nothing.
				view.setEnabled(false);
			}else{
				view.setEnabled(true);
				view.setOnClickListener(menuButtonBean.getOnClickListener());
			}
		}
	}

	/**
	 * 返回屏幕分辨率高度
	 * @return 返回屏幕分辨率高度
	 */
	private int getDisplayHeight(){
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		return dm.heightPixels;
	}
}
