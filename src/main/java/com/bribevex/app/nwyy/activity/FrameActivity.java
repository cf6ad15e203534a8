/*
 * Provides an abstract screen with a left menu list and a right content area; subclasses supply
 * the menu rows through getMenuData. onCreate inflates the layout, looks the views up in init and
 * binds ModuleAdapter to the list. Tapping a row other than the highlighted one stores its
 * position in moduleShowIndex, redraws the list so the highlight moves, then passes the click to
 * the listener given to setOnItemClickListener. The content area holds either a FrameView passed
 * to showView, which also gets first say on the back key, or a centred text message. Refreshing
 * the list and showing or hiding the menu are sent as messages to MyHandler instead of being done
 * in the caller.
 */
package com.bribevex.app.nwyy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.view.FrameView;
import com.alrelor.android.tools.util.MLog;

/**
 * 有侧边栏的基类
 */

public abstract class FrameActivity extends MyActivity {

	/**
	 * Message codes understood by MyHandler; the three values only need to differ from one
	 * another.
	 */
	private final int HANDLER_REFRESH_LIST = 0x00001001; // 刷新列表已消息的形式
	private final int HANDLER_SHOW_LEFT_LIST_VIEW = 0x00001002; // 显示列表的消息
	private final int HANDLER_HIDE_LEFT_LIST_VIEW = 0x00001003; // 隐藏列表的消息

	/**
	 * Position of the highlighted menu row; starting at 0 means the first row is highlighted
	 * before any tap, and a tap on it is ignored.
	 */
	public int moduleShowIndex = 0; // 标识显示那个子模块
	public ListView leftListView1 = null; // 显示子模块index的listView
	public TextView titleTextView = null; // 顶部的标题显示区域
	public LinearLayout linearLayoutLeft = null; // 左侧的列表区域，可整体进行隐藏操作
	public LinearLayout linearLayoutContent = null; // 右侧的框架显示区域

	/**
	 * One view reused by showView(String) for every text message.
	 */
	private TextView contentTextView = null; // 用于显示不存在的视图，或者没有处理
	/**
	 * FrameView now in the content area, or null while a text message is shown; onKeyDown hands
	 * the back key to it first.
	 */
	private FrameView view = null; // 填充在右侧的视图
	private OnItemClickListener onItemClickListener = null; // 点击左侧列表条目的事件

	private MyHandler myHandler = new MyHandler();

	/**
	 * Callbacks for hiding and showing the left list; FrameActivity has public methods with the
	 * same signatures.
	 */
	public static interface OnFrameListener {
		void hideLeftListView(); // 隐藏左边的列表
		void showLeftListView(); // 显示左侧的列表
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_frame);

		// 初始化对象
		init();

		contentTextView = new TextView(this);
		contentTextView.setTextSize(50);

