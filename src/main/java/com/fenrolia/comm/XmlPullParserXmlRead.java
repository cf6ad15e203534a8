/*
 * Reads an XML stream taken from a zip4j ZipInputStream and turns each image, text and cn group
 * into a ReadObj. An image element starts a new object, text sets its name, and cn sets its cn
 * field and appends it to the list. A group is listed only once its cn arrives. Parser and I/O
 * errors are printed, and the list parsed up to that point is returned.
 */
package com.fenrolia.comm;

import com.fenrolia.bean.ReadObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.io.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserXmlRead {
	/**
	 * @Description: pull解析xml
	 * @param isb
	 * @return List<ReadObj>
	 */
public static List<ReadObj> xmlPullParseXML(ZipInputStream isb){
	//初始化一个集合，用来存储解析出来的对象
	List<ReadObj> list=new ArrayList<ReadObj>();
	//创建一个xml解析的工厂
	try {
		
		 XmlPullParserFactory  factory  =  XmlPullParserFactory.newInstance(); 
		 //获取xmlPull解析器
		 XmlPullParser xmlPullParser=factory.newPullParser();
		//解析xml
		 xmlPullParser.setInput(isb, "UTF-8");//	传入xml，解析方式
		 //初始化对象
		 ReadObj readObj=null;
		 // Counts image elements, so ids follow document order: the third image gives "Choice3".
		 int i=0;
		 //解析过程中的事件
		 int eventType=xmlPullParser.getEventType();
		 while(eventType!=XmlPullParser.END_DOCUMENT){
			 String name=xmlPullParser.getName();
			 switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				
				break;
			case XmlPullParser.START_TAG://判断为xml起始位置
				if("image".equals(name)){
					//初始化对象
					readObj=new ReadObj();
					i++;
					//获取image元素的文本
					String textImg=xmlPullParser.nextText().trim();
					readObj.setId("Choice"+i);
					readObj.setTextImg(textImg);
				}else if("text".equals(name)){
					//获取下一个text元素的文本
					String textName=xmlPullParser.nextText().trim();
					readObj.setTextName(textName);
				}else if("cn".equals(name)){
					//获取下一个cn元素的文本
					String cn=xmlPullParser.nextText().trim();
					readObj.setCn(cn);
					// The list holds the object itself, so a second cn before the next image sets
					// its cn again and adds it twice.
					list.add(readObj);
				}
				
				break;
			}
			eventType=xmlPullParser.next();//让解析器指向下一个元素
		 }
	} catch (IOException e) {
		e.printStackTrace();
	} catch (XmlPullParserException e) {
		e.printStackTrace();
	}
	return list;	
}
}
