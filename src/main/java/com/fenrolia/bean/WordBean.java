package com.fenrolia.bean;

/**
 * 导入生词本的单词
 */
public class WordBean {
	private String word; //单词
	private String des; //解释
	private String pho; //音标
	private byte[] imgData; //图片数据
	private byte[] soundData; //声音数据

	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getPho() {
		return pho;
	}
	public void setPho(String pho) {
		this.pho = pho;
	}
	public byte[] getImgData() {
		return imgData;
	}
	public void setImgData(byte[] imgData) {
		this.imgData = imgData;
	}
	public byte[] getSoundData() {
		return soundData;
	}
	public void setSoundData(byte[] soundData) {
		this.soundData = soundData;
	}
	
}
