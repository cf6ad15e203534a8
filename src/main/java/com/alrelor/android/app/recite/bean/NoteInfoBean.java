/*
 * Decodes one memo item record from a byte array into public fields. The record starts with a
 * fixed header of six single-byte values and a two-byte flag word, and three UTF-8 strings follow
 * whose lengths come from that header. The byte-array overload wraps the data in a new MobIOBuffer
 * at position zero. The buffer overload lets a caller that has already consumed a prefix carry on
 * from the same position. PreStudyError tests one bit of the decoded flags, and toString formats
 * the fields as labelled lines.
 */
package com.alrelor.android.app.recite.bean;

import com.alrelor.android.app.recite.tools.MobIOBuffer;
import com.alrelor.android.tools.util.KeepProGuard;

public class NoteInfoBean implements KeepProGuard {

    //////////////////////////////////////////////////////////////////////////////////////////////
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_IMG   = 0x0001; //图片
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_MP3	 = 0x0002; //MP3
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_OTHER  = 0x0004; //其它
    /**
     * Each flag constant occupies its own bit, so several can be set in wFlags at once.
     */
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_PRE_ERROR    = 0x0020; //上一次做错
    //////////////////////////////////////////////////////////////////////////////////////////////
    public String strQuestion;
    public String strAnswer;
    public String strPS;
    public int byCurveNo;
    public int byCount_Test;
    public int byCount_Err;
    public int wFlags;


    public boolean PreStudyError() {

        // Masking isolates the one bit, so other bits such as the media bits do not affect the
        // answer: wFlags 0x0021 gives true, 0x0001 gives false.
        return DZD_MEMO_MOB_ITEM_FLAGS_PRE_ERROR == (wFlags& DZD_MEMO_MOB_ITEM_FLAGS_PRE_ERROR);
    }


    public void SetData(byte[] byData)
    {
        SetData(new MobIOBuffer(byData));
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    protected void SetData(MobIOBuffer Buffer)
    {
        // The reads must stay in this order because every call advances the buffer's position. The
        // three string lengths are read first but used only after the rest of the header has been
        // consumed.
        int byQuestionLen;
        int byAnswerLen;
        int byPS_Len;
        /////////////////////////////////////////////////////////////////////////////////////
        byQuestionLen = Buffer.Read_BYTE();
        byAnswerLen   = Buffer.Read_BYTE();
        byPS_Len      = Buffer.Read_BYTE();
        // Only the low four bits are kept, so a byte of 0x3A gives curve position 10 (0x0A).
        byCurveNo     = Buffer.Read_BYTE()& 0x0F; //低四位有效
        byCount_Test  = Buffer.Read_BYTE();
        byCount_Err   = Buffer.Read_BYTE();
        wFlags        = Buffer.Read_WORD();

        // The lengths are byte counts from 0 to 255, not character counts. A zero length leaves
        // the string null, not empty, because Read_String_Utf8 returns null for lengths below one.
        strQuestion = Buffer.Read_String_Utf8(byQuestionLen);
        strAnswer   = Buffer.Read_String_Utf8(byAnswerLen);
        strPS       = Buffer.Read_String_Utf8(byPS_Len);

    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("记忆曲线位置:").append(byCurveNo).append(" ");
        sb.append("错误标记:").append(byCount_Err).append(" ");
        sb.append("flags:").append(wFlags).append("\n");
        sb.append("===================================\n");
        sb.append("问题:").append(strQuestion).append("\n");
        sb.append("答案:").append(strAnswer).append( "\n");
        sb.append("音标:").append(strPS).append("\n");

        return sb.toString();

    }
}
