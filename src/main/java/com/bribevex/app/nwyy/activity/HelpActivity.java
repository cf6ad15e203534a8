/*
 * Shows a swipeable guide of the images in HELP_IMAGE_LIST in a JazzyViewPager with a zoom
 * transition, above a row of dots marking the current page. Every page view is built once in
 * onCreate into viewList, and HelpPagerAdapter adds those same views to the pager and removes them
 * again. Scrolling updates currentPosition, which DotAdapter reads to pick the highlighted dot,
 * and shows the finish button only on the last page. The button turns the guide off in system
 * settings, opens IndexActivity and closes this screen; selecting the last page while the app type
 * is 0 also opens a dialog for a test book ID.
 */
package com.bribevex.app.nwyy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.SystemSettingsController;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.JazzyViewPager.JazzyViewPager;
import com.alrelor.android.tools.view.JazzyViewPager.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页面
 */

public class HelpActivity extends MyActivity {

	/**
	 * Page images in display order; the array length sets the page count, the dot columns and
	 * which index is the last page.
	 */
	private static final int[] HELP_IMAGE_LIST = { R.drawable.p_1, R.drawable.p_2,
			R.drawable.p_3, R.drawable.p_4, };

	private JazzyViewPager jazzyViewPager1 = null;
	private GridView gridView1 = null;
	private Button button1 = null;

	/**
	 * Written by the pager listener and read by DotAdapter; 0 matches the first page shown.
	 */
	private int currentPosition = 0; // 当前位于第几页

	/**
	 * One ImageView per page; getCount and instantiateItem read it, so it is filled before the
	 * adapter is attached.
	 */
	private List<View> viewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// 初始化基本对象
		init();

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 不再显示引导页面
				SystemSettingsController ssc = new SystemSettingsController(
						HelpActivity.this);
				ssc.setShowGuide(false);

				// 跳转到首页
				Intent indexIntent = new Intent(HelpActivity.this,
						IndexActivity.class);
				startActivity(indexIntent);

				finish();
			}
		});

		// Building all pages before setAdapter lets the first getCount already return four.
		for (int i = 0; i < HELP_IMAGE_LIST.length; i++) {
			viewList.add(getViewByPosition(i));
		}

		// 显示帮助界面
		jazzyViewPager1.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		jazzyViewPager1.setAdapter(new HelpPagerAdapter());

		jazzyViewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int index, float v, int arg2) {

				// ViewPager reports the page at the left edge of the scroll, so while dragging
				// from page 1 to page 2 this stays 1 until page 2 fully settles.
				currentPosition = index;

				// With four images the button shows only when index is 3.
				if (index == HELP_IMAGE_LIST.length - 1) { // 已经到了最后一页
					button1.setVisibility(View.VISIBLE);
				} else {
					button1.setVisibility(View.INVISIBLE);
				}

				((BaseAdapter) gridView1.getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			// The dialog opens each time the last page is selected, and only when the app type is
			// 0.
			@Override
			public void onPageSelected(int arg0) {
				// 应用类型为0时，允许输入测试书籍ID
				if (arg0 == HELP_IMAGE_LIST.length - 1
						&& AppUtil.getAppType(HelpActivity.this) == 0) {

					final EditText editText = new EditText(HelpActivity.this);
					new AlertDialog.Builder(HelpActivity.this)
							.setTitle("请输入测试书籍ID").setView(editText)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									// Only a result above 0 is stored; any other input leaves the
									// saved test ID as it was.
									long testAppId = Util.objToLong(editText
											.getText().toString(), 0);
									if (testAppId > 0) { // 输入的是正确的

										// 将ID保存起来
										SystemSettingsController ssc = new SystemSettingsController(
												HelpActivity.this);
										ssc.setTestAppId(testAppId);
									}
								}
							}).setNegativeButton("取消", null)
							.show();

				}
			}

		});

		// One column per image keeps all the dots in a single row.
		gridView1.setNumColumns(HELP_IMAGE_LIST.length);
		gridView1.setAdapter(new DotAdapter());
	}

	/**
	 * 初始化对象
	 */
	private void init() {
		jazzyViewPager1 = (JazzyViewPager) findViewById(R.id.jazzyViewPager1);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		button1 = (Button) findViewById(R.id.button1);
	}

	/**
	 * An index past the array gives an ImageView with no image; FIT_CENTER with adjusted bounds
	 * keeps the picture's aspect ratio inside the page.
	 */
	private View getViewByPosition(int index) {
		ImageView imageView = new ImageView(this);
		if (index < HELP_IMAGE_LIST.length) {
			imageView.setImageResource(HELP_IMAGE_LIST[index]);
		}

		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return imageView;
	}

	private class HelpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view the pager recorded for this position in instantiateItem, not
				// the object argument.
				container.removeView(jazzyViewPager1.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(viewList.get(position));
			// Recording the view under its position is what lets destroyItem find it again through
			// findViewFromObject.
			jazzyViewPager1.setObjectForPosition(viewList.get(position), position);

			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page may be wrapped in an OutlineContainer; the page itself is then its first
			// child, so that child is compared with the object.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

	}

	public class DotAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return HELP_IMAGE_LIST.length;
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
		public View getView(int index, View convertView, ViewGroup parent) {
			// A new ImageView each call; the current page's dot uses the pressed thumb image and
			// the others the normal one.
			ImageView imageView = new ImageView(HelpActivity.this);
			if (index == currentPosition) {
				imageView.setImageResource(R.drawable.play_progress_thumb_pressed);
			} else {
				imageView.setImageResource(R.drawable.play_progress_thumb_normal);
			}

			return imageView;
		}
	}
}
