package com.alrelor.android.app.picturebook.bean;

import android.graphics.Rect;

/**
 * 绘本的一页(page.xml 中的 page 节点)
 */
public class PictureItemBean {

	private int id = 0;
	private String src = "";				//图片文件名(src)
	private String audio = "";				//音频文件
	private long start = 0;					//在绘本音频中的开始位置
	private String en = "";					//英文
	private String cn = "";					//中文
	private String ps = "";					//音标
	private Rect[] rects = null;			//笔记区域(blank)
	private String info = "";				//页面文字

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id:").append(id).append(" ");
		sb.append("src:").append(src).append(" ");
		sb.append("audio:").append(audio).append(" ");
		sb.append("start:").append(start).append(" ");
		sb.append("en:").append(en).append(" ");
		sb.append("cn:").append(cn).append(" ");
		sb.append("ps:").append(ps).append(" ");
		sb.append("rects:").append(rects != null ? rects.length : 0).append(" ");
		sb.append("info:").append(info);
		return sb.toString();
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getPs() {
		return ps;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public Rect[] getRects() {
		return rects;
	}

	public void setRects(Rect[] rects) {
		this.rects = rects;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
