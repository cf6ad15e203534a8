/*
 * Shows an alert dialog with two images from its layout: the ok image when the flag is true, and
 * the error image otherwise.
 */
package com.fenrolia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.hotimgdemo.R;

public class JudgeDialog extends AlertDialog {
	/**
	 * Defaults to false, so dialogs built without the boolean constructor always show the error
	 * image.
	 */
	private boolean flag;
	private ImageView okImg;
	private ImageView errorImg;
	public JudgeDialog(Context context) {
		super(context);
	}
	public JudgeDialog(Context context, int theme) {
		super(context, theme);
	}
	public JudgeDialog(Context context,boolean flag) {
		super(context);
		this.flag = flag;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgdict_slt_cnt_type);
		okImg = (ImageView) findViewById(R.id.okImg);
		errorImg = (ImageView) findViewById(R.id.errorImg);
		if(flag){
			okImg.setVisibility(View.VISIBLE);
			errorImg.setVisibility(View.GONE);
		}else{
			errorImg.setVisibility(View.VISIBLE);
			okImg.setVisibility(View.GONE);
		}
	}
}
