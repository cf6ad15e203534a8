package com.fenrolia.comm;

import java.util.HashMap;
import java.util.Map;

import net.lingala.zip4j.io.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * @ClassName: XmlPullParseXmlSpellings
 * @Description: 读取拼读文件U<n>T<m>_spellings.xml：<word id="拼读id" audio="声音地址"/>
 * 
 */
public class XmlPullParseXmlSpellings {
	public static Map<String, String> xmlPullParseXMLSpellings(ZipInputStream isb) {
		// 拼读id与声音地址
		Map<String, String> hashMap = new HashMap<String, String>();
		try {
			// 获取工厂类对象
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 获取xmlpull解析器
			XmlPullParser xmlPullParser = factory.newPullParser();
			// 解析xml
			xmlPullParser.setInput(isb, "UTF-8");// 传入xml，解析方式
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "word".equals(xmlPullParser.getName())) {
					hashMap.put(xmlPullParser.getAttributeValue(null, "id"),
							xmlPullParser.getAttributeValue(null, "audio"));
				}
				// 让解析器指向下一个元素
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}
}
