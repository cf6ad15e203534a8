package com.alrelor.android.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.alrelor.android.tools.util.Util;

/**
 * 中间显示文字的进度条
 */
public class MyProgress extends ProgressBar {
	private String text = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextSize(Util.dip2px(context, 14));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置显示的文字,"45%" 这样的百分比同时作为进度
	 */
	public synchronized void setText(String text) {
		this.text = text;
		if (text.endsWith("%")) {
			setProgress(Util.objToInt(text.substring(0, text.length() - 1), 0));
		}
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, getWidth() / 2, (getHeight() - fm.ascent - fm.descent) / 2, paint);
	}
}
