/*
 * Holds one media item of a book, such as an audio, video or text lesson. It carries links to its
 * book and parent, file and page paths, test state, timing data and status, each with a plain
 * getter and setter. toString gives a one-line log summary of selected fields. The type constants
 * are public static but not final, so they can be reassigned at run time and cannot serve as
 * switch case labels.
 */
package com.bribevex.app.nwyy.bean;

public class MediaBean {

	/**
	 * Codes for the mediaType field, matching its comment: 1 MP3, 2 MP4, 3 TXT.
	 */
	public static int MEDIA_TYPE_MP3						= 1;
	public static int MEDIA_TYPE_MP4						= 2;
	public static int MEDIA_TYPE_TXT						= 3;
	
	private long mediaId; //主键
	/**
	 * Parent item id within the same book's media tree; bookId links to the owning BookBean.
	 */
	private long superId; //父ID
	private long bookId; //书本ID
	private String mediaNo; //序号
	private String mediaPath; //媒体文件地址
	private String lessonPath; //课件文件地址
	private String password; //密码
	private String title; //标题
	private String mediaUrl; //地址
	private String fileName; //文件名
	private String iconPath;//图标地址
	private String subtitlePath;//字幕地址
	private String testPath; //考试页面地址
	private String testApp;//考试页面的APP名
	private long effectiveTime;//有效期
	/**
	 * Only 0 and 1 are documented; nothing in this class enforces that range.
	 */
	private int testComplete;//课后测试完成状态 0没做 1做完
	private int mediaType;//媒体类型 1-MP3 2-MP4 3-TXT
	/**
	 * Source code kept as an int: 1 local, 2 network, per the field comment.
	 */
	private int comeFrom;//媒体来源 1-本地 2-网络
	private String openApp;//打开APP的名字
	/**
	 * Duration is a long in milliseconds, while openTime below is an int in milliseconds.
	 */
	private long mediaDuration;//媒体的播放时长 ms
	private int depleteGold;// 消耗金币数
	private int rewardGold;// 阅读奖励金币数
	private int type;// 类型
	private int orderNum;// 排序序号
	private int openNum; //打开次数
	/**
	 * An int of milliseconds tops out at 2,147,483,647 ms, about 24.8 days of total open time,
	 * before it overflows to negative.
	 */
	private int openTime; //打开时长 ms
	private long lastOpenTime; //上次打开时间
	/**
	 * Last playback position; with mediaDuration it lets playback resume where it stopped.
	 */
	private long lastOpenPos; //上次打开播放位置
	private long createTime; //创建时间
	private int status; //状态:-1无效，0正常
	
	public long getMediaId() {
		return mediaId;
	}
	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}
	public long getSuperId() {
		return superId;
	}
	public void setSuperId(long superId) {
		this.superId = superId;
	}
	public long getBookId() {
		return bookId;
	}
	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
	public String getMediaNo() {
		return mediaNo;
	}
	public void setMediaNo(String mediaNo) {
		this.mediaNo = mediaNo;
	}
	public String getMediaPath() {
		return mediaPath;
	}
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	public String getLessonPath() {
		return lessonPath;
	}
	public void setLessonPath(String lessonPath) {
		this.lessonPath = lessonPath;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMediaUrl() {
		return mediaUrl;
	}
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getSubtitlePath() {
		return subtitlePath;
	}
	public void setSubtitlePath(String subtitlePath) {
		this.subtitlePath = subtitlePath;
	}
	public String getTestPath() {
		return testPath;
	}
	public void setTestPath(String testPath) {
		this.testPath = testPath;
	}
	public String getTestApp() {
		return testApp;
	}
	public void setTestApp(String testApp) {
		this.testApp = testApp;
	}
	public long getEffectiveTime() {
		return effectiveTime;
	}
	public void setEffectiveTime(long effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
	public int getTestComplete() {
		return testComplete;
	}
	public void setTestComplete(int testComplete) {
		this.testComplete = testComplete;
	}
	public int getMediaType() {
		return mediaType;
	}
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
	public int getComeFrom() {
		return comeFrom;
	}
	public void setComeFrom(int comeFrom) {
		this.comeFrom = comeFrom;
	}
	public String getOpenApp() {
		return openApp;
	}
	public void setOpenApp(String openApp) {
		this.openApp = openApp;
	}
	public long getMediaDuration() {
		return mediaDuration;
	}
	public void setMediaDuration(long mediaDuration) {
		this.mediaDuration = mediaDuration;
	}
	public int getDepleteGold() {
		return depleteGold;
	}
	public void setDepleteGold(int depleteGold) {
		this.depleteGold = depleteGold;
	}
	public int getRewardGold() {
		return rewardGold;
	}
	public void setRewardGold(int rewardGold) {
		this.rewardGold = rewardGold;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public int getOpenNum() {
		return openNum;
	}
	public void setOpenNum(int openNum) {
		this.openNum = openNum;
	}
	public int getOpenTime() {
		return openTime;
	}
	public void setOpenTime(int openTime) {
		this.openTime = openTime;
	}
	public long getLastOpenTime() {
		return lastOpenTime;
	}
	public void setLastOpenTime(long lastOpenTime) {
		this.lastOpenTime = lastOpenTime;
	}
	public long getLastOpenPos() {
		return lastOpenPos;
	}
	public void setLastOpenPos(long lastOpenPos) {
		this.lastOpenPos = lastOpenPos;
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
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("标题:").append(title).append(" ");
		sb.append("图片:").append(iconPath).append(" ");
		sb.append("类型:").append(type).append(" ");
		sb.append("书本ID:").append(bookId).append(" ");
		sb.append("格式:").append(mediaType).append(" ");
		sb.append("父ID:").append(superId).append(" ");
		sb.append("媒体文件地址:").append(mediaPath).append(" ");
		sb.append("课件文件地址:").append(lessonPath).append(" ");
		sb.append("EffectiveTime:").append(effectiveTime).append(" ");
		sb.append("OpenNum:").append(openNum).append(" ");
		sb.append("TestPath:").append(testPath).append(" ");
		sb.append("TestComplete:").append(testComplete).append(" ");
		sb.append("打开方式:").append(openApp).append(" ");
		sb.append("状态:").append(status).append(" ");
		return sb.toString();
	}
}
