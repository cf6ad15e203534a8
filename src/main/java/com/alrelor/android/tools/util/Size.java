/*
 * Computes pixel sizes from the screen width at construction: a small video window one fifth of
 * the width and a landscape one a tenth, each with a 4:3 height.
 */
package com.alrelor.android.tools.util;

import android.content.Context;

public class Size {
	private Context context = null;
	//屏幕 
	private int width = 480, height = 800;
	//小窗口 
	private int videoWidth = 120, videoHeight = 90;
	public int landscapeVideoWidth = 120, landscapeVideoHeight = 90;
	
	public Size(Context context) {
		this.context = context;
		init();
	}
	
	private void init() {
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		videoWidth = width / 5;
		// For width 1080: video 216x162, landscape 108x81, fullVideoHeight 486.
		videoHeight = videoWidth * 3 / 4;
		landscapeVideoWidth = width / 10;
		landscapeVideoHeight = landscapeVideoWidth * 3 / 4;
	}
	
	public int getIndexStudentWidth() {
		return (int)(width * 0.14f);
	}
	
	public int videoWidth() {
		return videoWidth;
	}
	
	public int videoHeight() {
		return videoHeight;
	}

	public int fullVideoWidth() {
		return width;
	}
	
	public int fullVideoHeight() {
		return width * 9 / 20;
	}
}
