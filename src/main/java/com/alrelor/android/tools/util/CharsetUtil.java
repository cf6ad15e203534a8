package com.alrelor.android.tools.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class CharsetUtil {

	/**
	 * 判断文本的字符编码: 有BOM按BOM, 否则是合法的UTF-8就是UTF-8, 其它按GBK
	 */
	public static String getEncoding(byte[] data) {
		if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF) {
			return "UTF-8";
		}
		if (data.length >= 2 && ((data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE
				|| (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF)) {
			return "UTF-16";
		}
		try {
			Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data));
			return "UTF-8";
		} catch (Exception e) {
			return "GBK";
		}
	}

	public static String getEncoding(File file) throws IOException {
		return getEncoding(FileUtil.readByFile(file));
	}
}
