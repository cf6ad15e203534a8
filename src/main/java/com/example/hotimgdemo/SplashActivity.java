/*
 * Starts the app by reading a resource directory, plan id and params from the launching intent,
 * then checking with IsExitFile whether resources exist at that directory. If they are missing, a
 * dialog offers to exit or to open a download page. If they are present, a progress bar shows and
 * MainActivity is started after a short delay with the same three extras. onStop hides the bar and
 * finishes this activity.
 */
package com.example.hotimgdemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import com.fenrolia.comm.IsExitFile;
import com.alrelor.android.tools.util.MLog;
import com.fenrolia.util.Values;

/**
 * 
 * ClassName:SplashActivity 
 * @function (开始启动程序)
 */
public class SplashActivity extends MyActivity {

	private Dialog mDialog;
	private Dialog mdialog;
	private ProgressBar progressBar;
	private String planRootDir;
	private long planId;
	private String params;
	private final int SPLASH_DISPLAY_LENGHT = 300; // 延迟0.3秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imgdict_activity_splash);

		Intent i = getIntent();
		planRootDir = i.getStringExtra("url");
		// Falls back to Values.Url when the caller passes no "url" extra, so the existence check
		// always gets a path.
		if(planRootDir == null){
			planRootDir =  Values.Url;
		}
		// planId is 0 when the extra is absent.
		planId = i.getLongExtra("planId", 0);
		params = i.getStringExtra("params");

		MLog.i("planRootDir:" + planRootDir);
		MLog.i("planId:" + planId);
		MLog.i("params:" + params);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBarload);

		boolean isExit = IsExitFile.isExit(planRootDir);
		if (!isExit) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("缺少资源文件，需要下载文件吗？")
					.setIcon(
							android.R.drawable.ic_dialog_alert);
			// The positive button only calls exitActivity, while the negative button first opens
			// the download address with an ACTION_VIEW intent and then exits.
			builder.setPositiveButton("以后再说",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							exitActivity();
						}
					});
			builder.setNegativeButton("立即下载",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri
									.parse("http://www.dictsite.example:8184/AndroidDL/ylx/downImgDict.jsp");
							intent.setData(content_url);
							SplashActivity.this.startActivity(intent);
							exitActivity();
						}
					});
			builder.show();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// The Handler is created on the main thread here, so the Runnable runs on the UI
			// thread 300 milliseconds later.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent mainIntent = new Intent(SplashActivity.this,
							MainActivity.class);
					mainIntent.putExtra("url", planRootDir);
					mainIntent.putExtra("planId", planId);
					mainIntent.putExtra("params", params);
					
					SplashActivity.this.startActivity(mainIntent);
				}
			}, SPLASH_DISPLAY_LENGHT);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	protected void onStop() {
		super.onStop();
		progressBar.setVisibility(View.GONE);
		// Finishing in onStop ends the splash once MainActivity covers it, so back navigation does
		// not return here.
		finish();
	}

}
