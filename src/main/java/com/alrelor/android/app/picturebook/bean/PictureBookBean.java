/*
 * Holds one picture book as read from its page.xml: where its archive lives and how to open it,
 * the book-level flags, and the list of pages. String fields start as empty strings and ints as 0,
 * with autoplay as 1, so unset values are never null. The exception is items, which stays null
 * until setItems is called.
 */
package com.alrelor.android.app.picturebook.bean;

import java.util.List;

public class PictureBookBean {
	
	private int id = 0;
	private String lessonFilePath = "";		//rxj 路径
	private String lessonPassword = "";		//rxj 密码
	private String lessonDir = "";	//rxj 目录
	/**
	 * Holds the extracted on-disk path of the book audio. It is set only when that file lies
	 * inside the book's extraction directory, and stays empty otherwise.
	 */
	private String lessonAudioPath = "";
	private String name = "";				//绘本名称
	private String audio = "";				//绘本音频文件
	private int type = 0;
	private int language = 0;
	private int istext = 0;
	private int isblank = 0;
	private int isrecord = 0;				//是否支持录音
	/**
	 * Defaults to 1 both here and in PictureBookUtil, so a book without the attribute autoplays.
	 */
	private int isautoplay = 1;				//是否自动播放 1 是 0不是
	private int screenOrientation = 0;		//屏幕方向

	/**
	 * Stays null, not empty, when no pages were read.
	 */
	private List<PictureItemBean> items = null;
	
	@Override
	public String toString() {
		// Builds one line of the top-level fields, which does not include lessonAudioPath, then a
		// newline, then each page's own toString on its own line. With null items only the first
		// line appears.
		StringBuilder sb = new StringBuilder();
		sb.append("id:").append(id).append(" ");
		sb.append("lessonFilePath:").append(lessonFilePath).append(" ");
		sb.append("lessonPassword:").append(lessonPassword).append(" ");
		sb.append("lessonDir:").append(lessonDir).append(" ");
		sb.append("name:").append(name).append(" ");
		sb.append("audio:").append(audio).append(" ");
		sb.append("type:").append(type).append(" ");
		sb.append("language:").append(language).append(" ");
		sb.append("istext:").append(istext).append(" ");
		sb.append("isblank:").append(isblank).append(" ");
		sb.append("isrecord:").append(isrecord).append(" ");
		sb.append("isautoplay:").append(isautoplay).append(" ");
		sb.append("screenOrientation:").append(screenOrientation).append(" "); 
		sb.append("\n");
		// The null check sits in the loop condition, so null items ends the loop at once.
		for (int i = 0; items != null && i < items.size(); i++) {
			sb.append(items.get(i)).append("\n");
		}
		return sb.toString();
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLessonFilePath() {
		return lessonFilePath;
	}

	public void setLessonFilePath(String lessonFilePath) {
		this.lessonFilePath = lessonFilePath;
	}

	public String getLessonPassword() {
		return lessonPassword;
	}

	public void setLessonPassword(String lessonPassword) {
		this.lessonPassword = lessonPassword;
	}

	public String getLessonDir() {
		return lessonDir;
	}

	public void setLessonDir(String lessonDir) {
		this.lessonDir = lessonDir;
	}

	public String getLessonAudioPath() {
		return lessonAudioPath;
	}

	public void setLessonAudioPath(String lessonAudioPath) {
		this.lessonAudioPath = lessonAudioPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public int getIstext() {
		return istext;
	}

	public void setIstext(int istext) {
		this.istext = istext;
	}

	public int getIsblank() {
		return isblank;
	}

	public void setIsblank(int isblank) {
		this.isblank = isblank;
	}

	public int getIsrecord() {
		return isrecord;
	}

	public void setIsrecord(int isrecord) {
		this.isrecord = isrecord;
	}

	public int getIsautoplay() {
		return isautoplay;
	}

	public void setIsautoplay(int isautoplay) {
		this.isautoplay = isautoplay;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this bean.
	 */
	public List<PictureItemBean> getItems() {
		return items;
	}

	public void setItems(List<PictureItemBean> items) {
		this.items = items;
	}

}
