/*
 * Decodes a memo item record from the native engine into public fields. The layout resembles
 * NoteInfoBean's, but it has a skipped byte and single-byte runtime, curve, error-count and flag
 * fields. The record can come in directly as bytes or as a buffer. It can also be fetched natively
 * by memo number, or by view item number, which the native side first maps to a memo number. The
 * buffer overload is public so DZD_MEMO_MOB_VIEW_INFO can decode an item that follows its own
 * header.
 */
package com.alrelor.android.app.recite.tools;

public class DZD_MEMO_MOB_ITEM  {
    //问题类型
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_EMPTY	= 0x0000;//不含多媒体数据
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_IMG	= 0x0001;
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_MP3	= 0x0002;
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_OTHER = 0x0004;

    public final static int DZD_MEMO_MOB_ITEM_FLAGS_QA			= 0x0008;
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_QA_EXT		= 0x000C;

    /**
     * 0x80 is the top bit of a byte; it fits in byFlags because that field is read as an unsigned
     * byte (0..255).
     */
    public final static int DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_DICT  = 0x0080;//问题中存有词典L:S:/字典url串

    //独用，不存档
    public final static int DZD_MEMO_MOB_ITEM_RUNTIME_REVIEW	= 0x01;//复习中
    //////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    public String strQuestion;
    public String strAnswer;
    public String strPS;
    public int byErrCount;
    public int byRuntimeFlag;
    public int byCurveStat;
    public int byFlags;
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void SetData(byte[] byDate)
    {
        SetData(new MobIOBuffer(byDate));

    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void SetData(MobIOBuffer Buffer)
    {
        int byQuestionLen;
        int byAnswerLen;
        int byPS_Len;

        // The eight header bytes must be read in this order before the strings. Each of the three
        // length bytes is a UTF-8 byte count from 0 to 255, and a zero length yields a null
        // string.
        byQuestionLen = Buffer.Read_BYTE();
        byAnswerLen   = Buffer.Read_BYTE();
        byPS_Len      = Buffer.Read_BYTE();
        Buffer.Skip(1);
        byRuntimeFlag  = Buffer.Read_BYTE();
        byCurveStat    = Buffer.Read_BYTE();
        byErrCount     = Buffer.Read_BYTE();
        byFlags        = Buffer.Read_BYTE();

        strQuestion = Buffer.Read_String_Utf8(byQuestionLen);
        strAnswer   = Buffer.Read_String_Utf8(byAnswerLen);
        strPS       = Buffer.Read_String_Utf8(byPS_Len);

    }
    //////////////////////////////////////////////////////////////////////////////////////
    public void SetData(int nMemoNo)
    {
        // The raw bytes are fetched by memo number and then decoded. No null check is made, so a
        // null array fails on the first read inside MobIOBuffer.
        SetData(GetMemoItemDataFunc(nMemoNo));
    }

    public void SetViewData(int nViewItemNo)
    {
        // View_GetMemoNoFunc returns an int, so this call resolves to SetData(int): two native
        // calls are made, one mapping the view item number to a memo number and one fetching that
        // memo's record.
        SetData(View_GetMemoNoFunc(nViewItemNo));
    }

    //////////////////////////////////////////////////////////////////////////////////////
    public static native byte[] GetMemoItemDataFunc(int nMemoNo);
    public static native int View_GetMemoNoFunc(int nViewItemNo);
}
