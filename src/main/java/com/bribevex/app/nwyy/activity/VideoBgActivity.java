package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.view.video.PlayerVideo;

/**
 * 视频播放的背景页面,播放窗口由 PlayerService 显示在它的上面
 */
public class VideoBgActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		requestIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通知播放器显示控制栏
		Intent intent = new Intent(PlayerVideo.BORADCAST_ACTION_NAME);
		intent.putExtra(PlayerVideo.BORADCAST_ACTION_NAME_ONRESUME, 1);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void requestIntent(Intent intent) {
		if (intent.getIntExtra("action_close", 0) == 1) {
			// 播放器已关闭
			finish();
		} else if (intent.hasExtra(PlayerService.MEDIA_FILE_PATH)) {
			MLog.i("播放:" + intent.getStringExtra(PlayerService.MEDIA_FILE_PATH));
			Intent serviceIntent = new Intent(this, PlayerService.class);
			serviceIntent.putExtras(intent);
			startService(serviceIntent);
		}
	}

}
