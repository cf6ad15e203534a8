/*
 * Wraps the native DictMob library as a lazily created singleton that opens an English dictionary
 * with its sound file, and a Chinese dictionary, from the app's public directory. The constructor
 * records each file's size, tries to open each dictionary and sets a readiness flag for each one.
 * refreshData compares current sizes with the recorded ones and, on any difference, closes the
 * native dictionaries and builds a new instance. Lookups call native methods directly on whatever
 * instance getInstance returns.
 */
package com.alrelor.android.app.dict.jni;

import com.alrelor.android.app.dict.bean.WordBean;
import com.alrelor.android.app.dict.bean.WordInfoBean;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.KeepProGuard;
import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 词库操作接口
 * 
 */
public class DictJni implements KeepProGuard {
	public static final int DZD_DICT_ERROR_ITEM_NO = -1;

	/**
	 * Static, so refreshData compares against the sizes seen by the most recent constructor.
	 */
	private static long yyDictSize = 0;
	private static long hyDictSize = 0;
	private static long soundSize = 0 ;
	private static boolean yyPrepare = false;
	private static boolean hyPrepare = false;
	private static boolean soundPrepare = false;
	
	static {
		System.loadLibrary("DictMob");
	}

	private static DictJni instance = null;

	private DictJni() {
		File yyDictFile = new File(AppUtil.getPublicDir() + File.separator + "yhdict.dic");
		File hyDictFile = new File(AppUtil.getPublicDir() + File.separator + "hydict.dic");
		File soundFile = new File(AppUtil.getPublicDir() + File.separator + "dictsnd.kjs");
		// File.length gives 0 for a missing file, so a file that appears later changes its size
		// from 0 and triggers a reload in refreshData.
		yyDictSize = yyDictFile.length();
		hyDictSize = hyDictFile.length();
		soundSize = soundFile.length();
		// Reset here because refreshData can run the constructor again after an earlier open
		// succeeded.
		yyPrepare = false;
		hyPrepare = false;
		if (yyDictFile.exists()) {
			String[] dictFilePaths = new String[1];
			dictFilePaths[0] = yyDictFile.getPath();
			String tempDir = AppUtil.getPublicDir() + File.separator + "TEMP" + File.separator;
			File file = new File(tempDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			MLog.i("字典文件:" + yyDictFile.getPath());
			MLog.i("发声库文件:" + soundFile.getPath());
			MLog.i("临时目录:" + tempDir);
			// A null return means the dictionary opened; any other value is the error text. The
			// last two arguments are passed as 0.
			String mstrErrorMsg = OpenDict(dictFilePaths, soundFile.getPath(), tempDir, 0, 0);
			if (mstrErrorMsg != null) {
				// Deleting the file after a failed open makes its length 0, which differs from the
				// recorded size, so the next refreshData rebuilds the instance.
				yyDictFile.delete();
				MLog.i("英语字典打开失败:" + mstrErrorMsg);
			} else {
				yyPrepare = true;
			}
		} else {
			MLog.i("字典文件不存在 : " + yyDictFile.getPath());
		}

		if (hyDictFile.exists()) {
			String mstrErrorMsg = HY_Open(hyDictFile.getPath());
			if (mstrErrorMsg != null) {
				MLog.i("汉语字典打开失败:" + mstrErrorMsg);
			} else {
				hyPrepare = true;
			}
		}
		// Runs whether or not either dictionary opened.
		List_Begin();
	}

	synchronized public static DictJni getInstance() {
		if (instance == null) {
			instance = new DictJni();
		}
		return instance;
	}

	public void refreshData() {
		File yyDictFile = new File(AppUtil.getPublicDir() + File.separator + "yhdict.dic");
		File hyDictFile = new File(AppUtil.getPublicDir() + File.separator + "hydict.dic");
		File soundFile = new File(AppUtil.getPublicDir() + File.separator + "dictsnd.kjs");
		//yhdict.dic 、hydict.dic 、dictsnd.kjs 文件发生修改需要重新加载数据
		if(yyDictSize != yyDictFile.length() || hyDictSize != hyDictFile.length() || soundSize != soundFile.length()){
			// Exceptions from closing are printed and ignored, so the new instance is still built.
			if (instance != null) {
				try {
					HY_Close();
					CloseDict();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				instance = null;
			}
			instance = new DictJni();
			MLog.i("字典内容发生了改变,刷新...");
		}
	}

	public boolean existYYDict() {
		return yyPrepare;
	}

	public boolean existHYDict() {
		return hyPrepare;
	}

	private String dictInfo = null;

	/**
	 * 获取字典信息
	 * 
	 * @return
	 */
	public String getDictInfo() {
		// The result, including the "NULL" fallback for empty bytes or a decoding failure, is
		// cached for the life of this instance.
		if (dictInfo == null) {
			byte[] bytes = GetDictInfo();
			if (bytes != null && bytes.length > 0) {
				try {
					dictInfo = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					dictInfo = "NULL";
				}
			} else {
				dictInfo = "NULL";
			}
		}
		return dictInfo;
	}

	private native String OpenDict(String[] pstrDictFilePath, String pstrSoundFilePath, String pstrTempFolder, int bLoadExampleLib, int bLoadAssociateLib);// pstrDictFilePath是个数组,可以指定多个词典
	private native void CloseDict();
	private native byte[] GetDictInfo();
	public native WordInfoBean GetWordInfoBeanByItemNo(long lndex); // 获取词条ItemNo所对应的内容(WordInfoBean对象)
	public native WordBean GetWordByItemNo(long lndex); // 获取词条ItemNo所对应的内容(WordBean对象)
	public native long FindWord(String pstrWord); // 查找pstrWord所对应的词条的ItemNo
	public native byte[] GetSoundByWord(String pstr);

	public native String HY_Open(String pstrFilePath);
	public native void HY_Close();
	public native void HY_Begin_Use();
	public native void HY_End_Use();
	public native WordInfoBean HY_LoadResult(String pstrKey);

	public native void List_Begin();
	public native long List_Count();
	public native WordBean List_GetItemName(long lIndex);
	public native long List_FindItem(String pstrKey);
	public native WordInfoBean List_GetResult(long lItemIndex);

}
