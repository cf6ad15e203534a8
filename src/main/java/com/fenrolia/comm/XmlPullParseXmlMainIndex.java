/*
 * Streams an index XML document through an XmlPull parser and builds a single MainIndex from it. A
 * main_index element creates the object and a fresh map, and Exit, Unit and Help elements then add
 * entries to that map, which is attached to the object when the document ends. Attributes are read
 * by position, not by name, so their order in the XML matters. Any exception is printed, and the
 * method returns whatever it had built, possibly null.
 */
package com.fenrolia.comm;

import com.fenrolia.bean.MainIndex;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * @ClassName: XmlPullParseXmlMainIndex
 * @Description: XmlPullParseXmlMainIndex类读取main_index.xml文件内数据
 * 
 */
public class XmlPullParseXmlMainIndex {
	public  static MainIndex xmlPullParseXMLMainIndex(InputStream isb) {
		MainIndex info=null;
		try {
			// 获取工厂类对象
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 获取xmlpull解析器
			XmlPullParser xmlPullParser = factory.newPullParser();
			// 解析xml
			xmlPullParser.setInput(isb, "UTF-8");// 传入xml，解析方式
			// Stays null until main_index is seen, so Exit, Unit or Help elements before it throw,
			// and the catch below ends parsing.
			Map<String, String> hashMap = null;
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("main_index".equals(name)) {
						// 初始化MainIndex
						info = new MainIndex();
						// 初始化map
						hashMap = new HashMap<String, String>();
						// The first attribute of main_index, whatever it is called, becomes the
						// image name.
						String imgName = xmlPullParser.getAttributeValue(0);
						info.setImgName(imgName);
					}else if("Exit".equals(name)) {
						String exit = xmlPullParser.getAttributeValue(1);
						hashMap.put("exit", exit);
					}else if("Unit".equals(name)) {
						// Unit entries use the third attribute as key and the second as value, so
						// a later Unit with the same third attribute replaces the earlier one.
						String unitArea = xmlPullParser.getAttributeValue(1);
						String unitUrl = xmlPullParser.getAttributeValue(2);
						hashMap.put(unitUrl, unitArea);
					}else if("Help".equals(name)) {
						String help = xmlPullParser.getAttributeValue(1);
						hashMap.put("help", help);
					}

					break;
				case XmlPullParser.END_TAG:
					
					break;
				}
				// 让解析器指向下一个元素
				eventType = xmlPullParser.next();
			}
			// With no main_index element, info is still null here, the call throws, and the method
			// returns null.
			info.setHashMap(hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;

	}

}
