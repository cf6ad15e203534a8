package com.alrelor.android.tools.guardian.bean;

/**
 * 程序安装卸载记录
 */
public class AppInstallLogBean {
	private long rowid = 0;
	private String packName = null;// 程序包名
	private String appName = null;// 程序名称
	private int appIcon = 0;// 程序图标
	private long installTime = 0;// 安装时间
	private long unstallTime = 0;// 卸载时间
	private int installDate = 0;// 安装日期

	public AppInstallLogBean() {
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public long getUnstallTime() {
		return unstallTime;
	}

	public void setUnstallTime(long unstallTime) {
		this.unstallTime = unstallTime;
	}

	public int getInstallDate() {
		return installDate;
	}

	public void setInstallDate(int installDate) {
		this.installDate = installDate;
	}
}
