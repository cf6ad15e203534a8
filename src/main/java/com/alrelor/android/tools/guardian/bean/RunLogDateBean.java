package com.alrelor.android.tools.guardian.bean;

/**
 * 每日运行记录汇总
 */
public class RunLogDateBean {
	private long rowid = 0;
	private int logDate = 0;// 日志日期
	private String appName = null;// 应用名称
	private String funcName = null;// 功能名称
	private int appIcon = 0;// 应用图标
	private long staTime = 0;// 开始时间
	private long endTime = 0;// 结束时间
	private long runTime = 0;// 运行时间
	private int type = 0;// 日志类型 1000:学习 -1:其它应用

	public RunLogDateBean() {
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public int getLogDate() {
		return logDate;
	}

	public void setLogDate(int logDate) {
		this.logDate = logDate;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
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

	public long getRunTime() {
		return runTime;
	}

	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
