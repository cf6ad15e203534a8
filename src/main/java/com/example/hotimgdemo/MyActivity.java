/*
 * Base activity that sets a full-screen, title-less window and registers a receiver for a private
 * action. exitActivity broadcasts that action, so every live instance finishes itself.
 * setContentView(int) and addStutusBar(View) add a back button whose click is routed through
 * onKeyDown, so a subclass's own back handling also runs for the button. It also has helpers that
 * merge JSON parameter strings and send a study-record broadcast.
 */
package com.example.hotimgdemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alrelor.android.tools.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Activity{

	/**
	 * The same string is both the broadcast action sent by the exit methods and the filter action
	 * registered in onCreate.
	 */
	private final static String BORADCAST_MY_SYSTEM_KEY = "这个是我自己的广播哦。" ;
	/**
	 * Marker value for the "SystemBroadcastType" extra; the receiver finishes only on this value.
	 */
	private final static int BORADCAST_MY_SYSTEM_VALUE_FINISH = 0x0000F001 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must precede any content being set; subclasses call super.onCreate
		// before their own setContentView, which keeps that order.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//注册我自己的进行退出的Activity广播
		registerMySystemBoradcastReceiver();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate.
		unregisterReceiver(mySystemBroadcastReceiver);
	}

	@Override
	public void setContentView(int layoutResID) {

		super.setContentView(layoutResID);

		// The button needs the inflated layout, so it is added only after super.setContentView.
		addStutusBar();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				finish();
				break;

			default:
				return super.onKeyDown(keyCode, event);
		}
		// Back finishes the activity and returns false; other keys go to the framework.
		return false;
	}

	/**
	 * 底部增加说明布局（返回按钮）
	 */
	private void addStutusBar() {
		// The first child of the content frame is the inflated root; the layout-params cast below
		// requires that root to be a RelativeLayout.
		ViewGroup vg = (ViewGroup)((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		Button button = new Button(this) ;
		button.setText("后退");
        vg.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A synthetic back event is sent to onKeyDown, which dispatches to a subclass
				// override if there is one.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) button.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
	}

	/**
	 * 底部增加说明布局（返回按钮）
	 */
	public void addStutusBar(View view) {

		// view must be a ViewGroup whose children get RelativeLayout.LayoutParams, or the cast
		// below fails.
		ViewGroup vg = (ViewGroup) view;
		
		Button button = new Button(this) ;
		button.setText("后退");
        vg.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) button.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
	}

	/**
	 * 退出Activity
	 */
	protected void exitActivity() {
		// 发送广播，让注册了该广播的Activity结束掉自己
		Intent myIntent = new Intent(BORADCAST_MY_SYSTEM_KEY) ;
		myIntent.putExtra("SystemBroadcastType", BORADCAST_MY_SYSTEM_VALUE_FINISH) ;
		sendBroadcast(myIntent);
		// finish is also called directly here, not left only to the broadcast receiver.
		finish();

	}

	/**
	 * 退出Activity并且来到Home页
	 */
	protected void exitActivityAndOpenHome() {
		// 发送广播，让注册了该广播的Activity结束掉自己
		Intent myIntent = new Intent(BORADCAST_MY_SYSTEM_KEY) ;
		myIntent.putExtra("SystemBroadcastType", BORADCAST_MY_SYSTEM_VALUE_FINISH) ;
		sendBroadcast(myIntent);

		// The MAIN action with the HOME category opens the launcher after the other activities are
		// told to finish.
		Intent MyIntent = new Intent("android.intent.action.MAIN");
		MyIntent.addCategory("android.intent.category.HOME");
		startActivity(MyIntent);
		finish();
	}

	public void registerMySystemBoradcastReceiver() {

		final IntentFilter myIntentFilter = new IntentFilter() ;
		myIntentFilter.addAction(BORADCAST_MY_SYSTEM_KEY);
		//注册广播
		registerReceiver(mySystemBroadcastReceiver, myIntentFilter);
	}

	//广播接收动作
	private BroadcastReceiver mySystemBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			//获取广播信息
			if(intent != null){ 
				// A missing extra reads as 0, which falls to the default branch and is ignored.
				int type = intent.getIntExtra("SystemBroadcastType", 0) ;

				switch (type) {
				case BORADCAST_MY_SYSTEM_VALUE_FINISH:
					finish() ;
					break;

				default:
					break;
				}

			}

		}

	} ;



	public void putStudyInfo(long planId,long starttime,boolean isStudyEnd,int studyProgressRate,String reviews,String params,String mainParams){

        String name="";
		try {
			// If mainParams is not valid JSON or lacks "mediaName", name stays "".
			name = new JSONObject(mainParams).getString("mediaName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        String s="测试了《"+name+"》,"+reviews;
		
		if(params!=null&&""!=params){
			if(params.endsWith("}")){
				// A params value ending in '}' is merged with mainParams the same way as in
				// MainActivity: params loses its closing brace and mainParams loses its first
				// character.
				params = params.substring(0,params.length()-1)+","+mainParams.substring(1,mainParams.length());
			}
		}
		
		MLog.i("发送学习记录广播。");
        // Only planId and starttime from the arguments are put into this broadcast; the media
        // fields are fixed.
        Intent intent = new Intent("nwyy_public_config_receiver");
        intent.putExtra("RECEIVER_TYPE", 1);
        intent.putExtra("bookId",planId);
        intent.putExtra("mediaId",0);
        intent.putExtra("mediaNo",0);
        intent.putExtra("mediaTitle","图片词典");
        intent.putExtra("startTime",starttime);
        sendBroadcast(intent);
	}
	public void putAddNotes(long planId,int noteSort,int noteType,String title,String url,String answer,String ext){

		// Only noteType 2 leads to any work.
		if(2==noteType){
			getAppName();
		}
	}
	public String getAppName(){

		String name = null;

		try{
			PackageManager pm=getPackageManager();

			PackageInfo pi=pm.getPackageInfo(getPackageName(), 0);

			// The package name is what gets returned; if the lookup throws, null is returned.
			name = pi.packageName;

		}catch(Exception e){}

		return name;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
