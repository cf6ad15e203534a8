/*
 * Holds one test paper: descriptive fields, the FileServer for its media, and a list of groups of
 * topics. getTitleNumber flattens the groups into a position-indexed map that getObjectByItem
 * reads, so it must run before any lookup by position.
 */
package com.alrelor.android.tools.view.test;

import java.util.HashMap;
import java.util.List;

/**
 * 试卷内容
 */
public class TestPaperBean {

	/** 科目 */
	private String subject = null;
	
	/** 标题 */
	private String title = null;
	
	/** 扩展信息 */
	private String info = null;
	
	/** 做题时间 */
	private int time = 0;
	
	/** 分数 */
	private int score = 0;
	
	/** 文件服务器 */
	private FileServer fileServer = null;
	
	/** 大题列表 */
	private List<TopicGroupBean> topicGroupList = null;
	
	/** 缓存所有的小题个数 */
	private int titleNumber = -1;
	
	/**
	 * 获取小题的个数
	 */
	private  int topicNumber = -1;
	
	/** 所有的题型集合 */
    private HashMap<Integer, Object> hashMap = new HashMap<>();
	
	/**
	 * 获取题目的个数
	 * @return 获取题目的个数
	 */
	public int getTitleNumber(){
		// -1 means not yet counted; after the first pass the cached count is returned, and the
		// count and map from that pass are kept for later calls.
		if (this.titleNumber != -1) return titleNumber;
		
		this.titleNumber = 0;
		
		// Null lists at either level count as empty.
		for(int i=0; topicGroupList != null && i < topicGroupList.size(); i++){
			TopicGroupBean tgb = topicGroupList.get(i);
			for (int j=0; tgb.getTopicList() != null && j<tgb.getTopicList().size(); j++){
				
				// The running count is the key, numbering topics across groups: groups of 3 and 2
				// topics give keys 0 to 4, with the second group's first topic at key 3.
				hashMap.put(titleNumber, tgb.getTopicList().get(j));
				this.titleNumber ++;
			}
		}
		
		return this.titleNumber;
	}
	
	/**
	 * 返回第position项的对象
	 * @param position 索引
	 */
	public Object getObjectByItem(int position){
		// Returns null for a position outside 0 to count-1, or for any position before
		// getTitleNumber has filled the map.
		return hashMap.get(position);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("科目:").append(subject).append(" ");
		sb.append("标题:").append(title).append(" ");
		sb.append("扩展信息:").append(info).append(" ");
		sb.append("考试时间:").append(time).append(" ");
		sb.append("分数:").append(score).append(" ");
		sb.append("大题:[\n");
		
		for(int i=0; topicGroupList != null && i < topicGroupList.size(); i++){
			// Each group is appended through its own toString.
			sb.append(topicGroupList.get(i));
		}
		
		sb.append("]\n");
		
		return sb.toString();
	}
	
	/**
	 * 获取科目
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * 设置科目
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 获取标题
	 * @return 获取标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置标题
	 * @param title 标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取扩展信息
	 * @return 获取扩展信息
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * 设置扩展信息
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * 获取做题时间
	 * @return 获取做题时间
	 */
	public int getTime() {
		return time;
	}

	/**
	 * 设置做题时间
	 * @param time 做题时间
	 */
	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * 获取总分
	 * @return 获取总分
	 */
	public int getScore() {
		return score;
	}

	/**
	 * 设置分数
	 * @param score 分数
	 */
	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * 获取文件服务器
	 * @return 返回文件服务器
	 */
	public FileServer getFileServer() {
		return fileServer;
	}

	/**
	 * 设置文件服务器
	 */
	public void setFileServer(FileServer fileServer) {
		this.fileServer = fileServer;
	}

	/**
	 * 题型集合
	 */
	public List<TopicGroupBean> getTopicGroupList() {
		return topicGroupList;
	}

	/**
	 *	设置题型集合
	 */
	public void setTopicGroupList(List<TopicGroupBean> topicGroupList) {
		this.topicGroupList = topicGroupList;
	}
	
}