		// 加载列表显示内容
		leftListView1.setCacheColorHint(0); // 设置图片滚动时的背景颜色
		// ModuleAdapter calls getMenuData on every count and row, so the subclass data must be
		// ready by the time the list first lays out.
		leftListView1.setAdapter(new ModuleAdapter()); // 刷新并显示列表
		leftListView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long arg3) {
				// With row 0 shown, tapping row 0 does nothing, while tapping row 2 sets
				// moduleShowIndex to 2, redraws and notifies the listener.
				if (index != moduleShowIndex) { // 点击了新的条目

					// 修改当前显示的团子是那个对象
					moduleShowIndex = index;
					// 刷新列表
					((BaseAdapter) leftListView1.getAdapter())
							.notifyDataSetChanged();

					// The index is changed and the redraw requested before this call, so the
					// listener already sees the new moduleShowIndex.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(adapterView, view, index,
										arg3);
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		switch (keyCode) {
		// Back is offered to the FrameView first; the activity finishes only when no FrameView is
		// shown or onBackKey returns false, and this case returns false either way.
		case KeyEvent.KEYCODE_BACK: {

			boolean bool = false;
			if (view != null) {
				bool = view.onBackKey();
			}

			if (bool == false) {
				finish();
			}
			break;
		}
		default: {
			result = super.onKeyDown(keyCode, event);
			break;
		}
		}

		return result;
	}

	/**
	 * Must run after setContentView, or findViewById finds none of these views and the fields stay
	 * null.
	 */
	private void init() {
		leftListView1 = (ListView) findViewById(R.id.listView1);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		linearLayoutLeft = (LinearLayout) findViewById(R.id.linearLayoutLeft);
		linearLayoutContent = (LinearLayout) findViewById(R.id.linearLayoutContent);
	}

	/**
	 * 设置框架的标题
	 */
	public void setFrameTitle(String title) {
		// Null or blank titles keep the current title; others are shown trimmed, so "  Home "
		// becomes "Home".
		if (title != null && title.trim().length() > 0) {
			titleTextView.setText(title.trim());
		}
	}

	/**
	 * 将自定义的视图显示到content区域
	 */
	public void showView(FrameView view) {
		this.view = view;
		// A null view only clears the stored reference; whatever is on screen stays.
		if (this.view != null) {
			linearLayoutContent.removeAllViews();
			linearLayoutContent.addView(this.view);
		}
	}

	/**
	 * 将指定文本显示到事先准备好的区域
	 */
	public void showView(String text) {
		// With no FrameView stored, the back key now finishes the activity straight away.
		this.view = null;

		contentTextView.setText(text == null ? "" : text);
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		contentTextView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentTextView.setGravity(Gravity.CENTER);

		// 显示该区域
		linearLayoutContent.removeAllViews();
		linearLayoutContent.addView(contentTextView);
	}

	/**
	 * These three methods only post a message, so the change shows after the current code returns
	 * and MyHandler handles it.
	 */
	public void refreshListView() {
		myHandler.sendEmptyMessage(HANDLER_REFRESH_LIST);
	}

	public void hideLeftListView() {
		myHandler.sendEmptyMessage(HANDLER_HIDE_LEFT_LIST_VIEW);
	}

	public void showLeftListView() {
		myHandler.sendEmptyMessage(HANDLER_SHOW_LEFT_LIST_VIEW);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private class ModuleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null menu gives zero rows.
			return getMenuData() != null ? getMenuData().length : 0;
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			// Each row is inflated afresh, ignoring the recycled view; entry [0] must be a String
			// name and [1] an Integer drawable id, or the casts below throw.
			if (index < getMenuData().length) {
				view = LayoutInflater.from(FrameActivity.this).inflate(
						R.layout.item_list_module, null);
				ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				imageView1.setImageResource((Integer) getMenuData()[index][1]);
				textView1.setText((String) getMenuData()[index][0]);

				// The shown row gets white text on the pressed background; all other rows get
				// black text on the selector.
				if (moduleShowIndex == index) { // 显示的是当前的子模块
					textView1.setTextColor(Color.argb(255, 255, 255, 255));
					view.setBackgroundResource(R.drawable.list_module_bj_press);
				} else {
					textView1.setTextColor(Color.argb(255, 0, 0, 0));
					view.setBackgroundResource(R.drawable.selector_list_module);
				}
			}
			return view;
		}
	}

	/**
	 * 获取菜单对应的内容，两个对象，一个是菜单名称 一个是菜单对应的图标资源id
	 */
	public abstract Object[][] getMenuData();

	/**
	 * Created with the activity, so its messages are handled on the main thread, where touching
	 * these views is allowed.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_LIST: {
				((BaseAdapter) leftListView1.getAdapter()).notifyDataSetChanged();
				break;
			}
			case HANDLER_SHOW_LEFT_LIST_VIEW: {
				MLog.i("显示左边列表");
				linearLayoutLeft.setVisibility(View.VISIBLE);
				break;
			}
			case HANDLER_HIDE_LEFT_LIST_VIEW: {
				MLog.i("隐藏左边列表");
				linearLayoutLeft.setVisibility(View.GONE);
				break;
			}
			}
		}
	}

}
