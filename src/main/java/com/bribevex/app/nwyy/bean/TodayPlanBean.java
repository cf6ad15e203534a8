/*
 * A plain mutable holder for one day's study plan entry, including its study report text. Numeric
 * fields start at zero except status, which starts at 1, and String fields start as null. The
 * class has no logic beyond getter and setter pairs and a toString that prints some of the fields.
 */
package com.bribevex.app.nwyy.bean;

/**
 * 每天的计划信息{@link TodayPlanBean}<br/>
 * 包含学习报告
 * 
 */
public class TodayPlanBean {

    /**
     * Key of this single daily entry, separate from planId, which points at the plan table row it
     * belongs to.
     */
    private long todayPlanId = 0L;// 这一次的单独计划ID-key
    private int planDate = 0;// 日期
    private long planId = 0L;// 对应的计划表主键ID
    private long bookId = 0L;// 对应的书籍ID
    private String planName;//计划名称
    private int planType = 0;// 计划类型
    /**
     * Integer flag defaulting to 0; nothing in this class gives its values a meaning.
     */
    private int planWarn = 0;
    /**
     * Integer flag defaulting to 0; its values are only stored and returned here.
     */
    private int planAuto = 0;
    private String planIconFile;// 课件/课程的图标
    private String planExplain;// 课件/课程名称
    private int planTotalProgress = 0;// 任务进度
    /**
     * Estimated cost of the plan; this class adds no unit or range check.
     */
    private int planCostTimes = 0;// 计划预计耗时
    private int planStatus = 0;// 当前计划状态
    /**
     * Start and end are raw long values and are never compared or checked for order here.
     */
    private long startTime = 0L;// 开始时间
    private long endTime = 0L;// 结束时间
    private int planOrder = 0;// 排序
    private int planTimes = 0;// 学习次数
    private String planComment;// 简短的说明或简短备注
    private int planReward = 0;// 奖励的金币
    /**
     * The study report is kept as one opaque String; this class neither parses nor validates it.
     */
    private String planStudyData;// 学习报告

    /**
     * Unlike the other numeric fields, this defaults to 1, so a freshly built bean already carries
     * status 1.
     */
    private int status = 1;// 状态

    public long getTodayPlanId() {
        return todayPlanId;
    }

    public void setTodayPlanId(long todayPlanId) {
        this.todayPlanId = todayPlanId;
    }

    public int getPlanDate() {
        return planDate;
    }

    public void setPlanDate(int planDate) {
        this.planDate = planDate;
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

    public String getPlanIconFile() {
        return planIconFile;
    }

    public void setPlanIconFile(String planIconFile) {
        this.planIconFile = planIconFile;
    }

    public String getPlanExplain() {
        return planExplain;
    }

    public void setPlanExplain(String planExplain) {
        this.planExplain = planExplain;
    }

    public int getPlanTotalProgress() {
        return planTotalProgress;
    }

    public void setPlanTotalProgress(int planTotalProgress) {
        this.planTotalProgress = planTotalProgress;
    }

    public int getPlanCostTimes() {
        return planCostTimes;
    }

    public void setPlanCostTimes(int planCostTimes) {
        this.planCostTimes = planCostTimes;
    }

    public int getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(int planStatus) {
        this.planStatus = planStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPlanOrder() {
        return planOrder;
    }

    public void setPlanOrder(int planOrder) {
        this.planOrder = planOrder;
    }

    public int getPlanTimes() {
        return planTimes;
    }

    public void setPlanTimes(int planTimes) {
        this.planTimes = planTimes;
    }

    public String getPlanComment() {
        return planComment;
    }

    public void setPlanComment(String planComment) {
        this.planComment = planComment;
    }

    public int getPlanReward() {
        return planReward;
    }

    public void setPlanReward(int planReward) {
        this.planReward = planReward;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPlanStudyData() {
        return planStudyData;
    }

    public void setPlanStudyData(String planStudyData) {
        this.planStudyData = planStudyData;
    }

    @Override
    public String toString() {
        // Prints only planId, bookId, planExplain, planTimes, startTime, planCostTimes and
        // planTotalProgress, each followed by a space, so the result ends with a trailing space. A
        // null planExplain is appended as the text "null". For example, with planId 5 and bookId 7
        // the output starts "计划ID:5 书本ID:7 ".
        StringBuilder sb = new StringBuilder();
        sb.append("计划ID:").append(this.planId).append(" ");
        sb.append("书本ID:").append(this.bookId).append(" ");
        sb.append("计划说明:").append(this.planExplain).append(" ");
        sb.append("已学习:").append(this.planTimes).append(" ");
        sb.append("开始时间:").append(this.startTime).append(" ");
        sb.append("预计耗时:").append(this.planCostTimes).append(" ");
        sb.append("任务进度:").append(this.planTotalProgress).append(" ");
        return sb.toString();
    }
}
