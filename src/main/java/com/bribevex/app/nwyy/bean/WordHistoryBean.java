package com.bribevex.app.nwyy.bean;

/**
 * 查词记录
 */
public class WordHistoryBean {

	private long id; // 主键
	private String word; // 单词
	private String pho; // 音标
	private String des; // 解释
	private long createTime; // 查询时间 ms
	private int status; // 状态 -1-已删除

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

}
