/*
 * Inflates a message box with a title, a message, a close button and a done button, and routes
 * both buttons to one click listener supplied from outside. setMessage fills the two texts. The
 * buttons only react once setOnClickListener has been called after construction, because init runs
 * while the stored listener is still null.
 */
package com.alrelor.android.tools.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;

/**
 * 全屏视频消息提示框VIEW
 */
public class MessageDialogView extends RelativeLayout {
	private OnClickListener onClickListener = null;
	private ImageButton imageButtonClose = null;
	private TextView textViewTitle = null;
	private TextView textViewMessage = null;
	private Button buttonDone = null;
	
	public MessageDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public MessageDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MessageDialogView(Context context) {
		super(context);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch so it does not reach views under the box.
		super.onTouchEvent(event);
		return true;
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}
	
	private void init(){
		//加载布局文件
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_player_message_dialog, this);
		
		imageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose); 
		textViewTitle = (TextView) findViewById(R.id.textViewTitle); 
		textViewMessage = (TextView) findViewById(R.id.textViewMessage); 
		buttonDone = (Button) findViewById(R.id.buttonDone); 
		
		// onClickListener is still null at this point; the buttons get a real listener only
		// through setOnClickListener.
		imageButtonClose.setOnClickListener(onClickListener);
		buttonDone.setOnClickListener(onClickListener);
	}
	
	public void setMessage(String title,String message){
		textViewTitle.setText(title);
		textViewMessage.setText(message);
	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		imageButtonClose.setOnClickListener(this.onClickListener);
		buttonDone.setOnClickListener(this.onClickListener);
	}
}
