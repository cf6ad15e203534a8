/*
 * Reads the current step of a native view through static native calls and decodes it into this
 * object's fields plus an embedded DZD_MEMO_MOB_ITEM. GetData fetches the raw view record and
 * parses the same 16-byte header layout that NoteViewBean uses. It then hands the rest of the
 * record to the item decoder. If the native side returns nothing, GetData clears the item and
 * returns false. Selection items and images are fetched per index on demand, and LoadSelItem turns
 * the raw bytes into a decoded item.
 */
package com.alrelor.android.app.recite.tools;

public class DZD_MEMO_MOB_VIEW_INFO {
    public final static int DZD_MEMO_MOB_GROUP_MAX_NUM = 15;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_INPUT_MAX_CHAR_LEN = 15;
    //////////////////////////////////////////////////////////////////////////////
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_REVIEW	= 0x01;
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_HARD	= 0x02;
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_STUDY	= 0xFF;
    //////////////////////////////////////////////////////////////////////////////
    public final static int DZD_MEMO_MOB_VIEW_TYPE_ENABLE_UEC	= 0x0001;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_ENABLE_INPUT	= 0x0002;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_ENABLE_SOUND	= 0x0004;
    //////////////////////////////////////////////////////////////////////////////
    public final static int DZD_MEMO_MOB_VIEW_TYPE_STUDY		= 0x00;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_JY			= 0x0A;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_INPUT		= 0x0D;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_EC		= 0x14;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_UEC		= 0x15;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_SC		= 0x18;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_CE		= 0x1C;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_IMG	= 0x1E;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_SND_IMG	= 0x20;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_TXT	= 0x22;

    ////////////////////////////////////////////////////////////////////////////

    public DZD_MEMO_MOB_ITEM pItemInfo;

    public static native byte[] GetInputRandChars(int nCount);

    public native static byte[] LoadData(int nAsciiCharNo);

    public native static void Save(boolean bSave);

    public static native void Init();
    public static native void Release();
    public static native byte[] GetViewInfoDataFunc();
    public native static void ViewEnableSet(int nViewEnable);

    ////////////////////////////////////////////////////////////////////////////
    public int
    wViewItemNum,
    wViewItemNo,
    byViewType,
    byResultNo ,
    byDataType,
    byGroupNo  ,
    byGroupCount,
    byGroupEnded ;


    public boolean bHaveSoundData,
    bHaveImgData,
    bHaveOtherInfo;

    ////////////////////////////////////////////////////////////////////////////
    public boolean GetData()
    {
        // The record is fetched fresh on every call, so each call reflects the native state at
        // that moment.
        byte[] byViewDate = GetViewInfoDataFunc();

        // On a null record only pItemInfo is cleared; the header fields keep their earlier values,
        // so check the return value or pItemInfo.
        if(byViewDate == null)
        {
            pItemInfo = null;
            return false;
        }

        MobIOBuffer TheBuffer = new MobIOBuffer(byViewDate);

        // The offsets are: 0-2 the media bytes, 3 skipped, 4-9 single-byte fields, 10-11 skipped,
        // and 12-15 two little-endian words.
        bHaveSoundData   = 0 != TheBuffer.Read_BYTE();
        bHaveImgData     = 0 != TheBuffer.Read_BYTE();
        bHaveOtherInfo   = 0 != TheBuffer.Read_BYTE();

        TheBuffer.Skip(1);
        // Unlike NoteViewBean, which stores this byte only in nouse__byDataType, this class keeps
        // it as byDataType.
        byDataType        = TheBuffer.Read_BYTE();
        byViewType        = TheBuffer.Read_BYTE();
        byGroupNo         = TheBuffer.Read_BYTE();
        byGroupCount      = TheBuffer.Read_BYTE();
        byGroupEnded      = TheBuffer.Read_BYTE();
        byResultNo        = TheBuffer.Read_BYTE();

        TheBuffer.Skip(2);

        wViewItemNo       = TheBuffer.Read_WORD();
        wViewItemNum      = TheBuffer.Read_WORD();

        // A new item is created on each successful call, so a reference taken from an earlier call
        // keeps its old contents.
        pItemInfo = new DZD_MEMO_MOB_ITEM();
        pItemInfo.SetData(TheBuffer);
        //////////////////////////////////
        return true;
    }

    public native static byte[] LoadSelImg(int nSelNo);

    public native static byte[] LoadSelItemFunc(int nSelNo);

    public DZD_MEMO_MOB_ITEM LoadSelItem(int nNo)
    {
        byte[] byData = LoadSelItemFunc(nNo);
        DZD_MEMO_MOB_ITEM TheItem = null;

        // A null native result returns null, not an empty item, so callers must check the result
        // before using it.
        if(null != byData)
        {
            TheItem = new DZD_MEMO_MOB_ITEM();
            TheItem.SetData(byData);
        }

        return TheItem;
    }

}
