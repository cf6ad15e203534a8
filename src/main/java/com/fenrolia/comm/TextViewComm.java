package com.fenrolia.comm;

/**
 * TextView显示文字的处理：全角转半角、替换中文标点，使英文单词能按空格分开点击
 */
public class TextViewComm {

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) { // 全角空格
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 替换、去掉中文标点
	 */
	public static String stringFilter(String str) {
		return str.replace("【", "[").replace("】", "]").replace("！", "!")
				.replace("：", ":").replace("『", "").replace("』", "").trim();
	}
}
