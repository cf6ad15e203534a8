/*
 * Shows a splash screen with an animated logo, then forwards to either the guide screen or
 * IndexActivity and closes itself. onCreate asks PlanController to add today's plan alarms and
 * starts InitAppThread, which calls copyDemonFile for three raw resource paths and then refreshes
 * the DictJni data. It also posts two delayed tasks on the main thread: a service start after one
 * second and the navigation after three. The navigation runs on that fixed delay and does not wait
 * for the copy thread to finish.
 */
package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.PlanController;
import com.bribevex.app.nwyy.controller.SystemSettingsController;
import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;

import java.io.File;

public class LoadingActivity extends MyActivity {
	private ImageView imageView1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up the logo view in it and
		// onResume dereferences that view.
		setContentView(R.layout.activity_loading);
		init();
		new PlanController(this).addTodayPlanToAlarm();// 今日计划和0点(NewDay)的闹钟
		new Thread(new InitAppThread()).start();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startService(new Intent("com.alrelor.android.tools.guardian.activity.CheckAppService.action").setPackage(getPackageName()));
			}
		}, 1000);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SystemSettingsController ssc = new SystemSettingsController(LoadingActivity.this);
				// The guide flag comes from SystemSettingsController; both branches end in finish,
				// so Back from the next screen does not return to the splash.
				if (ssc.isShowGuide()) {// 显示引导页
					Intent helpIntent = new Intent(LoadingActivity.this, HelpActivity.class);
					startActivity(helpIntent);
				} else {// 显示主页
					Intent indexIntent = new Intent(LoadingActivity.this, IndexActivity.class);
					startActivity(indexIntent);
				}
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageView1.setVisibility(View.VISIBLE);
		imageView1.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_loading_logo));
	}

	private void init() {
		imageView1 = (ImageView) findViewById(R.id.imageView1);
	}

	private class InitAppThread implements Runnable {
		@Override
		public void run() {
			MLog.i("复制内置文件");
			AndroidUtil androidUtil = new AndroidUtil(LoadingActivity.this);
			androidUtil.copyDemonFile(AppUtil.getPublicDir() + File.separator + "hydict.dic", "/res/raw/hydict_dic");
			androidUtil.copyDemonFile(AppUtil.getPublicDir() + File.separator + "yhdict.dic", "/res/raw/yhdict_dic");
			androidUtil.copyDemonFile(AppUtil.getWorkDir() + File.separator + ".book", "/res/raw/def_book");
			DictJni dictJni = DictJni.getInstance();
			dictJni.refreshData();
		}
	}
}
