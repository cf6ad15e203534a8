package com.alrelor.android.tools.guardian.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;

/**
 * Static list of the four mode types, each shown with an icon, a name and a description.
 */
public class ModeTypeView {
	/**
	 * Each row is {name, description, drawable id} in that order. getView casts index 0 and 1 to
	 * String and index 2 to Integer, so the order must be kept.
	 */
	private final Object[][] moduleConfigs = new Object[][] {
			{ "上课模式", "静音，禁用所有软件", R.drawable.sc_icon_tabbar_qzone_press },
			{ "睡眠模式", "黑屏，可播放英语读物30分钟",
					R.drawable.sc_icon_tabbar_appl_press },
			{ "学习模式", "允许使用教育软件", R.drawable.sc_icon_tabbar_my_press },
			{ "娱乐模式", "允许上网，使用部分游戏等软件",
					R.drawable.sc_icon_takephoto_press }, };

	private View view = null;
	private Context context = null;
	private ListView m1_listView1 = null;

	public ModeTypeView(Context ctx) {
		context = ctx;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(
				R.layout.module_mode_type, null);
		m1_listView1 = (ListView) view.findViewById(R.id.m1_listView1);

		// 配置listView对象
		m1_listView1.setCacheColorHint(0);
		m1_listView1.setAdapter(new ModuleTypeAdapter());
	}

	public View getView() {
		return view;
	}

	public class ModuleTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Every moduleConfigs row becomes one list item, so adding a row here adds a mode to
			// the list.
			return moduleConfigs.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (moduleConfigs != null && position < moduleConfigs.length) {
				convertView = LayoutInflater.from(ModeTypeView.this.context)
						.inflate(R.layout.item_list_module_type, null);
				ImageView imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				TextView textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				TextView textView2 = (TextView) convertView
						.findViewById(R.id.textView2);
				imageView1.setImageResource((Integer) moduleConfigs[position][2]);
				textView1.setText((String) moduleConfigs[position][0]);
				textView2.setText((String) moduleConfigs[position][1]);
			}
			return convertView;
		}

	}
}
