/*
 * Renders one line of subtitle text as karaoke-style progress. The text is drawn once into two
 * bitmaps of the same size, and each copy has a black outline. One copy is filled with the
 * progress gradient and the other with the background gradient. onDraw shows the progress bitmap
 * left of a split point and the background bitmap right of it. setProgress sets that split on a
 * 0–1000 scale. When the text is wider than the view, the visible window scrolls to follow the
 * split, and changing the text through setMyText or the text size drops both bitmaps so the next
 * draw rebuilds them.
 */
package com.alrelor.android.tools.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 播放器 -> 字幕TextView（滚动）
 */
public class SubtitleTextView extends TextView {
    /**
     * Top and bottom colours of the vertical gradient for the part of the text not yet reached;
     * the progress pair below does the same for the reached part.
     */
    private int textBackgroundStartColor = 0xFFF2E275;
    private int textProgressStartColor = 0xFF91CDF6;
    private int textBackgroundColor = 0xFFE2D71F;
    private int textProgressColor = 0xFF0877D6;

    /**
     * The split is in thousandths of the bitmap width, so 512 on a 300 px wide bitmap puts the
     * split at 153 px.
     */
    private int progress = 512; // 0~1000

    public SubtitleTextView(Context context) {
        super(context);
    }

    public SubtitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cached renderings of the whole text, built lazily by drawImage and cleared by recycleImage;
     * drawImage creates both at the same width and height.
     */
    private Bitmap progressBitmap;
    private Bitmap backgroundBitmap = null;

    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmaps cannot be created at zero size, so a view that has not been measured falls back
        // to normal TextView drawing.
        if (getWidth() > 0 && getHeight() > 0) {
            if (progressBitmap == null || backgroundBitmap == null) {
                drawImage();
            }
            // drawImage leaves its last gradient on the shared paint; clearing it keeps that
            // shader out of the bitmap draws below.
            getPaint().setShader(null);
            int progressX = (int) (progressBitmap.getWidth() * (progress / 1000f));
            // Text wider than the view scrolls: the split is held at mid-view until the end of the
            // text reaches the right edge.
            if (progressBitmap.getWidth() > canvas.getWidth()) {
                int halfCanvasWidth = canvas.getWidth() / 2;
                // Near the start no scrolling is needed yet, so both bitmaps are drawn at their
                // own offsets.
                if (progressX < halfCanvasWidth) {
                    canvas.drawBitmap(progressBitmap, new Rect(0, 0, progressX, progressBitmap.getHeight()), new Rect(0, 0, progressX, progressBitmap.getHeight()), getPaint());
                    canvas.drawBitmap(backgroundBitmap, new Rect(progressX, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new Rect(progressX, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), getPaint());
                } else {
                    int x;//开始位置
                    // With a 2000 px bitmap and an 800 px canvas, progress 500 gives progressX
                    // 1000 and x 600, so the split sits at 400. Progress 900 gives progressX 1800,
                    // which is only 200 from the end, so x is clamped to 1200 and the split moves
                    // to 600.
                    if (progressBitmap.getWidth() - progressX > halfCanvasWidth) {
                        x = progressX - halfCanvasWidth;
                    } else {
                        x = progressBitmap.getWidth() - canvas.getWidth();
                    }

                    //前面
                    canvas.drawBitmap(progressBitmap, new Rect(x, 0, progressX, progressBitmap.getHeight()), new Rect(0, 0, progressX - x, progressBitmap.getHeight()), getPaint());
                    //后面
                    canvas.drawBitmap(backgroundBitmap, new Rect(progressX, 0, canvas.getWidth() + x, backgroundBitmap.getHeight()), new Rect(progressX - x, 0, canvas.getWidth(), backgroundBitmap.getHeight()), getPaint());
                }
            } else {
                // The text fits, so the split is drawn in place, and any background past the view
                // edge is clipped.
                canvas.drawBitmap(progressBitmap, new Rect(0, 0, progressX, progressBitmap.getHeight()), new Rect(0, 0, progressX, progressBitmap.getHeight()), getPaint());
                canvas.drawBitmap(backgroundBitmap, new Rect(progressX, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new Rect(progressX, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), getPaint());
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Builds both bitmaps by first stroking the text in black 2 px wide, then filling it with each
     * bitmap's own vertical gradient on top, so the outline shows only around the glyph edges. It
     * changes the TextView's own paint and leaves it at FILL, stroke 0 and the background
     * gradient.
     */
    private void drawImage() {
        if (progressBitmap != null) {
            if (!progressBitmap.isRecycled()) {
                progressBitmap.recycle();
            }
            progressBitmap = null;
        }
        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = null;
        }
        float descent = getPaint().getFontMetrics().descent;
        // The baseline is placed so that the descent plus a 2 px margin for the outline fits above
        // the bottom edge.
        float drawTextHeight = getHeight() - descent - 2;
        // The width is the measured ink width of the text plus 1.1 times the width of one CJK
        // glyph, which gives slack for the outline and for side bearings that the bounds leave
        // out.
        int width = (int) (getMinStringWidth(getPaint(), getText().toString()) + getChsCharWidth(getPaint()));
        progressBitmap = Bitmap.createBitmap(width, getHeight(), Bitmap.Config.ARGB_8888);
        backgroundBitmap = Bitmap.createBitmap(width, getHeight(), Bitmap.Config.ARGB_8888);
        Canvas progressCanvas = new Canvas(progressBitmap);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        getPaint().setStrokeWidth(2);
        //设置为空心
        getPaint().setStyle(Paint.Style.STROKE);
        Shader outlineShader = new LinearGradient(0, 0, 0, getHeight(), new int[]{Color.BLACK, Color.BLACK}, null, Shader.TileMode.REPEAT);
        getPaint().setShader(outlineShader);
        progressCanvas.drawText(getText().toString(), 0, drawTextHeight, getPaint());
        backgroundCanvas.drawText(getText().toString(), 0, drawTextHeight, getPaint());

        getPaint().setStrokeWidth(0);
        //设置为实心
        getPaint().setStyle(Paint.Style.FILL);
        Shader progressShader = new LinearGradient(0, 0, 0, getHeight(), new int[]{textProgressStartColor, textProgressColor}, null, Shader.TileMode.REPEAT);
        getPaint().setShader(progressShader);
        progressCanvas.drawText(getText().toString(), 0, drawTextHeight, getPaint());

        Shader backgroundShader = new LinearGradient(0, 0, 0, getHeight(), new int[]{textBackgroundStartColor, textBackgroundColor}, null, Shader.TileMode.REPEAT);
        getPaint().setShader(backgroundShader);
        backgroundCanvas.drawText(getText().toString(), 0, drawTextHeight, getPaint());
    }

    private float getMinStringWidth(Paint paint, String sStringWidth) {
        Rect rect = new Rect();
        paint.getTextBounds(sStringWidth, 0, sStringWidth.length(), rect);
        return rect.width();
    }

    private float getChsCharWidth(Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds("国", 0, 1, rect);
        return rect.width() * 1.1f;
    }

    /**
     * @param progress 0~1000 进度
     */
    public void setProgress(int progress) {
        // Values outside 0–1000 are ignored; postInvalidate allows the call from any thread.
        if (progress > -1 && progress < 1001) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Drops the cached bitmaps before the text changes, so the next onDraw renders the new text.
     */
    public void setMyText(CharSequence text) {
        recycleImage();
        super.setText(text);
    }

    @Override
    public void setTextSize(int unit, float size) {
        recycleImage();
        super.setTextSize(unit, size);
    }

    /**
     * Recycles and nulls both bitmaps, which onDraw takes as the signal to call drawImage, then
     * schedules a redraw.
     */
    private void recycleImage() {
        if (progressBitmap != null) {
            if (!progressBitmap.isRecycled()) {
                progressBitmap.recycle();
            }
            progressBitmap = null;
        }
        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = null;
        }
        postInvalidate();
    }
}
