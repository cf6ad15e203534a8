/*
 * Installs a book and its media entries from an XML description, optionally checked against a
 * local package file. parseXMLToBook first builds a book id from the parent id and flag and parses
 * the XML bytes into a root element. It then hands that root to parseBookXML, which inserts or
 * updates the book row, and to parseXMLToMedia, which rebuilds the book's media rows. The result
 * is an int status code that getInstallMsg turns into a user message. A single shared instance
 * holds the Context used for every BookData and MediaData access.
 */
package com.bribevex.app.nwyy.controller;

import android.content.Context;

import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RXJ_FS;
import com.alrelor.android.tools.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MediaBookController {
	/**
	 * Only the first getInstance call sets this instance, so the Context passed to later calls is
	 * ignored and the first one is kept for the life of the process.
	 */
	private static MediaBookController instance = null;
	private Context context = null;

	private MediaBookController(Context context) {
		this.context = context;
	}

	public static synchronized MediaBookController getInstance(Context context) {
		if (instance == null) {
			instance = new MediaBookController(context);
		}
		return instance;
	}

	/**
	 * Returns 0 when the combined id is negative or parseBookXML yields no book. Otherwise it
	 * returns parseXMLToMedia's status: 1 when at least one media row was saved, or a negative
	 * error code.
	 */
	public int parseXMLToBook(long parentId, String url, String bookFlag,
			int appVersion, byte[] data, File targetFile) {
		int status = 0;
		// The id is made by joining the digits as text, not by adding them. For example, parent 12
		// and flag "003" give "12003", which becomes 12003.
		long bookId = Util.objToLong(Long.toString(parentId) + bookFlag, 0);
		if (bookId < 0) {
			return 0;
		} else {
			// A parse failure yields a null root, which makes parseBookXML return null, so the
			// method returns 0.
			Element root = getElement(data);
			BookBean bookBean = parseBookXML(new BookData(context).find(bookId),
					bookId, parentId, appVersion, root);
			if (bookBean != null) {
				status = parseXMLToMedia(bookBean, url, bookFlag, root,
						targetFile);
			}
		}

		return status;
	}

	/**
	 * Copies the root element's attributes onto the existing row when oldbean is given and updates
	 * it, or otherwise builds and inserts a new row. Both branches set the same fields in the same
	 * way, so a change to one must be mirrored in the other. It returns null when root is null or
	 * any step throws.
	 */
	public BookBean parseBookXML(BookBean oldbean, long bookId, long parentId,
			int version, Element root) {
		try {
			// The icon is the first image found in the work directory under names built from the
			// book id and the parent id, as .png or .jpg. When none is found, the icon is stored
			// as null.
			File rootDir = new File(AppUtil.getWorkDir());
			File icon = FileUtil.findFileByNamesToDir(rootDir, new String[] {
					bookId + ".png", bookId + ".jpg", parentId + ".png",
					parentId + ".jpg" });
			NodeList items;
			if (root != null) {
				if (oldbean != null) {
					oldbean.setBookId(bookId);
					oldbean.setParentId(parentId); // 设置上级课目的机构
					oldbean.setVer(version);
					oldbean.setIcon(icon != null ? icon.getPath() : null);
					oldbean.setRootDir(rootDir.getPath());
					oldbean.setSubject(Util.objToInt(
							root.getAttribute("subject"), 0));
					oldbean.setType(Util.objToInt(root.getAttribute("type"), 0));
					oldbean.setTitle(root.getAttribute("title"));
					oldbean.setComment(root.getAttribute("comment"));
					oldbean.setAppName(root.getAttribute("appName"));
					oldbean.setGrade(Util.objToInt(root.getAttribute("grade"),
							0));
					oldbean.setCheckUpdate(Util.objToInt(
							root.getAttribute("checkUpdate"), 0));
					oldbean.setFileCount(Util.objToInt(
							root.getAttribute("count"), 0));
					oldbean.setDepleteGold(Util.objToInt(
							root.getAttribute("cost"), 0));
					// Reward gold and status are reset to 0 on every install. Status becomes 1
					// only later in parseXMLToMedia, once a media row is saved.
					oldbean.setRewardGold(0);
					// Times are stored in whole seconds. On reinstall the create time is
					// overwritten as well.
					oldbean.setCreateTime(System.currentTimeMillis() / 1000);
					oldbean.setUpdateTime(System.currentTimeMillis() / 1000);
					oldbean.setStatus(0);
					// Only the first book_info element is read, and its text is trimmed. Without
					// one, the info field keeps whatever value it had.
					items = root.getElementsByTagName("book_info");
					if (items != null && items.getLength() > 0) {
						Element item = (Element) items.item(0);
						oldbean.setInfo(item.getTextContent().trim());
					}
					new BookData(context).update(oldbean);
					return oldbean;
				} else {
					BookBean bookBean = new BookBean();
					bookBean.setBookId(bookId);
					bookBean.setParentId(parentId); // 设置上级课目的机构
					bookBean.setVer(version);
					bookBean.setIcon(icon != null ? icon.getPath() : null);
					bookBean.setRootDir(rootDir.getPath());
					bookBean.setSubject(Util.objToInt(
							root.getAttribute("subject"), 0));
					bookBean.setType(Util
							.objToInt(root.getAttribute("type"), 0));
					bookBean.setTitle(root.getAttribute("title"));
					bookBean.setComment(root.getAttribute("comment"));
					bookBean.setAppName(root.getAttribute("appName"));
					bookBean.setGrade(Util.objToInt(root.getAttribute("grade"),
							0));
					bookBean.setCheckUpdate(Util.objToInt(
							root.getAttribute("checkUpdate"), 0));
					bookBean.setFileCount(Util.objToInt(
							root.getAttribute("count"), 0));
					bookBean.setDepleteGold(Util.objToInt(
							root.getAttribute("cost"), 0));
					bookBean.setRewardGold(0);
					bookBean.setCreateTime(System.currentTimeMillis() / 1000);
					bookBean.setUpdateTime(System.currentTimeMillis() / 1000);
					bookBean.setStatus(0);
					items = root.getElementsByTagName("book_info");
					if (items != null && items.getLength() > 0) {
						Element item = (Element) items.item(0);
						bookBean.setInfo(item.getTextContent().trim());
					}
					new BookData(context).insert(bookBean);
					return bookBean;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Error codes are -1 for a null book, -2 when the package id can't be read, -3 when the
	 * package belongs to another book, and -4 on a CRC mismatch. An early return skips the final
	 * book update, but the media rows are already deleted by then.
	 */
	public synchronized int parseXMLToMedia(BookBean bookBean, String url,
			String bookFlag, Element root, File targetFile) {
		MLog.e("安装书籍:" + (bookBean != null ? bookBean.getComment() : null));
		int status = 0;
		String targetFileCrc = "";
		if (bookBean == null) {
			status = -1;
		} else {
			try {
				MediaData mediaData = new MediaData(context);
				// The book's existing media rows are deleted before parsing, so a reinstall
				// replaces them instead of adding duplicates.
				mediaData.deleteByBookid(bookBean.getBookId());

				String pwd = Util.objToString(root.getAttribute("pwd"), "");
				// 处理封面
				while (targetFile != null && targetFile.exists()) {
					// This loop body runs at most once, since every path ends in return or break.
					// It only checks the package and extracts its cover image.
					String srcId = RXJ_FS.RXJ_FS_getKJ_ID(targetFile.getPath());
					if (srcId == null) {
						return -2;
					} else {
						long fileLength = targetFile.length();
						targetFileCrc = Util.getCrc32Value(targetFile);

						long srcParentId = AppUtil.getParentIdByName(srcId);
						String srcbookFlag = AppUtil.getGroupIdByName(srcId);
						long srcBookId = AppUtil.getBookIdByName(srcId);

						// The package's own id must decode to the same parent id, flag and book id
						// as the book being installed. Otherwise installation stops with -3.
						if (srcParentId != bookBean.getParentId()
								|| !srcbookFlag.equals(bookFlag)
								|| srcBookId != bookBean.getBookId()) {
							return -3;
						}
					}
					RXJ_FS rfs = RXJ_FS.openFile(targetFile.getPath(), pwd,
							null);
					if (rfs == null) {
						break;
					}
					try {
						String srcPicPath = AppUtil.getWorkDir()
								+ File.separator + srcId + ".jpg";
						// Package entry 1 is exported as a .jpg named after the package id into
						// the work directory, and that path replaces the icon chosen in
						// parseBookXML.
						rfs.exportFileData(1, srcPicPath);
						bookBean.setIcon(srcPicPath);
						break;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (rfs != null) {
							try {
								rfs.closeFile();
							} catch (Exception e) {
								MLog.i("关闭文件的时候出错了!");
							}
						}
					}
					break;
				}

				NodeList mediaItems = root.getElementsByTagName("media_group");
				// Each media_group supplies defaults (type, extension, openApp, test, testApp) for
				// the item elements inside it.
				for (int mediaCount = 0; mediaItems != null
						&& mediaCount < mediaItems.getLength(); mediaCount++) {
					// 文件类型
					Element mediaItem = (Element) mediaItems.item(mediaCount);
					String typeStr = Util.objToString(
							mediaItem.getAttribute("type"), "");
					String fileExt = Util.objToString(
							mediaItem.getAttribute("fileExtName"), "");
					String openApp = Util.objToString(
							mediaItem.getAttribute("openApp"), "");
					String test = Util.objToString(
							mediaItem.getAttribute("test"), "");
					String testApp = Util.objToString(
							mediaItem.getAttribute("testApp"), "");

					NodeList itemBoxs = mediaItem.getElementsByTagName("item");
					for (int item = 0; itemBoxs != null
							&& item < itemBoxs.getLength(); item++) {
						Element elementBox = (Element) itemBoxs.item(item);
						String no = Util.objToString(
								elementBox.getAttribute("no"), "");
						String title = Util.objToString(
								elementBox.getAttribute("title"), "");
						String file = Util.objToString(
								elementBox.getAttribute("file"), "");
						Util.objToLong(
								elementBox.getAttribute("size"), 0);
						String crc = Util.objToString(
								elementBox.getAttribute("crc"), "");
						String unlock = Util.objToString(
								elementBox.getAttribute("unlock"), "");
						// Items missing no, title or file are skipped without counting as
						// failures.
						if (no == null || title == null || file == null
								|| no.length() <= 0 || title.length() <= 0
								|| file.length() <= 0) {
							continue;
						}
						// Each valid item's crc must equal the CRC32 of the package file.
						// Otherwise the whole install ends with -4, and items already saved in
						// this run are kept.
						if (!crc.equals(targetFileCrc)) {
							return -4;
						}

						// 设置默认的值
						String realTest = "";
						int time = 0;
						// 条目上的 openApp / testApp 会覆盖本组后续条目的值
						String _openApp = Util.objToString(
								elementBox.getAttribute("openApp"), "");
						if (_openApp != null && _openApp.length() > 0) {
							openApp = _openApp;
						}
						// When the group is marked test="true", the package path is stored as the
						// item's test path. Otherwise the test path stays empty.
						if ("true".equals(test)) {
							realTest = targetFile.getPath();
						}
						String _testApp = Util.objToString(
								elementBox.getAttribute("testApp"), "");
						if (_testApp != null && _testApp.length() > 0) {
							testApp = _testApp;
						}
						if ("video".equals(typeStr) || "sound".equals(typeStr)) {
							time = Util.objToInt(
									elementBox.getAttribute("time"), 0);
						}

						// 设置型号
						if ("video".equals(typeStr)) {
							// These flags are only ever set to 1 here, so a book is marked as
							// having video, sound or text if any one item has that type.
							bookBean.setIsvideo(1);
						}
						if ("sound".equals(typeStr)) {
							bookBean.setIssound(1);
						}
						if ("read".equals(typeStr)) {
							bookBean.setIstext(1);
						}

						// 进行数据的存储
						MediaBean mediaBean = new MediaBean();

						mediaBean.setSuperId(bookBean.getParentId());
						mediaBean.setBookId(bookBean.getBookId());
						mediaBean.setMediaNo(no);
						mediaBean.setLessonPath(targetFile.getPath());
						mediaBean.setPassword(pwd);
						mediaBean.setTitle(title);
						mediaBean.setMediaUrl("");
						// The stored file name is lower-cased and trimmed. For example, no "A01"
						// with extension ".MP4" gives "a01.mp4".
						mediaBean
								.setFileName((no + fileExt).trim().toLowerCase());
						mediaBean.setIconPath(bookBean.getIcon());
						// The media path is the package itself when it contains that entry, else a
						// file of that name beside the package, else an empty string.
						if (AppUtil.exists(targetFile, mediaBean.getPassword(),
								mediaBean.getFileName())) {
							MLog.i("媒体文件存在:" + mediaBean.getFileName());

							mediaBean.setMediaPath(targetFile.getPath());
						} else {
							File mediaFile = FileUtil.findFileByNamesToDir(
									targetFile.getParentFile(),
									new String[] { mediaBean.getFileName() });
							if (mediaFile != null && mediaFile.exists()) {
								MLog.i("媒体文件存在:" + mediaFile.getPath());
								mediaBean.setMediaPath(mediaFile.getPath());
							} else {
								MLog.i("媒体文件不存在:" + mediaBean.getFileName());
								mediaBean.setMediaPath("");
							}
						}

						if ("video".equals(typeStr)) {
							mediaBean.setMediaType(MediaBean.MEDIA_TYPE_MP4); // 视频
							// Only video items can start locked, and they are unlocked only when
							// unlock="true". Every other type is saved with status 1.
							mediaBean.setStatus("true".equals(unlock) ? 1 : 0);
						} else if ("sound".equals(typeStr)) {
							mediaBean.setMediaType(MediaBean.MEDIA_TYPE_MP3); // 音乐
							mediaBean.setStatus(1);
						} else if ("read".equals(typeStr)) {
							mediaBean.setMediaType(MediaBean.MEDIA_TYPE_TXT); // 文本
							mediaBean.setStatus(1);
							mediaBean.setSubtitlePath(null);
						} else {
							mediaBean.setStatus(1);
							mediaBean.setSubtitlePath(null);
						}
						mediaBean.setComeFrom(0);
						mediaBean.setTestPath(realTest);
						mediaBean.setTestApp(testApp);
						mediaBean.setEffectiveTime(0);
						mediaBean.setTestComplete(0);
						mediaBean.setOpenApp(openApp);
						// The time attribute is read only for video and sound, and is multiplied
						// by 1000. For example, time 90 is stored as 90000.
						mediaBean.setMediaDuration(time * 1000);
						mediaBean.setDepleteGold(0);
						mediaBean.setRewardGold(0);
						mediaBean.setType(0);
						// The order number is the item's index within its own group, so it
						// restarts at 0 in each media_group.
						mediaBean.setOrderNum(item);
						mediaBean.setOpenNum(0);
						mediaBean.setOpenTime(0);
						mediaBean.setLastOpenTime(0);
						mediaBean.setCreateTime(System.currentTimeMillis() / 1000);

						boolean yes = mediaData.saveMediaBean(mediaBean);
						MLog.e(mediaBean.getMediaNo() + " : "
								+ mediaBean.getBookId());

						// A single successful save is enough for status 1. Failed saves don't
						// clear it.
						if (yes) {
							status = 1;
						}

					}

					// The book row is written once per media_group. It is marked installed (status
					// 1) as soon as any item so far has been saved.
					if (status > 0) {
						bookBean.setStatus(1);
					}
					new BookData(context).update(bookBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			MLog.e("书籍安装完毕:" + bookBean.getComment());
		}
		return status;
	}

	/**
	 * Parses the file with a default factory, while the byte-array overload uses
	 * FileUtil.newXmlFactory. Both return null instead of throwing when parsing fails.
	 */
	public Element getElement(File targetFile) {
		Element ele = null;
		try {

			DocumentBuilderFactory dbfactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbfactory.newDocumentBuilder();
			Document dom = db.parse(targetFile);
			ele = dom.getDocumentElement();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ele;

	}

	public Element getElement(byte[] data) {
		Element ele = null;
		try {

			DocumentBuilderFactory dbfactory = FileUtil.newXmlFactory();
			DocumentBuilder db = dbfactory.newDocumentBuilder();
			Document dom = db.parse(new ByteArrayInputStream(data));
			ele = dom.getDocumentElement();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ele;

	}

	/**
	 * Maps the status codes from the install methods to display text. Any code not listed gets the
	 * generic unknown message.
	 */
	public static String getInstallMsg(int status) {
		String msg = "";
		switch (status) {
		case 0:
			msg = "安装失败";
			break;
		case 1:
			msg = "书籍安装成功";
			break;
		case 2:
			msg = "书籍信息安装完毕,后续文件下载中...";
			break;
		case -1:
			msg = "书籍信息为空";
			break;
		case -2:
			msg = "rxj文件打开失败";
			break;
		case -3:
			msg = "rxj文件不匹配";
			break;
		case -4:
			msg = "该文件已损坏,请删除后重新下载.";
			break;
		default:
			msg = "未知信息";
			break;
		}
		return msg;
	}

}
