/*
 * Record of one word lookup, holding the word, phonetic, explanation, dictionary id, type,
 * creation time and status behind plain getters and setters.
 */
package com.alrelor.android.app.dict.bean;

import com.alrelor.android.tools.util.KeepProGuard;
import com.alrelor.android.tools.util.Util;

/**
 * 查词记录类
 */
public class WordLogBean implements KeepProGuard {
	private long rowid = 0l;
	private String word; // 单词
	private String pho; // 音标
	private String des; // 解释
	private long dictId; // 词典ID
	private int type = 0;
	private long createTime; // 创建时间
	private int status; // 状态

	/**
	 * Leaves every field at its default, so rowid, dictId, type, createTime and status are all 0
	 * until setters fill them.
	 */
	public WordLogBean() {
	}

	public WordLogBean(String word, String pho, String des, int type) {
		// Stamps createTime with the current time in milliseconds and fixes dictId at 0 and status
		// at 1. rowid stays 0 until setRowid is called.
		super();
		this.word = word;
		this.pho = pho;
		this.des = des;
		this.type = type;
		this.dictId = 0;
		this.createTime = System.currentTimeMillis();
		this.status = 1;
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getPho() {
		return pho;
	}

	public void setPho(String pho) {
		this.pho = pho;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public long getDictId() {
		return dictId;
	}

	public void setDictId(long dictId) {
		this.dictId = dictId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
		StringBuilder sb = new StringBuilder();
		sb.append("单词:").append(this.word).append(" ");
		sb.append("音标:").append(this.pho).append(" ");
		sb.append("解释:").append(this.des).append(" ");
		sb.append("词典ID:").append(this.dictId).append(" ");
		sb.append("创建时间:").append(this.createTime).append(" ");
		// createTime appears twice, first as raw milliseconds and then formatted by Util.getDate
		// with the pattern yyyy-MM-dd HH:mm:ss.
		sb.append("创建时间:").append(Util.getDate(this.createTime, "yyyy-MM-dd HH:mm:ss")).append(" ");
		sb.append("状态:").append(this.status);
		return sb.toString();
	}

}
