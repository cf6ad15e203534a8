/*
 * Holds one book's record: identifiers, subject and type codes, display text, media flags, gold
 * values, timestamps and status, each with a plain getter and setter. toString gives a short
 * one-line summary for logging. getBookAbstractService is the only method with logic: it selects a
 * BookAbstractService for this book based on its type. The subject and type constants are public
 * static but not final, so any code can reassign them. Because they are not final, they also
 * cannot be used as switch case labels.
 */
package com.bribevex.app.nwyy.bean;

import android.content.Context;

import com.bribevex.app.nwyy.controller.BookByRXJ;
import com.alrelor.android.tools.media.BookAbstractService;

public class BookBean {

	/**
	 * Subject codes for the subject field; 1 to 8 here, while the field comment lists only 1 to 7.
	 */
	public static int SUBJECT_YW											= 1;//语文
	public static int SUBJECT_YY											= 2;//英语
	public static int SUBJECT_SX											= 3;//数学
	public static int SUBJECT_WL											= 4;//物理
	public static int SUBJECT_HX											= 5;	//化学
	public static int SUBJECT_ZR											= 6;//自然
	public static int SUBJECT_KX											= 7;	//科学
	public static int SUBJECT_YL											= 8;//艺林
	
	/**
	 * Type value for which getBookAbstractService builds no service.
	 */
	public static int TYPE_VIDEO_DIR_BOOK									= 1001;
	
	/**
	 * Primary key; getBookAbstractService passes this whole bean to BookByRXJ, so every field set
	 * here is visible to that service.
	 */
	private long bookId; //主键
	private long parentId; //父BookId
	private int ver; //版本
	private String icon;//图标地址
	private String rootDir;//图书根目录
	private int subject;//学科:1-语文；2-英语：3-数学；4-物理；5-化学；6-自然；7-科学
	private int type;//图书类型
	private String title;//标题
	private String comment;//描述
	private String appName;//应用名称
	private int grade;//图书年级
	private String info;//图书的简介，JSON格式
	private int checkUpdate;//是否需要检查更新
	private int fileCount;//图书文件总数
	/**
	 * These four media flags are ints, not booleans; their meaning per value comes from the code
	 * that sets them.
	 */
	private int isvideo;//是否具有视频状态
	private int issound;//是否具有音频多媒体状态
	private int isimage;//是否具有图像类状态，比如pdf、图片、plist、json
	private int istext;//是否具有文字类：比如txt
	private int price;//充值金币价格
	private int depleteGold;//消耗金币数
	private int rewardGold;//阅读送金币数
	private long createTime; //创建时间
	private long updateTime; //更新时间
	/**
	 * Unlike the media flags, this status has the documented values -1 and 0.
	 */
	private int status; //状态:-1无效，0正常
	private long lastOpenTime; //上次打开时间
	
	public long getBookId() {
		return bookId;
	}
	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
	public long getParentId() {
		return parentId;
	}
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	public int getVer() {
		return ver;
	}
	public void setVer(int ver) {
		this.ver = ver;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getRootDir() {
		return rootDir;
	}
	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}
	public int getSubject() {
		return subject;
	}
	public void setSubject(int subject) {
		this.subject = subject;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public int getCheckUpdate() {
		return checkUpdate;
	}
	public void setCheckUpdate(int checkUpdate) {
		this.checkUpdate = checkUpdate;
	}
	public int getFileCount() {
		return fileCount;
	}
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}
	public int getIsvideo() {
		return isvideo;
	}
	public void setIsvideo(int isvideo) {
		this.isvideo = isvideo;
	}
	public int getIssound() {
		return issound;
	}
	public void setIssound(int issound) {
		this.issound = issound;
	}
	public int getIsimage() {
		return isimage;
	}
	public void setIsimage(int isimage) {
		this.isimage = isimage;
	}
	public int getIstext() {
		return istext;
	}
	public void setIstext(int istext) {
		this.istext = istext;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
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
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getLastOpenTime() {
		return lastOpenTime;
	}
	public void setLastOpenTime(long lastOpenTime) {
		this.lastOpenTime = lastOpenTime;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("书籍ID:").append(bookId).append(" ");
		sb.append("图标:").append(icon).append(" ");
		sb.append("资源文件夹:").append(rootDir).append(" ");
		sb.append("学科:").append(subject).append(" ");
		sb.append("类型:").append(type).append(" ");
		sb.append("标题:").append(title).append(" ");
		sb.append("文件数:").append(fileCount).append(" ");
		sb.append("状态:").append(status).append(" ");
		return sb.toString();
	}
	
	/**
	 * Returns a new BookByRXJ for every type except TYPE_VIDEO_DIR_BOOK; for that type it returns
	 * null, so callers must check the result. Each call builds a new service object.
	 */
	public BookAbstractService getBookAbstractService(Context mContext) {
		BookAbstractService mBookAbstractService = null;
		// Compares against the current value of the static field, so a reassignment of
		// TYPE_VIDEO_DIR_BOOK elsewhere changes which books get null.
		if(TYPE_VIDEO_DIR_BOOK != type) {
			mBookAbstractService = new BookByRXJ(mContext, this);
		}
		return mBookAbstractService;
	}
}
