/*
 * Offers helpers for filtering English word characters from text and for locating the app's
 * working folder on external storage. The folder path is worked out once and then cached.
 */
package com.fenrolia.util;

import android.os.Environment;

import java.io.File;

public class Util {

	/**
	 * Caches the working directory path after the first getWorkDir call.
	 */
	private static String workDirectory = null;

	public static boolean isEnglishChar(char ch) {
		// 65–90 and 97–122 are the ASCII codes of A–Z and a–z.
		if (ch > 64 && ch < 91 || ch > 96 && ch < 123 || ch == '\''
				|| ch == '-') {// A~Z, a~z, ', -
			return true;
		}
		return false;
	}

	public static String toEnglishString(String src) {
		if (src == null || src.length() <= 0) {
			// Null or empty input gives null, not an empty string.
			return null;
		}
		char[] chars = src.toCharArray();
		StringBuilder stringBuilder = new StringBuilder();
		for (char ch : chars) {
			if (isEnglishChar(ch)) {
				stringBuilder.append(ch);
			}
		}
		// For example "Don't stop-3!" becomes "Don'tstop-".
		return stringBuilder.toString();
	}

	public static String getWorkDir() {
		if (workDirectory != null && workDirectory.length() > 0) {
			return workDirectory;
		}
		File file = Environment.getExternalStorageDirectory();
		file = new File(file.getPath() + File.separator + Values.WORK_DIR_NAME);
		if (!file.exists()) {
			// The result of mkdirs is not checked, so the path below is cached even if creation
			// failed.
			file.mkdirs();
		}
		workDirectory = file.getPath();
		return workDirectory;
	}

}
