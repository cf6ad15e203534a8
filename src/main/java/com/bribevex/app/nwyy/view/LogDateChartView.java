/*
 * Draws one day of run records as a horizontal timeline on a TextView canvas, using the view's own
 * text paint for every line, box and label. A header shows the date, a line crosses the middle of
 * the view, and each record takes one column of STEP_WIDTH pixels: records with a positive type go
 * below the line in green and the rest above it in red, each with start and end times and its name
 * with whole minutes. setDefaultHeight derives the column and box sizes from the text size, so it
 * must run before setListData, which uses STEP_WIDTH to set the view's width and then redraws.
 */
package com.bribevex.app.nwyy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alrelor.android.tools.guardian.bean.RunLogDateBean;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.List;

public class LogDateChartView extends TextView {
	private int STEP_WIDTH = 200;
	private int STEP_HEIGHT = 50;

	private int bgColor = Color.argb(255, 255, 255, 255);

	private List<RunLogDateBean> list = null;
	private long timeInMillis = 0;
	/**
	 * Starts at 800 from the default STEP_WIDTH of 200 and is replaced by setMinWidth.
	 */
	private int minWidth = STEP_WIDTH * 4;

	public LogDateChartView(Context context) {
		super(context);
		init();
	}

	public LogDateChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LogDateChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		TextPaint paint = this.getPaint();
		// Vertical centre of the view; the boxes above and below are offset from this line.
		int y = this.getHeight() / 2;

		MLog.i("画.........." + this.getWidth());
		canvas.drawColor(bgColor);
		paint.setStrokeWidth(0);

		paint.setColor(Color.BLACK);
		// Until setListData supplies a date, the header text is empty.
		if (timeInMillis > 0) {
			canvas.drawText(Util.getNowToDateString(timeInMillis) + "  "
					+ Util.getDate(timeInMillis, "yyyy-MM-dd") + " "
					+ Util.getDayOfWeekString(timeInMillis), 10, paint.getTextSize() + 5, paint);
		} else {
			canvas.drawText("", 10, paint.getTextSize() + 5, paint);
		}
		canvas.drawLine(0, y, this.getWidth(), y, paint);

		for (int i = 0; list != null && i < list.size(); i++) {
			RunLogDateBean bean = list.get(i);
			MLog.i(bean.getFuncName() + " 开始时间:"
					+ Util.getDate(bean.getStaTime(), "MM-dd HH:mm:ss")
					+ " 耗时:"
					+ Util.getDate((bean.getEndTime() - bean.getStaTime()),
							"mm:ss"));
			if (bean.getType() > 0) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(Util.getDate(bean.getStaTime(), "HH:mm"), getLeft(i), y + paint.getTextSize() + 5, paint);
				canvas.drawText(Util.getDate(bean.getEndTime(), "HH:mm"), getRight(i) - this.getStringWidth(paint, "00:00"), y + paint.getTextSize() + 5, paint);
				
				paint.setColor(Color.rgb(101, 156, 56));
				// The box starts text size plus 10 below the line and runs a further STEP_HEIGHT
				// down; it is filled first, then outlined in black with the same bounds.
				canvas.drawRect(getLeft(i), y + paint.getTextSize() + 10, getRight(i), y + paint.getTextSize() + 10 + STEP_HEIGHT, paint);

				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(getLeft(i), y + paint.getTextSize() + 10, getRight(i), y + paint.getTextSize() + 10 + STEP_HEIGHT, paint);
				
				paint.setColor(Color.BLACK);
				// Run time is in milliseconds and divided as integers, so 150000 becomes 2
				// minutes.
				String text = bean.getFuncName() + (bean.getRunTime() / 60000) + "分钟";
				canvas.drawText(text, getLeft(i) + getTextLeft(paint, text), y + paint.getTextSize() + 10 + getTextButton(paint), paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(Util.getDate(bean.getStaTime(), "HH:mm"), getLeft(i), y - 5, paint);
				canvas.drawText(Util.getDate(bean.getEndTime(), "HH:mm"), getRight(i) - this.getStringWidth(paint, "00:00"), y - 5, paint);

				paint.setColor(Color.RED);
				canvas.drawRect(getLeft(i), y - paint.getTextSize() - 10 - STEP_HEIGHT, getRight(i), y - paint.getTextSize() - 10, paint);
				
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(getLeft(i), y - paint.getTextSize() - 10 - STEP_HEIGHT, getRight(i), y - paint.getTextSize() - 10, paint);
				
				paint.setColor(Color.BLACK);
				String text = bean.getFuncName() + (bean.getRunTime() / 60000) + "分钟";
				canvas.drawText(text, getLeft(i) + getTextLeft(paint, text), y - paint.getTextSize() - 10 - getTextTop(paint), paint);
			}
		}
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	/**
	 * Each column leaves 20 pixels of margin on both sides; with STEP_WIDTH 240, column 1 spans
	 * 260 to 460.
	 */
	private int getLeft(int i) {
		return STEP_WIDTH * i + 20;
	}
	private int getRight(int i) {
		return STEP_WIDTH * (i + 1) - 20;
	}
	/**
	 * Gap above centred text in a box: with STEP_HEIGHT 60 and text size 20 this is 20, so for
	 * boxes above the line the label's baseline sits 20 above the box's bottom edge.
	 */
	private int getTextTop(TextPaint paint) {
		return (int) (STEP_HEIGHT - paint.getTextSize()) / 2;
	}
	/**
	 * Baseline offset from a box's top edge: with the same numbers, 60 minus 20 gives 40, matching
	 * the placement above the line.
	 */
	private int getTextButton(TextPaint paint) {
		return (int) (STEP_HEIGHT - (STEP_HEIGHT - paint.getTextSize()) / 2);
	}
	/**
	 * Centres the string within the box width of STEP_WIDTH minus 40; a string wider than that
	 * gives a negative offset.
	 */
	private int getTextLeft(TextPaint paint, String s) {
		return (STEP_WIDTH - 40 - getStringWidth(paint, s)) / 2;
	}

	public void setListData(List<RunLogDateBean> list, long timeInMillis) {
		this.list = list;
		this.timeInMillis = timeInMillis;
		if (list != null && list.size() > 0) {
			// One column per record, but never narrower than minWidth; 5 records at 240 give 1200,
			// while 2 records fall back to minWidth.
			this.setWidth(Math.max(list.size() * STEP_WIDTH, minWidth));
		} else {
			this.setWidth(minWidth);
		}
		this.invalidate();
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	
	@Override
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	
	public void setDefaultHeight() {
		// Height is 14 text sizes, a column is 12 widths of the character 国 and a box is 3 text
		// sizes, so with text size 20 and a 20-pixel character STEP_WIDTH is 240 and STEP_HEIGHT
		// is 60.
		this.setHeight((int)(this.getPaint().getTextSize() * 14));
		int w = getStringWidth(this.getPaint(), "国");
		STEP_WIDTH = 12 * w;
		STEP_HEIGHT = (int)(this.getPaint().getTextSize() * 3);
	}

	/**
	 * Sums the per-character advance widths and truncates the total to int; null or empty strings
	 * give 0.
	 */
	private int getStringWidth(Paint paint, String s) {
		float result = 0.0f;
		if (s != null && s.length() > 0) {
			float[] widths = new float[s.length()];
			paint.getTextWidths(s, widths);
			for (float f : widths) {
				result += f;
			}
		}
		return (int) result;
	}

}
