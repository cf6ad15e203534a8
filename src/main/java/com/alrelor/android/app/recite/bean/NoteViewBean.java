/*
 * Holds one step of a test or review run driven by native code. The native record starts with a
 * header that gives the view type and where the item sits in its group and in the whole sequence.
 * The item's own record follows and is decoded into a NoteInfoBean. Image, sound and selection
 * content for the step is fetched on demand through native methods and is not carried in the
 * record. When the decoded item has no answer, the question is looked up through DictJni and the
 * result is kept alongside.
 */
package com.alrelor.android.app.recite.bean;

import com.alrelor.android.app.dict.bean.WordInfoBean;
import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.recite.tools.MobIOBuffer;
import com.alrelor.android.tools.util.KeepProGuard;

public class NoteViewBean implements KeepProGuard {
    //////////////////////////////////////////////////////////////////////////////////////////////
    public final static int DZD_MEMO_MOB_VIEW_TYPE_ENABLE_UEC	= 0x0001;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_ENABLE_INPUT	= 0x0002;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_ENABLE_SOUND	= 0x0004;

    public final static int DZD_MEMO_MOB_GROUP_MAX_NUM			= 15;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_INPUT_MAX_CHAR_LEN = 15;


    //////////////////////////////////////////////////////////////////////////////////////////////
    public final static int DZD_MEMO_MOB_VIEW_TYPE_STUDY		= 0x00;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_JY			= 0x0A;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_BS			= 0x0E;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_BS_INPUT		= 0x0F;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_INPUT		= 0x0D;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_EC		= 0x14;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_UEC		= 0x15;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_SC		= 0x18;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_CE		= 0x1C;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_IMG	= 0x1E;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_SND_IMG	= 0x20;
    public final static int DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_TXT	= 0x22;
    //////////////////////////////////////////////////////////////////////////////////////////////
    public int nouse__byDataType;

    public NoteInfoBean noteInfoBean;
    /**
     * Both loaders pass one of NoteInfoBean's media bits to the single native LoadMediaData, which
     * picks the kind of media from that value.
     */
    public byte[] LoadImgData() {
        return LoadMediaData(NoteInfoBean.DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_IMG);
    }

    public byte[] LoadSoundData(){
        return LoadMediaData(NoteInfoBean.DZD_MEMO_MOB_ITEM_FLAGS_MEDIA_MP3);
    }

    /**
     * This native is package-private, so code outside the package reaches it only through
     * LoadImgData or LoadSoundData.
     */
    native byte[] LoadMediaData(int nMediaType);

    public native byte[] GetInputAsciiChars(int nInputNo);
    public native String LoadStringForSelect(int nSelNo);
    public native byte[] LoadImgDataForSelect(int nSelNo);

    /**
     * Header values are read as unsigned integers: wViewItemNo and wViewItemNum are two-byte words
     * (0..65535), and the others are single bytes (0..255).
     */
    public int
            wViewItemNum,
            wViewItemNo,
            byViewType,
            byResultNo ,
            byGroupNo  ,
            byGroupCount,
            byGroupEnded;


    /**
     * Each of these is true when its header byte is nonzero.
     */
    public boolean bHaveSoundData,
            bHaveImgData,
            bHaveOtherInfo;
    /**
     * Only SetData assigns this field, and only when the decoded item has a null answer.
     */
    public WordInfoBean wordInfoFromHzDict;


    public void SetData(byte[] byData)
    {
        // A null record sets noteInfoBean to null and leaves every header field as it was, so
        // noteInfoBean is the field that shows whether a record is present.
        if(byData == null)
        {
            noteInfoBean = null;
        }
        else
        {
            SetData(new MobIOBuffer(byData));
        }
    }

    private void SetData(MobIOBuffer TheBuffer)
    {
        // The header is 16 bytes: three media flag bytes, one skipped byte, six single-byte
        // fields, two skipped bytes, then two little-endian words.
        bHaveSoundData   = 0 != TheBuffer.Read_BYTE();
        bHaveImgData     = 0 != TheBuffer.Read_BYTE();
        bHaveOtherInfo   = 0 != TheBuffer.Read_BYTE();

        TheBuffer.Skip(1);
        nouse__byDataType = TheBuffer.Read_BYTE();
        byViewType        = TheBuffer.Read_BYTE();
        byGroupNo         = TheBuffer.Read_BYTE();
        byGroupCount      = TheBuffer.Read_BYTE();
        byGroupEnded      = TheBuffer.Read_BYTE();
        byResultNo        = TheBuffer.Read_BYTE();

        // These two bytes must be consumed so that wViewItemNo is read from offset 12 (10 bytes
        // read so far plus 2).
        TheBuffer.Skip(2);

        wViewItemNo       = TheBuffer.Read_WORD();
        wViewItemNum      = TheBuffer.Read_WORD();

        // The item record starts straight after the 16-byte header. Passing the same buffer lets
        // NoteInfoBean carry on from there. Its strAnswer comes back null when the answer length
        // byte is zero, and that is the case that triggers the dictionary lookup below.
        noteInfoBean = new NoteInfoBean();
        noteInfoBean.SetData(TheBuffer);

        // 没有答案时从汉语词典查询
        if(noteInfoBean.strAnswer == null)
            wordInfoFromHzDict = DictJni.getInstance().HY_LoadResult(noteInfoBean.strQuestion);

    }


    public String toString()
    {
        // Only the header fields are listed here; the item's fields are left to NoteInfoBean's own
        // toString.
        StringBuilder sb = new StringBuilder();

        sb.append("显示类型:").append(byViewType).append(" ");
        sb.append("分组序号:").append(byGroupNo).append(" ");
        sb.append("分组数:").append(byGroupCount).append(" ");
        sb.append("组结束:").append(byGroupEnded).append(" ");
        sb.append("正确结果:").append(byResultNo).append(" ");
        sb.append("数据编号:").append(wViewItemNo).append(" ");
        sb.append("数据数:").append(wViewItemNum).append(" ");
        sb.append("是否有声音数据:").append(bHaveSoundData).append(" ");
        sb.append("是否有图像数据:").append(bHaveImgData).append(" ");
        sb.append("是否有其它数据:").append(bHaveOtherInfo).append(" ");

        return sb.toString();

    }
}
