/*
 * Reads picture books out of password-protected RXJ archives through RXJ_FS. readTextContent
 * parses lessonDir/page.xml into a PictureBookBean, and readItems builds one PictureItemBean per
 * page element. Referenced audio is extracted beside the archive when it is not already on disk,
 * but only for paths that isInsideDir places under the extraction directory. Each call opens its
 * own RXJ_FS and closes it in finally, and getDataByFilePath later reopens the archive from the
 * path, password and directory stored in the bean.
 */
package com.alrelor.android.app.picturebook.bean;

import android.graphics.Rect;

import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RXJ_FS;
import com.alrelor.android.tools.util.RXJ_FS.RXJ_File_Info;
import com.alrelor.android.tools.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PictureBookUtil {

	/**
	 * 读取rxj配置文件
	 */
	public static PictureBookBean readTextContent(File rxjFile, String password, String dir){
		MLog.i("读取测试题配置文件....");
		PictureBookBean pbb = null;
		if(rxjFile != null && rxjFile.exists()) {
			// Entry names are matched in lower case, and dir must not be null.
			String lessonDir = dir.toLowerCase();
			MLog.i("打开文件:" + rxjFile.getPath() + " 目录:" + lessonDir);
			
			// The extraction directory is the archive's parent folder, then FileUtil.getFileName
			// of the archive, then lessonDir.
			File toFileDir = new File(rxjFile.getParent() + File.separator + FileUtil.getFileName(rxjFile) +  File.separator + lessonDir);
			
			Element element=null;
			RXJ_FS rxjFs = RXJ_FS.openFile(rxjFile.getPath(), password, null);
			try {
				RXJ_File_Info rfi = rxjFs.getFileInfo(lessonDir + "/page.xml");
				// Returns null when the file is absent or page.xml is missing or does not parse.
				// An exception thrown after the bean is created returns it with whatever was set
				// so far.
				if(rfi != null){
					MLog.i(new String(rfi.readFile(), "UTF-8"));
					element = Util.getElement(rfi.readFile());
					if (element != null) {
						pbb = new PictureBookBean(); 
						pbb.setLessonFilePath(rxjFile.getPath());
						pbb.setLessonPassword(password);
						pbb.setLessonDir(lessonDir);
						pbb.setId(Util.objToInt(element.getAttribute("id"), 0));
						pbb.setName(Util.objToString(element.getAttribute("name"), "绘本"));
						pbb.setAudio(Util.objToString(element.getAttribute("audio"), ""));
						pbb.setType(Util.objToInt(element.getAttribute("type"), 0));
						pbb.setLanguage(Util.objToInt(element.getAttribute("language"), 0));
						pbb.setIstext(Util.objToInt(element.getAttribute("istext"), 0));
						pbb.setIsblank(Util.objToInt(element.getAttribute("isblank"), 0));
						pbb.setIsrecord(Util.objToInt(element.getAttribute("isrecord"), 0));
						pbb.setIsautoplay(Util.objToInt(element.getAttribute("isautoplay"), 1));
						pbb.setScreenOrientation(Util.objToInt(element.getAttribute("screenOrientation"), 0));
						// The on-disk name keeps the attribute's case, while the archive entry is
						// looked up in lower case. A file that already exists is not extracted
						// again.
						if(Util.isNotNull(pbb.getAudio())){
							try {
								File audioFile = new File(toFileDir.getPath() + File.separator + pbb.getAudio());
								if(isInsideDir(toFileDir, audioFile)){
									pbb.setLessonAudioPath(audioFile.getPath());
									MLog.i(audioFile.getPath());
									if(!audioFile.exists()){
										audioFile.getParentFile().mkdirs();
										RXJ_File_Info audioRFI = rxjFs.getFileInfo(lessonDir + "/" + pbb.getAudio().toLowerCase());
										if(audioRFI != null){
											rxjFs.exportFileData(audioRFI.nFileNo, audioFile.getPath());
										}
									}
								}
							} catch (Exception e) {
							}
						}
						pbb.setItems(readItems(rxjFs, lessonDir, toFileDir, element));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(rxjFs != null) rxjFs.closeFile();
			}
		}
		return pbb;
	}
	
	private static List<PictureItemBean> readItems(RXJ_FS rxjFs,String lessonDir, File toFileDir, Element root){
		List<PictureItemBean> items = null;
		if(root != null){
			// getElementsByTagName searches all descendants, so nested page elements are included.
			// When none are found the method returns null rather than an empty list.
			NodeList children = root.getElementsByTagName("page");
			if(children != null && children.getLength() > 0){
				items = new ArrayList<PictureItemBean>(children.getLength());
				for (int i = 0; i < children.getLength(); i++) {
					PictureItemBean pib = new PictureItemBean();
					Element page = (Element) children.item(i);
					pib.setId(Util.objToInt(page.getAttribute("id"), 0));
					pib.setSrc(Util.objToString(page.getAttribute("src"), ""));
					pib.setAudio(Util.objToString(page.getAttribute("audio"), ""));
					pib.setStart(Util.objToLong(page.getAttribute("start"), 0));
					pib.setEn(Util.objToString(page.getAttribute("en"), ""));
					pib.setCn(Util.objToString(page.getAttribute("cn"), ""));
					pib.setPs(Util.objToString(page.getAttribute("ps"), ""));
					pib.setRects(strToRectArrays(page.getAttribute("blank")));
					
					// Turns both escaped and literal br markers in the page text into newlines.
					pib.setInfo(Util.objToString(page.getTextContent(), "").replaceAll("&lt;br&gt;", "\n").replaceAll("<br>", "\n"));
					if(Util.isNotNull(pib.getAudio())){
						try {
							File audioFile = new File(toFileDir.getPath() + File.separator + pib.getAudio());
							if(isInsideDir(toFileDir, audioFile)){
								MLog.i(audioFile.getPath());
								if(!audioFile.exists()){
									audioFile.getParentFile().mkdirs();
									RXJ_File_Info audioRFI = rxjFs.getFileInfo(lessonDir + "/" + pib.getAudio().toLowerCase());
									if(audioRFI != null){
										rxjFs.exportFileData(audioRFI.nFileNo, audioFile.getPath());
									}
								}
								// The page's audio is replaced by its on-disk path only when it
								// passes isInsideDir. Otherwise, or if a path call throws, it
								// keeps the raw attribute value.
								pib.setAudio(audioFile.getPath());
							}
						} catch (Exception e) {
						}
					}
					items.add(pib);
				}
			}
		}
		return items;
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve .. segments, so a name like ../x resolves outside the directory
		// and fails. Appending the separator stops a sibling from matching: for base /a/b, /a/bc/x
		// fails and /a/b/x passes.
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	private static Rect[] strToRectArrays(String s){
		Rect[] rects = null;
		if(Util.isNotNull(s)){
			// Parses left,top,right,bottom groups separated by semicolons. For example,
			// 10,20,30,40;5,5 gives one Rect, because groups without exactly four parts are
			// skipped. Empty input gives null, but input with no valid group gives an empty array.
			String[] sss = s.split(";");
			if(sss != null && sss.length > 0){
				List<Rect> list = new ArrayList<Rect>();
				for (int i = 0; i < sss.length; i++) {
					String[] ssss = sss[i].split(",");
					if(ssss != null && ssss.length == 4){
						Rect r = new Rect();
						r.left = Util.objToInt(ssss[0], 0);
						r.top = Util.objToInt(ssss[1], 0);
						r.right = Util.objToInt(ssss[2], 0);
						r.bottom = Util.objToInt(ssss[3], 0);
						list.add(r);
					}
				}
				rects = list.toArray(new Rect[list.size()]);
			}
		}
		return rects;
	}
	
	public static byte[] getDataByFilePath(PictureBookBean pbb, String fileName){
		byte[] datas = null;
		if(pbb != null && Util.isNotNull(fileName)){
			// Reopens the archive on every call and joins fileName to lessonDir as given, without
			// the lower-casing applied to audio names. Returns null on a missing entry or any
			// exception.
			RXJ_FS rxjFs = RXJ_FS.openFile(pbb.getLessonFilePath(), pbb.getLessonPassword(), null);
			try {
				RXJ_File_Info rfi = rxjFs.getFileInfo(pbb.getLessonDir() + "/" + fileName);
				if(rfi != null){
					datas = rfi.readFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(rxjFs != null) rxjFs.closeFile();
			}
		}
		return datas;
	}
	
}
