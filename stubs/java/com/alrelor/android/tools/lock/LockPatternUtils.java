/*
 * 代替外部库的 LockPatternUtils: 只含本程序调用的 patternToString。
 */
package com.alrelor.android.tools.lock;

import java.util.List;

public class LockPatternUtils {

	/**
	 * 图案转成字符串: 每个点一个数字字符 '0'+行*3+列 (Util.isNotNull 去掉空白, 控制字符会被当成空密码)
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			bytes[i] = (byte) ('0' + cell.getRow() * 3 + cell.getColumn());
		}
		return new String(bytes);
	}
}
