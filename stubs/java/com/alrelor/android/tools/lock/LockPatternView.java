/*
 * 代替外部库的 LockPatternView（九宫格图案锁）: 手指在 3x3 的点上连出图案, 松开后交给 OnPatternListener。
 * 只含本程序调用的成员: Cell、DisplayMode、OnPatternListener、setOnPatternListener、clearPattern、setDisplayMode。
 */
package com.alrelor.android.tools.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

	/** 图案中的一个点 */
	public static class Cell {
		private int row;
		private int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	/** 图案的显示方式: 正常 / 输入错误(红色) */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		/** 连上了第一个点 */
		void onPatternStart();

		/** 图案被清除 */
		void onPatternCleared();

		/** 连上了一个点 */
		void onPatternCellAdded(List<Cell> pattern);

		/** 手指松开, 图案完成 */
		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener onPatternListener = null;
	private List<Cell> pattern = new ArrayList<Cell>();
	private boolean[][] selected = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress = false;
	private float touchX = 0;
	private float touchY = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		selected = new boolean[3][3];
		displayMode = DisplayMode.Correct;
		invalidate();
		if (onPatternListener != null) {
			onPatternListener.onPatternCleared();
		}
	}

	// 每个点所占格子的边长, 九宫格居中
	private float getCellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float getCenterX(int column) {
		return (getWidth() - getCellSize() * 3) / 2 + getCellSize() * (column + 0.5f);
	}

	private float getCenterY(int row) {
		return (getHeight() - getCellSize() * 3) / 2 + getCellSize() * (row + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			inProgress = true;
			addCell();
			break;
		case MotionEvent.ACTION_MOVE:
			addCell();
			break;
		case MotionEvent.ACTION_UP:
			inProgress = false;
			if (pattern.size() > 0 && onPatternListener != null) {
				onPatternListener.onPatternDetected(pattern);
			}
			break;
		}
		invalidate();
		return true;
	}

	// 手指落在一个还没连上的点上时把它加入图案
	private void addCell() {
		float size = getCellSize();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				if (!selected[row][column]
						&& Math.hypot(touchX - getCenterX(column), touchY - getCenterY(row)) < size * 0.35f) {
					selected[row][column] = true;
					pattern.add(new Cell(row, column));
					if (onPatternListener != null) {
						if (pattern.size() == 1) {
							onPatternListener.onPatternStart();
						}
						onPatternListener.onPatternCellAdded(pattern);
					}
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = getCellSize();
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(64, 179, 0);
		paint.setStrokeWidth(size * 0.06f);
		// 连线
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine(getCenterX(a.column), getCenterY(a.row), getCenterX(b.column), getCenterY(b.row), paint);
		}
		if (inProgress && pattern.size() > 0) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(getCenterX(last.column), getCenterY(last.row), touchX, touchY, paint);
		}
		// 九个点
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(selected[row][column] ? color : Color.LTGRAY);
				canvas.drawCircle(getCenterX(column), getCenterY(row), size * 0.3f, paint);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(getCenterX(column), getCenterY(row), size * 0.1f, paint);
			}
		}
	}
}
