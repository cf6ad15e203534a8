package com.alrelor.android.tools.guardian.bean;

/**
 * 程序运行记录
 */
public class AppRunLogBean {
	private long rowid = 0;
	private String packName = null;// 程序包名
	private String className = null;// 运行的界面类名
	private String appName = null;// 程序名称
	private int appIcon = 0;// 程序图标
	private long staTime = 0;// 开始时间
	private long endTime = 0;// 结束时间
	private int staDate = 0;// 开始日期

	public AppRunLogBean() {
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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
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

	public long getStaTime() {
		return staTime;
	}

	public void setStaTime(long staTime) {
		this.staTime = staTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getStaDate() {
		return staDate;
	}

	public void setStaDate(int staDate) {
		this.staDate = staDate;
	}
}
