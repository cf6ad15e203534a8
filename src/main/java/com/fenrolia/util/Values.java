/*
 * Holds app-wide constants: file names, the working directory name, server addresses and timing
 * values.
 */
package com.fenrolia.util;

public class Values {
	public static final boolean IS_SHOW_LOG = false;
	public static final String DEF_DICT_FILE_NAME = "mdict.dic";
	public static final String DEF_SOUND_FILE_NAME = "dictsnd.kjs";
	/** 用户检索记录文件 */
	public static final String DEF_DATA_FILE_NAME = "user_memo";
	/** 工作目录 */
	public static final String WORK_DIR_NAME = "bribevex/nwyy";
	/** 临时文件名 */
	public static final String TEMP_SOUND_FILE_NAME = "TEMP_SOUND_FILE";
	/** 临时文件目录 */
	public static final String TEMP_DIR_NAME = "TEMP";

	/**
	 * This is computed when the class loads, so first touching Values calls getWorkDir, which may
	 * create the directory.
	 */
	public static final String Url = Util.getWorkDir() + "/hotImg1.pk";


	/** a server address for getting dict update information */ // 词库下载URL
	public static final String URL_DATA_DOWNLOAD = "http://download-host.example:8184/AndroidDL/ylx/downImgDict.jsp";

	/**
	 * Server address string, used as given.
	 */
	public static final String BRIBEVEX_DICT_UPDATE_URL = "http://www.dict-site.example/android/AndroidDictUpdate.jsp";

	public static final String BRIBEVEX_DICT_AD_URL = "http://www.dict-site.example/android/AndroidDictAd.jsp";

	public static final String BRIBEVEX_LISTEN_INSTALL_URL = "http://www.dict-site.example/android/AndroidListen.jsp";
	
	public static final String ENGLISHTO_MOBILE_WEB_INDEX_URL = "http://www.dict-site.example/wiki/m/dict";
	
	/**
	 * Not final, so other code may change it at run time.
	 */
	public static int RUN_TIME_LOG = 10000;

	/**
	 * Also mutable, and held in milliseconds: 30000 is 30 seconds.
	 */
	public static int APP_DISCHARGED_TIME = 30000;// ms
	

}
