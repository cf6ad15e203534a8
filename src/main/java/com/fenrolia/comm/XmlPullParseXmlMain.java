package com.fenrolia.comm;

import com.fenrolia.bean.MainUnits;

import java.util.HashMap;
import java.util.Map;

import net.lingala.zip4j.io.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * @ClassName: XmlPullParseXmlMain
 * @Description: 读取单元文件main.xml：
 * <main_unit uname ucount unit_name upicture backgroundColor="#RRGGBB">
 * <Topic name="话题号" area="区域"/> <ChooseUnit area/> <Exit area/></main_unit>
 * 
 */
public class XmlPullParseXmlMain {
	public static MainUnits xmlPullParseXMLMain(ZipInputStream zipInputStream) {
		MainUnits info = null;
		try {
			// 获取工厂类对象
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 获取xmlpull解析器
			XmlPullParser xmlPullParser = factory.newPullParser();
			// 解析xml
			xmlPullParser.setInput(zipInputStream, "UTF-8");// 传入xml，解析方式
			Map<String, String> hashMap = null;
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("main_unit".equals(name)) {
						// 初始化MainUnits
						info = new MainUnits();
						// 初始化map
						hashMap = new HashMap<String, String>();
						info.setUname(xmlPullParser.getAttributeValue(null, "uname"));
						info.setUcount(xmlPullParser.getAttributeValue(null, "ucount"));
						info.setUnit_name(xmlPullParser.getAttributeValue(null, "unit_name"));
						info.setUpicture(xmlPullParser.getAttributeValue(null, "upicture"));
						info.setBackgroundColor(xmlPullParser.getAttributeValue(null, "backgroundColor"));
					} else if ("Topic".equals(name)) {
						hashMap.put(xmlPullParser.getAttributeValue(null, "name"),
								xmlPullParser.getAttributeValue(null, "area"));
					} else if ("ChooseUnit".equals(name)) {
						String chooseUnit = xmlPullParser.getAttributeValue(null, "area");
						info.setChooseUnit(chooseUnit);
						hashMap.put("choose-unit", chooseUnit);
					} else if ("Exit".equals(name)) {
						String exit = xmlPullParser.getAttributeValue(null, "area");
						info.setExit(exit);
						hashMap.put("exit", exit);
					}
					break;
				}
				// 让解析器指向下一个元素
				eventType = xmlPullParser.next();
			}
			info.setHashMap(hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
