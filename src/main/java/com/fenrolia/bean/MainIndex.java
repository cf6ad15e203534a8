package com.fenrolia.bean;

import java.util.Map;

public class MainIndex {
	private String imgName; //主图片名
	private Map<String, String> hashMap; //热区：单元地址(或exit、help)与区域

	public String getImgName() {
		return imgName;
	}
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
	public Map<String, String> getHashMap() {
		return hashMap;
	}
	public void setHashMap(Map<String, String> hashMap) {
		this.hashMap = hashMap;
	}
	
}
