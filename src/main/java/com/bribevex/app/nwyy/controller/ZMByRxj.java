/*
 * Parses subtitle bytes laid out as SRT into an array of ZMBean cues. getZMBean checks that the
 * data is at least 8 bytes long, then readSrtData detects the charset, decodes the bytes and walks
 * them line by line. getLineType decides whether each line ends a block, gives the cue number,
 * gives the time range or adds text. getStartTime and getEndTime split the time line using one
 * shared pattern, taking its first and second group. getSubtitlesTime works separately, collecting
 * bracketed minute:second tags from a string.
 */
package com.bribevex.app.nwyy.controller;

import com.alrelor.android.tools.media.ZMBean;
import com.alrelor.android.tools.util.CharsetUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字幕管理
 *
 */
public class ZMByRxj extends ZMAbstractService {
    /**
     * Stored as the reference passed in; getZMBean parses it again on every call.
     */
    public byte[] zmData = null;

    public ZMByRxj(byte[] zmData) {
        this.zmData = zmData;
    }

    @Override
    public ZMBean[] getZMBean() {
        ZMBean[] zmBeans = null;
        // Returns null for null input, input under 8 bytes, input that yields no cues, or any
        // decoding error.
        if (this.zmData != null && this.zmData.length >= 8) {
            // 文件合法
            zmBeans = readSrtData();
        }
        return zmBeans;

    }

    private ZMBean[] readSrtData() {
        List<ZMBean> zmBeanList = new ArrayList<ZMBean>();
        BufferedReader br = null;
        ZMBean[] zmBeans = null;
        try {
            // The name returned here must be one InputStreamReader accepts; otherwise its
            // constructor throws, and the whole parse returns null.
            String charsetName = CharsetUtil.getEncoding(this.zmData);
            MLog.i("字符编码:" + charsetName + " :" + zmData.length);

            InputStreamReader isReader = new InputStreamReader(
                    new ByteArrayInputStream(zmData), charsetName);
            br = new BufferedReader(isReader);
            String line = null;
            // zmBean is the block being filled; a blank line closes it and starts a new one.
            ZMBean zmBean = new ZMBean();
            while ((line = br.readLine()) != null) {
                int lineType = getLineType(line);

                switch (lineType) {
                case 0:
                    // A block is kept only if its startTime is above zero, so a block whose time
                    // line never set a positive start is dropped. Repeated blank lines only
                    // replace an empty bean.
                    if (zmBean.startTime > 0) {
                        zmBeanList.add(zmBean);
                    }
                    zmBean = new ZMBean();
                    break;
                case 1:
                    zmBean.lineNumber = getLineNumber(line);
                    break;
                case 2:
                    zmBean.startTime = getStartTime(line);
                    zmBean.endTime = getEndTime(line);
                    // timeLen is end minus start in whatever units Util.strToTime returns; a
                    // reversed range gives a negative value.
                    zmBean.timeLen = zmBean.endTime - zmBean.startTime;
                    break;
                default:
                    // Text lines are trimmed and joined with a newline, so the lines "  Hello "
                    // and "World" give the content "Hello\nWorld".
                    if (zmBean.content != null) {
                        zmBean.content = zmBean.content + "\n" + line.trim();
                    } else {
                        zmBean.content = line.trim();
                    }
                    break;
                }
            }
            // 文件末尾没有空行时的最后段落
            if (zmBean.startTime > 0) {
                zmBeanList.add(zmBean);
            }

            if (zmBeanList != null && zmBeanList.size() > 0) {
                zmBeans = zmBeanList.toArray(new ZMBean[zmBeanList.size()]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zmBeans;
    }

    /**
     * Checks run in order, so a text line made only of digits is read as a cue number. A line
     * matching none of the first three patterns is text (3). The time pattern takes two-digit
     * hours from 00 to 59, exactly three millisecond digits and a whitespace-bounded arrow. It
     * also allows trailing text after the end time, as in "00:00:01,500 --> 00:00:04,000 X1:10".
     */
    private int getLineType(String line) {
        int lineType = -1;
        if (Util.isMatcher(line, "")) {
            lineType = 0;
        } else if (Util.isMatcher(line, "\\d++")) {
            lineType = 1;
        } else if (Util.isMatcher(
                line,
                "[0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3}\\s-->\\s[0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3}(\\s.*)*")) {
            lineType = 2;
        } else {
            lineType = 3;
        }
        return lineType;
    }

    /**
     * Returns -1 when the digits cannot be converted.
     */
    private int getLineNumber(String line) {
        return Util.objToInt(Util.getPatternValue(line, "(\\d++)",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 1), -1);
    }

    /**
     * Uses the same pattern as the type 2 check, so any line classed as a time line yields both
     * groups; this method takes group 1 and getEndTime takes group 2.
     */
    private int getStartTime(String line) {
        String startTimeStr = Util
                .getPatternValue(
                        line,
                        "([0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3})\\s-->\\s([0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3})(\\s.*)*",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 1);
        return Util.strToTime(startTimeStr);
    }

    private int getEndTime(String line) {
        String endTimeStr = Util
                .getPatternValue(
                        line,
                        "([0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3})\\s-->\\s([0-5][0-9]:[0-5][0-9]:[0-5][0-9],\\d{3})(\\s.*)*",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 2);
        return Util.strToTime(endTimeStr);
    }
    /**
     * 获取字幕时间点
     * @param content
     */
    private static List<Integer> getSubtitlesTime(String content) {
        // Collects every [mm:ss] tag, with an optional fraction of one to three digits, from the
        // trimmed text. For example, "[01:02.50]a[01:03]b" gives two entries, from "01:02.50" and
        // "01:03". Null or blank text gives an empty list, and a tag that strToTime rejects is
        // skipped without stopping the scan.
        List<Integer> timeList = new ArrayList<Integer>();
        if (content != null) {
            try {
                if (content.trim().length() > 0) {
                    Pattern p = Pattern.compile(
                            "\\[([0-5][0-9][:][0-5][0-9](?:[.][0-9]{1,3})?)\\]",
                            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                    Matcher m = p.matcher(content.trim());
                    while (m.find()) {
                        if (m.groupCount() > 0) {
                            try {
                                timeList.add(Util.strToTime(m.group(1)));
                            } catch (Exception ex) {

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeList;
    }
}
