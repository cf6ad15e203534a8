/*
 * Shows subtitle text whose words, made of characters Util.isEnglishChar accepts, can each be
 * tapped. setContent splits the string into runs of such characters and stores them with
 * sequential ids in wordList. It then attaches one click span to each run. A tap rebuilds the
 * spans through select to highlight that word, then passes the word and its character range to the
 * registered listener. onDraw paints the text twice, first as a black 2 px outline and then with
 * the paint's own settings on top.
 */
package com.alrelor.android.tools.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alrelor.android.tools.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频字幕 ZmTextView（可点击 可描边 可切词）
 */
public class ZmTextView extends TextView {
    private int textProgressStartColor = 0xFF91CDF6;
    private int textProgressColor = 0xFF0877D6;
    /**
     * Background colour that select applies to the tapped word.
     */
    private int textSelectColor = 0xFF92B5D0;

    public ZmTextView(Context context) {
        super(context);
        init();
    }

    public ZmTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZmTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // LinkMovementMethod routes touches to ClickableSpan.onClick; without it the word spans
        // never fire.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When Util.isNotNull rejects the content, the view is cleared. Otherwise wordList is reused,
     * refilled from scratch, and each word range gets its own span.
     */
    public void setContent(String content) {
        if (Util.isNotNull(content)) {
            if (wordList != null) {
                wordList.clear();
            } else {
                wordList = new ArrayList<>();
            }
            formatWordList(content);
            SpannableString spStr = new SpannableString(content);
            for (int i = 0; wordList != null && i < wordList.size(); i++) {
                WordPostBean wpb = wordList.get(i);
                spStr.setSpan(new NoLineClickSpan(wpb), wpb.start, wpb.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(spStr);
        } else {
            setText("");
        }
    }

    private List<WordPostBean> wordList = null;

    /**
     * start is -1 while no word is open. For "hi, you", the comma closes word 0 over 0..2. The
     * final u closes word 1 over 4..7 through the end-of-string branch, because no separator
     * follows it.
     */
    private void formatWordList(String content) {
        if (content == null || content.trim().length() < 1) {
            return;
        }
        int id = 0;
        int start = -1;
        int len = content.length();
        for (int i = 0; i < len; i++) {
            char c = content.charAt(i);
            if (Util.isEnglishChar(c)) {
                if (start < 0) {
                    start = i;
                }
                if (i == len - 1) {
                    if (start > -1 && start < len) {
                        wordList.add(new WordPostBean(id, start, len));
                        id++;
                    }
                    start = -1;
                }
            } else {
                if (start > -1 && start < i) {
                    wordList.add(new WordPostBean(id, start, i));
                    id++;
                }
                start = -1;
            }
        }
    }

    /**
     * Rebuilds every span from the plain text, which drops any earlier highlight. The chosen word
     * gets a background colour instead of a click span, so tapping it does nothing until another
     * word is selected.
     */
    private void select(int id) {
        SpannableString spStr = new SpannableString(getText().toString());
        for (int i = 0; wordList != null && i < wordList.size(); i++) {
            WordPostBean wpb = wordList.get(i);
            if (wpb.id == id) {
                BackgroundColorSpan redSpan = new BackgroundColorSpan(textSelectColor);
                spStr.setSpan(redSpan, wpb.start, wpb.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spStr.setSpan(new NoLineClickSpan(wpb), wpb.start, wpb.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spStr);
    }

    private OnClickWordListener onClickWordListener = null;

    public void setOnClickWordListener(OnClickWordListener onClickWordListener) {
        this.onClickWordListener = onClickWordListener;
    }

    public interface OnClickWordListener {
        void onClickWord(String word, int start, int end);
    }

    /**
     * One word range: id is its index in wordList, start is inclusive and end exclusive, as
     * setSpan and subSequence use them.
     */
    public class WordPostBean {
        int id;
        int start;
        int end;

        public WordPostBean(int id, int start, int end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }
    }

    public class NoLineClickSpan extends ClickableSpan {
        private WordPostBean wpb;

        public NoLineClickSpan(WordPostBean wpb) {
            this.wpb = wpb;
        }

        @Override
        public void onClick(View widget) {
            // select runs first and replaces the text with the same characters, so the substring
            // below still matches the range.
            select(wpb.id);
            if (onClickWordListener != null) {
                onClickWordListener.onClickWord(getText().subSequence(wpb.start, wpb.end).toString(), wpb.start, wpb.end);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps words in the normal text colour without an underline, unlike the default link
            // look.
            ds.setColor(ZmTextView.this.getCurrentTextColor());
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saves the paint's stroke, style and shader, since TextView reuses this same paint for
        // the second pass.
        float strokeWidth = getPaint().getStrokeWidth();
        Paint.Style style = getPaint().getStyle();
        Shader shader = getPaint().getShader();
        getPaint().setStrokeWidth(2);
        getPaint().setStyle(Paint.Style.STROKE);
        Shader outlineShader = new LinearGradient(0, 0, 0, getHeight(), new int[]{Color.BLACK, Color.BLACK}, null, Shader.TileMode.REPEAT);
        getPaint().setShader(outlineShader);
        // First pass: the whole layout drawn as a 2 px black outline.
        super.onDraw(canvas);

        getPaint().setStrokeWidth(0);
        getPaint().setStyle(Paint.Style.FILL);
        Shader textShader = new LinearGradient(0, 0, 0, getHeight(), new int[]{getTextColors().getDefaultColor(), getTextColors().getDefaultColor()}, null, Shader.TileMode.REPEAT);
        getPaint().setShader(textShader);

        // Restores the saved paint so the second super.onDraw fills the glyphs normally over the
        // outline.
        getPaint().setStrokeWidth(strokeWidth);
        getPaint().setStyle(style);
        getPaint().setShader(shader);
        super.onDraw(canvas);
    }
}
