/*
 * Handles alarm broadcasts by their action string. "NewDay" runs daily upkeep: it schedules
 * today's plans, empties the TEMP folder under the work directory and summarises yesterday's run
 * log. Any other action longer than eight characters is treated as carrying a today-plan id after
 * its first eight characters. That plan is looked up, and a notification that opens IndexActivity
 * is posted when the plan's warning flag is 1.
 */
package com.bribevex.app.nwyy.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.controller.PlanController;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.guardian.controller.RunLogController;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.io.File;

/**
 * 闹钟程序.
 * 比如开启计划等.
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			MLog.i("闹铃程序:" + intent.getAction());
			if("NewDay".equals(intent.getAction())) {
				// 新的一天: 将今日计划加入闹钟.
				PlanController planController = new PlanController(context);
				planController.addTodayPlanToAlarm();
				
				// 清空临时文件夹.
				FileUtil.deleteFile(new File(AppUtil.getWorkDir() + File.separator + "TEMP"));
				
				// 统计上一天的运行日志.
				RunLogController rlc = new RunLogController(context);
				// Yesterday's time is turned into an int date by Util.getDateInt before the run
				// log for that day is summarised.
				rlc.formatRunLog(Util.getDateInt(Util.getYesterdayTime()));
			} else {
				String key = intent.getAction();
				if(key.length() > 8) {
					// 时间到,设置通知栏提示语
					long todayPlanId = Util.objToLong(key.substring(8), 0);
					MLog.i("todayPlanId:" + todayPlanId);
					
					TodayPlanData todayPlanData = new TodayPlanData(context);
					TodayPlanBean tpb = todayPlanData.findById(todayPlanId);
					MLog.i("tpb:" + tpb);
					if(tpb != null) {
						// Only planWarn equal to 1 posts a notification; any other value skips it
						// without further action.
						if(tpb.getPlanWarn() == 1) {
							setMediaNotify(context, tpb);
						}
					}
				}
			}
		}
    }
    
    private void setMediaNotify(Context context, TodayPlanBean todayPlanBean) {
    	NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	if(notiManager != null && todayPlanBean != null) {
			Intent notifyIntent = new Intent(context, IndexActivity.class);
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than from an Activity.
			notifyIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        	PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        	
        	Notification notifi = new Notification();
        	notifi.icon = R.drawable.ic_launcher;
        	notifi.tickerText = todayPlanBean.getPlanExplain();
        	notifi.defaults = Notification.DEFAULT_SOUND;
        	// AUTO_CANCEL removes the notification when the user taps it.
        	notifi.flags = Notification.FLAG_AUTO_CANCEL;
        	notifi.setLatestEventInfo(context, todayPlanBean.getPlanName(), todayPlanBean.getPlanExplain(), appIntent);
        	// The fixed id 1 means each new plan alert replaces the previous one instead of
        	// stacking.
        	notiManager.notify(1, notifi);
    	}
    }
}
