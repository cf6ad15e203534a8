/*
 * Plain holder for one unit's display data: names, picture count and address, the chooseUnit and
 * exit values and a background color, plus a map of further unit information. Every field is set
 * and read through accessors with no checks.
 */
package com.fenrolia.bean;

import java.util.Map;

public class MainUnits {
	private String uname; //单元名
	/**
	 * The count is kept as text, so callers must parse it themselves.
	 */
	private String ucount; //单元图片数量
	private String unit_name;  //单元名
	private String upicture; //单元图片地址   
	private String chooseUnit; //选择单元
	private String backgroundColor; //背景颜色
	private String exit; //退出
	/**
	 * setHashMap stores the given map itself, so later changes by the caller are visible here.
	 */
	private Map<String, String> hashMap; //存放单元相关信息

	public String getUnit_name() {
		return unit_name;
	}
	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}
	public String getUpicture() {
		return upicture;
	}
	public void setUpicture(String upicture) {
		this.upicture = upicture;
	}
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUcount() {
		return ucount;
	}
	public void setUcount(String ucount) {
		this.ucount = ucount;
	}
	public String getChooseUnit() {
		return chooseUnit;
	}
	public void setChooseUnit(String chooseUnit) {
		this.chooseUnit = chooseUnit;
	}
	public String getExit() {
		return exit;
	}
	public void setExit(String exit) {
		this.exit = exit;
	}
	public Map<String, String> getHashMap() {
		return hashMap;
	}
	public void setHashMap(Map<String, String> hashMap) {
		this.hashMap = hashMap;
	}
	
}
