/*
 * Runs a four-page first-run guide. Each page is a RelativeLayout, and the buttons swap the
 * visibility of neighbouring pages with slide animations. The forward button on the last page
 * clears the show-guide setting and replaces this screen with IndexActivity. Meanwhile a
 * background thread copies two bundled raw resources into directories supplied by AppUtil.
 */
package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.SystemSettingsController;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;

import java.io.File;

public class StartActivity extends MyActivity {
	
	private RelativeLayout relativeLayout1 = null;
	private Button buttonNext1 = null;
	
	private RelativeLayout relativeLayout2 = null;
	private Button buttonPrev2 = null;
	private Button buttonNext2 = null;
	
	private RelativeLayout relativeLayout3 = null;
	private Button buttonPrev3 = null;
	private Button buttonDone3 = null;
	
	private RelativeLayout relativeLayout4 = null;
	private Button buttonPrev4 = null;
	private Button buttonNext4 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// init must run after setContentView, so that findViewById finds the views. It must also
		// run before the listeners below, which use those fields.
		init();
		buttonNext1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forward moves: the current page slides out to the left and the next one comes in
				// from the right. Backward moves below use the opposite animations.
				relativeLayout1.setVisibility(View.GONE);
				relativeLayout2.setVisibility(View.VISIBLE);
				
				relativeLayout1.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_left_out));
				relativeLayout2.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_right_in));
			}
		});
		buttonPrev2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back from page two to page one; the pair is the reverse of the forward move
				// above.
				relativeLayout1.setVisibility(View.VISIBLE);
				relativeLayout2.setVisibility(View.GONE);
				
				relativeLayout1.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_left_in));
				relativeLayout2.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_right_out));
			}
		});
		buttonNext2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout2.setVisibility(View.GONE);
				relativeLayout3.setVisibility(View.VISIBLE);
				
				relativeLayout2.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_left_out));
				relativeLayout3.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_right_in));
			}
		});
		
		buttonPrev3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout2.setVisibility(View.VISIBLE);
				relativeLayout3.setVisibility(View.GONE);
				
				relativeLayout2.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_left_in));
				relativeLayout3.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_right_out));
			}
		});
		// Although it is named Done, this button only moves to page four. Only buttonNext4 leaves
		// the guide.
		buttonDone3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout3.setVisibility(View.GONE);
				relativeLayout4.setVisibility(View.VISIBLE);
				
				relativeLayout3.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_left_out));
				relativeLayout4.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_right_in));
			}
		});
		
		buttonPrev4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout3.setVisibility(View.VISIBLE);
				relativeLayout4.setVisibility(View.GONE);
				
				relativeLayout3.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_left_in));
				relativeLayout4.setAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.anim_right_out));
			}
		});
		
		buttonNext4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the only way out of the guide that saves the setting.
				startMain();
			}
		});
		
		// Started after the listeners are set up. The guide does not wait for it, so the user can
		// reach startMain while copying is still running.
		new Thread(new InitAppThread()).start();
	}
	private void init() {
		relativeLayout1 = (RelativeLayout)this.findViewById(R.id.relativeLayout1);
		buttonNext1 = (Button)this.findViewById(R.id.buttonNext1);
		
		relativeLayout2 = (RelativeLayout)this.findViewById(R.id.relativeLayout2);
		buttonPrev2 = (Button)this.findViewById(R.id.buttonPrev2);
		buttonNext2 = (Button)this.findViewById(R.id.buttonNext2);
		
		relativeLayout3 = (RelativeLayout)this.findViewById(R.id.relativeLayout3);
		buttonPrev3 = (Button)this.findViewById(R.id.buttonPrev3);
		buttonDone3 = (Button)this.findViewById(R.id.buttonDone3);
		
		relativeLayout4 = (RelativeLayout)this.findViewById(R.id.relativeLayout4);
		buttonPrev4 = (Button)this.findViewById(R.id.buttonPrev4);
		buttonNext4 = (Button)this.findViewById(R.id.buttonNext4);
	}
	private void startMain() {
		// The show-guide setting is cleared before the next screen starts.
		new SystemSettingsController(this).setShowGuide(false);
		
		Intent indexIntent = new Intent(this,IndexActivity.class);
		startActivity(indexIntent);
		// finish() removes the guide from the back stack, so Back from IndexActivity does not
		// return to it.
		finish();
	}
	private class InitAppThread implements Runnable {
		@Override
		public void run() {
			// Runs off the UI thread so file copying does not stall the guide animations.
			AndroidUtil androidUtil = new AndroidUtil(StartActivity.this);
			// Each call passes a path under an AppUtil directory and a path to a raw resource
			// bundled with the app. The dictionary goes to the public directory and the book file
			// to the work directory.
			androidUtil.copyDemonFile(AppUtil.getPublicDir()+File.separator+"yhdict.dic", "/res/raw/yhdict_dic");
			
			androidUtil.copyDemonFile(AppUtil.getWorkDir()+File.separator+".book", "/res/raw/def_book");
		}
	}
}
