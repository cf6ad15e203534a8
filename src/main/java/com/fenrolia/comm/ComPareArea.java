package com.fenrolia.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 热区按面积从小到大排序，重叠时先判断小的区域
 */
public class ComPareArea {

	/**
	 * @param mapArea 区域id与区域："x,y,r"为圆，4个值为矩形(按第3、4个值为宽高计算)
	 * @return 排序后的"id=区域"集合
	 */
	public static List<String> compare(Map<String, String> mapArea) {
		List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(mapArea.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> e1, Map.Entry<String, String> e2) {
				return Double.compare(getArea(e1.getValue()), getArea(e2.getValue()));
			}
		});
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> entry : entries) {
			list.add(entry.getKey() + "=" + entry.getValue());
		}
		return list;
	}

	private static double getArea(String value) {
		String[] areas = value.split(",");
		double c = Double.parseDouble(areas[2].trim());
		if (4 == areas.length) {
			return c * Double.parseDouble(areas[3].trim());
		}
		return Math.PI * c * c;
	}
}
