package com.alrelor.android.tools.media;

/**
 * 字模对象
 */
public class ZMBean {

	/**
	 * -1 marks an unset time. timeLen is stored as given, not computed from endTime and startTime.
	 */
	public int lineNumber = 0;
	
	// 开始时间
	public int startTime = -1;
	// 结束时间
	public int endTime = -1;
	// 时间长度(endTime-startTime)
	public int timeLen = -1;

	// 主内容
	public String content = null;
	// 附属内容
	public String extContent = null;

	//其他数据
	public byte[] otherData = null;
}
