/*
 * Resolves the app's folders on external storage, creating each on first use and caching its path
 * in a static field so later calls return it at once. getWorkDir builds on getPublicDir, and
 * getCacheDir and getErrDir build on getWorkDir. The video cache dir comes from a stored setting
 * instead. Other methods list .rxj books and .dic/.kjs resources, parse numeric ids from file and
 * folder names, read entries out of .rxj archives through RXJ_FS, and derive an app type from the
 * versionCode.
 */
package com.alrelor.android.tools.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.bribevex.app.nwyy.controller.SystemSettingsController;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtil {

	/**
	 * Zero means not yet known; getAppType caches only positive results, so a zero result is
	 * recomputed on every call.
	 */
	private static int appType = 0;
	/**
	 * A null or empty value means not resolved yet; each directory getter fills its own field once
	 * and returns it from then on.
	 */
	private static String publicDirectory = null;
	private static String workDirectory = null;
	private static String cacheDirectory = null;
	private static String errDirectory = null;
	private static String videoCacheDirectory = null;

	/**
	 *
	 * 程序公共目录的路径
	 *
	 * @return
	 * return:String
	 */
	public static String getPublicDir() {
		// A cached path is returned without checking that the folder still exists, so a folder
		// deleted later is not recreated until the field is reset.
		if (publicDirectory != null && publicDirectory.length() > 0) {
			return publicDirectory;
		} else {
			// 取得存储卡的路径
			File sdcardFile = Environment.getExternalStorageDirectory();

			// 程序文件存储目录
			File workFile = new File(sdcardFile.getPath() + File.separator + "bribevex");
			if (!workFile.exists()) {
				// The path is cached whether or not mkdirs succeeds.
				workFile.mkdirs();
			}
			publicDirectory = workFile.getPath();
			return publicDirectory;
		}
	}

	/**
	 * 取得程序本身的工作目录
	 *
	 * @return
	 */
	public static String getWorkDir() {
		if (workDirectory != null && workDirectory.length() > 0) {
			return workDirectory;
		} else {
			// 公共目录下的 nwyy 子目录
			File workFile = new File(getPublicDir() + File.separator + "nwyy");
			if (!workFile.exists()) {
				workFile.mkdirs();
			}
			workDirectory = workFile.getPath();
			return workDirectory;
		}
	}

    /**
     * 程序的临时目录
     *
     * @return
     * return:String
     */
	public static String getCacheDir() {
		if (cacheDirectory != null && cacheDirectory.length() > 0) {
			return cacheDirectory;
		} else {
			// Gives a hidden .temp folder under the work dir, for example .../bribevex/nwyy/.temp.
			File cacheFile = new File(getWorkDir() + File.separator + ".temp");
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			cacheDirectory = cacheFile.getPath();
			return cacheDirectory;
		}
	}

	/**
	 * 视频缓存目录
	 * @return
	 */
	public static String getVideoCacheDir(Context context) {
		if (videoCacheDirectory != null && videoCacheDirectory.length() > 0) {
			return videoCacheDirectory;
		} else {
			// The root comes from the SystemSettingsController setting rather than the public dir,
			// so this folder can sit on another volume. The context is used only when the path is
			// not cached yet.
			SystemSettingsController systemSettingsController = new SystemSettingsController(context);
			File cacheFile = new File(systemSettingsController.getVideoDirStorage() + File.separator + "bribevex" + File.separator + "nwyy" + File.separator + "cache");
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			videoCacheDirectory = cacheFile.getPath();
			return videoCacheDirectory;
		}
	}

    /**
     * 应用目录下的err目录
     *
     * @return
     * return:String
     */
	public static String getErrDir() {
		if (errDirectory != null && errDirectory.length() > 0) {
			return errDirectory;
		} else {
			File errFile = new File(getWorkDir() + File.separator + ".err");
			if (!errFile.exists()) {
				errFile.mkdirs();
			}
			errDirectory = errFile.getPath();
			return errDirectory;
		}
	}

	/**
	 * After this reset, the next getVideoCacheDir call rebuilds the path from the current storage
	 * setting.
	 */
	public static void removeVideoCacheDir(){
		videoCacheDirectory = null;
	}

	/**
	 * 本地书目目录
	 *
	 * @return
	 */
	public static List<File> getRxjFileByDevice() {
		// Work-dir books come first, then download-folder entries. Neither folder is searched
		// recursively.
		List<File> rxjFileList = new ArrayList<File>();
		File[] workRxjList = getRxjFileByDir(getWorkDir());
		// A null array, which means a missing folder, is treated as empty by the loop condition.
		for (int i = 0; workRxjList != null && i < workRxjList.length; i++) {
			rxjFileList.add(workRxjList[i]);
		}

		String downDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
		MLog.i("下载文件夹:" + downDir);
		// The download folder uses the wider filter, so .dic and .kjs files are returned as well.
		File[] downloadRxjList = getRxjResFileByDir(downDir);
		for (int i = 0; downloadRxjList != null && i < downloadRxjList.length; i++) {
			rxjFileList.add(downloadRxjList[i]);
		}

		return rxjFileList;
	}

	/**
	 * 目录下面的书目
	 *
	 * @param dir
	 * @return
	 */
	public static File[] getRxjFileByDir(String dir) {
		// Returns null for a null or empty path, a missing path or a non-directory. listFiles
		// itself can also return null.
		if (dir != null && dir.length() > 0) {
			File file = new File(dir);
			if (file.exists() && file.isDirectory()) {
				File[] fileList = file.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						// The extension check ignores case, so BOOK.RXJ matches. The file is still
						// kept only if RXJ_FS yields a non-empty KJ id.
						if (pathname.getName().toLowerCase().endsWith(".rxj")) {
							String bookKjId = RXJ_FS.RXJ_FS_getKJ_ID(pathname.getPath());
							if (bookKjId != null && bookKjId.length() > 0) {
								return true;
							}
						}
						return false;
					}
				});
				return fileList;
			}
		}
		return null;
	}

	public static File[] getRxjResFileByDir(String dir) {
		if (dir != null && dir.length() > 0) {
			File file = new File(dir);
			if (file.exists() && file.isDirectory()) {
				File[] fileList = file.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						String l = pathname.getName().toLowerCase();
						// .dic and .kjs files pass on their name alone, without the id check
						// applied to .rxj files.
						if (l.endsWith(".dic") || l.endsWith(".kjs")) {
							return true;
						}
						if (l.endsWith(".rxj")) {
							String bookKjId = RXJ_FS.RXJ_FS_getKJ_ID(pathname.getPath());
							if (bookKjId != null && bookKjId.length() > 0) {
								return true;
							}
						}
						return false;
					}
				});
				return fileList;
			}
		}
		return null;
	}

	/**
	 * 取得工作目录下含有rxj文件的数字命名文件夹
	 *
	 * @return
	 */
	public static File[] getRxjBookParent() {
		// Keeps only subfolders of the work dir whose names pass Util.isMatcher with \d+ and that
		// hold at least one .rxj by name.
		File file = new File(getWorkDir());
		File[] fileList = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory() && Util.isMatcher(pathname.getName(), "\\d+")) {
					File[] rxjFileList = getRxjFiles(pathname);
					if (rxjFileList != null && rxjFileList.length > 0) {
						return true;
					}
				}
				return false;
			}
		});
		return fileList;
	}

	/**
	 * 取得设备上存储目录
	 *
	 * @return
	 */
	public static List<File> getStorageDirectory() {
		List<File> list = new ArrayList<File>();
		File file = Environment.getExternalStorageDirectory();
		// Scans the siblings of the external storage dir, that is, the children of its parent.
		// Each one counts as a storage root if it already has a bribevex folder or one can be
		// created there.
		file = file.getParentFile();
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File e = new File(files[i].getPath() + File.separator + "bribevex");
				if (e.exists()) {
					list.add(files[i]);
				} else {
					// As a side effect, this creates a bribevex folder in every sibling that
					// allows it.
					boolean b = e.mkdirs();
					if (b) {
						list.add(files[i]);
					}
				}
			}
		}
		// This fallback covers the case where no sibling qualified or the parent could not be
		// listed.
		if (list.size() == 0) {
			// 如果还是找不到，就只有取用媒体盘了
			list.add(Environment.getExternalStorageDirectory());
		}
		return list;
	}

	public static String[] getStorageDirectoryArrays() {
		List<File> list = getStorageDirectory();
		// Keeps the order of getStorageDirectory.
		String[] strs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			strs[i] = list.get(i).getPath();
		}
		return strs;
	}

	/**
	 * 取得文件名开头的数字作为书本id
	 *
	 * @param file
	 * @return
	 */
	public static long getBookIdByFile(File file) {
		long id = 0;
		if (file != null) {
			// The pattern needs a non-digit after the digits, so 123_45.rxj yields 123. A name
			// made only of digits has nothing after the digits to match. 0 is passed to objToLong
			// as the default.
			String idStr = Util.getPatternValue(file.getName(), "(\\d+?)\\D", Pattern.DOTALL|Pattern.CASE_INSENSITIVE, 1);
			MLog.i("取得的书本ID:" + idStr);
			id = Util.objToLong(idStr, 0);
		}
		return id;
	}

	/**
	 * 将文件夹转换为书目父id
	 *
	 * @return
	 */
	public static long getParentIdByName(String dirName) {
		long id = 0;
		if (dirName != null && dirName.length() > 0) {
			// Works like getBookIdByFile but on a folder name. For 12_34, group 1 is 12.
			String idStr = Util.getPatternValue(dirName, "(\\d+?)\\D", Pattern.DOTALL|Pattern.CASE_INSENSITIVE, 1);
			MLog.i("取得的书本ID:" + idStr);
			id = Util.objToLong(idStr, 0);
		}
		return id;
	}

	/**
	 * 将文件夹转换为分组id
	 *
	 * @return
	 */
	public static String getGroupIdByName(String dirName) {
		if (dirName != null && dirName.length() > 0) {
			// Takes the second digit run after one non-digit. For 12_34 this gives 34. When there
			// is no second run, the result is "".
			String idStr = Util.getPatternValue(dirName, "\\d+\\D(\\d+)", Pattern.DOTALL|Pattern.CASE_INSENSITIVE, 1);
			MLog.i("取得分组ID:" + idStr);
			if (idStr != null) {
				return idStr;
			}
		}
		return "";
	}

	/**
	 * 将文件夹转换为书本id
	 *
	 * @return
	 */
	public static long getBookIdByName(String dirName) {
		// Joins the two digit runs as text. 12_34 gives "12"+"34", which becomes 1234. With no
		// group part, "12"+"" becomes 12.
		return Util.objToLong(Long.toString(getParentIdByName(dirName)) + getGroupIdByName(dirName), 0);
	}

	/**
	 * 取得书目的本地路径
	 */
	public static String getLocalPath(long parentId, String groupId, File bookFile) {
		String filepath = null;
		if (bookFile != null) {
			if (bookFile.isDirectory()) {
				// A folder book maps to <workDir>/<parentId>/<groupId>.zip. A file keeps its own
				// name, so parentId 12 and a.rxj give .../nwyy/12/a.rxj. A null bookFile gives
				// null.
				filepath = AppUtil.getWorkDir() + "/" + parentId + "/" + groupId + ".zip";
			} else {
				filepath = AppUtil.getWorkDir() + "/" + parentId + "/" + bookFile.getName();
			}
		}
		return filepath;
	}

	/**
	 * 取得带内容类型后缀的下载标题
	 * @param title
	 * @param contentType
	 * @return
	 */
	public static String getDownTitle(String title, String contentType) {
		// A null or unknown contentType leaves the title unchanged. A null title with a known type
		// becomes the text "null" plus the suffix.
		if ("video".equals(contentType)) {
			title += "(视频)";
		} else if ("sound".equals(contentType)) {
			title += "(音频)";
		} else if ("read".equals(contentType)) {
			title += "(书籍)";
		} else if ("test".equals(contentType)) {
			title += "(测试题)";
		}
		return title;
	}

	/**
	 * 读取文本文件的内容
	 * @param rxjFile
	 * @param pass
	 * @param fileName
	 * @return
	 */
	public static String getTextContents(File rxjFile, String pass, String fileName, String charset) {
		if (rxjFile != null && rxjFile.exists() && rxjFile.isFile()) {
			// The finally block closes rxjFs on every path, including the return inside try. The
			// method returns null if the file is missing, the archive fails to open, the entry is
			// absent, or an exception occurs, such as an unsupported charset.
			RXJ_FS rxjFs = RXJ_FS.openFile(rxjFile.getPath(), pass, null);
			try {
				if (rxjFs != null) {
					RXJ_FS.RXJ_File_Info rfi = rxjFs.getFileInfo(fileName);
					if (rfi != null) {
						byte[] d = rfi.readFile();
						return new String(d, charset);
					} else {
						MLog.i("没有该文件!");
						// 写出文件目录
						RXJ_FS.RXJ_File_Info[] fileTree = rxjFs.getDirInfo(null);
						for (int i = 0; fileTree != null && i < fileTree.length; i++) {
							MLog.i(fileTree[i].strFileName);
						}
					}
				} else {
					MLog.i("打开失败!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rxjFs != null) {
					rxjFs.closeFile();
				}
			}
		}
		return null;
	}

	/**
	 * 取得目录下的rxj文件
	 * @param parentFile
	 * @return
	 */
	public static File[] getRxjFiles(File parentFile) {
		if (parentFile != null && parentFile.isDirectory()) {
			File[] rxjFiles = parentFile.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().toLowerCase().endsWith(".rxj");
				}
			});
			// An empty listing is turned into null, so callers need only a null check.
			if (rxjFiles != null && rxjFiles.length > 0) {
				return rxjFiles;
			}
		}
		return null;
	}

	/**
	 * 取得应用类型
	 *
	 * @param context
	 * @return
	 * return:int
	 */
	public static int getAppType(Context context) {
		// Any failure and any versionCode of 100000000 or less give 0, which is not cached, so the
		// lookup runs again on the next call.
		if (appType > 0) {
			return appType;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appType = getType(pi.versionCode);
			return appType;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 判断该文件是否存在
	 * @param rxjFile
	 * @param pass
	 * @param fileName
	 * @return
	 */
	public static boolean exists(File rxjFile, String pass, String fileName) {
		// rxjFile must be non-null: getPath is called before the try. Like getTextContents, this
		// closes the archive in finally.
		RXJ_FS rxjFs = RXJ_FS.openFile(rxjFile.getPath(), pass, null);
		try {
			if (rxjFs != null) {
				RXJ_FS.RXJ_File_Info rfi = rxjFs.getFileInfo(fileName);
				if (rfi != null) {
					MLog.i("rfi.nFilePos:" + rfi.nFilePos);
					MLog.i("rfi.nFileSize:" + rfi.nFileSize);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rxjFs != null) {
				rxjFs.closeFile();
			}

		}

		return false;
	}

	public static String getRxjResFileName(File rxjFile) {
		if (rxjFile != null) {
			String fileName = rxjFile.getName().toLowerCase();
			// Prefixes are matched after lowercasing, so YYDict_v2.DIC maps to yhdict.dic. Any
			// other .dic or .kjs name gives null.
			if (fileName.endsWith(".dic")) {
				if (fileName.startsWith("yydict")) {
					return "yhdict.dic";
				} else if (fileName.startsWith("hydict")) {
					return "hydict.dic";
				}
			} else if (fileName.endsWith(".kjs") && fileName.startsWith("dictsnd")) {
				return "dictsnd.kjs";
			}
		}
		return null;
	}

	/**
	 * 根据 versionCode 的第4、5位数字分析应用类型
	 *
	 * @param number
	 * @return
	 */
	private static int getType(int number) {
		// Only codes above 100000000, which have at least nine digits, are parsed. substring(3, 5)
		// takes the fourth and fifth digits, so 123456789 gives "45", which becomes 45.
		if (number > 100000000) {
			try {
				String vc = Integer.toString(number);
				return Integer.parseInt(vc.substring(3, 5));
			} catch (Exception e) {
			}
		}
		return 0;
	}

}
