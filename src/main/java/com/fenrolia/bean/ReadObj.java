package com.fenrolia.bean;

public class ReadObj {
	private String id; //题目编号 Choice1、Choice2...
	private String textImg; //单词图片 zip包中的地址
	private String textName; //单词
	private String cn; //中文解释

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTextImg() {
		return textImg;
	}
	public void setTextImg(String textImg) {
		this.textImg = textImg;
	}
	public String getTextName() {
		return textName;
	}
	public void setTextName(String textName) {
		this.textName = textName;
	}
	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	
}
