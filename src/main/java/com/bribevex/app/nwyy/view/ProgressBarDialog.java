/*
 * Shows a modal progress dialog with an optional message and ties it to a RunThread, so closing
 * the dialog also stops that thread. The constructor builds the view at once and turns off the
 * platform's cancel and outside-touch handling. The Back key is therefore handled by a key
 * listener on the root layout. The dismiss override stops the thread on every dismissal path.
 */
package com.bribevex.app.nwyy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.util.RunThread;

/**
 * 进度条对话框
 */
public class ProgressBarDialog extends Dialog {
	private String text = null;
	private TextView textView1 = null;
	private RunThread runThread = null;

	/**
	 * init() runs inside the constructor, so the text and thread fields are assigned first; the
	 * text is shown only if it is non-null.
	 */
	public ProgressBarDialog(Context context, String text, RunThread runThread) {
		super(context, R.style.progressBarDialog);
		this.text = text;
		this.runThread = runThread;
		
		init();
	}

	private void init() {
		LayoutInflater li = getLayoutInflater();
		View v = li.inflate(R.layout.dialog_progress_bar_view, null);
		textView1 = (TextView) v.findViewById(R.id.textView1);
		if (text != null) {
			textView1.setText(text);
		}
		
		//对话框对话键监听(按返回后关闭)
		RelativeLayout dialog_progress_bar_view = (RelativeLayout) v.findViewById(R.id.dialog_progress_bar_view);
		// Acts only on ACTION_DOWN of the Back key. Because setCancelable(false) is set below,
		// this listener is the only Back-key route that closes the dialog. It returns false, so
		// the event still propagates.
		dialog_progress_bar_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_BACK){
						ProgressBarDialog.this.dismiss();
						if(runThread != null){
							runThread.stopRun();
						}
					}
				}
				return false;
			}
		});
		
		setContentView(v);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public void setText(String text) {
		// A null text clears the label instead of passing null to the TextView.
		textView1.setText(text == null ? "" : text);
	}

	public void setRunThread(RunThread runThread) {
		this.runThread = runThread;
	}

	/**
	 * Stopping the thread here covers every way the dialog can close, not only the Back key.
	 */
	@Override
	public void dismiss() {
		if(runThread != null){
			runThread.stopRun();
		}
		super.dismiss();
	}
	
}
