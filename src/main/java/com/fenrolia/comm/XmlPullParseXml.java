package com.fenrolia.comm;

import com.fenrolia.bean.ImagesObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.io.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * @ClassName: XmlPullParseXml
 * @Description: 读取话题文件U<n>T<m>.xml：
 * <image name="场景名" url="场景图片" text_audio="场景文字声音">
 * <text>场景文字</text> <area name="单词" id="拼读id" coords="x:y:w:h"/> ...</image>
 * 
 */
public class XmlPullParseXml {
	public static List<ImagesObj> xmlPullParseXML(ZipInputStream isb) {
		// 初始化一个集合，用来存储解析出来的场景
		List<ImagesObj> list = new ArrayList<ImagesObj>();
		try {
			// 获取工厂类对象
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 获取xmlpull解析器
			XmlPullParser xmlPullParser = factory.newPullParser();
			// 解析xml
			xmlPullParser.setInput(isb, "UTF-8");// 传入xml，解析方式
			ImagesObj imagesObj = null;
			Map<String, String> hashMap = null;
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("image".equals(name)) {
						// 初始化场景和热区map
						imagesObj = new ImagesObj();
						hashMap = new HashMap<String, String>();
						imagesObj.setMain_img_name(xmlPullParser.getAttributeValue(null, "name"));
						imagesObj.setMain_img_url(xmlPullParser.getAttributeValue(null, "url"));
						imagesObj.setMain_img_text_audio(xmlPullParser.getAttributeValue(null, "text_audio"));
						imagesObj.setHashMap(hashMap);
						list.add(imagesObj);
					} else if ("text".equals(name)) {
						imagesObj.setMain_img_text(xmlPullParser.nextText().trim());
					} else if ("area".equals(name)) {
						// 热区key为"单词&拼读id"
						String key = xmlPullParser.getAttributeValue(null, "name") + "&"
								+ xmlPullParser.getAttributeValue(null, "id");
						hashMap.put(key, xmlPullParser.getAttributeValue(null, "coords"));
					}
					break;
				}
				// 让解析器指向下一个元素
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
