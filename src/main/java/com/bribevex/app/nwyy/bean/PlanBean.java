package com.bribevex.app.nwyy.bean;

/**
 * 学习计划
 */
public class PlanBean {

	private long planId; // 计划ID
	private long bookId; // 书籍ID
	private String planName; // 计划名称
	private int planType; // 计划类型 1-阅读欣赏 2-小喇叭 3-动画城 4-跟读对比 99-自定义任务
	private int planOnly;
	private int planWarn; // 是否提醒
	private int planAuto;
	private int priority; // 优先级
	private int userPlan; // 用户创建的计划
	private int planRecord; // 需要录音
	private int planPhotograp; // 需要拍照
	private int monday; // 星期一 1-学习
	private int tuesday;
	private int wednesday;
	private int thursday;
	private int friday;
	private int saturday;
	private int sunday;
	private long startDate; // 开始日期 yyyyMMdd
	private long endDate; // 结束日期 yyyyMMdd
	private int startTime; // 开始时间 HHmm
	private int endTime; // 结束时间 HHmm,2400表示到当天结束
	private int times; // 学习时长 秒
	private long createTime; // 创建时间 秒
	private int status; // 状态 1-启用 0-停用
	private String comment; // 学习内容

	/**
	 * 计划的说明(显示给用户)
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (comment != null && comment.length() > 0) {
			sb.append(comment).append("\n");
		}
		if (startTime == 0 && endTime == 2400) {
			sb.append("全天");
		} else {
			sb.append(String.format("%02d:%02d-%02d:%02d", startTime / 100, startTime % 100, endTime / 100, endTime % 100));
		}
		if (times > 0) {
			sb.append(" 学习").append(times / 60).append("分钟");
		}
		String week = "";
		int[] days = { sunday, monday, tuesday, wednesday, thursday, friday, saturday };
		for (int i = 0; i < days.length; i++) {
			if (days[i] == 1) {
				week += "日一二三四五六".charAt(i);
			}
		}
		if (week.length() == days.length) {
			sb.append(" 每天");
		} else if (week.length() > 0) {
			sb.append(" 每周").append(week);
		}
		return sb.toString();
	}

	public long getPlanId() {
		return planId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public int getPlanType() {
		return planType;
	}

	public void setPlanType(int planType) {
		this.planType = planType;
	}

	public int getPlanOnly() {
		return planOnly;
	}

	public void setPlanOnly(int planOnly) {
		this.planOnly = planOnly;
	}

	public int getPlanWarn() {
		return planWarn;
	}

	public void setPlanWarn(int planWarn) {
		this.planWarn = planWarn;
	}

	public int getPlanAuto() {
		return planAuto;
	}

	public void setPlanAuto(int planAuto) {
		this.planAuto = planAuto;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getUserPlan() {
		return userPlan;
	}

	public void setUserPlan(int userPlan) {
		this.userPlan = userPlan;
	}

	public int getPlanRecord() {
		return planRecord;
	}

	public void setPlanRecord(int planRecord) {
		this.planRecord = planRecord;
	}

	public int getPlanPhotograp() {
		return planPhotograp;
	}

	public void setPlanPhotograp(int planPhotograp) {
		this.planPhotograp = planPhotograp;
	}

	public int getMonday() {
		return monday;
	}

	public void setMonday(int monday) {
		this.monday = monday;
	}

	public int getTuesday() {
		return tuesday;
	}

	public void setTuesday(int tuesday) {
		this.tuesday = tuesday;
	}

	public int getWednesday() {
		return wednesday;
	}

	public void setWednesday(int wednesday) {
		this.wednesday = wednesday;
	}

	public int getThursday() {
		return thursday;
	}

	public void setThursday(int thursday) {
		this.thursday = thursday;
	}

	public int getFriday() {
		return friday;
	}

	public void setFriday(int friday) {
		this.friday = friday;
	}

	public int getSaturday() {
		return saturday;
	}

	public void setSaturday(int saturday) {
		this.saturday = saturday;
	}

	public int getSunday() {
		return sunday;
	}

	public void setSunday(int sunday) {
		this.sunday = sunday;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
