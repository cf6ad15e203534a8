package com.fenrolia.comm;

import java.io.File;

/**
 * 判断资源文件是否存在
 */
public class IsExitFile {
	public static boolean isExit(String path) {
		return new File(path).exists();
	}
}
