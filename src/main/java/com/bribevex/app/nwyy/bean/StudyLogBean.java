/*
 * Holds one study-session log record: the book and media studied, start, end and creation times,
 * total study time, and the kind of study. getStudyNameByType turns the numeric studyType into a
 * display name. Its type constants are final, so they can serve as switch case labels.
 */
package com.bribevex.app.nwyy.bean;

public class StudyLogBean {
	
	/**
	 * Study types are negative codes; -5 (unit test) appears only as a literal in
	 * getStudyNameByType.
	 */
	public static final int TYPE_READ								= -1;//阅读欣赏
	public static final int TYPE_SPEAKER							= -2;//小喇叭
	public static final int TYPE_VIDEO								= -3;//动画城
	public static final int TYPE_RECITE								= -4;//单词记忆
	
	
	private long logId; //主键
	private long bookId; //书本ID
	private long mediaId; //视频ID
	private String mediaNo; //序号
	private String title; //标题
	/**
	 * An int of milliseconds, so one record can hold at most about 24.8 days of study time.
	 */
	private int studyTimes; //学习时长 ms
	private long staTime; //打开时间
	private long endTime; //结束时间
	private long createTime; //创建时间
	/**
	 * The date is packed as a decimal yyyymmdd int, so ordering these values numerically also
	 * orders them by date.
	 */
	private int createDate; //创建日期 yyyymmdd example:20130101
	private int studyType;//学习类型  -1-阅读  -2-小喇叭 -3-动画城 -4-单词记忆 -5-单元测试
	
	public long getLogId() {
		return logId;
	}
	public void setLogId(long logId) {
		this.logId = logId;
	}
	public long getBookId() {
		return bookId;
	}
	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
	public long getMediaId() {
		return mediaId;
	}
	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}
	public String getMediaNo() {
		return mediaNo;
	}
	public void setMediaNo(String mediaNo) {
		this.mediaNo = mediaNo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getStudyTimes() {
		return studyTimes;
	}
	public void setStudyTimes(int studyTimes) {
		this.studyTimes = studyTimes;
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
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getCreateDate() {
		return createDate;
	}
	public void setCreateDate(int createDate) {
		this.createDate = createDate;
	}
	public int getStudyType() {
		return studyType;
	}
	public void setStudyType(int studyType) {
		this.studyType = studyType;
	}

	/**
	 * Maps studyType to a display name, and falls back to "其它学习" for any unlisted value. For
	 * example, studyType -3 gives "动画城", -5 gives "单元测试" and 0 gives "其它学习".
	 */
	public String getStudyNameByType() {
		String read = "其它学习";
		switch(studyType) {
		case TYPE_VIDEO:
			read = "动画城";
			break;
		case TYPE_SPEAKER:
			read = "小喇叭";
			break;
		case TYPE_READ:
			read = "阅读欣赏";
			break;
		case TYPE_RECITE:
			read = "单词记忆";
			break;
		case -5:
			read = "单元测试";
			break;
		default:
			break;
		}
		return read;
	}

}
