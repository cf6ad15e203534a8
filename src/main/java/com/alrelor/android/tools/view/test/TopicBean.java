package com.alrelor.android.tools.view.test;

import java.util.List;

/**
 * 小题(Radio 单选题 / Resources 资料)
 */
public class TopicBean {

	/** 类型 1-单选题 -1-资料 */
	private int type = 0;

	/** 标题 */
	private String title = null;

	/** 声音文件 */
	private String soundFile = null;

	/** 图片文件 */
	private String imageFile = null;

	/** 视频文件 */
	private String videoFile = null;

	/** 正确答案 */
	private String result = null;

	/** 分数 */
	private int score = 0;

	/** 内容 */
	private String info = null;

	/** 选项列表 */
	private List<ItemBean> itemList = null;

	/** 用户的答案 */
	private String answer = null;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("类型:").append(type).append(" ");
		sb.append("标题:").append(title).append(" ");
		sb.append("声音:").append(soundFile).append(" ");
		sb.append("图片:").append(imageFile).append(" ");
		sb.append("视频:").append(videoFile).append(" ");
		sb.append("答案:").append(result).append(" ");
		sb.append("分数:").append(score).append(" ");
		sb.append("内容:").append(info).append(" ");
		sb.append("选项:").append(itemList);
		return sb.toString();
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

	public String getSoundFile() {
		return soundFile;
	}

	public void setSoundFile(String soundFile) {
		this.soundFile = soundFile;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	public void setVideoFile(String videoFile) {
		this.videoFile = videoFile;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<ItemBean> getItemList() {
		return itemList;
	}

	public void setItemList(List<ItemBean> itemList) {
		this.itemList = itemList;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
