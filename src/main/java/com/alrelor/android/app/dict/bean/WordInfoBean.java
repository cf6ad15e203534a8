/*
 * Carries one piece of lookup output: a kind tag taking one of the three TYPE_VALUE constants, a
 * jump number, text and optional audio bytes. toString logs only the lengths of info and
 * soundData, or "null" when they are absent, which keeps long explanations and audio out of the
 * log.
 */
package com.alrelor.android.app.dict.bean;

import com.alrelor.android.tools.util.KeepProGuard;

/**
 * 单词解释内容及跳转信息
 */
public class WordInfoBean implements KeepProGuard {
    public static final int TYPE_VALUE_MAIN_DES = 1; // 单词解释
    public static final int TYPE_VALUE_EXT_DES = 2; // 单词拓展解释
    public static final int TYPE_VALUE_FILE_PATH = 3; // 文件路径

    public int type; // 类型
    public int nGotoLableNo; // 跳转序号
    public String info; // 返回说明
    public byte[] soundData; // 返回音频数据

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("类型:").append(this.type).append(" ");
        sb.append("跳转:").append(this.nGotoLableNo).append(" ");
        sb.append("内容长度:").append((this.info != null ? this.info.length() : "null")).append(" ");
        sb.append("音频数据长度:").append((this.soundData != null ? this.soundData.length : "null")).append(" ");
        return sb.toString();
    }
}
