package com.alrelor.android.tools.util;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件文件(.rxj/.rx): zip 文件, 注释为课件ID "<parentId>_<groupId>",
 * 第0个文件是安装XML, 第1个是封面, 文件名小写; 有密码时用书的密码
 */
public class RXJ_FS {

	private ZipFile zipFile;
	private List<FileHeader> headers;
	// 从内存打开时的临时文件
	private File tempFile;

	/**
	 * 课件里的一个文件
	 */
	public class RXJ_File_Info {
		public String strFileName;
		public long nFilePos;
		public long nFileSize;
		public int nFileNo;

		public byte[] readFile() {
			return readFileData(nFileNo);
		}
	}

	/**
	 * 打开课件, data 不为空时从内存打开(path 只是名字); 失败返回null
	 */
	@SuppressWarnings("unchecked")
	public static RXJ_FS openFile(String path, String password, byte[] data) {
		RXJ_FS fs = new RXJ_FS();
		try {
			File file = new File(path);
			if (data != null) {
				file = fs.tempFile = File.createTempFile("rxj", ".tmp");
				FileUtil.writeToFile(data, file);
			}
			fs.zipFile = new ZipFile(file);
			if (!fs.zipFile.isValidZipFile()) {
				fs.closeFile();
				return null;
			}
			if (Util.isNotNull(password)) {
				fs.zipFile.setPassword(password);
			}
			fs.headers = fs.zipFile.getFileHeaders();
			return fs;
		} catch (Exception e) {
			MLog.e("打开课件失败:" + path + " " + e);
			fs.closeFile();
			return null;
		}
	}

	/**
	 * 课件ID, 不是有效的课件时返回null
	 */
	public static String RXJ_FS_getKJ_ID(String path) {
		try {
			ZipFile zf = new ZipFile(path);
			String id = zf.isValidZipFile() ? zf.getComment() : null;
			return Util.isNotNull(id) ? id.trim() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private RXJ_File_Info getInfo(int no) {
		FileHeader fh = headers.get(no);
		RXJ_File_Info rfi = new RXJ_File_Info();
		rfi.strFileName = fh.getFileName();
		rfi.nFilePos = fh.getOffsetLocalHeader();
		rfi.nFileSize = fh.getUncompressedSize();
		rfi.nFileNo = no;
		return rfi;
	}

	/**
	 * 按路径(以/分隔, 不分大小写)找文件, 没有返回null
	 */
	public RXJ_File_Info getFileInfo(String name) {
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i).getFileName().equalsIgnoreCase(name)) {
				return getInfo(i);
			}
		}
		return null;
	}

	/**
	 * 目录下的文件和子目录, dir 为null时是根目录
	 */
	public RXJ_File_Info[] getDirInfo(String dir) {
		String prefix = dir == null || dir.length() == 0 ? "" : (dir.endsWith("/") ? dir : dir + "/").toLowerCase();
		List<RXJ_File_Info> list = new ArrayList<RXJ_File_Info>();
		for (int i = 0; i < headers.size(); i++) {
			String name = headers.get(i).getFileName().toLowerCase();
			if (name.startsWith(prefix) && name.length() > prefix.length()) {
				String rest = name.substring(prefix.length());
				if (rest.indexOf('/') < 0 || rest.indexOf('/') == rest.length() - 1) {
					list.add(getInfo(i));
				}
			}
		}
		return list.toArray(new RXJ_File_Info[list.size()]);
	}

	/**
	 * 读取第 fileNo 个文件的内容, 失败返回null
	 */
	public byte[] readFileData(int fileNo) {
		try {
			return Util.readAll(zipFile.getInputStream(headers.get(fileNo)));
		} catch (Exception e) {
			MLog.e("读取课件文件失败:" + fileNo + " " + e);
			return null;
		}
	}

	/**
	 * 把第 fileNo 个文件写到 destPath(自动建目录), 返回写出的字节数, 失败返回-1
	 */
	public int exportFileData(int fileNo, String destPath) {
		byte[] data = readFileData(fileNo);
		if (data != null && FileUtil.writeToFile(data, new File(destPath))) {
			return data.length;
		}
		return -1;
	}

	public void closeFile() {
		zipFile = null;
		headers = null;
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}
}
