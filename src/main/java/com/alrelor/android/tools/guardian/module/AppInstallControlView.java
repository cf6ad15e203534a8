/*
 * Builds a view that lists up to 100 app install records, each row showing the app icon, name,
 * install time and uninstall time. The constructor inflates the layout, loads the records once
 * through AppInstallLogData, gets the AsyncPackLoader instance and attaches the inner adapter. The
 * adapter reads the loaded list and the loader from the outer instance. For each row it uses the
 * PackageInfo the loader returns right away, or the launcher icon when that is null, and the
 * loader's callback sets the package icon when it is called.
 */
package com.alrelor.android.tools.guardian.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.guardian.bean.AppInstallLogBean;
import com.alrelor.android.tools.guardian.data.AppInstallLogData;
import com.alrelor.android.tools.guardian.data.AsyncPackLoader;
import com.alrelor.android.tools.util.Util;

import java.util.List;

/**
 * <p>Title: 应用程序安装控制类</p>
 * <p>Description: 应用程序安装控制类</p>
 */
public class AppInstallControlView {

    /**
     * Filled once in loadApps and not reloaded here, so records added later appear only in a new
     * instance.
     */
    private List<AppInstallLogBean> appInstallLogBeanList = null;
    private AsyncPackLoader asyncPackLoader = null;
    private View view = null;
    private Context context = null;

    private ListView m3_listView1 = null;
    private CheckBox m3_checkBox1 = null;

    /**
     * 构造方法
     * @param context
     */
    public AppInstallControlView(Context context) {
        this.context = context;
        init();
    }

    /**
     * 初始化自定义组件内容
     */
    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.module_app_install_control, null);
        m3_listView1 = (ListView) view.findViewById(R.id.m3_listView1);
        m3_checkBox1 = (CheckBox) view.findViewById(R.id.m3_checkBox1);
        // Runs before the adapter is attached because getCount reads this list; a null result
        // shows zero rows.
        loadApps();
        asyncPackLoader = AsyncPackLoader.getInstance();
        m3_listView1.setCacheColorHint(0);// 透明缓存色，避免滚动时背景变黑
        // Attached last, once the list and the loader are both set, because getView uses both.
        m3_listView1.setAdapter(new AppInstallControlAdapter());
        m3_checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 获取模块自定义组件外观
     * @return 模块自定义组件外观
     */
    public View getView() {
        return view;
    }

    /**
     * 加载应用安装日志（最多100条）
     */
    private void loadApps() {
        AppInstallLogData data = new AppInstallLogData(context);
        // Offset 0 and count 100 ask for the first hundred records.
        appInstallLogBeanList = data.findAll(0, 100);
    }

    /**
     * <p>Title: 自定义组件数据适配器</p>
     * <p>Description: 自定义组件数据适配器</p>
     */
    public class AppInstallControlAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return appInstallLogBeanList != null ? appInstallLogBeanList.size() : 0;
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
            // For a position past the end of the list, convertView is returned unchanged.
            if (appInstallLogBeanList != null && position < appInstallLogBeanList.size()) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_app_log, null);
                final ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
                TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
                TextView textView3 = (TextView) convertView.findViewById(R.id.textView3);
                AppInstallLogBean appInstallLogBean = appInstallLogBeanList.get(position);
                if (appInstallLogBean != null) {
                    // imageView1 is final so the callback can set the icon on this row's image
                    // view; a non-null return value is used directly below.
                    PackageInfo packageInfo = asyncPackLoader.loadDrawable(context, appInstallLogBean.getPackName(), new AsyncPackLoader.PackCallback() {
                        @Override
                        public void imageLoaded(PackageInfo loadedPackageInfo, String imageUrl) {
                            if (loadedPackageInfo != null) {
                                imageView1.setImageDrawable(loadedPackageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                            }
                        }
                    });
                    if (packageInfo == null) {
                        // Default icon when the loader returned no PackageInfo for this package
                        // name.
                        imageView1.setImageResource(R.drawable.ic_launcher);
                    } else {
                        imageView1.setImageDrawable(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                    }
                    textView1.setText(appInstallLogBean.getAppName());
                    textView2.setText("安装时间：" + Util.getDate(appInstallLogBean.getInstallTime(), "yyyy-MM-dd HH:mm:ss"));
                    // An uninstall time of 0 or less shows the label with nothing after it, so 0
                    // gives just "卸载时间：".
                    textView3.setText("卸载时间：" + (appInstallLogBean.getUnstallTime() > 0 ? Util.getDate(appInstallLogBean.getUnstallTime(), "yyyy-MM-dd HH:mm:ss") : ""));
                }
            }
            return convertView;
        }
    }
}
