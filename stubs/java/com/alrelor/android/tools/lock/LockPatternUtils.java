/*
 * 代替外部库的 LockPatternUtils: 只含本程序调用的 patternToString。
 */
package com.alrelor.android.tools.lock;

import java.util.List;

public class LockPatternUtils {

	/**
	 * 图案转成字符串: 每个点一个字符 '1'+行*3+列 (可见字符, Util.isNotNull 会去掉控制字符)
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			bytes[i] = (byte) ('1' + cell.getRow() * 3 + cell.getColumn());
		}
		return new String(bytes);
	}
}
