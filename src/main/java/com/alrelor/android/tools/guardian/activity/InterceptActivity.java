package com.alrelor.android.tools.guardian.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.SharedSettingsController;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

/**
 * 警报界面Activity
 */

public class InterceptActivity extends Activity implements OnClickListener {

	private String packName;
	private Button[] buttonNumbers = new Button[10];
	private Button buttonOk = null;
	private Button buttonReset = null;
	private EditText editText1 = null;

	/*******    必要变量    **********/
	private AidlCheckAppService aidlCheckAppService = null;

	/***********  弹出菜单用变量  **********/
	private WindowManager windowManager = null;
	private View view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_null);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			if(bundle.getString("packName")!=null){
				packName=bundle.getString("packName");
			}
		}
		
		view = LayoutInflater.from(InterceptActivity.this).inflate(
				R.layout.popup_intercept, null);

		init();

		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = 1;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width = ((Activity) this).getWindowManager()
				.getDefaultDisplay().getWidth();
		wmParams.height = ((Activity) this).getWindowManager()
				.getDefaultDisplay().getHeight();
		windowManager.addView(view, wmParams);

		/** 放行按钮 */
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 放行
				 */
				// 放行密码: 设置了锁定密码时用它, 没有设置时用默认的 123456
				SharedSettingsController ssc = SharedSettingsController.getInstance();
				String input = editText1.getText().toString();
				if (Util.isNotNull(ssc.getLockPassword()) ? ssc.isPasswordMatch(input) : "123456".equals(input)) {
					discharged();
				} else {
					Toast.makeText(InterceptActivity.this, "您输入的密码有误!",
							Toast.LENGTH_LONG).show();
					editText1.setText("");
				}
			}
		});
		/** 清空按钮 */
		buttonReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText1.setText("");
			}
		});

		/** 输入密码 **/
		for (int i = 0; i < buttonNumbers.length; i++) {

			buttonNumbers[i].setOnClickListener(this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		regBindService();

	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			unbindService(myServiceConnection);
		} catch (Exception e) {
			MLog.i("释放绑定  CheckAppServices 时出错！");
		}
	}

	
	@Override
	protected void onDestroy() {
		if (windowManager != null && view != null && view.getParent() != null) {
			windowManager.removeView(view);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			if(bundle.getString("packName")!=null){
				packName=bundle.getString("packName");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MLog.i("关闭....................");
			intercept();
			result = true;
		}

		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	// =============================================================================

	/**
	 * 初始化控件
	 */
	private void init() {

		buttonNumbers[0] = (Button) view.findViewById(R.id.button0);
		buttonNumbers[1] = (Button) view.findViewById(R.id.button1);
		buttonNumbers[2] = (Button) view.findViewById(R.id.button2);
		buttonNumbers[3] = (Button) view.findViewById(R.id.button3);
		buttonNumbers[4] = (Button) view.findViewById(R.id.button4);
		buttonNumbers[5] = (Button) view.findViewById(R.id.button5);
		buttonNumbers[6] = (Button) view.findViewById(R.id.button6);
		buttonNumbers[7] = (Button) view.findViewById(R.id.button7);
		buttonNumbers[8] = (Button) view.findViewById(R.id.button8);
		buttonNumbers[9] = (Button) view.findViewById(R.id.button9);
		buttonOk = (Button) view.findViewById(R.id.buttonOk);
		buttonReset = (Button) view.findViewById(R.id.buttonReset);

		editText1 = (EditText) view.findViewById(R.id.editText1);

	}

	//
	// =============================================================================
	//
	/**
	 * 绑定查询 服务
	 */
	private void regBindService() {

		try {
			Intent intent = new Intent();
			intent.setClass(InterceptActivity.this, CheckAppServices.class);
			bindService(intent, myServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			MLog.i("绑定 CheckAppServices 时出错！");
		}

	}

	/**
	 * 放行
	 */
	private void discharged() {
		MLog.i("放行:" + packName + " aidlCheckAppService:"
				+ aidlCheckAppService);
		try {
			aidlCheckAppService.setDischarged(packName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		windowManager.removeView(view);
		this.finish();
	}

	/**
	 * 栏住，杀掉程序
	 */
	private void intercept() {
		MLog.i("栏住:" + packName);
		ActivityManager mActivitiManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		mActivitiManager.killBackgroundProcesses(packName);

		Intent MyIntent = new Intent(Intent.ACTION_MAIN);
		MyIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(MyIntent);

		windowManager.removeView(view);
		this.finish();
	}

	@Override
	public void onClick(View v) {

		for (int i = 0; i < buttonNumbers.length; i++) {
			if (v.equals(buttonNumbers[i])) {
				editText1.setText(editText1.getText() + Integer.toString(i));
				editText1.setSelection(editText1.getText().length());// 设置EDITTEXT光标在最后
			}
		}
	}

	// =============================================================================

	private ServiceConnection myServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				aidlCheckAppService = AidlCheckAppService.Stub
						.asInterface(service);

				MLog.i(" 绑定结果 aidlCheckAppService:"
						+ aidlCheckAppService);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

}
