/*
 * Holds the Context given at construction and uses it to read screen size in pixels, build a
 * form-encoded request body of package and device details, and copy a bundled resource to a file
 * once; exceptions go to MLog.e and are not rethrown.
 */
package com.alrelor.android.tools.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class AndroidUtil {
    private Context context = null;
	/**
	 * construct
	 * @param context
	 */
    public AndroidUtil(Context context) {
    	this.context = context;
    }
   
    /**
     * Uses the context argument, not the stored field; true when any activity matches with the
     * default category.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

	/**
	 * 屏幕宽度(像素)
	 */
	public int getDisplayWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(像素)
	 */
	public int getDisplayHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 提交给服务器的公共参数(表单格式): 程序包名、版本、应用类型、设备型号、系统版本
	 */
	public byte[] getPostParams() {
		StringBuilder sb = new StringBuilder();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append("package=").append(pi.packageName);
			sb.append("&versionCode=").append(pi.versionCode);
			// A null versionName becomes the text "null" before encoding.
			sb.append("&versionName=").append(URLEncoder.encode(String.valueOf(pi.versionName), "UTF-8"));
			sb.append("&appType=").append(AppUtil.getAppType(context));
			sb.append("&model=").append(URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8"));
			sb.append("&sdk=").append(Build.VERSION.SDK_INT);
		} catch (Exception e) {
			MLog.e(e);
		}
		// On an exception the bytes hold only fields appended earlier; getBytes uses the platform
		// default charset.
		return sb.toString().getBytes();
	}

	/**
	 * 文件不存在时从程序内置资源(如 /res/raw/def_book)复制出来
	 * @param filePath 目标文件
	 * @param resPath 资源路径
	 */
	public void copyDemonFile(String filePath, String resPath) {
		File file = new File(filePath);
		// An existing file is never overwritten.
		if (file.exists()) {
			return;
		}
		try {
			// A resPath without a leading slash resolves against this class's package.
			FileUtil.writeToFile(Util.readAll(AndroidUtil.class.getResourceAsStream(resPath)), file);
			MLog.i("复制文件:" + resPath + " -> " + filePath);
		} catch (Exception e) {
			MLog.e(e);
		}
	}
}
