package com.alrelor.android.tools.view.test;

import java.util.List;

/**
 * 大题(TopicGroup)
 */
public class TopicGroupBean {

	/** 标题 */
	private String title = null;

	/** 分数 */
	private int score = 0;

	/** 扩展信息 */
	private String info = null;

	/** 小题列表 */
	private List<TopicBean> topicList = null;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("标题:").append(title).append(" ");
		sb.append("分数:").append(score).append(" ");
		sb.append("扩展信息:").append(info).append(" ");
		sb.append("小题:[\n");
		for (int i = 0; topicList != null && i < topicList.size(); i++) {
			sb.append(topicList.get(i)).append("\n");
		}
		sb.append("]\n");
		return sb.toString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<TopicBean> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<TopicBean> topicList) {
		this.topicList = topicList;
	}
}
