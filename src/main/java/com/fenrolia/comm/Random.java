package com.fenrolia.comm;

/**
 * 听词选图：随机取词
 */
public class Random {
	/**
	 * @return 0到size-1之间的随机下标
	 */
	public static int getWordInext(int size) {
		return (int) (Math.random() * size);
	}
}
