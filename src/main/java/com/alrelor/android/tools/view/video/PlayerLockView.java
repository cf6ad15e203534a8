/*
 * Wraps a LockPatternView, a close button and a text line in one overlay that consumes all
 * touches. The pattern listener and the close listener are stored and passed straight to the child
 * views by their setters. init only hands the children the still-null fields, so the setters must
 * be called for either listener to take effect. getLockPatternView exposes the pattern view for
 * direct control.
 */
package com.alrelor.android.tools.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.lock.LockPatternView;

public class PlayerLockView extends RelativeLayout {
	private ImageButton imageButtonClose = null;
	private TextView textView1 = null;
	private LockPatternView lockPatternView = null;
	private LockPatternView.OnPatternListener onPatternListener = null;
	private OnClickListener onClickListener = null;
	
	public PlayerLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public PlayerLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayerLockView(Context context) {
		super(context);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps touches from reaching views beneath the overlay.
		super.onTouchEvent(event);
		return true;
	}
	
	private void init(){
		//加载布局文件
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_player_lock, this);
		
		lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView); 
		imageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose); 
		textView1 = (TextView) findViewById(R.id.textView1); 
		
		// Both listener fields are still null here; the real listeners arrive through the setters
		// below.
		imageButtonClose.setOnClickListener(onClickListener);
		lockPatternView.setOnPatternListener(onPatternListener);
	}
	
	public LockPatternView getLockPatternView(){
		return this.lockPatternView;
	}
	
	public void setOnPatternListener(LockPatternView.OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
		lockPatternView.setOnPatternListener(this.onPatternListener);
	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// Overridden so clicks are delivered from the close button rather than from the layout
		// itself.
		this.onClickListener = onClickListener;
		imageButtonClose.setOnClickListener(this.onClickListener);
	}
	
	public void setText(String text){
		textView1.setText(text);
	}
}
