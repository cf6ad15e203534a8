/*
 * Serializable holder for one main picture inside a zip package: its name, entry path, audio and
 * audio name, caption text and caption audio, plus a map of hot areas. It only offers get/set
 * accessors with no checks, so every field may be null until set.
 */
package com.fenrolia.bean;

import java.io.Serializable;
import java.util.Map;

public class ImagesObj implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String main_img_name; //主图图名
	private String main_img_url; //主图链接 zip包中的地址
	private String main_img_audio; //主图声音
	private String main_img_audio_name; //主图声音名
	private String main_img_text; //主图文字
	private String main_img_text_audio; //主图文字声音
	/**
	 * The setter stores the caller's map itself, so later changes by the caller show through
	 * getHashMap.
	 */
	private Map<String, String> hashMap; //热区(热点)
		
	public String getMain_img_name() {
		return main_img_name;
	}
	public void setMain_img_name(String main_img_name) {
		this.main_img_name = main_img_name;
	}
	public String getMain_img_url() {
		return main_img_url;
	}
	public void setMain_img_url(String main_img_url) {
		this.main_img_url = main_img_url;
	}
	public String getMain_img_audio() {
		return main_img_audio;
	}
	public void setMain_img_audio(String main_img_audio) {
		this.main_img_audio = main_img_audio;
	}
	public String getMain_img_text() {
		return main_img_text;
	}
	public void setMain_img_text(String main_img_text) {
		this.main_img_text = main_img_text;
	}
	public String getMain_img_text_audio() {
		return main_img_text_audio;
	}
	public void setMain_img_text_audio(String main_img_text_audio) {
		this.main_img_text_audio = main_img_text_audio;
	}
	public Map<String, String> getHashMap() {
		return hashMap;
	}
	public void setHashMap(Map<String, String> hashMap) {
		this.hashMap = hashMap;
	}
	public String getMain_img_audio_name() {
		return main_img_audio_name;
	}
	public void setMain_img_audio_name(String main_img_audio_name) {
		this.main_img_audio_name = main_img_audio_name;
	}
}
