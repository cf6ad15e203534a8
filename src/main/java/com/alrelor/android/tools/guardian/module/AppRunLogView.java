package com.alrelor.android.tools.guardian.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.guardian.bean.AppRunLogBean;
import com.alrelor.android.tools.guardian.data.AppRunLogData;
import com.alrelor.android.tools.guardian.data.AsyncPackLoader;
import com.alrelor.android.tools.util.Util;

import java.util.List;

/**
 * Screen listing today's app-run log entries with icon, label and start and end times.
 */
public class AppRunLogView {
	private List<AppRunLogBean> appRunLogList = null;
	private int appRunLogShowType = 0;
	private AsyncPackLoader asyncPackLoader = null;
	private View view = null;
	private Context context = null;
	private ListView m4_listView1 = null;
	private Button m4_imageButton1 = null;
	private Button m4_imageButton2 = null;

	public AppRunLogView(Context ctx) {
		context = ctx;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.module_app_run_log,
				null);

		m4_listView1 = (ListView) view.findViewById(R.id.m4_listView1);
		m4_imageButton1 = (Button) view.findViewById(R.id.m4_imageButton1);
		m4_imageButton2 = (Button) view.findViewById(R.id.m4_imageButton2);

		loadApps();
		asyncPackLoader = AsyncPackLoader.getInstance();

		// 配置listView对象
		m4_listView1.setCacheColorHint(Color.TRANSPARENT);
		m4_listView1.setAdapter(new AppInstallControlAdapter());

		// The two buttons only swap their highlighted backgrounds.
		m4_imageButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (appRunLogShowType == 1) {
					appRunLogShowType = 0;
					m4_imageButton1.setBackgroundResource(R.drawable.button_press);
					m4_imageButton2.setBackgroundColor(Color.argb(255, 247,
							252, 248));
				}
			}
		});

		m4_imageButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (appRunLogShowType == 0) {
					appRunLogShowType = 1;
					m4_imageButton2.setBackgroundResource(R.drawable.button_press);
					m4_imageButton1.setBackgroundColor(Color.argb(255, 247,
							252, 248));
				}
			}
		});
	}

	public View getView() {
		return view;
	}

	/**
	 * Read once, at construction, for today's date as given by Util.getDateInt. Later runs are not
	 * shown until a new view is built.
	 */
	private void loadApps() {
		AppRunLogData appRunLogData = new AppRunLogData(context);
		int date = Util.getDateInt(System.currentTimeMillis());
		appRunLogList = appRunLogData.findAllByDate(date, 0, 100);

	}

	public class AppInstallControlAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (appRunLogList != null) {
				return appRunLogList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Positions past the list return convertView unchanged. Valid positions always get a
		 * freshly inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (appRunLogList != null && position < appRunLogList.size()) {
				convertView = LayoutInflater.from(
						AppRunLogView.this.context).inflate(
						R.layout.item_list_app_log, null);
				final ImageView imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				final TextView textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				TextView textView2 = (TextView) convertView
						.findViewById(R.id.textView2);
				TextView textView3 = (TextView) convertView
						.findViewById(R.id.textView3);

				AppRunLogBean appRunLogBean = appRunLogList.get(position);
				if (appRunLogBean != null) {
					// The callback writes to this row's own views, which are never recycled, so a
					// late result cannot land on another entry.
					PackageInfo packageInfo = asyncPackLoader.loadDrawable(
							AppRunLogView.this.context, appRunLogBean.getPackName(),
							new AsyncPackLoader.PackCallback() {

								@Override
								public void imageLoaded(PackageInfo packInfo,
										String packName) {
									if (packInfo != null) {
										imageView1
												.setImageDrawable(packInfo.applicationInfo
														.loadIcon(context
																.getPackageManager()));
										textView1
												.setText(packInfo.applicationInfo
														.loadLabel(context
																.getPackageManager()));
									}

								}
							});

					// If the loader returns nothing yet, the row falls back to the launcher icon
					// and the raw package name. The callback replaces them when a PackageInfo
					// arrives.
					if (packageInfo == null) {
						imageView1.setImageResource(R.drawable.ic_launcher);
						textView1.setText(appRunLogBean.getPackName());
					} else {
						imageView1.setImageDrawable(packageInfo.applicationInfo
								.loadIcon(AppRunLogView.this.context
										.getPackageManager()));
						textView1.setText(packageInfo.applicationInfo
								.loadLabel(AppRunLogView.this.context
										.getPackageManager()));
					}

					textView2.setText("开始使用时间："
							+ Util.getDate(appRunLogBean.getStaTime(),
									"yyyy-MM-dd HH:mm:ss"));
					textView3.setText("使用结束时间："
							+ Util.getDate(appRunLogBean.getEndTime(),
									"yyyy-MM-dd HH:mm:ss"));
				}

				return convertView;

			} else {
				return convertView;
			}
		}

	}
}
