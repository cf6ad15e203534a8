/*
 * Logging facade whose methods all have empty bodies, so every call discards its argument and
 * outputs nothing.
 */
package com.alrelor.android.tools.util;

public class MLog {

	// Log标签
	public static final String TAG = "devlog";
	
	// 日志输出已关闭
	private static void d(Object object) {
	}
	
	public static void i(Object object) {
	}
	
	public static void e(Object object) {
	}
	
	public static void w(Object object) {
	}
	
	public static void v(Object object) {
	}
}
