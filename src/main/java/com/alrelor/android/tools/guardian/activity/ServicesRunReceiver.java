package com.alrelor.android.tools.guardian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 服务运行广播接收器
 */
public class ServicesRunReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction() must be non-null. Only this exact action starts the check service, limited
		// to this package.
		if (intent.getAction().equals(
				"com.alrelor.android.tools.guardian.activity.ServicesRunReceiver.action")) {
			context.startService(new Intent(
					"com.alrelor.android.tools.guardian.activity.CheckAppService.action").setPackage(context.getPackageName()));
		}

	}

}
