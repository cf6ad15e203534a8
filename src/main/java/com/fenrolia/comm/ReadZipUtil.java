package com.fenrolia.comm;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.alrelor.android.tools.util.Util;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * 
 * @ClassName: ReadZipUtil
 * @Description: 读取zip资源包(hotImg1.pk)中的文件
 * 
 */
public class ReadZipUtil {

	/**
	 * @Description: 打开zip包
	 * @param path zip包地址
	 */
	public static ZipFile getZipFile(String path) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(path);
		} catch (ZipException e) {
			e.printStackTrace();
		}
		return zipFile;
	}

	/**
	 * @Description: 获取zip包中所有的文件头
	 */
	@SuppressWarnings("unchecked")
	public static List<FileHeader> getFileHeaderList(ZipFile zipFile) {
		List<FileHeader> list = new ArrayList<FileHeader>();
		try {
			list = zipFile.getFileHeaders();
		} catch (ZipException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @Description: 获取zip包中xml文件的文件头
	 */
	public static List<FileHeader> getFileHeaderXmlList(ZipFile zipFile) {
		List<FileHeader> list = new ArrayList<FileHeader>();
		for (FileHeader fileHeader : getFileHeaderList(zipFile)) {
			if (fileHeader.getFileName().endsWith(".xml")) {
				list.add(fileHeader);
			}
		}
		return list;
	}

	/**
	 * @Description: 获取fileHeader对应文件的输入流
	 */
	public static ZipInputStream getInputStream(ZipFile zipFile, FileHeader fileHeader) {
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = zipFile.getInputStream(fileHeader);
		} catch (ZipException e) {
			e.printStackTrace();
		}
		return zipInputStream;
	}

	/**
	 * @Description: 读完输入流并关闭，返回全部数据
	 */
	public static byte[] toByteArray(InputStream in) {
		try {
			return Util.readAll(in);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

}
