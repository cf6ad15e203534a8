package com.alrelor.android.tools.util;

import android.content.Context;

import org.json.JSONObject;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;


public class Util {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	// ---------- 类型转换 ----------

	public static int objToInt(Object obj, int defValue) {
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long objToLong(Object obj, long defValue) {
		try {
			return Long.parseLong(obj.toString().trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * 为空(null或空字符串)时返回默认值
	 */
	public static String objToString(Object obj, String defValue) {
		if (obj == null || obj.toString().trim().length() == 0) {
			return defValue;
		}
		return obj.toString();
	}

	public static boolean objToBoolean(Object obj, boolean defValue) {
		String s = obj == null ? "" : obj.toString().trim();
		if ("true".equalsIgnoreCase(s)) {
			return true;
		} else if ("false".equalsIgnoreCase(s)) {
			return false;
		}
		return defValue;
	}

	public static boolean isNotNull(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	// ---------- 正则 ----------

	/**
	 * 整个字符串是否匹配
	 */
	public static boolean isMatcher(String s, String regex) {
		return Pattern.matches(regex, s);
	}

	/**
	 * 查找第一个匹配, 返回指定分组, 没有找到返回null
	 */
	public static String getPatternValue(String s, String regex, int flags, int group) {
		Matcher m = Pattern.compile(regex, flags).matcher(s);
		return m.find() ? m.group(group) : null;
	}

	// ---------- 时间 ----------

	public static String getDate(long time, String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * @return yyyyMMdd
	 */
	public static int getDateInt(long time) {
		return Integer.parseInt(getDate(time, "yyyyMMdd"));
	}

	public static String getNowDate(String format) {
		return getDate(System.currentTimeMillis(), format);
	}

	/**
	 * @return HHmm
	 */
	public static int getTimeInt(long time) {
		return Integer.parseInt(getDate(time, "HHmm"));
	}

	/**
	 * 今天加上days天的零点
	 */
	public static long getTimeOffsetDay(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	public static long getTomorrowTime() {
		return getTimeOffsetDay(1);
	}

	public static long getYesterdayTime() {
		return getTimeOffsetDay(-1);
	}

	/**
	 * @return Calendar.SUNDAY ... Calendar.SATURDAY
	 */
	public static int getDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	public static String getDayOfWeekString(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 相对今天的说法: 今天、昨天、前天、N天前
	 */
	public static String getNowToDateString(long time) {
		long days = (getTimeOffsetDay(1) - 1 - time) / (24 * 60 * 60 * 1000L);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		}
		return days + "天前";
	}

	public static String getDateTimeString(long time) {
		return getDate(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 字幕时间转成毫秒: 00:01:02,500(srt) 或 01:02.50(lrc)
	 */
	public static int strToTime(String s) {
		int ms = 0;
		int i = Math.max(s.lastIndexOf(','), s.lastIndexOf('.'));
		if (i > 0) {
			ms = Integer.parseInt((s.substring(i + 1) + "00").substring(0, 3));
			s = s.substring(0, i);
		}
		int t = 0;
		for (String v : s.split(":")) {
			t = t * 60 + Integer.parseInt(v.trim());
		}
		return t * 1000 + ms;
	}

	/**
	 * 播放时间 mm:ss, 超过一小时 H:mm:ss
	 */
	public static String getTimeString(long time) {
		long s = time / 1000;
		if (s >= 3600) {
			return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	/**
	 * 时长 HH:mm:ss
	 */
	public static String getDurationString(long time) {
		long s = time / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/**
	 * 时限: X小时Y分钟
	 */
	public static String getTimeLimitString(long time) {
		long m = time / 60000;
		if (m < 60) {
			return m + "分钟";
		}
		return m / 60 + "小时" + (m % 60 > 0 ? m % 60 + "分钟" : "");
	}

	/**
	 * 学习总时长(秒): X小时Y分钟
	 */
	public static String getStudyTimeString(long seconds) {
		return (seconds >= 3600 ? seconds / 3600 + "小时" : "") + seconds / 60 % 60 + "分钟";
	}

	// ---------- JSON ----------

	public static String getStringByJson(String json, String key) {
		try {
			return new JSONObject(json).getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getIntByJson(String json, String key) {
		try {
			return new JSONObject(json).getInt(key);
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getLongByJson(String json, String key) {
		try {
			return new JSONObject(json).getLong(key);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 服务器返回的 msg 字段
	 */
	public static String getMsg(String json) {
		return getStringByJson(json, "msg");
	}

	// ---------- 其它 ----------

	public static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 文件的CRC32, 8位小写十六进制
	 */
	public static String getCrc32Value(File file) {
		try {
			CRC32 crc = new CRC32();
			crc.update(readAll(new FileInputStream(file)));
			return String.format("%08x", crc.getValue());
		} catch (Exception e) {
			MLog.e(e);
			return null;
		}
	}

	/**
	 * 读取程序内置资源(如 /res/raw/sql_book_table)的内容
	 */
	public static String getRawContents(String path, String charset) {
		try {
			return new String(readAll(Util.class.getResourceAsStream(path)), charset == null ? "UTF-8" : charset);
		} catch (Exception e) {
			MLog.e(e);
			return null;
		}
	}

	/**
	 * 读完输入流并关闭
	 */
	public static byte[] readAll(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		} finally {
			is.close();
		}
	}

	public static Element getElement(byte[] data) {
		try {
			return FileUtil.newXmlFactory().newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
		} catch (Exception e) {
			MLog.e(e);
			return null;
		}
	}

	public static Element getElement(File file) {
		return FileUtil.initXml(file);
	}

	public static boolean write(File file, byte[] data) {
		return FileUtil.writeToFile(data, file);
	}

	/**
	 * 在HTTP请求头中加入(或替换)一行
	 */
	public static String putHttpHead(String request, String name, String value) {
		String s = request.replaceAll("(?im)^" + Pattern.quote(name) + ":.*\r\n", "");
		int i = s.indexOf("\r\n") + 2;
		return s.substring(0, i) + name + ": " + value + "\r\n" + s.substring(i);
	}

	/**
	 * 路径所在存储的可用空间(字节)
	 */
	public static long getStorageAvailable(String path) {
		return new File(path).getUsableSpace();
	}

	public static String getSizeString(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format("%.2fMB", size / 1048576.0);
		}
		return String.format("%.2fGB", size / 1073741824.0);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isEnglishChar(char ch) {
		return com.fenrolia.util.Util.isEnglishChar(ch);
	}
}
