/*
 * Turns a TextView into a word picker: a press that goes down and up without drifting more than
 * MOVE_CANCEL pixels counts as a tap. The tap is mapped through the text Layout to a character
 * offset and widened to the run of letters around it, as judged by Util.isEnglishChar. That word
 * is reported to OnSelectWordListener and highlighted with a background span. The tap flag and
 * start point are shared by the DOWN, MOVE and UP cases, so a tap only counts when the events
 * arrive in that order.
 */
package com.alrelor.android.tools.view.textView;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alrelor.android.tools.util.Util;

/**
 * 可点击的TextView<br>
 * 支持点击单词进行高亮并返回点击到的单词
 */
public class ClickTextView extends TextView {
	/**
	 * Straight-line drift, in pixels, beyond which a press stops being a tap; a move of 12 by 16
	 * is exactly 20 and still counts.
	 */
	private static final int MOVE_CANCEL=20;
	private int highlightBgColor=0xFF92b5d0;
	private boolean isClickModule=false;
	private float startX;
	private float startY=0;
	private OnSelectWordListener onSelectWordListener=null;
	     
	public ClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickTextView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
	    int y = (int) event.getY();
	    Layout layout = getLayout();
	    
	    switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:{
            isClickModule=true;
            startX=event.getX();
            startY=event.getY();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
        	if(Math.sqrt((event.getX()-startX)*(event.getX()-startX)+(event.getY()-startY)*(event.getY()-startY))>MOVE_CANCEL){
        		isClickModule=false;
        	}
            break;
        }
        case MotionEvent.ACTION_UP: {
        	if(isClickModule){
	        	// Scroll is added and total padding removed so the touch point is in layout
	        	// coordinates before asking which line and character lie under it.
	        	int line = layout.getLineForVertical(getScrollY() + (int) event.getY() - getTotalPaddingTop());
			    int offset = layout.getOffsetForHorizontal(line, getScrollX() + (int) event.getX() - getTotalPaddingLeft());
			    selectWord(offset);
        	}
            break;
        }
	    }
	    // The event is always passed on, so normal TextView touch handling still runs.
	    return super.onTouchEvent(event);
	}
	
	private void selectWord(int offset){
		int s=-1;
		int e=-1;
	    if(offset > -1 && offset < getText().length()){
		    CharSequence text = getText();
		    int i;
		    //向前查找最近的字母
		    for(i=offset;i>Math.max(-1, offset-2);i--){
		    	if(Util.isEnglishChar(text.charAt(i))){
		    		offset=i;
		    		break;
		    	}
		    }
		    if(Util.isEnglishChar(text.charAt(offset))){
			    //前单词
			    for(i=offset;i>Math.max(-1, offset-20);i--){
			    	if(!Util.isEnglishChar(text.charAt(i))){
			    		s=i+1;
			    		break;
			    	}
			    }
			    // i reaching -1 means the scan ran off the start of the text with no separator, so
			    // the word begins at index 0.
			    if(s==-1&&i==-1){
			    	s=0;
			    }
			    //后单词
			    for(i=offset;i<Math.min(text.length(), offset+20);i++){
			    	if(!Util.isEnglishChar(text.charAt(i))){
			    		e=i;
			    		break;
			    	}
			    }
			    // Likewise, reaching the end of the text with no separator means the word runs to
			    // the last character.
			    if(e==-1&&i==text.length()){
			    	e=text.length();
			    }
		    }
		    
		    if(s>-1&&e>s&&onSelectWordListener!=null){
		    	//返回单词
		    	onSelectWordListener.onSelectWord(text.subSequence(s, e).toString());
		    }
		}
	    // Called even when no word was found, in which case s and e are -1 and any earlier
	    // highlight is cleared.
	    setHighlight(s, e);
	}
	
	private void setHighlight(int s,int e){
		// Rebuilt from the plain string, so spans already on the text are dropped and at most one
		// highlight exists at a time.
		SpannableString span = new SpannableString(getText().toString());
		if(s>-1&&e>s){
			BackgroundColorSpan highlightSpan = new BackgroundColorSpan(highlightBgColor);
			span.setSpan(highlightSpan,s,e,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    setText(span);
	}
	
	/**
	 * 设置高亮显示的背景色
	 * @param highlightBgColor
	 */
	public void setHighlightBgColor(int highlightBgColor) {
		this.highlightBgColor = highlightBgColor;
	}
	
	public void setOnSelectWordListener(OnSelectWordListener onSelectWordListener) {
		this.onSelectWordListener = onSelectWordListener;
	}
	
	public static interface OnSelectWordListener{
		void onSelectWord(String word);
	}
}
