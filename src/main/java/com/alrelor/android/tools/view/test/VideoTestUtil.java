/*
 * Parses a test-paper XML document into a TestPaperBean. readTextContent reads it from an RXJ_FS
 * archive opened with a password and attaches a FileServerByRXJ built from the same archive.
 * readTestPaper reads test.xml from a plain directory. Both read the first Head through
 * readPaperHead and the first Body through readBody. readBody then calls readTopic for each
 * TopicGroup, and readTopic calls readTopicItem for each topic. Both entry points return null when
 * nothing could be parsed.
 */
package com.alrelor.android.tools.view.test;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RXJ_FS;
import com.alrelor.android.tools.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoTestUtil {
	private static final String HEAD = "Head";
	private static final String HEAD_SUBJECT = "Subject";
	private static final String HEAD_TITLE = "Title";
	private static final String HEAD_TIME = "Time";
	private static final String HEAD_SCORE = "Score";
	private static final String HEAD_INFO = "Info";

	private static final String BODY = "Body";
	private static final String BODY_TOPIC_GROUP = "TopicGroup";
	// TopicGroup
	private static final String GROUP_ATTR_TITLE = "title";
	private static final String GROUP_ATTR_SCORE = "score";
	private static final String GROUP_ATTR_INFO = "info";

	// Topic 的类型
	private static final String TOPIC_NAME_RADIO = "Radio";
	private static final String TOPIC_NAME_RESOURCES = "Resources";
	// Topic 的属性
	private static final String TOPIC_ATTR_TITLE = "title";
	private static final String TOPIC_ATTR_SOUND_FILE = "soundFile";
	private static final String TOPIC_ATTR_IMAGE_FILE = "imageFile";
	private static final String TOPIC_ATTR_VIDEO_FILE = "videoFile";
	private static final String TOPIC_ATTR_RESULT = "result";
	private static final String TOPIC_ATTR_SCORE = "score";
	private static final String TOPIC_ATTR_INFO = "info";

	// Item 标签
	private static final String TOPIC_ITEM = "Item";
	// Item 的属性
	private static final String ITEM_ATTR_NO = "no";
	private static final String ITEM_ATTR_TEXT = "text";
	private static final String ITEM_ATTR_IMAGE = "image";
	private static final String ITEM_ATTR_ANCHOR = "anchor";
	private static final String ITEM_ATTR_EXPLAIN = "explain";

	/**
	 * Returns null when the file is missing, the XML entry is absent or the root element is null.
	 * It also returns null when an exception occurs, and in that case the exception is printed. If
	 * the archive was opened, the finally block closes it on every path.
	 */
	public static TestPaperBean readTextContent(File file, String pwd, String filePath) {
		TestPaperBean tpb = null;
		MLog.i("读取测试题配置文件....");
		if (file != null && file.exists()) {
			MLog.i("打开文件:"+file.getPath() + " 目录:" + filePath);
			RXJ_FS rxjFs = RXJ_FS.openFile(file.getPath(), pwd, null);
            try {
            	// The entry path is built under the given directory. For example, filePath
            	// "paper1" gives "paper1/xml/test.xml".
            	RXJ_FS.RXJ_File_Info rfi = rxjFs.getFileInfo(filePath+"/xml/test.xml");
            	// This return still passes through finally, so the archive is closed.
            	if (rfi == null) {
            		return tpb;
            	}

            	// The UTF-8 string is used only for logging; the parser receives the raw bytes,
            	// which are read again.
            	String s = new String(rfi.readFile(), "UTF-8");
            	MLog.i(s);

        		// Gets the same archive path, password and directory that were used to read the
        		// XML.
        		FileServerByRXJ fsbr = new FileServerByRXJ(file.getPath(), pwd, filePath);
				Element rootElement = Util.getElement(rfi.readFile());
				if (rootElement != null) {
					tpb = new TestPaperBean();
					tpb.setFileServer(fsbr);
					// getElementsByTagName searches all descendants, and only the first Head found
					// is used.
					NodeList paperElementList = rootElement.getElementsByTagName(HEAD);
					if (paperElementList != null && paperElementList.getLength() > 0) {
						readPaperHead((Element) paperElementList.item(0), tpb);
					}
					NodeList bodyElementList = rootElement.getElementsByTagName(BODY);
					if (bodyElementList != null && bodyElementList.getLength() > 0) {
						tpb.setTopicGroupList(readBody((Element) bodyElementList.item(0)));
					}
					
					MLog.i(tpb);
				}
            } catch (Exception e) {
            	e.printStackTrace();
            }finally {
            	if (rxjFs != null) {
					rxjFs.closeFile();
				}
            }
			
		}
		return tpb;
	}

	/**
	 * The argument must be an existing directory. No FileServer is attached here, and exceptions
	 * from parsing are not caught.
	 */
	public static TestPaperBean readTestPaper(File file) {
		TestPaperBean tpb = null;
		if (file != null && file.exists() && file.isDirectory()) {
			File xmlFile = new File(file.getPath() + File.separator + "test.xml");
			if (xmlFile != null && xmlFile.exists()) {
				Element rootElement = Util.getElement(xmlFile);
				if (rootElement != null) {
					tpb = new TestPaperBean();
					NodeList paperElementList = rootElement.getElementsByTagName(HEAD);
					if (paperElementList != null && paperElementList.getLength() > 0) {
						readPaperHead((Element) paperElementList.item(0), tpb);
					}
					NodeList bodyElementList = rootElement.getElementsByTagName(BODY);
					if (bodyElementList != null && bodyElementList.getLength() > 0) {
						tpb.setTopicGroupList(readBody((Element) bodyElementList.item(0)));
					}
					
					MLog.i(tpb);
				}
			}
		}
		return tpb;
	}
	
	/**
	 * Only element children count, since node type 1 is ELEMENT_NODE. Unknown tags are skipped,
	 * and a repeated tag overwrites the earlier value. Time and Score go through objToInt with 0
	 * passed as the default.
	 */
	private static void readPaperHead(Element headElement, TestPaperBean tpb) {
		if (headElement != null && tpb != null) {
			NodeList tagElementList = headElement.getChildNodes();
			for (int i = 0; tagElementList != null && i < tagElementList.getLength(); i++) {
				Node node = tagElementList.item(i);
				if (node.getNodeType() == 1) {
					if (HEAD_SUBJECT.equals(node.getNodeName())) {
						tpb.setSubject(node.getTextContent().trim());
					} else if (HEAD_TITLE.equals(node.getNodeName())) {
						tpb.setTitle(node.getTextContent().trim());
					} else if (HEAD_TIME.equals(node.getNodeName())) {
						tpb.setTime(Util.objToInt(node.getTextContent().trim(), 0));
					} else if (HEAD_SCORE.equals(node.getNodeName())) {
						tpb.setScore(Util.objToInt(node.getTextContent().trim(), 0));
					} else if (HEAD_INFO.equals(node.getNodeName())) {
						tpb.setInfo(node.getTextContent().trim());
					}
				}
			}
		}
	}

	/**
	 * Returns null rather than an empty list when Body has no TopicGroup. TopicGroup elements are
	 * found at any depth under Body, and the list is presized to the number found.
	 */
	private static List<TopicGroupBean> readBody(Element bodyElement) {
		List<TopicGroupBean> list = null;
		if (bodyElement != null) {
			NodeList btgList = bodyElement.getElementsByTagName(BODY_TOPIC_GROUP);
			if (btgList != null && btgList.getLength() > 0) {
				list = new ArrayList<TopicGroupBean>(btgList.getLength());
				for (int i = 0; i < btgList.getLength(); i++) {
					TopicGroupBean tgb = new TopicGroupBean();
					Element btgElement = (Element) btgList.item(i);
					tgb.setTitle(Util.trim(btgElement.getAttribute(GROUP_ATTR_TITLE)));
					tgb.setScore(Util.objToInt(btgElement.getAttribute(GROUP_ATTR_SCORE), 0));
					tgb.setInfo(Util.trim(btgElement.getAttribute(GROUP_ATTR_INFO)));
					
					tgb.setTopicList(readTopic(btgElement));
					
					list.add(tgb);
				}
			}
		}
		return list;
	}

	/**
	 * Scans direct children only, and every element child becomes a topic whatever its tag. Radio
	 * sets type 1, Resources sets type -1, and any other tag keeps TopicBean's default type. A
	 * non-null group always yields a list, which may be empty.
	 */
	private static List<TopicBean> readTopic(Element topicGroupElement) {
		List<TopicBean> list = null;
		if (topicGroupElement != null) {
			NodeList topicElementList = topicGroupElement.getChildNodes();
			list = new ArrayList<TopicBean>();
			for (int i = 0; topicElementList != null && i < topicElementList.getLength(); i++) {
				Node node = topicElementList.item(i);
				if (node.getNodeType() == 1) {
					TopicBean tb = new TopicBean();
					Element element = (Element) node;
					if (TOPIC_NAME_RADIO.equals(element.getNodeName())) {
						tb.setType(1);
					} else if (TOPIC_NAME_RESOURCES.equals(element.getNodeName())) {
						tb.setType(-1);
					}
					tb.setTitle(Util.trim(element.getAttribute(TOPIC_ATTR_TITLE)));
					tb.setSoundFile(Util.trim(element.getAttribute(TOPIC_ATTR_SOUND_FILE)));
					tb.setImageFile(Util.trim(element.getAttribute(TOPIC_ATTR_IMAGE_FILE)));
					tb.setVideoFile(Util.trim(element.getAttribute(TOPIC_ATTR_VIDEO_FILE)));
					tb.setResult(Util.trim(element.getAttribute(TOPIC_ATTR_RESULT)));
					tb.setScore(Util.objToInt(element.getAttribute(TOPIC_ATTR_SCORE), 0));
					// getTextContent joins the text of all descendants, so any text inside child
					// elements such as Item is included in info.
					tb.setInfo(Util.trim(element.getTextContent()));
					
					tb.setItemList(readTopicItem(element));
					list.add(tb);
				}
			}
		}
		return list;
	}

	/**
	 * Item elements are collected at any depth below the topic. DOM getAttribute returns an empty
	 * string for a missing attribute, and that value is then passed to Util.trim.
	 */
	private static List<ItemBean> readTopicItem(Element topicElement) {
		List<ItemBean> list = null;
		if (topicElement != null) {
			NodeList itemElementList = topicElement.getElementsByTagName(TOPIC_ITEM);
			list = new ArrayList<ItemBean>();
			for (int i = 0; itemElementList != null && i < itemElementList.getLength(); i++) {
				Element itemElement = (Element) itemElementList.item(i);
				ItemBean itemBean = new ItemBean();
				itemBean.setNo(Util.trim(itemElement.getAttribute(ITEM_ATTR_NO)));
				itemBean.setText(Util.trim(itemElement.getAttribute(ITEM_ATTR_TEXT)));
				itemBean.setImage(Util.trim(itemElement.getAttribute(ITEM_ATTR_IMAGE)));
				itemBean.setAnchor(Util.trim(itemElement.getAttribute(ITEM_ATTR_ANCHOR)));
				itemBean.setExplain(Util.trim(itemElement.getAttribute(ITEM_ATTR_EXPLAIN)));
				list.add(itemBean);
			}
		}
		return list;
	}
}
