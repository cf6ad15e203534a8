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
    private int textBackgroundStartColor = 0xFFF2E275;
    private int textProgressStartColor = 0xFF91CDF6;
    private int textBackgroundColor = 0xFFE2D71F;
    private int textProgressColor = 0xFF0877D6;

    private int progress = 512; // 0~1000

    public SubtitleTextView(Context context) {
        super(context);
    }

    public SubtitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Bitmap bitmap1;
    private Bitmap bitmap2 = null;

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() > 0 && getHeight() > 0) {
            if (bitmap1 == null || bitmap2 == null) {
                drawImage();
            }
            getPaint().setShader(null);
            int progressX = (int) (bitmap1.getWidth() * (progress / 1000f));
            if (bitmap1.getWidth() > canvas.getWidth()) {
                int canvasWidth2 = canvas.getWidth() / 2;
                if (progressX < canvasWidth2) {
                    canvas.drawBitmap(bitmap1, new Rect(0, 0, progressX, bitmap1.getHeight()), new Rect(0, 0, progressX, bitmap1.getHeight()), getPaint());
                    canvas.drawBitmap(bitmap2, new Rect(progressX, 0, bitmap2.getWidth(), bitmap2.getHeight()), new Rect(progressX, 0, bitmap2.getWidth(), bitmap2.getHeight()), getPaint());
                } else {
                    int x;//开始位置
                    if (bitmap1.getWidth() - progressX > canvasWidth2) {
                        x = progressX - canvasWidth2;
                    } else {
                        x = bitmap1.getWidth() - canvas.getWidth();
                    }

                    //前面
                    canvas.drawBitmap(bitmap1, new Rect(x, 0, progressX, bitmap1.getHeight()), new Rect(0, 0, progressX - x, bitmap1.getHeight()), getPaint());
                    //后面
                    canvas.drawBitmap(bitmap2, new Rect(progressX, 0, canvas.getWidth() + x, bitmap2.getHeight()), new Rect(progressX - x, 0, canvas.getWidth(), bitmap2.getHeight()), getPaint());
                }
            } else {
                canvas.drawBitmap(bitmap1, new Rect(0, 0, progressX, bitmap1.getHeight()), new Rect(0, 0, progressX, bitmap1.getHeight()), getPaint());
                canvas.drawBitmap(bitmap2, new Rect(progressX, 0, bitmap2.getWidth(), bitmap2.getHeight()), new Rect(progressX, 0, bitmap2.getWidth(), bitmap2.getHeight()), getPaint());
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private void drawImage() {
        if (bitmap1 != null) {
            if (!bitmap1.isRecycled()) {
                bitmap1.recycle();
            }
            bitmap1 = null;
        }
        if (bitmap2 != null) {
            if (!bitmap2.isRecycled()) {
                bitmap2.recycle();
            }
            bitmap2 = null;
        }
        float descent = getPaint().getFontMetrics().descent;
        float drawTextHeight = getHeight() - descent - 2;
        int width = (int) (getMinStringWidth(getPaint(), getText().toString()) + getChsCharWidth(getPaint()));
        bitmap1 = Bitmap.createBitmap(width, getHeight(), Bitmap.Config.ARGB_8888);
        bitmap2 = Bitmap.createBitmap(width, getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap1);
        Canvas canvas2 = new Canvas(bitmap2);

        getPaint().setStrokeWidth(2);
        //设置为空心
        getPaint().setStyle(Paint.Style.STROKE);
        Shader shader1 = new LinearGradient(0, 0, 0, getHeight(), new int[]{Color.BLACK, Color.BLACK}, null, Shader.TileMode.REPEAT);
        getPaint().setShader(shader1);
        canvas1.drawText(getText().toString(), 0, drawTextHeight, getPaint());
        canvas2.drawText(getText().toString(), 0, drawTextHeight, getPaint());

        getPaint().setStrokeWidth(0);
        //设置为实心
        getPaint().setStyle(Paint.Style.FILL);
        Shader shader11 = new LinearGradient(0, 0, 0, getHeight(), new int[]{textProgressStartColor, textProgressColor}, null, Shader.TileMode.REPEAT);
        getPaint().setShader(shader11);
        canvas1.drawText(getText().toString(), 0, drawTextHeight, getPaint());

        Shader shader22 = new LinearGradient(0, 0, 0, getHeight(), new int[]{textBackgroundStartColor, textBackgroundColor}, null, Shader.TileMode.REPEAT);
        getPaint().setShader(shader22);
        canvas2.drawText(getText().toString(), 0, drawTextHeight, getPaint());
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
        if (progress > -1 && progress < 1001) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public void setMyText(CharSequence text) {
        recycleImage();
        super.setText(text);
    }

    @Override
    public void setTextSize(int unit, float size) {
        recycleImage();
        super.setTextSize(unit, size);
    }

    private void recycleImage() {
        if (bitmap1 != null) {
            if (!bitmap1.isRecycled()) {
                bitmap1.recycle();
            }
            bitmap1 = null;
        }
        if (bitmap2 != null) {
            if (!bitmap2.isRecycled()) {
                bitmap2.recycle();
            }
            bitmap2 = null;
        }
        postInvalidate();
    }
}
