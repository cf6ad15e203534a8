/*
 * Exposes the native DictMob memo engine to Java as a lazily created singleton. The native library
 * is loaded when the class initialises. The first getInstance call opens the user_memo database in
 * the app work directory and initialises the English table. Most members are native declarations
 * for adding and updating items, loading, reading and deleting view items, counting items, and
 * running a test that returns NoteViewBean steps. ViewTest_Begin_Call starts that test with the
 * mask held in m_ViewEnable, and NoEnglish_QA_Check_InitTable switches to the non-English check
 * table.
 */
package com.alrelor.android.app.recite.jni;

import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.app.recite.bean.NoteViewBean;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.KeepProGuard;
import com.alrelor.android.tools.util.MLog;

import java.io.File;

public class ReciteJni implements KeepProGuard{

    static {
        // Loading the library in the static initialiser binds the native methods before any
        // instance exists, including the one the constructor builds, which calls openDB straight
        // away.
        System.loadLibrary("DictMob");
    }

    private static ReciteJni instance = null;

    // 数据视图参数
    //////////////////////////////////////////////////////////////////////////////
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_ALL				= 0x01;//什么都行	// 全部  综合应用时候，两种都行
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_REVIEW			= 0x02;//只有复习	// 复习
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_CAN_DEL			= 0x03;
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_HARD			= 0x04;// 难点
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_AUTO			= 0x05;// 预习用自已下载
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_PRE_ERROR       = 0x06;// 复习, 难点中的，上一次学习错误的单词
    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_CAN_DEL_QA_CHECK= 0x07;

    public final static int DZD_MEMO_MOB_VIEW_DATA_TYPE_STUDY			= 0xFF;			//只有预习

    public final static int MEMO_ENGLISH_TABLE_NAME_NO = 1;//英语记忆表单名编号
    public final static int MEMO_NO_ENGLISH_CHECK_TABLE_NAME_NO = 0; //非英语记忆表单名编号
    /**
     * 0xFFFF sets all sixteen low bits, so every view-enable bit, such as NoteViewBean's 0x0001,
     * 0x0002 and 0x0004, is on by default. The field is public and not final, and
     * ViewTest_Begin_Call passes whatever value it holds at the time of the call.
     */
    public int m_ViewEnable = 0xFFFF;
    //////////////////////////////////////////////////////////////////////////////

    private ReciteJni(){
        // The path is built once, when the singleton is created, so the database location stays
        // fixed for the singleton's lifetime.
        String dataFilePath = AppUtil.getWorkDir()+ File.separator+ "user_memo";
        // The return value of openDB is not checked, so InitTable runs next whatever openDB
        // returned.
        this.openDB(dataFilePath);
        // The database is opened before this call, and by default the English table (number 1) is
        // selected.
        InitTable(MEMO_ENGLISH_TABLE_NAME_NO);

        MLog.i(">>> new ReciteJni <<<");
    }



    /**
     * Making the method synchronized makes the null check and the construction atomic, so
     * concurrent first calls create one instance and open the database once.
     */
    public static synchronized ReciteJni getInstance(){
        if(instance == null){
            instance = new ReciteJni();
        }
        return instance;
    }

    /**
     * The constructor always selects table 1, so code that needs the non-English check table has
     * to call this after getInstance.
     */
    public void NoEnglish_QA_Check_InitTable() {
        InitTable(MEMO_NO_ENGLISH_CHECK_TABLE_NAME_NO);
    }


    /**
     * The current m_ViewEnable mask is read at call time and handed to the native ViewTest_Begin,
     * which returns the first NoteViewBean step.
     */
    public NoteViewBean ViewTest_Begin_Call(){
        return ViewTest_Begin(m_ViewEnable);
        
    }
    
    public native int NoEnglish_QA_Check_View_Load();

    public native void NoEnglish_QA_Check_ClearAll(); //重要，清空所有记忆项
    public native void ViewTest_Release();
    public native void NoEnglish_QA_Check_Restore();

    private native int openDB(String strDataFilePath);
    private native void closeDB();

    public native int CheckStudyEndAndReLoadAll();
    public native void Add_SrcFile(String strSrcFile);
    public native int LoadAllItem();

    public native void DeleteAll();

    //CountOfStudy 返回预习项堆数
    public native int CountOfStudy  ();
    //返回所有项目堆数，含预习与复习
    public native int CountOfAll();
    //返回复习项目的总堆数
    public native int CountOfReview();

    public native void Debug_Test_PassADay();

    public native void Add_End  ();

    public native boolean Add_Begin();

    public native void Add_Word (String strQuestion, String strAnswer, String strPS, byte[] byImgData, byte[] bySoundData);
    public native void UpdateImageOrSoundOrOther(int nMemoNo, byte[] byData , int nType);
    public native void UpdateExplain(int nMemoNo, String strExplain);
    public native int HaveItem(String strQuestion);

    public native int View_DataType();
    public native int View_Count();
    public native int View_LoadData(int nNo);
    public native NoteInfoBean View_ItemData(int nViewItemNo);
    public native int View_Item_Delete(int nViewItemNo);
    public native void View_Release();

    public native void InitTable(int nTableNameNo);
    public native void NoEnglish_Init_for_Add();
    public native void NoEnglish_Init_for_List();

    public native void NoEnglish_Init_for_Study_Nomal();
    public native void NoEnglish_AddQA_FromDict(String strQuestion);
    public native void NoEnglish_AddQA_Nomal(String strQuestion, String strAnswer);

    public native void NoEnglish_Init_for_Study_BS();
    public native void NoEnglish_AddBS(String strQuestion, String strAnswer); // BS = BlankSpace


    public native void NoEnglish_AddQA_Word(String strQuestion, String strAnswer);

    public native NoteViewBean ViewTest_Begin(int nViewEnable);
    public native NoteViewBean ViewTest_Save(boolean bSave);

}
