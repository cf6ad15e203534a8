package com.alrelor.android.tools.view.test;

/**
 * 选择题的选项(Item)
 */
public class ItemBean {

	/** 编号 */
	private String no = null;

	/** 文字 */
	private String text = null;

	/** 图片 */
	private String image = null;

	/** 锚点 */
	private String anchor = null;

	/** 解释 */
	private String explain = null;

	@Override
	public String toString() {
		return no + "." + text + " 图片:" + image + " 锚点:" + anchor + " 解释:" + explain;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}
}
