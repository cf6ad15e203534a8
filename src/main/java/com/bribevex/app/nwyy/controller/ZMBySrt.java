/*
 * Turns a subtitle file in the numbered-block layout shown in the class comment into an array of
 * ZMBean entries. getZMBean checks the file, then readSrtFile detects the encoding and reads line
 * by line. getLineType sorts each line as blank, index, time range or text, and the line fills the
 * current bean. A blank line closes the current bean and starts a fresh one. getLineNumber,
 * getStartTime and getEndTime pull single values out of the matching lines.
 */
package com.bribevex.app.nwyy.controller;

import com.alrelor.android.tools.media.ZMBean;
import com.alrelor.android.tools.util.CharsetUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * srt文件
 * 1
 * 00:00:57,540 --> 00:01:00,830
 * 老板高兴
 *
 * 2
 * 00:01:00,830 --> 00:01:02,280
 * 我也高兴
 *
 */
public class ZMBySrt extends ZMAbstractService {
	/**
	 * Set once by the constructor and may be null, which getZMBean treats as having no subtitles.
	 */
	public File zmFile = null;

	public ZMBySrt(File zmFile) {
		this.zmFile = zmFile;
	}

	@Override
	public ZMBean[] getZMBean() {
		// Null comes back both when the file is absent and when readSrtFile finds no usable block
		// or fails.
		if (zmFile != null && zmFile.exists()) {
			return readSrtFile();
		}
		return null;
	}

	private ZMBean[] readSrtFile() {
		BufferedReader bufferedReader = null;
		try {
			List<ZMBean> zmBeanList = new ArrayList<ZMBean>();
			// The encoding is detected before the stream is opened so the reader decodes with it
			// rather than the platform default.
			String cs = CharsetUtil.getEncoding(zmFile);
			MLog.i("字符编码:" + cs + " :" + zmFile.getPath());
			InputStreamReader reader = new InputStreamReader(
					new FileInputStream(zmFile), cs);
			bufferedReader = new BufferedReader(reader);
			String line = null;
			// The bean being filled; it is replaced after every blank line.
			ZMBean zmBean = new ZMBean();
			while ((line = bufferedReader.readLine()) != null) {
				switch (getLineType(line)) {
				case 0:// 空内容

					// 上一段落结束
					if (zmBean.startTime > 0) {
						// Only a block with a positive start time is kept, so a run of blank lines
						// adds nothing.
						zmBeanList.add(zmBean);
					}
					zmBean = new ZMBean();
					break;
				case 1:// 排序号
					zmBean.lineNumber = getLineNumber(line);
					break;
				case 2:// 时间段
					zmBean.startTime = getStartTime(line);
					zmBean.endTime = getEndTime(line);
					zmBean.timeLen = zmBean.endTime - zmBean.startTime;
					break;
				case 3:// 显示字幕
					if (zmBean.content != null) {
						// Extra text lines are joined with a newline, so "a" then "b" becomes
						// "a\nb".
						zmBean.content += ("\n" + line.trim());
					} else {
						zmBean.content = line.trim();
					}
					break;
				default:
					break;
				}
			}
			// 文件末尾没有空行时的最后段落
			if (zmBean.startTime > 0) {
				// Needed because the loop only stores a block when it meets a blank line.
				zmBeanList.add(zmBean);
			}
			if (zmBeanList != null && zmBeanList.size() > 0) {
				return zmBeanList
						.toArray(new ZMBean[zmBeanList.size()]);
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 0、空内容
	 * 1、排序号
	 * 2、时间段 00:00:21,080 --> 00:00:23,517
	 * 3、字幕 老板也来了
	 *
	 * @param line
	 * @return
	 */
	private int getLineType(String line) {
		// The tests run in this order and the first hit wins, so a line that passes the digit test
		// is never treated as text.
		if (Util.isMatcher(line, "")) {
			return 0;
		} else if (Util.isMatcher(line, "\\d++")) {
			return 1;
		} else if (Util.isMatcher(line,
						"[0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3}\\s-->\\s[0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3}(\\s.*)*")) {
			return 2;
		} else {
			return 3;
		}
	}

	private int getLineNumber(String line) {
		String ss = line;
		String sn = Util.getPatternValue(ss, "(\\d++)", Pattern.CASE_INSENSITIVE
				| Pattern.DOTALL, 1);
		// -1 is passed as the default for text that yields no number.
		return Util.objToInt(sn, -1);
	}

	private int getStartTime(String line) {
		String ss = line;
		String t = "([0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3})\\s-->\\s([0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3})(\\s.*)*";
		String time = Util.getPatternValue(ss, t, Pattern.CASE_INSENSITIVE
				| Pattern.DOTALL, 1);
		// Group 1 is the left-hand time; for "00:00:57,540 --> 00:01:00,830" it is "00:00:57,540".
		return Util.strToTime(time);
	}

	private int getEndTime(String line) {
		String ss = line;
		String t = "([0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3})\\s-->\\s([0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3})(\\s.*)*";
		String time = Util.getPatternValue(ss, t, Pattern.CASE_INSENSITIVE
				| Pattern.DOTALL, 2);
		// Same pattern as getStartTime, but group 2 takes the right-hand time, "00:01:00,830" in
		// the example above.
		return Util.strToTime(time);
	}

	/**
	 * [13:30.595][15:52.684]老板高兴
	 *
	 * @param line
	 * @return
	 */
	private static List<Integer> getSubtitlesTime(String line) {
		// Reads every bracketed minute:second tag with an optional fraction of up to three digits,
		// so "[13:30.595][15:52.684]" gives two times in order. Null or blank input returns an
		// empty list.
		List<Integer> timeList = new ArrayList<Integer>();
		try {
			if (line != null && line.trim().length() > 0) {
				Pattern pattern = Pattern
						.compile("\\[([0-5][0-9][:][0-5][0-9](?:[.][0-9]{1,3})?)\\]",
								Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
				Matcher matcher = pattern.matcher(line.trim());
				while (matcher.find()) {
					if (matcher.groupCount() > 0) {
						try {
							// A tag that strToTime rejects is skipped, and later tags are still
							// read.
							timeList.add(Util.strToTime(matcher.group(1)));
						} catch (Exception ex) {
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return timeList;
	}

}
